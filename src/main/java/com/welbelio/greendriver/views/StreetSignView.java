/*
 * Draws a green rounded road sign naming the street of the next turn, with its suffix in smaller
 * text at the top right. setPredictions copies the upper-cased name and suffix only when the turn
 * object changes and then invalidates. onMeasure sizes the main font from the view height. onDraw
 * paints the fill, the border, the suffix and the name in that order, squeezing or cutting the
 * name to fit beside the suffix, and draws nothing in cruising mode or when there is no name.
 */
package com.welbelio.greendriver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welbelio.greendriver.State;
import com.welbelio.greendriver.routing.RoutePredictions;
import com.welbelio.greendriver.routing.TurnDirection;

public class StreetSignView extends View {
	
	private String roadName="";
	private String roadSuffix="";
	private int fontSize = 12;
	private int suffixFontSize = 18;
	private TurnDirection nextTurn;
	
	/**
	 * Reused on every draw, so onDraw resets the path after each shape and restores the text
	 * scale; otherwise shapes would pile up and settings would carry into the next frame.
	 */
	private Path p = new Path();
	private RectF rect = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StreetSignView(Context context) {
		super(context);
		setUp();
	}

	public StreetSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}
	
	public void setUp() {
		paint.setStrokeWidth(1.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(fontSize);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	}

	public StreetSignView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}
	
	public void setPredictions(RoutePredictions newP) {
		TurnDirection newNextTurn = (newP == null ? null : newP.nextTurn);
		// Reference comparison: a new TurnDirection object triggers a refresh even for the same
		// street, while the same object skips it; null clears both strings, which makes onDraw
		// draw nothing.
		if (nextTurn != newNextTurn) {
			nextTurn = newNextTurn;
			if (nextTurn != null) {
				roadName = nextTurn.printableTargetName().toUpperCase();
				roadSuffix = nextTurn.printableTargetSuffix().toUpperCase();
			} else {
				roadName = "";
				roadSuffix = "";
			}
			invalidate();
		}
	}
	
	@Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		if (getVisibility() == View.GONE) {
			setMeasuredDimension(0,0);
		} else {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(widthSize, heightSize);
			// The font is 10 px less than the height, so a 60 px tall view uses 50 px text.
			fontSize = heightSize - 10;
			paint.setTextSize(fontSize);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (State.cruisingMode() || roadName.length() <= 0) return;
		int topEdge = 8;
		int botEdge = 68;
		int lrEdge = 2;
		int edgeOff = 7;
		int rightEdge = getWidth() - edgeOff;
		int leftEdge = lrEdge;
		int width = rightEdge - leftEdge;
		// The sign is a fixed band from y 8 to 68, 2 px from the left edge and 7 px from the
		// right.
		rect.set(leftEdge, topEdge, leftEdge+width, botEdge);
		p.addRoundRect(rect, 10, 10, Path.Direction.CW);
		
		int[] colors = new int[] {Color.rgb(0, 160, 0), Color.rgb(0, 180, 0), Color.rgb(0, 160, 0)};
		Shader shader = new LinearGradient(0, 10, 0, 40, colors, null, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(3.0f, 0.0f, 4.0f, 0xFF000000);
		canvas.drawPath(p, paint);
		
		// Reset so the border path below does not also hold the filled shape.
		p.reset();

		paint.setShader(null);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0f);
		paint.setShadowLayer(1.5f, 0.0f, 0.0f, Color.rgb(100, 100, 100));
		p.addRoundRect(rect, 10, 10, Path.Direction.CW);
		canvas.drawPath(p, paint);
		p.reset();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(2.0f, 0.0f, 0.0f, 0xFF000000);
		
		paint.setTextSize(suffixFontSize);
		paint.setTextAlign(Paint.Align.RIGHT);
		// The suffix is right-aligned 8 px inside the sign, and its measured width sets how much
		// room is left for the name.
		float suffixWidth = paint.measureText(roadSuffix);
		int suffixHeight = 20;
		int suffixRight = rightEdge - 8;
		canvas.drawText(roadSuffix, suffixRight, topEdge+4+suffixHeight, paint);

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(fontSize);
		double roadNameWidth = paint.measureText(roadName);
		int fudgeR = 8;
		int fudgeY = 30;
		
		// The name's space starts at x 10 and ends 8 px before the suffix, and the name is centred
		// in it.
		int availableSpace = (int) (suffixRight - suffixWidth - fudgeR - 10);
		double texCenterX = (int) (10 + availableSpace / 2.0f);
		double textCenterY = topEdge + (int) (fudgeY + fontSize / 3.0f);
		// With 200 px free, a 250 px name gets scale 0.8; a 500 px name would need 0.4, below the
		// 0.6 floor, so it is cut instead.
		if (roadNameWidth >= availableSpace) {
			//scale
			float pct = availableSpace / (float) roadNameWidth; 
			if (pct > 0.6f) {
				paint.setTextScaleX(pct);
				canvas.drawText(roadName, (float) texCenterX, (int) textCenterY, paint);
			} else {
				//truncate with an ellipsis and squeeze the rest to fit
				paint.setTextScaleX(0.6f);
				// breakText counts the characters that fit at 0.6 scale; after trimming and adding
				// an ellipsis, the width is measured again and the scale adjusted so the result
				// fills the space.
				int characters = paint.breakText(roadName, true, availableSpace, null);
				float actualWidth = paint.measureText(roadName.substring(0,characters).trim() + "…");
				pct = availableSpace / actualWidth;
				paint.setTextScaleX(0.6f * pct);
				canvas.drawText(roadName.substring(0,characters).trim() + "…",(float) texCenterX,
					(int) textCenterY, paint);
			}
		} else {
			canvas.drawText(roadName, (float) texCenterX, (int) textCenterY, paint);
		}
		// Back to normal scale, because the next draw reuses this paint.
		paint.setTextScaleX(1.0f);
		
	}
}
