/*
 * Draws a battery icon centred in the view. It has a white outlined body, a green fill in
 * proportion to power, a white cap on the right, and a light bolt shape while plugged is positive.
 * All sizes scale with MyApplication.density.
 */
package com.mimero.pvus_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
	public int power = 100;
	public int plugged;
	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setPower(int value) {
		this.power = value;
		// Only the lower bound is clamped, so values above 100 pass through unchanged.
		if(this.power < 0) this.power = 0;
		invalidate();
	}
	public void setPlugged(int plugged) {
		// Unlike setPower, this does not call invalidate, so the bolt changes on the next redraw.
		this.plugged = plugged;
	}
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At density 2.0 the body is 40 by 20 px, centred by the two lines below.
		int batteryW = (int)(20.0f * MyApplication.density);
		int batteryH = (int)(10.0f * MyApplication.density);
		int batteryX = (this.getWidth() - batteryW) / 2;
		int batteryY = (this.getHeight() - batteryH) / 2;
		int batteryCapStrokeW = (int)(2.0f * MyApplication.density);
		int batteryCapW = (int)(2.0f * MyApplication.density);
		Rect rect = new Rect(batteryX, batteryY, batteryX + batteryW, batteryY + batteryH);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, p);

		// Example: power 50 gives rate 0.5, so the fill runs from batteryX+3 to
		// batteryX+(int)(37*0.5), which is batteryX+18. It is inset 3 px top and bottom.
		float rate = this.power / 100.0f;

		// Copying keeps anti-aliasing, so only the style and colour change.
		p = new Paint(p);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.GREEN);
		if(rate != 0) {
			canvas.drawRect(new Rect(batteryX + 3, batteryY + 3,
					(int)((batteryW - 3) * rate) + batteryX + 3 - 3,
					batteryH + batteryY - 3),
					p);
		}
		p.setColor(Color.WHITE);
		// The cap sits just right of the body, centred vertically, batteryCapW wide and
		// batteryCapStrokeW tall.
		canvas.drawRect(new Rect(batteryX + batteryW, batteryY + batteryH / 2 - batteryCapStrokeW / 2,
				batteryCapW + batteryX + batteryW,
				batteryY + batteryH / 2 - batteryCapStrokeW / 2 + batteryCapStrokeW),
				p);

		if(plugged > 0) {
			Path path = new Path();
			// The bolt goes from the right middle to the upper centre, then to the left middle,
			// the lower centre, and back. The 3 and 5 offsets are raw pixels and are not scaled by
			// density.
			path.moveTo(batteryX + batteryW, batteryY + batteryH / 2.0f);
			path.lineTo(batteryX + batteryW / 2.0f, batteryY + 3);
			path.lineTo(batteryX + batteryW / 2.0f, batteryY + batteryH / 2.0f);
			path.lineTo(batteryX, batteryY + batteryH / 2.0f);
			path.lineTo(batteryX + batteryW / 2.0f + 5, batteryY + batteryH - 3);
			path.lineTo(batteryX + batteryW / 2.0f + 5, batteryY + batteryH / 2.0f);
			path.lineTo(batteryX + batteryW, batteryY + batteryH / 2.0f);
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.parseColor("#EEEEEE"));
			canvas.drawPath(path, p);
		}

	}
}
