/*
 * Slides a trip summary panel up and down over the map and paints its rounded background; the
 * panel holds the destination, the total duration and distance, and top, dismiss and cruising
 * buttons. setUp looks up the sibling widgets in Main.instance's layout and runs lazily from
 * onMeasure, so the update and toggle methods rely on a measure pass having come first.
 * updateGeocode arms an automatic reveal that the next updateRoute consumes. That reveal opens the
 * panel and starts a five-second countdown, carried by UI-handler messages into decrementCount.
 * toggleDisplay moves the widgets by laying each one out directly, and all instances share one
 * static Paint.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.R;
import com.welbelio.greendriver.State;
import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.routing.croute.Route;
import com.welbelio.greendriver.utilities.Util;

public class TripSummaryView extends View {
	private Button topButton;
	private Button dismissButton;
	private Button cruisingButton;
	private TextView destinationLabel;
	private TextView tripInfoLabel;

	/**
	 * Tops in the shown position, captured once on the first toggleDisplay as each widget's
	 * current top minus the 220-pixel offset.
	 */
	private int topButtonTopFinal;
	private int bottomButtonTopFinal;
	private int destinationLabelTopFinal;
	private int tripInfoLabelTopFinal;
	private int viewTopFinal;
	private boolean viewTopsInitialized;

	private Bitmap arrowUp;
	private Bitmap arrowDown;
	/**
	 * True while the panel is slid up; onDraw reads it to choose the arrow, and the countdown
	 * reads it to stop acting once the panel is hidden.
	 */
	private boolean shown;
	/**
	 * Shared by every instance and by drawButton, so style, color, shader and stroke settings
	 * carry from one draw call to the next.
	 */
	private static Paint p;
	
	/**
	 * Set by updateGeocode when a destination arrives while the panel is hidden; updateRoute reads
	 * it once and then clears it.
	 */
	private boolean shouldShow;
	/**
	 * Seconds left before the panel closes itself; 0 means no countdown is running.
	 */
	private int currentCount;
	
	static {
		p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setColor(Config.TSV_BACKGROUND_COLOR_2);
	}

	public TripSummaryView(Context context) {
		super(context);
	}

	public TripSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TripSummaryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null destination means no trip, so the label reads Cruising and no reveal is armed. A
	 * non-null one only arms the reveal, leaving the route text and the opening to updateRoute.
	 */
	public void updateGeocode(Geocode dest) {
		if(dest != null) {
			destinationLabel.setText("To: " + dest.getFullDescription());
			
			if(!shown)
				shouldShow = true;
		}
		else {
			destinationLabel.setText("Cruising");
		}
	}

	/**
	 * In cruising mode the trip text is cleared and nothing is revealed, and any armed reveal is
	 * still dropped below. Otherwise route must be non-null, since its remaining time from index 0
	 * and its length fill the label.
	 */
	public void updateRoute(Route route, int routeSavings) {
		if(State.cruisingMode()) {
			tripInfoLabel.setText("");
		}
		else {
			tripInfoLabel.setText("Total Duration: " + Util.formatRemainingTime(route.getRemainingTime(0)) + "\nTotal Distance: " + Util.formatRemainingDistance(route.getLength()));
			
			if(shouldShow) {
				// Five-second countdown: DECREMENT_TRIP_SUMMARY_COUNT fires once a second and
				// decrementCount re-posts it until the count reaches zero.
				currentCount = 5;
				dismissButton.setText("Dismiss (" + currentCount + ")");
				// When the panel is already up, only the count is reset to 5 and no further
				// message is posted.
				if(!shown) {
					toggleDisplay();
					
					// DECREMENT_TRIP_SUMMARY_COUNT triggers decrementCount()
					Main.instance.getUIHandler().sendEmptyMessageDelayed(MessageType.DECREMENT_TRIP_SUMMARY_COUNT, 1000);
				}
			}
		}
		
		// Cleared on every call so the reveal fires at most once per destination update.
		shouldShow = false;
	}
	
	/**
	 * Does nothing while hidden or with no countdown running, so a pending 217 after a manual
	 * dismiss neither reopens the panel nor closes it when the user has opened it again.
	 */
	public void decrementCount() {
		if(shown && currentCount > 0) {
			currentCount--;
			if(currentCount > 0) {
				dismissButton.setText("Dismiss (" + currentCount + ")");
				Main.instance.getUIHandler().sendEmptyMessageDelayed(MessageType.DECREMENT_TRIP_SUMMARY_COUNT, 1000);
			} else {
				toggleDisplay();
			}
		}
	}
	
	/**
	 * Needs Main.instance's content view already inflated, since every widget is found by id there
	 * rather than among this view's children; the arrow bitmaps are decoded here.
	 */
	private void setUp() {
		arrowUp = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.arrow_up);
		arrowDown = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.arrow_down);

		topButton = (Button) Main.instance.findViewById(R.id.topButton);
		dismissButton = (Button) Main.instance.findViewById(R.id.dismissButton);
		cruisingButton = (Button) Main.instance.findViewById(R.id.cuisingButton);
		destinationLabel = (TextView) Main.instance.findViewById(R.id.destinationLabel);
		tripInfoLabel = (TextView) Main.instance.findViewById(R.id.tripInfoLabel);
		
		// The top and dismiss buttons share one listener that flips the panel either way.
		OnClickListener toggleDisplay = new OnClickListener() {
			public void onClick(View v) {
				toggleDisplay();
			}
		};
		
		topButton.setOnClickListener(toggleDisplay);
		dismissButton.setOnClickListener(toggleDisplay);
		
		// Switching to cruising closes the panel when it is open but leaves it down when it is
		// already hidden.
		cruisingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Main.instance.switchToCruisingMode(true);
				if(shown)
					toggleDisplay();
			}
		});
	}
	
	/**
	 * Flips shown and lays out every widget again: shown places each at its captured final top,
	 * and hidden adds the 220 pixels back. For example, a label with top 500 at the first toggle
	 * gets final top 280, so it sits at 280 when shown and at 500 when hidden. The first call must
	 * come while the widgets sit in their hidden layout, because their current tops are captured
	 * then.
	 */
	public void toggleDisplay() {
		shown = !shown;
		
		// initialize view tops if we haven't already
		int offset = 220;
		if(!viewTopsInitialized) {
			topButtonTopFinal = topButton.getTop() - offset;
			bottomButtonTopFinal = cruisingButton.getTop() - offset;
			destinationLabelTopFinal = destinationLabel.getTop() - offset;
			tripInfoLabelTopFinal = tripInfoLabel.getTop() - offset;
			viewTopFinal = getTop() - offset;
			
			viewTopsInitialized = true;
		}
		
		int topButtonTop = topButtonTopFinal;
		int bottomButtonTop = bottomButtonTopFinal;
		int destinationLabelTop = destinationLabelTopFinal;
		int tripInfoLabelTop = tripInfoLabelTopFinal;
		int viewTop = viewTopFinal;
		
		if(!shown) {
			topButtonTop += offset;
			bottomButtonTop += offset;
			destinationLabelTop += offset;
			tripInfoLabelTop += offset;
			viewTop += offset;
		}
		
		// The dismiss and cruising buttons take clicks only while shown; the top button stays
		// active so the panel can be reopened.
		dismissButton.setEnabled(shown);
		cruisingButton.setEnabled(shown);
		
		// Each layout keeps the widget's left, right and height and changes only its top and
		// bottom.
		topButton.layout(topButton.getLeft(), topButtonTop, topButton.getRight(), topButton.getBottom()-topButton.getTop()+topButtonTop);
		dismissButton.layout(dismissButton.getLeft(), bottomButtonTop, dismissButton.getRight(), dismissButton.getBottom()-dismissButton.getTop()+bottomButtonTop);
		cruisingButton.layout(cruisingButton.getLeft(), bottomButtonTop, cruisingButton.getRight(), cruisingButton.getBottom()-cruisingButton.getTop()+bottomButtonTop);
		destinationLabel.layout(destinationLabel.getLeft(), destinationLabelTop, destinationLabel.getRight(), destinationLabel.getBottom()-destinationLabel.getTop()+destinationLabelTop);
		tripInfoLabel.layout(tripInfoLabel.getLeft(), tripInfoLabelTop, tripInfoLabel.getRight(), tripInfoLabel.getBottom()-tripInfoLabel.getTop()+tripInfoLabelTop);
		layout(getLeft(), viewTop, getRight(), getBottom() - getTop() + viewTop);
		
		// Hiding, by hand or by countdown, zeroes the count so any pending decrement message does
		// nothing.
		if(!shown) {
			currentCount = 0;
			dismissButton.setText("Dismiss");
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// setUp runs on the first measure pass, once the sibling widgets exist, and runs again
		// only if a lookup came back null.
		if(topButton == null || dismissButton == null ||
			cruisingButton == null ||
			destinationLabel == null ||
			tripInfoLabel == null)
			setUp();
		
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
	public void onDraw(Canvas c) {
		// drawButton leaves the paint in STROKE style and the last draw a transparent color, so
		// the fill style and an opaque color (the shader gives the colors, the paint its alpha)
		// are restored first. The gradient runs from y 10 to 150 and is clamped outside that range.
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.BLACK);
		int[] gradientColors = { Config.TSV_BACKGROUND_COLOR_1, Config.TSV_BACKGROUND_COLOR_2 };
		LinearGradient shader = new LinearGradient(0, 10, 0, 150, gradientColors, null, Shader.TileMode.CLAMP);
		p.setShader(shader);
		p.setDither(true);
		
		// The outer sign fills the view from y 2 with 20-pixel corners; the white inner panel
		// spans y 32 to 245, inset 10 pixels on each side.
		Rect sign = new Rect(0, 2, getWidth(), getHeight());
		RectF signFloat = new RectF(sign);
		c.drawRoundRect(signFloat, 20, 20, p);
		
		p.setShader(null);
		p.setDither(false);
		
		int margin = 10;
		Rect sign2 = new Rect(margin, 32, getWidth() - margin, 245);
		RectF sign2Float = new RectF(sign2);
		p.setColor(Color.WHITE);
		c.drawRoundRect(sign2Float, 20, 20, p);
		
		// The outlines are drawn after both fills so the 3-pixel strokes sit on top.
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Config.TSV_BACKGROUND_STROKE_COLOR);
		p.setStrokeWidth(3);
		c.drawRoundRect(signFloat, 20, 20, p);
		
		p.setColor(Config.TSV_BACKGROUND_STROKE_COLOR_2);
		c.drawRoundRect(sign2Float, 20, 20, p);
		
		// Two 190-wide buttons sit at y 190, 30 pixels in from each side: on a 480-wide view the
		// second runs from x 260 to 450.
		int padding = 30;
		drawButton(c, padding, 190);
		drawButton(c, getWidth() - padding - 190, 190);
		
		// Down arrow when open and up arrow when closed, centered horizontally 7 pixels from the
		// top.
		if(shown) {
			c.drawBitmap(arrowDown, getWidth() / 2.f - arrowDown.getWidth() / 2.f, 7, null);
		} else {
			c.drawBitmap(arrowUp, getWidth() / 2.f - arrowUp.getWidth() / 2.f, 7, null);
		}
		
		p.setColor(Color.TRANSPARENT);
	}
	
	/**
	 * Paints a 190 by 45 button backdrop at left, top: a gradient fill, then an outline stroke
	 * with a dark gray shadow. It leaves the shared paint in stroke style, which onDraw resets.
	 */
	public void drawButton(Canvas c, int left, int top) {
		p.setStyle(Paint.Style.FILL);
		int[] gradientColors = { Config.TSV_BUTTON_COLOR_1, Config.TSV_BUTTON_COLOR_2, Config.TSV_BUTTON_COLOR_1 };
		// The gradient runs over canvas y 10 to 30, whatever the top argument, and is clamped
		// outside that range.
		LinearGradient shader = new LinearGradient(0, 10, 0, 30, gradientColors, null, Shader.TileMode.CLAMP);
		p.setShader(shader);
		
		Rect button = new Rect(left, top, left + 190, top + 45);
		RectF finalButton = new RectF(button);
		c.drawRoundRect(finalButton, 5, 5, p);
		
		// The stroke color is set only after the fill, since the fill takes its colors from the
		// shader.
		p.setColor(Config.TSV_BUTTON_STROKE_COLOR);
		p.setStyle(Paint.Style.STROKE);
		p.setShader(null);
		p.setShadowLayer(1, 0, 0, Color.DKGRAY);
		p.setAntiAlias(true);
		
		c.drawRoundRect(finalButton, 5, 5, p);
	}
}
