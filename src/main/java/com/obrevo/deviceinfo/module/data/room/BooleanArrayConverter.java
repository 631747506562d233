package com.obrevo.deviceinfo.module.data.room;

import java.lang.reflect.Type;

import e.b.d.e_2;

public class BooleanArrayConverter {

    /**
     * Null JSON yields an array of seven false flags rather than null. Because toJson maps null to
     * null, a null array reads back as seven false values.
     */
    public boolean[] fromJson(String json) {
        if (json == null) {
            return new boolean[7];
        }
        e_2 gson = new e_2();
        Type type = new e.b.d.x.a<boolean[]>() {
        }.e();
        return gson.j(json, type);
    }

    public String toJson(boolean[] booleanArray) {
        if (booleanArray == null) {
            return null;
        }
        e_2 gson = new e_2();
        Type type = new e.b.d.x.a<boolean[]>() {
        }.e();
        return gson.s(booleanArray, type);
    }
}
