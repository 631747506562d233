/*
 * Draws a three-row panel for RAM, internal storage and removable SD card. Each row shows used,
 * free and total amounts, a used-percentage label and a progress bar. draw() refreshes the figures
 * at most once per wall-clock second and keeps them in fields between frames, so frames drawn
 * within the same second reuse the last readings. formatSize turns byte counts into the labels.
 */
package com.obrevo.deviceinfo.drawing;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.StatFs;

import com.obrevo.deviceinfo.App;
import com.obrevo.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

import live.wallpaper.phone.battery.info.R;

public class MemoryStorageView extends BaseWidget  {


    /**
     * The figures are in bytes and survive between draw() calls. If a refresh fails, the previous
     * values stay on screen.
     */
    long totalRam = 0;
    long freeRam;
    long usedRam = 0;

    long totalStorage = 0;
    long freeStorage;
    long usedStorage = 0;

    long totalSdCard = 0;
    long freeSdCard;
    long usedSdCard = 0;

    boolean sdCardMounted;

    /**
     * Holds the Calendar second of the last refresh, so a refresh happens only when the second
     * value changes.
     */
    int lastSecond;

    public MemoryStorageView(Context context, int x, int y, int width, int height, float padding) {
        super(context, x, y, width, height, padding);
    }

    /**
     * Divides by 1024 up to three times, stopping at GB, and prints at most one fraction digit
     * with the default DecimalFormat. For example, 1536 gives "1.5 KB" and 1,610,612,736 gives 1.5
     * after three divisions, so "1.5 GB". Values under 1024 get no suffix, so 512 gives "512".
     * Sizes past 1024 GB stay in GB with grouping separators.
     */
    public static String formatSize(double size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
            }
            if (size >= 1024) {
                suffix = " GB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder();
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        resultBuffer.append(df.format(size));
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    @Override
    public void draw(Canvas canvas) {

        int seconds = Calendar.getInstance().get(Calendar.SECOND);
        if (lastSecond != seconds) {
            lastSecond = seconds;

            // Any failure while querying the system is logged and swallowed, and the drawing below
            // uses whatever values the fields already hold.
            try {
                // ram
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memoryInfo);
                totalRam = memoryInfo.totalMem;
                // availMem is what the platform reports as available, so "used" here means total
                // minus available, not a sum of process usage.
                freeRam = memoryInfo.availMem;
                usedRam = totalRam - freeRam;

                // storage
                StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                // Block size times block count is done in long arithmetic, so multi-gigabyte
                // volumes do not overflow.
                totalStorage = stat.getBlockSizeLong() * stat.getBlockCountLong();
                freeStorage = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                usedStorage = totalStorage - freeStorage;

                // sd card
                sdCardMounted = Environment.isExternalStorageRemovable()
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                // When the card is not mounted, the SD fields keep their last values. The drawing
                // code checks sdCardMounted before showing them.
                if (sdCardMounted) {
                    File path = Environment.getExternalStorageDirectory();
                    stat = new StatFs(path.getPath());
                    totalSdCard = stat.getBlockSizeLong() * stat.getBlockCountLong();
                    freeSdCard = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                    usedSdCard = totalSdCard - freeSdCard;
                }

            } catch (Throwable e) {
                Logger.error(e);
            }
        }

        // A fresh Paint is built on every frame from the BaseWidget style fields.
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(7, 0, 0, color);

        paint.setTextSize(titleTextSize);
        // Each section is height/3 tall, and valueY, barY and totalY are offsets inside a section.
        // For example, height 300 gives sectionHeight 100, valueY 25, barY 40 and totalY about 66.7.
        float textLeft = padding * 1.5f;
        float sectionHeight = height / 3f;
        float valueY = sectionHeight / 4f;
        float barY = sectionHeight / 2.5f;
        float totalY = sectionHeight / 1.5f;

        drawText(canvas, "\u25ba " + App.getCachedString(R.string.ram), padding, 0, paint);
        drawText(canvas, "\u25ba " + App.getCachedString(R.string.storage), padding, sectionHeight, paint);
        drawText(canvas, "\u25ba " + App.getCachedString(R.string.sd_card), padding, 2 * sectionHeight, paint);

        paint.setTextSize(textSize);

        // Used space
        paint.setTextAlign(Paint.Align.LEFT);
        drawText(canvas, formatSize(usedRam), textLeft, valueY, paint);
        drawText(canvas, formatSize(usedStorage), textLeft, sectionHeight + valueY, paint);
        if (sdCardMounted) {
            drawText(canvas, formatSize(usedSdCard), textLeft, 2 * sectionHeight + valueY, paint);
        }else
            drawText(canvas, App.getCachedString(R.string.not_mounted), textLeft, 2 * sectionHeight + valueY, paint);

        // Free space
        paint.setTextAlign(Paint.Align.RIGHT);
        // Free amounts are right-aligned to the widget's right edge, opposite the left-aligned
        // used amounts on the same baseline.
        drawText(canvas, formatSize(freeRam), width, valueY, paint);
        drawText(canvas, formatSize(freeStorage), width, sectionHeight + valueY, paint);
        if (sdCardMounted) {
            drawText(canvas, formatSize(freeSdCard), width, 2 * sectionHeight + valueY, paint);
        }

        // Overall space
        paint.setTextAlign(Paint.Align.LEFT);
        drawText(canvas, App.getCachedString(R.string.total) + "  " + formatSize(totalRam), textLeft, totalY, paint);
        drawText(canvas, App.getCachedString(R.string.total) + "  " + formatSize(totalStorage), textLeft, sectionHeight + totalY, paint);
        if (sdCardMounted) {
            drawText(canvas, App.getCachedString(R.string.total) + "  " + formatSize(totalSdCard), textLeft, 2 * sectionHeight + totalY, paint);
        }

        // Indication lines
        paint.setTextSize((int) (titleTextSize * 1.4));
        Paint linePaint = new Paint();
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(width / 60f);
        linePaint.setColor(accentColor);
        // These full-width accent-coloured tracks are drawn first, so the progress bars drawn
        // later in the main colour sit on top of them.
        drawLine(canvas, textLeft, barY, width, barY, linePaint);
        drawLine(canvas, textLeft, sectionHeight + barY, width, sectionHeight + barY, linePaint);
        drawLine(canvas, textLeft, 2 * sectionHeight + barY, width, 2 * sectionHeight + barY, linePaint);

        // Progress lines
        linePaint.setColor(color);
        // Pixels per percent between textLeft and the right edge. For example, width 400 and
        // textLeft 15 give 3.85.
        float scale = (width - textLeft) / 100f;
        paint.setTextAlign(Paint.Align.RIGHT);

        // The guard avoids dividing by zero before the first successful reading. The long product
        // then uses integer division: 3,200 MB used of 4,096 MB gives 78.125, truncated to 78. The
        // bar then ends at textLeft + scale * 78.
        if (totalRam > 0) {
            int p = (int) ((usedRam * 100) / totalRam);
            drawText(canvas, p + "%", width, 0, paint);
            drawLine(canvas, textLeft, barY, textLeft + scale * p, barY, linePaint);
        }

        if (totalStorage > 0) {
            int p = (int) ((usedStorage * 100) / totalStorage);
            drawText(canvas, p + "%", width, sectionHeight, paint);
            drawLine(canvas, textLeft, sectionHeight + barY, textLeft + scale * p, sectionHeight + barY, linePaint);
        }
        // totalSdCard can still hold a value from an earlier mount, so the mount flag is checked
        // as well.
        if (totalSdCard > 0 && sdCardMounted) {
            int p = (int) ((usedSdCard * 100) / totalSdCard);
            drawText(canvas, p + "%", width, 2 * sectionHeight, paint);
            drawLine(canvas, textLeft, 2 * sectionHeight + barY, textLeft + scale * p, 2 * sectionHeight + barY, linePaint);
        }
    }


}
