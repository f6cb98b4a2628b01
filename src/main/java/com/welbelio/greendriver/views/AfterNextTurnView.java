/*
 * Draws a small banner for the turn that follows the upcoming one: a dark rounded box, a "Then:"
 * label and an arrow glyph chosen from the turn type. setPredictions stores the latest route
 * predictions and requests a redraw, and onDraw reads them. Nothing is drawn in cruising mode,
 * without predictions, or when the following turn is missing, NODIR or FINISH. The view takes
 * whatever size its parent offers, or zero while GONE.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welbelio.greendriver.State;
import com.welbelio.greendriver.routing.RoutePredictions;
import com.welbelio.greendriver.routing.TurnDirection;

public class AfterNextTurnView extends View {

	/**
	 * Latest predictions from setPredictions; null until the first call, and onDraw then draws
	 * nothing.
	 */
	private RoutePredictions preds;
	
	/**
	 * Shared by the label and the arrow; onDraw sets size and typeface before each, so the values
	 * from setUp only hold until the first draw.
	 */
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public AfterNextTurnView(Context context) {
		super(context);
		setUp(context);
	}
	
	public AfterNextTurnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp(context);
	}
	
	public AfterNextTurnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp(context);
	}
	
	private void setUp(Context context) {
		textPaint.setTextSize(28);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		
		textPaint.setColor(Color.argb(255, 255, 255, 255));
	}
	
	/**
	 * Passing null is allowed and blanks the view on the next draw.
	 */
	public void setPredictions(RoutePredictions newP) {
		this.preds = newP;
		invalidate();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A GONE view measures as 0x0; otherwise it takes the full size of both measure specs,
		// whatever their mode.
		if (this.getVisibility() == View.GONE) {
			setMeasuredDimension(0,0);
		}
		else {
			int width  = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);
		}
	}
	
	/**
	 * Path, rectangle and background paint are fields so onDraw reuses them instead of allocating
	 * on every frame.
	 */
	private Path p = new Path();
	private RectF rect = new RectF();
	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	@Override
	public void onDraw(Canvas canvas) {
		// turnTypeAfter() is checked for null before the NODIR and FINISH comparisons, so those
		// two types hide the banner just as a missing turn does.
		if (!State.cruisingMode() && preds != null && preds.nextTurn != null && preds.nextTurn.turnTypeAfter() != null
				&& preds.nextTurn.turnTypeAfter() != TurnDirection.TurnType.NODIR
				&& preds.nextTurn.turnTypeAfter() != TurnDirection.TurnType.FINISH) {
			
			// The box keeps a fixed bottom edge at 50 px whatever the view height is, with small
			// insets on the other sides.
			int l = 5, t = 2, r = getWidth() - 3, b = 54 - 4;

			// Draw rounded corner rectangle
			rect.set(l,t,r,b);
	        p.reset();
	        // Rounded corners with radius 10 on both axes; the same path is filled, then stroked.
	        p.addRoundRect(rect, 10, 10, Path.Direction.CW);
	        backgroundPaint.setStyle(Paint.Style.FILL);
	        backgroundPaint.setColor(Color.argb(255, 61, 61, 61));
	        canvas.drawPath(p, backgroundPaint);
	        // The black 3 px outline is drawn after the grey fill so it sits on top of the fill's
	        // edge.
	        backgroundPaint.setStyle(Paint.Style.STROKE);
	        backgroundPaint.setColor(Color.argb(255, 0, 0, 0));
	        backgroundPaint.setStrokeWidth(3);
	        canvas.drawPath(p, backgroundPaint);
	        
			// Draw the text "Then"
			textPaint.setTextSize(26);
			textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			// The label baseline is 10 px below the vertical centre, at a fixed x of 15.
			canvas.drawText("Then: ", 15, getHeight()/2 + 10, textPaint);
			
			// The arrow goes just right of centre; for a 300x54 view, x = 5 + 150 + 17 = 172 and y
			// = 2 + 27 + 6 = 35.
			int x = l + getWidth()/2 + 17;
			int y = t + getHeight()/2 + 6;
	        textPaint.setTextSize(38);
	        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	        
	        // Several types share one glyph: THRU, CONTINUE, FORK and all MERGE types draw the
	        // same arrow, and the fork types reuse the bear arrows. Any type not listed draws no
	        // arrow, leaving only the box and label.
	        switch(preds.nextTurn.turnTypeAfter()) {
	        	case THRU: 
	        		canvas.drawText("\u2191", (float)x, (float)y, textPaint);
	        		break;
	        	case LEFT:
	        		canvas.drawText("\u21B0", (float)x, (float)y, textPaint);
	        		break;
	        	case RIGHT:
	        		canvas.drawText("\u21B1", (float)x, (float)y, textPaint);
	        		break;
	        	case UTURN:
	        		canvas.drawText("\u21B6", (float)x, (float)y, textPaint);
	        		break;
	        	case SHARPLEFT:
	        		canvas.drawText("\u2199", (float)x, (float)y, textPaint);
	        		break;
	        	case SHARPRIGHT:
	        		canvas.drawText("\u2198", (float)x, (float)y, textPaint);
	        		break;
	        	case BEARLEFT:
	        		canvas.drawText("\u2196", (float)x, (float)y, textPaint);
	        		break;
	        	case BEARRIGHT:
	        		canvas.drawText("\u2197", (float)x, (float)y, textPaint);
	        		break;
	        	case CONTINUE:
	        		canvas.drawText("\u2191", (float)x, (float)y, textPaint);
	        		break;
	        	case FORKLEFT:
	        		canvas.drawText("\u2196", (float)x, (float)y, textPaint);
	        		break;
	        	case FORKRIGHT:
	        		canvas.drawText("\u2197", (float)x, (float)y, textPaint);
	        		break;
	        	case FORK:
	        		canvas.drawText("\u2191", (float)x, (float)y, textPaint);
	        		break;
	        	case MERGELEFT:
	        		canvas.drawText("\u2191", (float)x, (float)y, textPaint);
	        		break;
	        	case MERGERIGHT:
	        		canvas.drawText("\u2191", (float)x, (float)y, textPaint);
	        		break;
	        	case MERGE:
	        		canvas.drawText("\u2191", (float)x, (float)y, textPaint);
	        		break;
	        	default:
	        		break;
	        }
		}
	}

}
