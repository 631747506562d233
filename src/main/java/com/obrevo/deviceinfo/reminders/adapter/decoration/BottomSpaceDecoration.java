/*
 * Gives only the last adapter item a bottom offset of 100 dp, converted to pixels by DisplayUtils;
 * every other item keeps the offsets set by the superclass, and nothing changes while no adapter
 * is attached.
 */
package com.obrevo.deviceinfo.reminders.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevo.deviceinfo.alarm.util.DisplayUtils;

/**
 * Adds additional white space in the end of recycle view
 */
public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getAdapter() == null) {
            return;
        }
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = DisplayUtils.dpToPx(100F);
        }
    }
}
