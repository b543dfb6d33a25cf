/*
 * Draws the image clipped to a circle centred in the view, then strokes up to two rings around it.
 * Thickness and colours are read from XML once, in the constructor. onDraw works out all three
 * radii from the current size on every draw. A colour of 0 leaves that ring out, and the picture
 * grows into its space.
 */
package com.QuabeRo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.QuabeRo.R;

/**
 * 圆形头像: the picture clipped to a circle, with an optional outer and inner ring
 * (roundedimageview: border_thickness_s, border_outside_color_s, border_inside_color_s).
 */
public class RoundImageView extends ImageView {

	int borderThickness, insideColor, outsideColor;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness_s, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color_s, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color_s, 0);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the circle it draws, so half its width falls on each side;
		// onDraw's radii depend on that.
		paint.setStrokeWidth(borderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// Each ring takes borderThickness from the outside in: outer ring, inner ring, picture.
		float outside = radius - borderThickness / 2f;
		float inside = outside - (outsideColor != 0 ? borderThickness : 0);
		// Example, a 100×80 view with thickness 4 and both colours: radius 40, outer ring centred
		// at 38 (36 to 40), inner ring at 34 (32 to 36), picture clipped at 32. With neither
		// colour the picture reaches 40.
		float picture = inside + borderThickness / 2f - (insideColor != 0 ? borderThickness : 0);
		path.reset();
		path.addCircle(cx, cy, picture, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring before the rings are drawn keeps them from being clipped to the picture's
		// circle.
		canvas.restore();
		if (outsideColor != 0) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, outside, paint);
		}
		if (insideColor != 0) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, inside, paint);
		}
	}
}
