/*
 * Draws a brace shape along the bottom of the view. Two lines sit 8dp above the bottom edge and
 * run in from each side, stopping 2dp short of the centre. Two short diagonals then meet at the
 * centre of the bottom edge.
 */
package com.mimero.pvus_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BigParenthesesView extends View {
public Paint p;
	public BigParenthesesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		p = new Paint();
	}

	public BigParenthesesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		p = new Paint();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The paint is reset to 2dp black on every draw, so any outside change to p is overwritten
		// here.
		p.setStrokeWidth(2 * MyApplication.density);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		// Example: a 100 px wide view at density 1 gets lines from x 0 to 48 and from 52 to 100 at
		// height-8, joined by diagonals to (50, height).
		canvas.drawLine(0, this.getHeight() - 8 * MyApplication.density,
				this.getWidth() / 2.0f - 2 * MyApplication.density,
				this.getHeight() - 8 * MyApplication.density, p);
		canvas.drawLine(this.getWidth() / 2.0f - 2 * MyApplication.density,
				this.getHeight() - 8 * MyApplication.density,
				this.getWidth() / 2.0f, this.getHeight(), p);
		canvas.drawLine(this.getWidth() / 2.0f + 2 * MyApplication.density,
				this.getHeight() - 8 * MyApplication.density,
				this.getWidth() / 2.0f, this.getHeight(), p);
		canvas.drawLine(this.getWidth() / 2.0f + 2 * MyApplication.density,
				this.getHeight() - 8 * MyApplication.density, this.getWidth(),
				this.getHeight() - 8 * MyApplication.density, p);
	}
}
