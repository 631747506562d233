/*
 * Shows three stacked bands for RAM, internal data storage and removable external storage. Each
 * band has a used amount on the left, a free amount on the right, a total line, a percentage and a
 * usage bar. Sizes are read in draw at most once per wall-clock second and kept in the fields, so
 * draws within the same second reuse the last readings. If a read throws, the error is logged and
 * the fields keep whatever was set before the failing step. formatSize turns the byte counts into
 * the displayed text.
 */
package com.obrevo.deviceinfo.widgets;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.StatFs;

import com.obrevo.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

public class MemoryWidget extends AbstractWidget {
    /**
     * All sizes are in bytes; the used amount is derived as total minus free rather than read
     * directly.
     */
    long totalRamSize = 0, usedRamSize = 0, freeRamSize;
    long totalInternalSize = 0, usedInternalSize = 0, freeInternalSize;
    long totalExtSize = 0, usedExtSize = 0, freeExtSize;

    /**
     * Starts at 0, so a first draw during second 0 reads no sizes until the second changes.
     */
    int lastSecond;
    boolean isExternalMemoryAvailable;


    public MemoryWidget(Context context, int x, int y, int width, int height, float padding) {
        super(context, x, y, width, height, padding);

    }


    @Override
    public void draw(Canvas canvas) {

        Calendar cal = Calendar.getInstance();
        int second = cal.get(Calendar.SECOND);

        // refresh the sizes at most once per second
        if (lastSecond != second) {
            lastSecond = second;

            try {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
                activityManager.getMemoryInfo(memoryInfo);
                totalRamSize = memoryInfo.totalMem;
                freeRamSize = memoryInfo.availMem;
                usedRamSize = totalRamSize - freeRamSize;


                // The data directory is measured as block count times block size, e.g. 1,000,000
                // blocks of 4096 bytes give 4,096,000,000 bytes.
                StatFs fs = new StatFs(Environment.getDataDirectory().getPath());

                long blockSize = fs.getBlockSizeLong();
                totalInternalSize = fs.getBlockCountLong() * blockSize;
                freeInternalSize = fs.getAvailableBlocksLong() * blockSize;
                usedInternalSize = totalInternalSize - freeInternalSize;


                // External sizes are read only when primary external storage is removable and
                // mounted. Otherwise the third band shows "NOT  MOUNTED".
                isExternalMemoryAvailable = Environment.isExternalStorageRemovable()
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                // When this flag is false, the previous external sizes are left in place, which is
                // why every external value drawn below is also gated on the flag.
                if (isExternalMemoryAvailable) {
                    File extFile = Environment.getExternalStorageDirectory();
                    fs = new StatFs(extFile.getPath());

                    blockSize = fs.getBlockSizeLong();
                    totalExtSize = fs.getBlockCountLong() * blockSize;
                    freeExtSize = fs.getAvailableBlocksLong() * blockSize;
                    usedExtSize = totalExtSize - freeExtSize;
                }


            } catch (final Throwable ex) {
                Logger.error(ex);
            }
        }


        Paint p = new Paint();
        p.setTypeface(typeface);
        p.setColor(activeColor);
        p.setTextAlign(Paint.Align.LEFT);
        p.setShadowLayer(7, 0, 0, activeColor);
        p.setTextSize(titleSize);

        float leftPadding = padding * 1.5f;

        // The height is split into three equal bands. With height 300 each band is 100 px; its
        // text row sits at 25, its bar at 40 and its total line at about 66.7 below the band top.
        float heightDiff = height / 3f;

        float yTopMargin = heightDiff / 4;
        float yBottomMargin = heightDiff/1.5f;
        float yMidMargin = heightDiff/2.5f;

        float yRowText = yTopMargin;
        float yRam = yMidMargin;
        float yRomTitle = yBottomMargin;

        drawText(canvas, "\u25BA RAM  USAGE", padding, 0, p);

        drawText(canvas, "\u25BA STORAGE  USAGE", padding, heightDiff, p);

        drawText(canvas, "\u25BA sd-card  USAGE", padding, heightDiff * 2f, p);

        p.setTextSize(textSize);
        p.setTextAlign(Paint.Align.LEFT);

        drawText(canvas, formatSize(usedRamSize), leftPadding, yRowText, p);
        drawText(canvas, formatSize(usedInternalSize), leftPadding, (heightDiff + yRowText), p);
        if (isExternalMemoryAvailable) {
            drawText(canvas, formatSize(usedExtSize), leftPadding, (heightDiff * 2 + yRowText), p);
        } else {
            drawText(canvas, "NOT  MOUNTED", leftPadding, (heightDiff * 2 + yRowText), p);
        }

        p.setTextAlign(Paint.Align.RIGHT);
        drawText(canvas, formatSize(freeRamSize), width, yRowText, p);
        drawText(canvas, formatSize(freeInternalSize), width, (heightDiff + yRowText), p);
        if (isExternalMemoryAvailable)
            drawText(canvas, formatSize(freeExtSize), width, (heightDiff * 2 + yRowText), p);


        p.setTextAlign(Paint.Align.LEFT);

        drawText(canvas, "TOTAL  " + formatSize(totalRamSize), leftPadding, yRomTitle, p);
        drawText(canvas, "TOTAL  " + formatSize(totalInternalSize), leftPadding, (heightDiff + yRomTitle), p);
        if (isExternalMemoryAvailable) {
            drawText(canvas, "TOTAL  " + formatSize(totalExtSize), leftPadding, (heightDiff * 2 + yRomTitle), p);
        }

        p.setTextSize((int) (titleSize * 1.4));


        Paint linePaint = new Paint();
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(width / 60f);
        linePaint.setColor(disabledColor);

        // Grey tracks are drawn first in disabledColor, so the coloured fill drawn next sits on
        // top of them.
        drawLine(canvas, leftPadding, yRam, width, yRam, linePaint);
        drawLine(canvas, leftPadding, (yRam + heightDiff), width, (yRam + heightDiff), linePaint);
        drawLine(canvas, leftPadding, (yRam + heightDiff * 2), width, (yRam + heightDiff * 2), linePaint);

        linePaint.setColor(activeColor);

        p.setTextAlign(Paint.Align.RIGHT);

        // Bars span from leftPadding to width; with width 400 and leftPadding 15, one percent is
        // 3.85 px.
        float pixelsPerPercent = (width - leftPadding) / 100;

        if (totalRamSize > 0) {
            // Long division truncates, e.g. 3 GB used of 4 GB gives 75. That is drawn as "75%"
            // with a bar ending at 15 + 75 * 3.85 = 303.75 px in the example above. Zero totals
            // are skipped to avoid dividing by zero.
            int percent = (int) (usedRamSize * 100 / totalRamSize);
            drawText(canvas, percent + "%", width, 0, p);
            drawLine(canvas, leftPadding, yRam, leftPadding + percent * pixelsPerPercent, yRam, linePaint);
        }

        if (totalInternalSize > 0) {
            int percent = (int) (usedInternalSize * 100 / totalInternalSize);
            drawText(canvas, percent + "%", width, heightDiff, p);
            drawLine(canvas, leftPadding, (yRam + heightDiff), leftPadding + percent * pixelsPerPercent, (yRam + heightDiff), linePaint);
        }

        if (totalExtSize > 0 && isExternalMemoryAvailable) {
            int percent = (int) (usedExtSize * 100 / totalExtSize);
            drawText(canvas, percent + "%", width, heightDiff * 2, p);
            drawLine(canvas, leftPadding, (yRam + heightDiff * 2), leftPadding + percent * pixelsPerPercent, (yRam + heightDiff * 2), linePaint);
        }

    }


    /**
     * Divides by 1024 up to three times, picking KB, MB or GB; values under 1024 get no unit. For
     * example, 3,221,225,472 bytes becomes "3 GB", and 1,572,864 bytes gives "1.5 MB" with at most
     * one fraction digit in the default locale's format. Values of 1024 GB and above stay in GB.
     */
    public static String formatSize(double d) {
        String unit = null;

        if (d >= 1024) {
            d = d / 1024;
            unit = " KB";

            if (d >= 1024) {
                d = d / 1024;
                unit = " MB";
            }

            if (d >= 1024) {
                d = d / 1024;
                unit = " GB";
            }
        }

        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(1);
        StringBuilder resultBuffer = new StringBuilder(formatter.format(d));
        if (unit != null) {
            resultBuffer.append(unit);
        }

        return resultBuffer.toString();
    }
}
