/*
 * Hosts a street sign, a turn icon and an after-next-turn view, found by id, and passes the same
 * route predictions to all three. The turn icon is measured first, at up to 29% of the width, and
 * the sign gets the width left beside it. Layout puts the icon at the top left, the sign to its
 * right and the after-next-turn view under the icon.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.welbelio.greendriver.R;
import com.welbelio.greendriver.routing.RoutePredictions;

public class HUD extends ViewGroup {
	private StreetSignView sign;
	private TurnView turnIcon;
	private AfterNextTurnView afterNextTurnView;
	
	public HUD(Context context) {
		super(context);
	}
	public HUD(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HUD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setUp() {
		this.sign = (StreetSignView) findViewById(R.id.streetSign);
		this.turnIcon = (TurnView) findViewById(R.id.turnIcon);
		this.afterNextTurnView = (AfterNextTurnView) findViewById(R.id.afterNextTurnView);
	}
	/**
	 * setUp must have run first, since the child fields stay null until it does.
	 */
	public void setPredictions(RoutePredictions preds) {
		turnIcon.setPredictions(preds);
		sign.setPredictions(preds);
		afterNextTurnView.setPredictions(preds);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The first measure pass looks up the children if setUp was not called.
        if (sign == null) {
        	setUp();
        }
        
        //Measure the turn icon to get its width, but constrain its height
        turnIcon.measure(MeasureSpec.makeMeasureSpec((int) (0.29f * myWidth), MeasureSpec.AT_MOST),
        		MeasureSpec.makeMeasureSpec(160, MeasureSpec.AT_MOST));
        
        
        //The sign takes the width left beside the turn icon
        int w = myWidth - turnIcon.getMeasuredWidth();
        sign.measure(MeasureSpec.makeMeasureSpec(w-1, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(60, MeasureSpec.AT_MOST));
        //Re-measure with a smaller height limit
        sign.measure(MeasureSpec.makeMeasureSpec(w-1, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(52, MeasureSpec.AT_MOST));
        
        
        // This view takes the full size offered, whatever the spec mode and the children's sizes.
        setMeasuredDimension(myWidth, myHeight);
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //Let's find out how large this view ended up...
    	int width = getMeasuredWidth();
    	// With a 1000-pixel width, the icon column is at most 290 wide, and the sign gets the rest
    	// minus one pixel.
    	int tiWidth = turnIcon.getMeasuredWidth();
    	// Children are placed in this view's own coordinates, from 0, 0.
    	int leftMargin = tiWidth;
    	int rightMargin = width;
    	// The icon column is 174 tall, and the after-next-turn view fills 174 to 226 below it.
    	int topMargin = 14 + 160;
    	int ssb = 16 + 60;
    	turnIcon.layout(0, 0, leftMargin, topMargin);
    	// The sign starts one pixel right of the icon, which matches the w-1 width it was measured
    	// with.
    	sign.layout(leftMargin+1, 0, rightMargin, ssb);
    	afterNextTurnView.layout(0, topMargin, leftMargin, topMargin+52);
	}
}
