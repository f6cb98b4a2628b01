/*
 * Draws a dashboard of four rounded boxes: the top-left box shows the ETA and the top-right box
 * the miles remaining, each with a small caption below it, and a square box sits in each bottom
 * corner. setPredictions turns route predictions into the two display strings and requests a
 * redraw. In cruising mode, or without predictions, placeholder strings are shown and the text is
 * drawn in a dimmed colour. The paints and box sizes are static, so every instance shares them,
 * and each constructor recomputes the bottom box size from the display density.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.State;
import com.welbelio.greendriver.routing.RoutePredictions;
import com.welbelio.greendriver.utilities.Util;

public class Dashboard extends View {
	
	/**
	 * Set by setUpMeasurements from the most recently constructed instance's context.
	 */
	private static Resources resources = null;
	private static float BOX_SIDE_MARGIN = 7; 
	private static float BOX_BOTTOM_MARGIN = 6;
    /**
     * These 70 px defaults hold only until the first constructor runs, which replaces them with 45
     * dp in pixels.
     */
    private static float BOTTOM_BOX_WIDTH = 70;
    private static float BOTTOM_BOX_HEIGHT = 70;
    
    private static String ETA_CRUISING = "--:--";
    private static String MILES_REMAINING_CRUISING = "-.-";

    /**
     * Static and shared by every draw call; the box methods change its style, colour, shader and
     * shadow, so each one sets what it needs first.
     */
    private static Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint distancePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStrokeWidth(3.1f);
        boxPaint.setTextAlign(Paint.Align.CENTER);
        boxPaint.setSubpixelText(true);
        boxPaint.setTypeface(Typeface.SANS_SERIF);
        
        distancePaint.setColor(Config.SP_OUTSIDE_LIP_COLOR);
        distancePaint.setStyle(Paint.Style.STROKE);
        distancePaint.setStrokeJoin(Paint.Join.ROUND);
        distancePaint.setStrokeWidth(3);
	}
	
    /**
     * Start as the cruising placeholders, so the boxes show dashes until setPredictions gets real
     * predictions.
     */
    private String eta 	            		= ETA_CRUISING;
    private String milesRemaining 	 		= MILES_REMAINING_CRUISING;

	public Dashboard(Context context) {
		super(context);
		setUpMeasurements(context);
	}
	
	public Dashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpMeasurements(context);
	}
	
	public Dashboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUpMeasurements(context);
	}
	
	
	private static void setUpMeasurements(Context context) {
		resources = context.getResources();
        
        // The margins are reset to their initial values, so construction never changes them.
        BOX_SIDE_MARGIN 	= 7;
        BOX_BOTTOM_MARGIN 	= 6;
        // 45 dp becomes pixels via the display density; at density 2.0 the bottom boxes are 90x90
        // px.
        BOTTOM_BOX_WIDTH 	= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, resources.getDisplayMetrics());
        BOTTOM_BOX_HEIGHT 	= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, resources.getDisplayMetrics());
	}
	
	public void setPredictions(RoutePredictions preds) {
		// Null predictions and cruising mode both fall back to the placeholders.
		if (preds == null || State.cruisingMode()) {
    		eta = ETA_CRUISING;
    		milesRemaining = MILES_REMAINING_CRUISING;
    	}
		else {
			// distanceRemaining is scaled by the meters-to-miles factor and rounded by Util.round
			// with 1; for example, 1609.344 times the factor gives 1.0.
			milesRemaining = "" + Util.round(preds.distanceRemaining * 0.000621371192, 1);
			double seconds = preds.timeRemaining;
			// timeRemaining is passed as seconds to Util.getETAFromTimeRemaining, which produces
			// the displayed ETA string.
			eta = Util.getETAFromTimeRemaining(seconds); 
		}
		
		invalidate();
	}
	
	/**
	 * Fills a fixed 120x45 box at (l, t) with a three-stop vertical gradient, then strokes the
	 * outline with a thin shadow. The gradient spans absolute y 10 to 30 and is not offset by t,
	 * and CLAMP keeps the edge colour beyond that span.
	 */
	public void drawTopBox(Canvas canvas, int l, int t) {
		boxPaint.setStyle(Paint.Style.FILL);
		// Draw the rectangle
        /** a shader that draws a linear gradient along a line. */
        int[] colors = new int[]{Config.DB_BOX_COLOR_1, Config.DB_BOX_COLOR_2, Config.DB_BOX_COLOR_1};
        LinearGradient shader =  new LinearGradient(0, 10, 0, 30, colors, null, Shader.TileMode.CLAMP);
        boxPaint.setShader(shader);
        
		Rect r = new Rect(l, t, l + 120, t + 45);
        RectF r2 = new RectF(r);
        canvas.drawRoundRect(r2, 5, 5, boxPaint);
        boxPaint.setColor(Config.DB_BOX_STROKE_COLOR);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setShader(null);
        
        // The shadow applies only to the outline stroke; it is cleared at the end so later draws
        // with this shared paint get no shadow.
        boxPaint.setShadowLayer(1, 0, 0, Color.DKGRAY);
        boxPaint.setAntiAlias(true);
        
        canvas.drawRoundRect(r2, 5, 5, boxPaint);
        // The paint is left with the text colour and no shader.
        boxPaint.setColor(Config.DB_BOX_TEXT_COLOR);
        
        boxPaint.setShadowLayer(0, 0, 0, 0);
	}
	
	/**
	 * Same fill-and-stroke pattern as drawTopBox, but the box is BOTTOM_BOX_WIDTH by
	 * BOTTOM_BOX_HEIGHT and the gradient is offset by t, so it follows the box down the view.
	 */
	public void drawBottomBox(Canvas canvas, int l, int t) {
		boxPaint.setStyle(Paint.Style.FILL);
		// Draw the rectangle
        /** a shader that draws a linear gradient along a line. */
        int[] colors = new int[]{Config.DB_BOX_COLOR_1, Config.DB_BOX_COLOR_2, Config.DB_BOX_COLOR_1};
        LinearGradient shader =  new LinearGradient(0, t + 5, 0, t + 50, colors, null, Shader.TileMode.CLAMP);
        boxPaint.setShader(shader);
        
		Rect r = new Rect(l, t, (int)(l+BOTTOM_BOX_WIDTH), (int)(t+BOTTOM_BOX_HEIGHT));
        RectF r2 = new RectF(r);
        canvas.drawRoundRect(r2, 5, 5, boxPaint);
        boxPaint.setColor(Config.DB_BOX_STROKE_COLOR);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setShader(null);
        
        boxPaint.setShadowLayer(1, 0, 0, Color.DKGRAY);
        boxPaint.setAntiAlias(true);
        
        // The shared paint keeps this 3 px width for later drawTopBox outlines as well, replacing
        // the 3.1 set at class load.
        boxPaint.setStrokeWidth(3);
        canvas.drawRoundRect(r2, 5, 5, boxPaint);
        boxPaint.setColor(Config.DB_BOX_TEXT_COLOR);
        
        boxPaint.setShadowLayer(0, 0, 0, 0);
	}
	
	/**
	 * Builds a new paint on every call: 38 px text centred on x, dimmed in cruising mode.
	 */
	public void drawText(Canvas canvas, String s, float x, float y) {
		Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(38);
        
        if (State.cruisingMode()) {
        	textPaint.setColor(Config.DB_BOX_DIM_TEXT_COLOR);
        }
        else {
        	textPaint.setColor(Config.DB_BOX_TEXT_COLOR);
        }
		canvas.drawText(s, x, y, textPaint);
	}
	
	/**
	 * Same as drawText but at 20 px, used for the captions below the top boxes.
	 */
	public void drawSubText(Canvas canvas, String s, float x, float y) {
		Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20);
        
        if (State.cruisingMode()) {
        	textPaint.setColor(Config.DB_BOX_DIM_TEXT_COLOR);
        }
        else {
        	textPaint.setColor(Config.DB_BOX_TEXT_COLOR);
        }
		canvas.drawText(s, x, y, textPaint);
	}

    @Override
	public void onDraw(Canvas canvas) {
    	int t = 1;
        
        // Bottom edge of the bottom boxes, 6 px above the view's bottom.
        int bottom = (int) (getHeight() - BOX_BOTTOM_MARGIN);
        boxPaint.setTextSize(35);
	    
        // Draw the ETA boxes on the left and the distance boxes on the right
        int l = (int) BOX_SIDE_MARGIN;
        drawTopBox(canvas, l, t);
        // The value is centred in the 120-wide top box (l + 60), and its baseline t + 45 - 6.75 =
        // 39.25 sits inside the 45 px box.
        drawText(canvas, eta, (float)(l + 60), (float)(t + 45 - 6.75));
        
        // The caption baseline at t + 67.05 = 68.05 puts it below the top box.
        drawSubText(canvas, "ETA", (float)(l + 60), (float)(t + 45 + 22.05));
        
        drawBottomBox(canvas, l, (int)(bottom - BOTTOM_BOX_HEIGHT));
        
        // Right column: for a 480 px wide view, l = 480 - 7 - 120 = 353, and the text centres at
        // 413.
        l = (int) (getWidth() - BOX_SIDE_MARGIN - 120);
        drawTopBox(canvas, l, t);
        drawText(canvas, milesRemaining, (float)(l + 60), (float)(t + 45 - 6.75));
        drawSubText(canvas, "MI", (float)(l + 60), (float)(t + 45 + 22.05));
        
        // Starts at l + 120 - BOTTOM_BOX_WIDTH, so this box's right edge lines up with the right
        // top box's right edge.
        drawBottomBox(canvas, (int)(l + 120 - BOTTOM_BOX_WIDTH), (int)(bottom - BOTTOM_BOX_HEIGHT));
        
	}

	
}
