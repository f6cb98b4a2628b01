/*
 * Draws a circle at a stored centre and radius onto a Canvas twice: once with an anti-aliased fill
 * Paint, then with an anti-aliased stroke Paint, so the outline sits over the fill. The setters
 * change position, size, colours, alphas and stroke width between draws.
 */
package com.welbelio.greendriver.geo.display;

import android.graphics.Canvas;
import android.graphics.Paint;

public class OutlinedCircle {
	private float x;
	private float y;
	private float r;
	private Paint fill = new Paint();
	private Paint outline;
	
	public OutlinedCircle(int fillColor, int outlineColor, float x, float y, float r) {
		// Delegating first creates the outline Paint; without it the colour call below would find
		// outline still null.
		this(x,y,r);
		fill.setColor(fillColor);
		outline.setColor(outlineColor);
	}
	
	public OutlinedCircle(float x, float y, float r) {
		fill.setStyle(Paint.Style.FILL);
		fill.setAntiAlias(true);
		
		outline = new Paint();
		outline.setStyle(Paint.Style.STROKE);
		outline.setAntiAlias(true);
		
		this.x = x;
		this.y = y;
		this.r = r;
	}
	
	public void setCenter(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void setRadius(float r) {
		this.r = r;
	}
	
	public void setFillColor(int color) {
		fill.setColor(color);
	}
	
	public void setOutlineColor(int color) {
		outline.setColor(color);
	}
	
	public void setFillAlpha(int alpha) {
		fill.setAlpha(alpha);
	}
	
	public void setOutlineAlpha(int alpha) {
		outline.setAlpha(alpha);
	}
	
	public void setOutlineWidth(int width) {
		outline.setStrokeWidth((float)width);
	}
	
	public void setOutlineWidth(float width) {
		outline.setStrokeWidth(width);
	}
	
	public float getOutlineWidth() {
		return outline.getStrokeWidth();
	}
	
	public void draw(Canvas c) {
		c.drawCircle(x, y, r, fill);
		// Drawn second so the fill does not cover the stroke.
		c.drawCircle(x, y, r, outline);
	}
}
