/*
 * Converts a boolean array to a JSON string with Gson and back. A null string reads as a
 * seven-element array of false values, while a null array writes as null.
 */
package com.obrevo.deviceinfo.module.data.room;

import java.lang.reflect.Type;

import com.google.gson.Gson;

import type.token.TypeToken;

public class BooleanArrayConverter {

    public boolean[] fromJson(String json) {
        if (json == null) {
            // A null column value becomes seven false entries rather than null. So a null array
            // written by toJson reads back as boolean[7], not null.
            return new boolean[7];
        }
        Gson gson = new Gson();
        Type type = new TypeToken<boolean[]>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public String toJson(boolean[] booleanArray) {
        if (booleanArray == null) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<boolean[]>() {
        }.getType();
        // Gson writes the array as a JSON list, for example {true, false} becomes "[true,false]".
        return gson.toJson(booleanArray, type);
    }
}
