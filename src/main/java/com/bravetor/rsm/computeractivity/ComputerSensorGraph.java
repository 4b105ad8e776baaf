package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.monitor.FloatReading;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

/**
 * Draws the history of a percentage sensor, 0 to 100 %, oldest on the left.
 */
public class ComputerSensorGraph extends View {

	public static final String PRIMARY_COLOR_KEY = "computerGraphPrimaryColor";
	public static final String SECONDARY_COLOR_KEY = "computerGraphSecondaryColor";

	FloatReading sensor;
	Paint paint = new Paint();

	public ComputerSensorGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(AppTools.getIntPref(context, PRIMARY_COLOR_KEY, context.getResources().getColor(R.color.computerCpuCore)));
	}

	void setSensor(FloatReading sensor) {
		this.sensor = sensor;
		postInvalidate();
	}

	/**
	 * Takes no room of its own: the frame it fills is as large as the text over it, and the frame
	 * measures it again at that size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	/** Fills the history of one sensor as bars from the bottom. */
	void drawHistory(Canvas canvas, FloatReading reading, Paint p, float top, float height) {
		if (reading == null || reading.count == 0) {
			return;
		}
		float step = (float) getWidth() / FloatReading.HISTORY_SIZE;
		float x = getWidth() - reading.count * step;
		for (int i = 0; i < reading.count; i++) {
			float value = Math.max(0f, Math.min(100f, reading.valueAt(i)));
			canvas.drawRect(x, top + height - height * value / 100f, x + step, top + height, p);
			x += step;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawHistory(canvas, sensor, paint, 0, getHeight());
	}
}
