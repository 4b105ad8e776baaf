/*
 * Fills the row from the left with a bar whose width is the reading's value, taken as a percentage
 * and clamped to 0 to 100.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TableRow;

import app.monitor.FloatReading;

/**
 * The row under a drive: a bar as wide as the drive's used percentage.
 */
class ComputerHardwareDriveRowBar extends TableRow {

	private FloatReading sensor;
	private Paint paint = new Paint();

	public ComputerHardwareDriveRowBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default row skips onDraw, so the bar would never be painted without this.
		setWillNotDraw(false);
		paint.setColor(Dimens.highlightColor(context));
	}

	void setSensor(FloatReading sensor) {
		this.sensor = sensor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sensor != null) {
			// Values outside 0 to 100 are clamped: 150 fills the row and -5 draws nothing. In a
			// 200 px row, 40 gives an 80 px bar.
			float percent = Math.max(0f, Math.min(100f, sensor.value));
			canvas.drawRect(0, 0, getWidth() * percent / 100f, getHeight(), paint);
		}
	}
}
