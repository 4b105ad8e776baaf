/*
 * Extends the percentage graph so it can show a physical core and its two logical cores. The core
 * sensor is bound through the base setSensor, and each logical sensor is bound on its own. Each
 * bind reads its colour from a preference, falling back to a colour resource. Once either logical
 * sensor is bound, the core history is no longer drawn, and the height is split between the two
 * logical histories.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.monitor.FloatReading;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

/**
 * A core's load history with its two logical cores' histories drawn in the upper and lower half.
 */
public class ComputerSensorCpuGraph extends ComputerSensorGraph {

	public static final String LOGICAL_CORE1_COLOR_KEY = "computerGraphLogicalCore1Color";
	public static final String LOGICAL_CORE2_COLOR_KEY = "computerGraphLogicalCore2Color";

	private FloatReading logical1;
	private FloatReading logical2;
	private Paint logical1Paint = new Paint();
	private Paint logical2Paint = new Paint();

	public ComputerSensorCpuGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void bindCore(Context context, FloatReading sensor) {
		// The base paint takes the core colour, so a changed preference applies on the next bind.
		paint.setColor(AppTools.getIntPref(context, PRIMARY_COLOR_KEY, context.getResources().getColor(R.color.computerCpuCore)));
		setSensor(sensor);
	}

	void bindLogical1(Context context, FloatReading sensor) {
		logical1Paint.setColor(AppTools.getIntPref(context, LOGICAL_CORE1_COLOR_KEY, context.getResources().getColor(R.color.computerCpuLogicalCore1)));
		logical1 = sensor;
		// postInvalidate lets the bind be called from any thread.
		postInvalidate();
	}

	void bindLogical2(Context context, FloatReading sensor) {
		logical2Paint.setColor(AppTools.getIntPref(context, LOGICAL_CORE2_COLOR_KEY, context.getResources().getColor(R.color.computerCpuLogicalCore2)));
		logical2 = sensor;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no logical sensor bound, the core history fills the full height, as in the base
		// graph.
		if (logical1 == null && logical2 == null) {
			super.onDraw(canvas);
			return;
		}
		// Logical core 1 fills the upper half and logical core 2 the lower half. A half whose
		// sensor is unbound or empty stays blank.
		float half = getHeight() / 2f;
		drawHistory(canvas, logical1, logical1Paint, 0, half);
		drawHistory(canvas, logical2, logical2Paint, half, half);
	}
}
