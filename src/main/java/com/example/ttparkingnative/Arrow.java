/*
 * Draws a filled arrowhead in a fixed colour, sized to the view and rotated about the view's
 * centre by the angle last given to setDirection, which asks for a redraw.
 */
package com.example.ttparkingnative;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Compass arrow that points in the given direction (degrees clockwise from up).
 */
public class Arrow extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float direction = 0;

	public Arrow(Context context) {
		super(context);
		paint.setColor(Color.rgb(0xF8, 0x80, 0x17));
		paint.setStyle(Paint.Style.FILL);
	}

	public void setDirection(float degrees) {
		direction = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);

		// The shape is rebuilt on every draw from the current size. For a 100 by 200 view, r is
		// 50, the tip is at (50,50), the rear corners are at (75,150) and (25,150), and the notch
		// is at (50,125).
		path.reset();
		path.moveTo(cx, cy - r);
		path.lineTo(cx + r / 2, cy + r);
		path.lineTo(cx, cy + r / 2);
		path.lineTo(cx - r / 2, cy + r);
		path.close();

		// Save and restore keep the rotation from affecting later drawing on the same canvas.
		canvas.save();
		canvas.rotate(direction, cx, cy);
		canvas.drawPath(path, paint);
		canvas.restore();
	}
}
