/*
 * Draws the next-turn sign for route guidance: a white rounded card with a black outline, an arrow
 * icon chosen by the upcoming turn type, and the distance to that turn. setPredictions stores the
 * latest RoutePredictions and invalidates the view, and onDraw reads its nextTurn and
 * distanceToNextTurn. Every constructor runs setUp, which decodes the icon bitmaps for each
 * instance but reassigns the static paint and rectangle shared by all instances. Nothing is drawn
 * in cruising mode or when there is no next turn.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welbelio.greendriver.R;
import com.welbelio.greendriver.State;
import com.welbelio.greendriver.routing.RoutePredictions;
import com.welbelio.greendriver.utilities.Util;

public class TurnView extends View {
	/**
	 * Latest predictions; null until setPredictions is called, and onDraw draws nothing while it
	 * is null.
	 */
	private RoutePredictions preds;
	
	private Bitmap continueTurnIcon;
	private Bitmap leftTurnIcon;
	private Bitmap rightTurnIcon;
	private Bitmap bearLeftTurnIcon;
	private Bitmap bearRightTurnIcon;
	private Bitmap hardLeftTurnIcon;
	private Bitmap hardRightTurnIcon;
	private Bitmap uTurnIcon;
	private Bitmap destinationIcon;

	private static final int BACKCOLOR = Color.WHITE;
	private static final int OUTCOLOR = Color.BLACK;

	/**
	 * Static, so each new instance replaces the paint and rectangle the others use; onDraw resets
	 * style, color and shadow before each use.
	 */
	private static Paint bgPaint;

	private static RectF sign;
	
	public TurnView(Context context) {
		super(context);
		setUp(context);
	}
	
	public TurnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp(context);
	}
	
	public TurnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp(context);
	}
	
	private void setUp(Context context) {
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStrokeWidth(2);
		
		sign = new RectF();

		continueTurnIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.continue_arrow);
		bearLeftTurnIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bear_left_arrow);
		bearRightTurnIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bear_right_arrow);
		leftTurnIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.left_arrow);
		rightTurnIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.right_arrow);
		hardLeftTurnIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hard_left_arrow);
		hardRightTurnIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hard_right_arrow);
		uTurnIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.uturn_arrow);
		destinationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.destination_icon);
	}

	public void setPredictions(RoutePredictions newP) {
		preds = newP;
		invalidate();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size offered by the parent, or nothing when gone.
		if(getVisibility() == GONE)
			setMeasuredDimension(0, 0);
		else  {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(w, h);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(State.cruisingMode() || preds == null || preds.nextTurn == null)
			return;

		// The card spans x 5 to the width minus 3 and y 7 to 167.
		final int left = 5;
		final int top = 7;
		int bg_height = 160;

		int right = getWidth() - 3;
		int bottom = top + bg_height;

		Path p = new Path();

		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(BACKCOLOR);
		// The fill carries a shadow offset 4 pixels down.
		bgPaint.setShadowLayer(3, 0, 4, OUTCOLOR);

		sign.set(left, top, right, bottom);
		canvas.drawRoundRect(sign, 10, 10, bgPaint);

		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setColor(OUTCOLOR);
		bgPaint.setStrokeWidth(2);
		bgPaint.setShadowLayer(0, 2, 2, OUTCOLOR);

		// The outline is inset 3 pixels within the card and drawn through a path with a 2-pixel
		// stroke.
		sign.set(8, 10, right - 3, 164);
		p.addRoundRect(sign, 10, 10, Path.Direction.CW);

		canvas.drawPath(p, bgPaint);
		
		bgPaint.setStrokeWidth(1);
		bgPaint.setShadowLayer(0, 3, 3, Color.DKGRAY);
		bgPaint.setStyle(Paint.Style.FILL);

		/* draw the turn icon */
		float baseOffset = getLeft() + getWidth() / 2;
		// Turn types without a case draw no icon.
		switch (preds.nextTurn.turnType()) {
		case LEFT:			
			canvas.drawBitmap(leftTurnIcon, baseOffset - leftTurnIcon.getWidth() / 2.f - 4.f, 20.f, null);
			break;
		case RIGHT:
			canvas.drawBitmap(rightTurnIcon, baseOffset - rightTurnIcon.getWidth() / 2.f + 4.f, 20.f, null);
			break;
		case THRU:
		case CONTINUE:
		case FORK:
		case MERGELEFT:
		case MERGERIGHT:
		case MERGE:
			canvas.drawBitmap(continueTurnIcon, baseOffset - continueTurnIcon.getWidth() / 2.f, 25.f, null);
			break;
		case UTURN:
			canvas.drawBitmap(uTurnIcon, baseOffset - uTurnIcon.getWidth() / 2.f - 2.f, 20.f, null);
			break;
		case SHARPLEFT:
			canvas.drawBitmap(hardLeftTurnIcon, baseOffset - hardLeftTurnIcon.getWidth() / 2.f - 2.f, 20.f, null);
			break;
		case SHARPRIGHT:
			canvas.drawBitmap(hardRightTurnIcon, baseOffset - hardRightTurnIcon.getWidth() / 2.f + 2.f, 20.f, null);
			break;
		case BEARLEFT:
		case FORKLEFT:
			canvas.drawBitmap(bearLeftTurnIcon, baseOffset - bearLeftTurnIcon.getWidth() / 2.f - 2.f, 25.f, null);
			break;
		case BEARRIGHT:
		case FORKRIGHT:
			canvas.drawBitmap(bearRightTurnIcon, baseOffset - bearRightTurnIcon.getWidth() / 2.f + 2.f, 25.f, null);
			break;
		case FINISH:
			canvas.drawBitmap(destinationIcon, baseOffset - destinationIcon.getWidth() / 2.f + 5.f, 20.f, null);
			break;
		}
		
		/* draw the distance to the next turn */
		String distRemText;
		bgPaint.setShadowLayer(0, 1, 1, Color.DKGRAY);
		bgPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		// Both conversions come from the same meter distance; the miles value picks the format,
		// and the feet value is used only below 0.1 miles.
		double distRemMile = preds.distanceToNextTurn * Util.METERS_TO_MILES;
		
		double dist = preds.distanceToNextTurn * Util.METERS_TO_FEET;
		
		// At 10 miles or more the text is smaller and has no decimals, so 12.4 becomes 12 mi; from
		// 0.1 up it shows one decimal at 32 pixels.
		if (distRemMile >= 10.) {
			bgPaint.setTextSize(28);
			distRemText = String.format("%.0f", Util.round(distRemMile, 0)) + " mi";
		}
		else {
			bgPaint.setTextSize(32);
			
			if (distRemMile >= .1)
				distRemText = Util.round(distRemMile, 1) + " mi";
			else {
				/* compute remaining distance */ 
				int remDist = Util.roundToNearestFiftyFeet((int) dist);
				distRemText = remDist + " ft";
			}
		}
		
		float textWidth = bgPaint.measureText(distRemText);
		// Centers the text within the width less 6, then shifts it by the card's left of 5. On a
		// 200-wide view with 60-pixel text, xPos is 67 and drawing starts at 72, on baseline 152.
		float xPos = (getWidth() - 6 - textWidth) / 2;
		canvas.drawText(distRemText, left + xPos, 152, bgPaint);
	}
}
