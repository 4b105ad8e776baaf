/*
 * Draws one graph group as coloured lines, one for each included sample, fitted between the
 * group's minimum and maximum values. The group state and listener come in together through
 * setGroup, and then redraw runs. redraw refreshes the range first and then asks for a draw, so
 * onDraw scales every point with current bounds. A tap hands the group type to the listener, and a
 * long press asks the listener for the reorder dialog.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.monitor.Sensor;
import app.monitor.SensorTypes;

/**
 * Graph of one sensor type: the history of each included sensor in its colour, scaled to the
 * group's range. A tap selects the group for the single view; a long press opens the reorder
 * dialog.
 */
class ComputerGraphGroup extends View {

	boolean aloneInRow = false;
	/**
	 * Set only through setGroup, together with the listener, so a click reaches groupState only
	 * once a listener has been set.
	 */
	GraphGroupState groupState;
	private GraphGroupListener listener;
	private Paint linePaint = new Paint();
	private Paint textPaint = new Paint();

	public ComputerGraphGroup(Context context) {
		this(context, null);
	}

	public ComputerGraphGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (100 * density));
		linePaint.setStrokeWidth(2 * density);
		linePaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextSize(14 * density);
		textPaint.setColor(0xff888888);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onGroupSelected(groupState.groupType);
				}
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (listener != null) {
					listener.showReorderDialog();
				}
				// Returning true consumes the long press, so no click fires after it.
				return true;
			}
		});
	}

	void setGroup(GraphGroupState groupState, GraphGroupListener listener) {
		this.groupState = groupState;
		this.listener = listener;
		redraw();
	}

	void redraw() {
		if (groupState != null) {
			// The range is refreshed here and not in onDraw, so each redraw scales against the
			// state's current bounds.
			groupState.updateRange();
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (groupState == null) {
			return;
		}
		canvas.drawText(getContext().getString(SensorTypes.typeNameRes(groupState.groupType)), 4, textPaint.getTextSize(), textPaint);
		float range = groupState.maxValue - groupState.minValue;
		// With no spread (min equal to max), the range becomes 1. This avoids dividing by zero,
		// and every point then sits on the bottom edge.
		if (range <= 0) {
			range = 1;
		}
		// A group alone in its row is twice as wide, so it shows the whole history.
		int points = aloneInRow ? Sensor.HISTORY_SIZE : Sensor.HISTORY_SIZE / 2;
		float step = (float) getWidth() / points;
		float height = getHeight();
		for (Object o : groupState.samples) {
			GraphSample sample = (GraphSample) o;
			if (!sample.included) {
				continue;
			}
			linePaint.setColor(sample.color);
			// Only the newest points are drawn. With count 10 and points 6, first is 4 and samples
			// 4 to 9 are drawn.
			int count = Math.min(points, sample.value.count);
			int first = sample.value.count - count;
			float lastX = 0, lastY = 0;
			for (int i = 0; i < count; i++) {
				// The newest sample lands one step left of the right edge, and older ones go
				// further left.
				float x = getWidth() - (count - i) * step;
				// The group minimum maps to the bottom (y = height) and the maximum maps to the
				// top (y = 0).
				float y = height - height * (sample.value.valueAt(first + i) - groupState.minValue) / range;
				// The first point only sets the start, so a sample with a single reading draws
				// nothing.
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, linePaint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}
}
