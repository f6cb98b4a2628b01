package com.welbelio.greendriver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.geo.display.OutlinedCircle;
import com.welbelio.greendriver.routing.RoutePredictions;
import com.welbelio.greendriver.routing.SignalPrediction;
import com.welbelio.greendriver.routing.croute.Coord;
import com.welbelio.greendriver.utilities.Util;

import java.util.Timer;
import java.util.TimerTask;

public class NextLightOverlay extends View {
	
	private static float textOffsetY = 0;
	
	private RoutePredictions predictions;
	
	/**
	 * These paints are static and shared by every instance, and onDraw changes their colour and
	 * size. Each draw therefore sets both before using them.
	 */
	private static OutlinedCircle lightTimer;
	private static Paint countPaint;
	private static Paint postPaint;
	private TimerTask redrawTask;
	private Timer redrawTimer = new Timer(true);
	
	//x,y,scalefactor
	private float[] screenPos;

	public NextLightOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setPredictions(RoutePredictions p) {
		this.predictions = p;
	}
	
	static {
		String text = "60";
		countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		countPaint.setTextAlign(Paint.Align.CENTER);
		countPaint.setTypeface(Typeface.create("sans", Typeface.BOLD));
		countPaint.setTextSize(35f);
		Rect textBounds = new Rect();
		countPaint.getTextBounds(text, 0, text.length(), textBounds);
		// Half the cap height of "60" at 35 px, used as the baseline so the digits sit centred on
		// the circle.
		textOffsetY = (float)(-textBounds.top)/2;
		
		lightTimer = new OutlinedCircle(0,0,30f);
		lightTimer.setOutlineColor(0xff000000);
		lightTimer.setOutlineWidth(2);
		
		postPaint = new Paint();
		postPaint.setAntiAlias(true);
		postPaint.setStyle(Paint.Style.STROKE);
		postPaint.setColor(0xff000000);
		postPaint.setStrokeWidth(3f);
	}
	

	public void cancelRedrawTask() {
		if (redrawTask != null) {
			redrawTask.cancel();
			redrawTask = null;
		}
	}
	private void redisplayIn(double secs) {
		//Try to redraw after "secs" seconds have elapsed
		if (redrawTask != null) {
			// Only one redraw is pending at a time. Later requests are dropped until it runs or is
			// cancelled.
			return; //Already have a deferred display task.
		}
		long ms = (long) (secs*1000);
		this.redrawTask = new TimerTask() {
			@Override public void run() {
				// This runs on the timer's thread, which is why postInvalidate is used instead of
				// invalidate.
				cancelRedrawTask(); //Task is not really canceled, just called explicitly, so we should null it out before new ones come in
				postInvalidate();
			}
		};
		redrawTimer.schedule(this.redrawTask, ms);
	}
	
	/* Returns the entry coordinate of the next traffic light, if known.*/
	public Coord getLightCoord() {
		Coord lightCoord = null;
		RoutePredictions preds = this.predictions;
		if (preds != null && preds.transition != null) {
			lightCoord = preds.transition.entryCoordinate;
		}
		return lightCoord;
	}
	
	public void setScreenPos(float[] xyk) {
		this.screenPos = xyk;
	}

	@Override
	public void onDraw(Canvas canvas) {
		float[] screenPos = this.screenPos;
		//Only draw in the visible region, and only if there is a light ahead
		if (screenPos == null || screenPos[1] < 0 || predictions == null || predictions.transition == null) {
			return;
		}
		
		float scale = screenPos[2];
		float x = screenPos[0];
		// Lifts the drawing by the 30 px circle plus the 14 px post, so the bottom of the post
		// lands on the light.
		float y = screenPos[1]-(scale*44); //Adjust to sit "over" the light, not underneath it. =)
		
		SignalPrediction sigp = predictions.transition.prediction;
		boolean hasPrediction = (sigp != null);
		boolean isGreen = predictions.transition.isGreen;

		double countdown = 0;
		boolean showCountdown = false;
		if (hasPrediction) {
			double sincebase = Util.currentTimeSeconds()-sigp.baseTime;
			countdown = (sigp.predictedFlipTime-sincebase);
			if (countdown == 0) {
				// An exact zero is treated as already passed, so it shows "?" instead of "0".
				countdown = -1.0;
			}
			if (isGreen && predictions.speedLimit > 10 && sigp.greenProbs != null) {
				int assumedSpeed = (predictions.speedLimit - 10);
				// With a 35 limit, 25 mph is 11.18 m/s, so a light 200 away is reached in about 17.9 s.
				double arrivalTime = sincebase + (predictions.distanceToLight / (assumedSpeed * Util.MPH_TO_MPS));
				double greenProb = sigp.greenProbs.evalAt(arrivalTime);
				showCountdown = (greenProb > 0.8);
			}
		}
						
		canvas.save();
		canvas.scale(scale, scale);
		// The translation is in scaled units, so dividing by scale puts the origin at screen pixel
		// x,y.
		canvas.translate(x/scale, y/scale);

		if (hasPrediction) {
			if (countdown < 0) { //Predicted change time has passed
				lightTimer.setFillColor(0xffffffff);
				countPaint.setColor(Config.LS_FLIPPY_LIGHT_TEXT);
			} else {
				if (isGreen) {
					lightTimer.setFillColor(Color.GREEN);
					countPaint.setColor(0xff000000);
				} else {
					lightTimer.setFillColor(Color.RED);
					countPaint.setColor(0xff000000);
				}
			}
		} else {
			lightTimer.setFillColor(Config.LS_OFFSYS_LIGHT);
			countPaint.setColor(0xff000000);
		}
		
		lightTimer.draw(canvas);
		canvas.drawLine(0, 30, 0, 44, postPaint);
		
		if (hasPrediction) {
			if (countdown < 0) {
				//Predicted change time has passed
				countPaint.setTextSize(35f*1.5f);
				canvas.drawText("?", 0, 17.5f, countPaint);
			} else if (sigp != null && sigp.fixedChangeTime && (!isGreen || showCountdown)) {
				countPaint.setTextSize(35f);
				String displayable = "" + (int) Math.ceil(countdown);
				canvas.drawText(""+displayable, 0, textOffsetY, countPaint);
				//Try to redraw ever-so precisely at the next second
				redisplayIn(countdown-Math.floor(countdown));
			} else if (countdown > 0) {
				//Redraw when the light is predicted to change
				redisplayIn(countdown);
			}
		}
		canvas.restore();
	}
}
