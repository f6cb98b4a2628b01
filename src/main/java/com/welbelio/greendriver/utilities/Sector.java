package com.welbelio.greendriver.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;

// Draws an arc of a circular field from angle 'leftTheta' to angle 'rightTheta'
// Note that angle zero points to the right of the center,
// and the angle goes counter-clockwise.
public class Sector {

    private Bitmap sector; // bitmap for the sector's colors
    private double leftTheta, rightTheta; // left and right boundaries for the sector
    private double outRadius, inRadius; // outer and inner radii of the arc
    private Paint fill;

	public Sector(double outRadius, double inRadius) {
		
		this(0.0, 2 * Math.PI, outRadius, inRadius, Color.BLACK);
	}
	
    public Sector(double leftTheta, double rightTheta, double outRadius, double inRadius, int fillColor) {
    	
        // Must come first, because it creates the Paint that the color is set on.
        setUp();
        this.leftTheta = leftTheta;
        this.rightTheta = rightTheta;
        this.outRadius = outRadius;
        this.inRadius = inRadius;
        fill.setColor(fillColor);
        refresh();
    }

    public void setUp() {

        // Calling this again replaces the paint, which drops color, shader and dither. No refresh
        // follows.
        fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setAntiAlias(true);
    }
    
    public void setFillColor(int c) {
    	
    	fill.setColor(c);
    	refresh();
    }

    public void setRadii(double outRadius, double inRadius) {
    	
        this.outRadius = outRadius;
        this.inRadius = inRadius;
        refresh();
    }

    // sets left and right thetas bounding the sector
    public void setThetas(double leftTheta, double rightTheta) {
    	
        this.leftTheta = leftTheta;
        this.rightTheta = rightTheta;
        refresh();
    }

    public void setShading(Shader shader, boolean dither) {
    	
        fill.setShader(shader);
        fill.setDither(dither);
        refresh();
    }

    // returns a path for the sector centered on (cx, cy)
    public Path getPath(int cx, int cy) {
    	
        Path p = new Path();
        float outRadius = (float) this.outRadius;
        float inRadius = (float) this.inRadius;

        Point leftOut = GeometryUtil.projectOnCircle(leftTheta, outRadius, cx, cy);
        Point rightIn = GeometryUtil.projectOnCircle(rightTheta, inRadius, cx, cy);

        // Origin of the path is the outer arc point at leftTheta
        p.moveTo(leftOut.x, leftOut.y);

        // Draw the outer arc
        final RectF outBounds = new RectF(cx - outRadius,
        			cy - outRadius,
        			cx + outRadius,
        			cy + outRadius);
        // Android arcs take degrees measured clockwise, so theta is negated. With left π/2 and
        // right 0, the arc starts at -90° and sweeps +90°, from top to right.
        p.arcTo(outBounds,
        		(float) (leftTheta * -1.0 * Util.RAD_TO_DEG), // Convert radians to degrees
                (float) ((leftTheta - rightTheta) * Util.RAD_TO_DEG));

        // Draw the line to the inner radius
        p.lineTo(rightIn.x, rightIn.y);

        // Draw the inner arc backwards
        final RectF inBounds = new RectF(cx - inRadius, cy - inRadius, cx + inRadius, cy + inRadius);
        // Starts at rightTheta and uses the opposite sweep, tracing the inner arc back toward
        // leftTheta. close() then joins it to the outer start.
        p.arcTo(inBounds,
        		(float) (rightTheta * -1.0 * Util.RAD_TO_DEG), // Convert radians to degrees
                (float) -((leftTheta - rightTheta) * Util.RAD_TO_DEG));

        // Close the path
        p.close();
        
        return p;
    }

    /**
     * Every setter lands here, which allocates and paints a new bitmap each time.
     */
    private void refresh() {
    	
        // The bitmap is a square 2·outRadius wide. An outRadius below 0.5 makes a zero size, which
        // createBitmap rejects.
        sector = Bitmap.createBitmap((int) (outRadius * 2), (int) (outRadius * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sector);
        
        // The path is centered in the bitmap.
        Path p = getPath((int) outRadius, (int) outRadius);
        canvas.drawPath(p, fill);
    }

    public void draw(Canvas canvas, int cx, int cy) {
    	
        // Offsetting by outRadius places the bitmap center at (cx, cy).
        canvas.drawBitmap(sector, (float) (cx - outRadius), (float) (cy - outRadius), fill);
    }
}
