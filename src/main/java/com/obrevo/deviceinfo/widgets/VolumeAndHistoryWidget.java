/*
 * Draws a panel labelled CPU with one dashed "current" bar and an eleven-slot history of bars,
 * taking a new random sample at most once per distinct wall-clock second. The constructor works
 * out a starting top for every history slot and the horizontal spacing between slots. On each
 * call, draw rebuilds its paints and checks whether the second has changed. If it has, draw takes
 * a new percent, turns it into a y coordinate and shifts the history by one slot. All drawing goes
 * through the inherited drawText and drawLine helpers, using width, height, typeface and
 * activeColor from the superclass.
 */
package com.obrevo.deviceinfo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.Calendar;

public class VolumeAndHistoryWidget extends AbstractWidget{
	
	
	/**
	 * Second-of-minute of the last sample; it starts at 0, so a first draw during second 0 takes
	 * no sample.
	 */
	int second;
	/**
	 * Last sampled value, 0 to 99, because Math.random()*100 is truncated by the cast.
	 */
	int percent;
	/**
	 * Y coordinate of the top of the newest bar; smaller y is higher on screen, since height/1.85
	 * lies below height/2.22.
	 */
	int newBarTop;
	/**
	 * Number of history slots being shifted; it is raised before each shift, so it first reaches
	 * 2, and it stops at 11, after which every sample moves all eleven bars.
	 */
	int barno=1;
	/**
	 * Tops of the history bars, from bar1 (newest) to bar11 (oldest); each holds a y coordinate,
	 * not a percent.
	 */
	int bar1;
	int bar2;
	int bar3;
	int bar4;
	int bar5;
	int bar6;
	int bar7;
	int bar8;
	int bar9;
	int bar10;
	int bar11;
	/**
	 * Horizontal distance in pixels between neighbouring history bars.
	 */
	int bargap;
	/**
	 * Fixed dark tint for unlit dashes, used by both dim paints and as the shadow of the current
	 * dim bar.
	 */
	final int dimRed = 35;
	final int dimGreen = 45;
	final int dimBlue = 47;
	
	/**
	 * Every slot starts one step above the baseline: with containerHeight 1000, 540.54 - (540.54 -
	 * 450.45)/10 = 531.5, stored as 531, so an unfilled slot still shows a short lit stub.
	 */
	public VolumeAndHistoryWidget(Context context, int left, int top, int containerWidth, int containerHeight, float padding) {
		super(context, left, top, containerWidth, containerHeight, padding);
		int start = (int) (containerHeight/1.85 - (containerHeight/1.85 - containerHeight/2.22)/10);
		bar1 = start;
		bar2 = start;
		bar3 = start;
		bar4 = start;
		bar5 = start;
		bar6 = start;
		bar7 = start;
		bar8 = start;
		bar9 = start;
		bar10 = start;
		bar11 = start;
		// containerWidth/4 is integer division, the cast covers the whole difference, and the /10
		// is integer too: containerWidth 1000 gives 555.5 - 250 = 305.5, cast to 305, then 30.
		bargap = (int) (containerWidth/1.8-containerWidth/4)/10;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Paints are rebuilt on every call; the 4-on, 4-off dash effect breaks each thick line
		// into segments.
		Calendar rightNow = Calendar.getInstance();
		Paint textPaint = new Paint();
        textPaint.setTypeface(typeface);
        textPaint.setColor(activeColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setShadowLayer(7f, 0f, 0f, activeColor);
		Paint currentDimPaint = new Paint();
        currentDimPaint.setColor(Color.rgb(dimRed, dimGreen, dimBlue));
        currentDimPaint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 0));
        currentDimPaint.setShadowLayer(5f, 0f, 0f, Color.rgb(dimRed, dimGreen, dimBlue));
        currentDimPaint.setStrokeCap(Paint.Cap.BUTT);
        // Current-value bars are width/10 thick, history bars width/46.
        currentDimPaint.setStrokeWidth(width/10f);
        Paint historyDimPaint = new Paint();
        historyDimPaint.setColor(Color.rgb(dimRed, dimGreen, dimBlue));
        historyDimPaint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 0));
        historyDimPaint.setStrokeCap(Paint.Cap.BUTT);
        historyDimPaint.setStrokeWidth(width/46f);
        Paint currentBrightPaint = new Paint();
        currentBrightPaint.setColor(activeColor);
        currentBrightPaint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 0));
        currentBrightPaint.setShadowLayer(5f, 0f, 0f, activeColor);
        currentBrightPaint.setStrokeCap(Paint.Cap.BUTT);
        currentBrightPaint.setStrokeWidth(width/10f);
        Paint historyBrightPaint = new Paint();
        historyBrightPaint.setColor(activeColor);
        historyBrightPaint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 0));
        historyBrightPaint.setStrokeCap(Paint.Cap.BUTT);
        historyBrightPaint.setStrokeWidth(width/46f);
		
		textPaint.setTextSize(width/24f);
		drawText(canvas, "► CPU", width/19f, (int) (height/2.4), textPaint);
		drawText(canvas, "Current", width/14f, (int) (height/2.25), textPaint);
		drawText(canvas, "History", width/4f, (int) (height/2.25), textPaint);
		// A sample is taken only when the second differs from the stored one, so frames within the
		// same second redraw the same data, and two calls exactly sixty seconds apart also skip.
		if(rightNow.get(Calendar.SECOND)!=second){
			// update old process bar data
			percent = (int) (Math.random()*100);
		if(percent>100)percent=100;
		if(percent<0)percent=0;
		// The next step turns percent into a y coordinate in whole ten-percent steps, because
		// percent/10 is integer division: height 1000 and percent 57 give 540.54 - 9.009*5 =
		// 495.49, stored as 495.
		second = rightNow.get(Calendar.SECOND);
		// convert percent value to bar height
		newBarTop = (int) (height/1.85 - ((height/1.85 - height/2.22)/10)*(percent/10));
		// Since barno grows before the switch, the first sample runs case 2: bar1's start value
		// moves to bar2 and the new top lands in bar1.
		if(barno<11)barno++;
		// Each case copies from the highest active slot downward, so every value is read before it
		// is overwritten; copying upward would spread bar1 into every slot.
		switch(barno){
		case 1:
			bar1=newBarTop;
			break;
		case 2:
			bar2=bar1;
			bar1=newBarTop;
			break;
		case 3:
			bar3=bar2;
			bar2=bar1;	
			bar1=newBarTop;	
			break;
		case 4:
			bar4=bar3;
			bar3=bar2;
			bar2=bar1;	
			bar1=newBarTop;	
			break;
		case 5:
			bar5=bar4;
			bar4=bar3;
			bar3=bar2;
			bar2=bar1;	
			bar1=newBarTop;	
			break;
		case 6:
			bar6=bar5;
			bar5=bar4;
			bar4=bar3;
			bar3=bar2;
			bar2=bar1;	
			bar1=newBarTop;	
			break;
		case 7:
			bar7=bar6;
			bar6=bar5;
			bar5=bar4;
			bar4=bar3;
			bar3=bar2;
			bar2=bar1;	
			bar1=newBarTop;	
			break;
		case 8:
			bar8=bar7;
			bar7=bar6;
			bar6=bar5;
			bar5=bar4;
			bar4=bar3;
			bar3=bar2;
			bar2=bar1;	
			bar1=newBarTop;	
			break;
		case 9:
			bar9=bar8;
			bar8=bar7;
			bar7=bar6;
			bar6=bar5;
			bar5=bar4;
			bar4=bar3;
			bar3=bar2;
			bar2=bar1;	
			bar1=newBarTop;	
			break;
		case 10:
			bar10=bar9;
			bar9=bar8;
			bar8=bar7;
			bar7=bar6;
			bar6=bar5;
			bar5=bar4;
			bar4=bar3;
			bar3=bar2;
			bar2=bar1;	
			bar1=newBarTop;	
			break;
		// Once barno is 11, this case runs for every sample and bar11's old value is dropped.
		case 11:
			bar11=bar10;
			bar10=bar9;
			bar9=bar8;
			bar8=bar7;
			bar7=bar6;
			bar6=bar5;
			bar5=bar4;
			bar4=bar3;
			bar3=bar2;
			bar2=bar1;	
			bar1=newBarTop;	
			break;
		default:
			break;
		
		}
		}
		// The readout shows the raw percent while the bar uses percent/10, so 57 prints as "57 %"
		// but fills 5 of the 10 steps.
		textPaint.setTextSize(width/16f);
		drawText(canvas, percent + " %", width/10f, (int) (height/1.75f), textPaint);
		// draw dimmest
		drawLine(canvas, width/8f, (int) (height/1.85), width/8f, (int) (height/2.22), currentDimPaint);
		// draw volume process
		drawLine(canvas, width/8f, (int) (height/1.85), width/8f, (int) (height/1.85) - (int) (((height/1.85 - height/2.22)/10)*(percent/10)), currentBrightPaint);
		// draw dim vertical dashed lines
		drawLine(canvas, width/4f, (int) (height/1.85), width/4f, (int) (height/2.22), historyDimPaint);
		// Together with the line above, these place eleven dim full-height columns at width/4 +
		// bargap*k for k from 0 to 10; the bright history lines below reuse the same x positions.
		drawLine(canvas, width/4f+bargap, (int) (height/1.85), width/4f+bargap, (int) (height/2.22), historyDimPaint);
		drawLine(canvas, width/4f+bargap*2, (int) (height/1.85), width/4f+bargap*2, (int) (height/2.22), historyDimPaint);
		drawLine(canvas, width/4f+bargap*3, (int) (height/1.85), width/4f+bargap*3, (int) (height/2.22), historyDimPaint);
		drawLine(canvas, width/4f+bargap*4, (int) (height/1.85), width/4f+bargap*4, (int) (height/2.22), historyDimPaint);
		drawLine(canvas, width/4f+bargap*5, (int) (height/1.85), width/4f+bargap*5, (int) (height/2.22), historyDimPaint);
		drawLine(canvas, width/4f+bargap*6, (int) (height/1.85), width/4f+bargap*6, (int) (height/2.22), historyDimPaint);
		drawLine(canvas, width/4f+bargap*7, (int) (height/1.85), width/4f+bargap*7, (int) (height/2.22), historyDimPaint);
		drawLine(canvas, width/4f+bargap*8, (int) (height/1.85), width/4f+bargap*8, (int) (height/2.22), historyDimPaint);
		drawLine(canvas, width/4f+bargap*9, (int) (height/1.85), width/4f+bargap*9, (int) (height/2.22), historyDimPaint);
		drawLine(canvas, width/4f+bargap*10, (int) (height/1.85), width/4f+bargap*10, (int) (height/2.22), historyDimPaint);
		// draw history
		drawLine(canvas, width/4f+bargap*10, (int) (height/1.85), width/4f+bargap*10, bar11, historyBrightPaint);
		drawLine(canvas, width/4f+bargap*9, (int) (height/1.85), width/4f+bargap*9, bar10, historyBrightPaint);
		drawLine(canvas, width/4f+bargap*8, (int) (height/1.85), width/4f+bargap*8, bar9, historyBrightPaint);
		drawLine(canvas, width/4f+bargap*7, (int) (height/1.85), width/4f+bargap*7, bar8, historyBrightPaint);
		drawLine(canvas, width/4f+bargap*6, (int) (height/1.85), width/4f+bargap*6, bar7, historyBrightPaint);
		drawLine(canvas, width/4f+bargap*5, (int) (height/1.85), width/4f+bargap*5, bar6, historyBrightPaint);
		drawLine(canvas, width/4f+bargap*4, (int) (height/1.85), width/4f+bargap*4, bar5, historyBrightPaint);
		drawLine(canvas, width/4f+bargap*3, (int) (height/1.85), width/4f+bargap*3, bar4, historyBrightPaint);
		drawLine(canvas, width/4f+bargap*2, (int) (height/1.85), width/4f+bargap*2, bar3, historyBrightPaint);
		drawLine(canvas, width/4f+bargap, (int) (height/1.85), width/4f+bargap, bar2, historyBrightPaint);
		// bar1 sits at width/4, to the right of the current bar at width/8.
		drawLine(canvas, width/4f, (int) (height/1.85), width/4f, bar1, historyBrightPaint);
	}

}
