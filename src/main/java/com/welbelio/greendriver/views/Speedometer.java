/*
 * Draws a half-circle speedometer for 0 to 80 mph: a shaded dial, bands over the speeds at which
 * the next light is predicted to be green, ticks, the speed limit, a needle and the current speed
 * as a number. setCurrentSpeed takes speed in m/s and schedules a reset message that leads to
 * resetCurrentSpeedIfNecessary. setPredictions supplies the route data. onMeasure must run before
 * onDraw because it sets the dial radius that all drawing uses. getAngleForSpeed maps mph onto the
 * dial, and getGreenIntervals turns the signal's green probability over time into ranges of mph.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.routing.RoutePredictions;
import com.welbelio.greendriver.routing.SignalPrediction;
import com.welbelio.greendriver.utilities.GeometryUtil;
import com.welbelio.greendriver.utilities.Sector;
import com.welbelio.greendriver.utilities.Util;

import java.util.ArrayList;
import java.util.List;

public class Speedometer extends View {
	
	/**
	 * Cast from the constructor's Context, so the view must be hosted by Main or construction
	 * throws ClassCastException; it supplies the UI handler used for the reset message.
	 */
	private Main context;
	/**
	 * These paints are static, so every Speedometer shares them; onDraw and drawNeedle set color,
	 * width and style before each use instead of relying on the values set in the static block.
	 */
	static private Paint spdPaint;
	static private Paint needlePaint;
	static private Paint lipPaint;
	private double currentSpeedMPH = 0;
	/**
	 * Null until setPredictions is called; each use in this class checks for null first.
	 */
	private RoutePredictions predictions;
	/**
	 * Outer dial radius in px, set by onMeasure; it stays 0 until the first visible measure.
	 */
	private double outRadius;
	private long timeChangedCurrentSpeed; //when we last got an updated current speed;
		//used to autofade to 0 after no data
	
	static {
		spdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		spdPaint.setColor(Color.WHITE);
		spdPaint.setStrokeWidth(3.1f);
		spdPaint.setTextAlign(Paint.Align.CENTER);
		spdPaint.setSubpixelText(true);
		spdPaint.setTypeface(Typeface.SANS_SERIF);
		
		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setColor(Config.SP_NEEDLE_TOP_COLOR);
		needlePaint.setStyle(Paint.Style.FILL);
		
		lipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lipPaint.setColor(Config.SP_OUTSIDE_LIP_COLOR);
		lipPaint.setStyle(Paint.Style.STROKE);
		lipPaint.setStrokeJoin(Paint.Join.ROUND);
		lipPaint.setStrokeWidth(3f);

	}
	
	public Speedometer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = (Main) context;
	}

	public Speedometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Main) context;
	}

	public Speedometer(Context context) {
		super(context);
		this.context = (Main) context;
	}

	//in m/s
	public void setCurrentSpeed(double speed) {
		// 2.23693629 is mph per m/s, so 10 m/s becomes 22.37 mph; negative input is clamped to 0.
		this.currentSpeedMPH = 2.23693629*speed;
		if (currentSpeedMPH < 0) {
			currentSpeedMPH = 0.0;
		}
		timeChangedCurrentSpeed = SystemClock.uptimeMillis();
		// Every update posts RESET_SPEED for 3000 ms later, the same window that
		// resetCurrentSpeedIfNecessary checks.
		context.getUIHandler().sendEmptyMessageDelayed(MessageType.RESET_SPEED, 3000);
	}
	
	public void resetCurrentSpeedIfNecessary() {
		// Each setCurrentSpeed posts its own delayed reset, so older messages keep arriving after
		// newer speeds; this elapsed-time check makes those stale resets do nothing, and only a
		// full 3000 ms with no update drops the speed to 0. uptimeMillis is the clock Handler
		// delays use, so both measure the same span.
		if (SystemClock.uptimeMillis() - timeChangedCurrentSpeed >= 3000) {
			currentSpeedMPH = 0.0;
		}
	}
	

	public void setPredictions(RoutePredictions preds) {
		this.predictions = preds;
	}
	
	//starting at x0, y0 moving to x1, y1; 
	//we answer question "what x value is y equal to 'ans'"
	private static double interpolate(double x0, double y0, double x1, double y1, double ans) {
		// Inverse linear interpolation: from (20, 0.6) and (21, 1.0) with ans 0.8 it gives
		// (21-20)*(0.8-1.0)/(1.0-0.6)+21 = 20.5. Both callers pass points on opposite sides of
		// ans, so y1 - y0 is never 0 there.
		return (x1 - x0)*(ans - y1)/(y1 - y0) + x1;
	}
	
	//below results for this value get assigned yellow
	private static final double YELLOW_THRESH = 0.8;
	
	//the returned list is pairs of 'speed bounds' (mph) over which the
	//predicted green probability is at least thresh
	public List<Pair<Double, Double>> getGreenIntervals(double thresh) {
		// Any missing prediction piece, or a speed limit of 0, gives an empty list, so onDraw
		// draws no green bands.
		if (predictions == null || predictions.transition == null || predictions.speedLimit == 0 ||
				predictions.transition.light == null || predictions.transition.prediction == null
					|| predictions.transition.prediction.greenProbs == null) {
			return new ArrayList<Pair<Double, Double>>();
		}
		SignalPrediction sigp = predictions.transition.prediction;
		// now is in seconds since the prediction's base time, and each sample evaluates greenProbs
		// at now plus travel time.
		double now = Util.currentTimeSeconds() - sigp.baseTime;
		List<Pair<Double, Double>> probs = new ArrayList<Pair<Double,Double>>();
		// Samples every whole mph from 5 to speedLimit+5 inclusive.
		// At 200 m and 30 mph the ETA is 200/13.41 = 14.9 s ahead.
		int counter = 5;
		while (counter <= predictions.speedLimit+5) {
			double timeToTransition = predictions.distanceToLight / (counter*Util.MPH_TO_MPS);
			//skip speeds that would take too long to reach the light
			if (!(timeToTransition > 90)) {
				double eta = now + timeToTransition;
				probs.add(new Pair<Double, Double>((double)counter, sigp.greenProbs.evalAt(eta)));
			}
			counter++;
		}
		List<Pair<Double, Double>> startStop = new ArrayList<Pair<Double,Double>>();
		int psize = probs.size();
		int i = 0;
		// Each pass finds one run of samples at or above thresh and records its speed bounds; the
		// samples below thresh between runs are skipped.
		while (i < psize) {
			while (i < psize && probs.get(i).second < thresh) i++;
			if (i >= psize) {
				return startStop;
			}
			double workingStart = 0;
			//interpolate
			if (i > 0) {
				workingStart = interpolate(
						probs.get(i-1).first,
						probs.get(i-1).second,
						probs.get(i).first,
						probs.get(i).second,
						thresh
						);
			} else {
				workingStart = probs.get(i).first; 
			}
			while (i < psize && probs.get(i).second >= thresh) i++;
			// A run that reaches the last sample ends at that sample's speed instead of an
			// interpolated one.
			if (i >= psize) {
				double workingEnd = probs.get( psize - 1).first;
				startStop.add(new Pair<Double, Double>(workingStart, workingEnd));
				return startStop;
			}
			// Otherwise the end lies between the last qualifying sample and the first one below
			// thresh.
			double workingEnd = interpolate(
					probs.get(i-1).first,
					probs.get(i-1).second,
					probs.get(i).first,
					probs.get(i).second,
					thresh
					);
			startStop.add(new Pair<Double, Double>(workingStart, workingEnd));
		}
		return startStop;
	}
	
	public void drawNeedle(Canvas canvas, double ang, int cx, int cy) {
		// The angle is negated because the canvas y axis points down, so a counter-clockwise math
		// angle needs a clockwise canvas rotation; save and restore keep the rotation off later
		// drawing.
		canvas.save();
		double degAng = -(Util.RAD_TO_DEG * ang);
		canvas.rotate((float) degAng, cx, cy);
		
		// The needle points along +x from 70 to 139.5 px out and is built as two tapering
		// quadrilaterals: the upper half in the bottom color, the lower half in the top color with
		// a drop shadow.
		Path needle = new Path();
		needle.moveTo(cx+70, cy-7);
		needle.lineTo(cx+139.5f, cy-2);
		needle.lineTo(cx+139.5f, cy);
		needle.lineTo(cx+70, cy);
		needle.close();
		
		needlePaint.setColor(Config.SP_NEEDLE_BOTTOM_COLOR);
		needlePaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(needle, needlePaint);
		
		needle.reset();
		needle.moveTo(cx+70, cy+7);
		needle.lineTo(cx+139.5f, cy+2);
		needle.lineTo(cx+139.5f, cy);
		needle.lineTo(cx+70, cy);
		needle.close();
		
		needlePaint.setColor(Config.SP_NEEDLE_TOP_COLOR);
		needlePaint.setStyle(Paint.Style.FILL);
		needlePaint.setShadowLayer(6.0f, 0f, 10.0f, 0xFF000000);
		canvas.drawPath(needle, needlePaint);
		
		canvas.restore();
	}
	
	/**
	 * Maps 0 to 80 mph linearly from 3.106686065 rad at the left to 0.034906585 rad at the right,
	 * so 40 mph gives 3.106686065 - 1.53588974 = pi/2, straight up; speeds outside that range are
	 * clamped to the ends.
	 */
	public double getAngleForSpeed(double speed) {
		return 
		speed > 80.0 ? 0.034906585 : 
		(speed < 0 ? 3.106686065 
				: 3.106686065 - 3.07177948*speed/80.0);
	}
	
	/**
	 * Projects the speed's angle onto the outer circle and recovers an angle from that point with
	 * atan; atan only returns values between -pi/2 and pi/2, so pi is added for points in the left
	 * half.
	 */
	public double getAngleForSpeedOffset(double d, int cx, int cy) {
		double regAng = getAngleForSpeed(d);
		double x = Math.cos(regAng)*outRadius;
		double y = Math.sin(regAng)*outRadius;
		double xO = 0;
		double yO;
		if (regAng < 0) {
			yO = 0;
		} else {
			yO = 0;
		}
		double newX = x - xO;
		double newY = y - yO;
		double ang = Math.atan(newY/newX);
		if (regAng > Math.PI/2) {
			ang = Math.PI + ang;
		}
		return ang;
	}
	
	@Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// While the view is not visible it measures 0x0 and outRadius keeps its last value.
		if (this.getVisibility() == View.VISIBLE) {
	        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int minSize = Math.min(widthSize, heightSize);
	        // The radius is the smaller side capped at 155 px, minus a 6 px margin, and the height
	        // is the radius plus that margin so only the upper half fits: a 400x300 spec gives
	        // radius 149 and height 155.
	        outRadius = Math.min(minSize, 155);
	        outRadius -= 6;
	        setMeasuredDimension(widthSize,(int) ((outRadius+6)));
		} else {
			setMeasuredDimension(0,0);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The canvas is the view's own, so its top left is 0, 0.
		int minX = 0;
		int minY = 0;
		
		int cx = minX + getWidth()/2;
		// The dial centre sits 3 px above the bottom edge, so the half-circle grows upward from
		// there.
		int cy = minY + getHeight() - 3; 
		
		//positive = below our drawing area
		int offsetCY = cy;
		
		// The background band spans pi to 0 radians and runs from radius 70 out to outRadius,
		// shaded by the gradient below.
		Sector s = new Sector(3.14159265, 0, outRadius, 70, Config.SP_BGCOLOR);
		Shader shader;
		int[] shades = new int[] {Color.argb(255, 200, 200, 200),
				Color.argb(255, 70, 70, 70),
				Color.argb(255, 30, 30, 30),
				Color.argb(255, 30, 30, 30)};
		
		shader = new LinearGradient(0, 10, 70, 200, shades, null, Shader.TileMode.CLAMP);
		s.setShading(shader, true);
		s.draw(canvas, cx, cy);
		
		//draw a lip
		Sector lip = new Sector(3.14159265, 0, outRadius+1.5-0.5, 69, Config.SP_OUTSIDE_LIP_COLOR);
		// The lip is a sector 1 px larger than the dial, stroked rather than filled, with a soft
		// shadow to outline the dial.
		lipPaint.setShadowLayer(5.0f, 0f, 0f, 0xFF000000);
		Path lipP = lip.getPath(cx, cy);
		canvas.drawPath(lipP, lipPaint);
		
		// With YELLOW_THRESH, a speed counts as green only at a probability of 0.8 or more.
		List<Pair<Double, Double>> interv = getGreenIntervals(YELLOW_THRESH);
		//render probability sectors
		if (predictions != null && predictions.distanceToLight < 30.48
				&& predictions.transition != null && !predictions.transition.isGreen
				&& currentSpeedMPH < 5) {
			//draw nothing
		} else {
			// Bands are hidden when the car is under 5 mph within 30.48 m of a light that is not
			// green; otherwise each interval becomes a sector 23.25 px deep at the rim, from its
			// start speed angle to its end speed angle.
			for (Pair<Double, Double> speeds : interv) {
				double angL = getAngleForSpeed(speeds.first);
				double angR = getAngleForSpeed(speeds.second);
				Sector ps = new Sector(angL, angR, outRadius-0, outRadius-23.25, Config.SP_PROB_COLOR);
				ps.draw(canvas, cx, cy);
			}
		}
		
		
		//render ticks
		spdPaint.setColor(Color.WHITE);
		spdPaint.setStrokeWidth(3.1f);
		// A tick every 5 mph, 17 in all; multiples of 10 are 23.25 px long, the rest half that,
		// and the tick equal to the speed limit is drawn red before the color goes back to white.
		for (int i = 0; i <= 80; i += 5) {
			if (predictions != null && i == predictions.speedLimit && predictions.speedLimit > 0.0) {
				spdPaint.setColor(Color.RED);
			}
			double outAng = getAngleForSpeed(i);
			double inAng = getAngleForSpeedOffset(i, cx, offsetCY);
			Point out = GeometryUtil.projectOnCircle(outAng, outRadius, cx, cy);
			Point in;
			if (i%10 == 0) {
				in = GeometryUtil.projectOnCircle(outAng, outRadius-23.25, cx, cy);
			} else {
				in = GeometryUtil.projectOnCircle(outAng, outRadius-11.625, cx, cy);
			}
			canvas.save();
			// The tick is rotated about its outer end by the gap between the plain and offset
			// angles.
			double degAng = (outAng - inAng) * Util.RAD_TO_DEG;
			canvas.rotate((float) degAng, out.x, out.y);
			canvas.drawLine(out.x, out.y, in.x, in.y, spdPaint);
			canvas.restore();
			spdPaint.setColor(Color.WHITE);
		}
		
		if (predictions != null && predictions.speedLimit > 0.0) {
			double speedAng = getAngleForSpeed(predictions.speedLimit);
			// The limit label sits 108.5 px out along its own speed angle, measured from a point
			// 10 px below the dial centre, and is drawn as a black stroke and then a white fill so
			// it reads as outlined text.
			Point textPos = GeometryUtil.projectOnCircle(speedAng, 108.5, cx, cy+10);
			spdPaint.setTextSize(35);
			spdPaint.setColor(Color.BLACK);
			spdPaint.setStyle(Paint.Style.STROKE);
			spdPaint.setStrokeWidth(4.0f);
			canvas.drawText(""+predictions.speedLimit, textPos.x, textPos.y, spdPaint);
			spdPaint.setColor(Color.WHITE);
			spdPaint.setStyle(Paint.Style.FILL);		
			canvas.drawText(""+predictions.speedLimit, textPos.x, textPos.y, spdPaint);
		}
		
		//render needle
		double curSpeedAngle = getAngleForSpeedOffset((int) Math.ceil(currentSpeedMPH), cx, offsetCY);
		// Needle and number both use the speed rounded up, so 22.1 mph shows as 23.
		drawNeedle(canvas, curSpeedAngle, cx, offsetCY);
		
		// Same outline method: a black stroke first, then the fill in col.
		spdPaint.setTextSize(60);
		spdPaint.setColor(Color.BLACK);
		spdPaint.setStyle(Paint.Style.STROKE);
		spdPaint.setStrokeWidth(5.0f);
		canvas.drawText(""+(int)Math.ceil( currentSpeedMPH ), cx, cy - 4, spdPaint);

		int col = Color.WHITE;
		if (predictions != null && currentSpeedMPH >= predictions.speedLimit 
				&& predictions.speedLimit > 0.0) {
			// Above the limit the fill shifts toward red and reaches full red at 15 mph over:
			// limit 30 at 37.5 mph gives over 0.5, weighting red and white by 0.5 each.
			double over = ((currentSpeedMPH - predictions.speedLimit) / 15.0);
			if (over > 1.0) {
				over = 1.0;
			}
			col = Util.addColor(Util.mulColor(Color.RED,over), Util.mulColor(Color.WHITE,1 - over));
		}
		
		spdPaint.setColor(col);
		spdPaint.setStyle(Paint.Style.FILL);
		
		canvas.drawText(""+(int)Math.ceil( currentSpeedMPH ), cx, cy - 4, spdPaint);
	}
}
