/*
 * Lists the samples of one graph group as rows, each with an inclusion checkbox, a colour swatch
 * and a formatted current value. showGroup stores the group and listener, then rebuild recreates
 * every row. Each row is tagged with its sample, so updateValues can later rewrite the value texts
 * without rebuilding. Checkbox and colour changes are written straight into the sample, and then
 * the listener is told through onSampleChanged.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.monitor.FloatReading;
import app.monitor.IntReading;
import app.monitor.LongSensor;
import app.monitor.Sensor;
import app.monitor.SensorTypes;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

/**
 * The sensors of the group shown alone: one row each, with its inclusion box, its colour and its
 * value.
 */
public class ComputerGraphGroupList extends LinearLayout {

	private GraphGroupState groupState;
	private GraphGroupListener listener;

	public ComputerGraphGroupList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	void showGroup(GraphGroupState groupState, GraphGroupListener listener) {
		this.groupState = groupState;
		this.listener = listener;
		rebuild();
	}

	void rebuild() {
		// Old rows go first, so calling rebuild again never duplicates rows.
		removeAllViews();
		if (groupState == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (Object o : groupState.samples) {
			final GraphSample sample = (GraphSample) o;
			// Inflating with this as parent but not attached gives the row list layout params;
			// addView attaches it below.
			View row = inflater.inflate(R.layout.computer_graph_list_item, this, false);
			CheckBox included = (CheckBox) row.findViewById(R.id.computer_graph_list_item_included);
			included.setText(sample.value.name);
			included.setChecked(sample.included);
			included.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					sample.included = isChecked;
					listener.onSampleChanged(sample);
				}
			});
			final View colorView = row.findViewById(R.id.computer_graph_list_item_color);
			colorView.setBackgroundColor(sample.color);
			colorView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					chooseColor(sample, colorView);
				}
			});
			// updateValues reads the sample back from this tag, so every child must be a row added
			// here.
			row.setTag(sample);
			addView(row);
		}
		// Values are filled in at once, so new rows don't wait for the next update.
		updateValues();
	}

	void updateValues() {
		// Can run on its own after new readings, keeping the row views and listeners as they are.
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			Sensor value = ((GraphSample) row.getTag()).value;
			((TextView) row.findViewById(R.id.computer_graph_list_item_value)).setText(format(value));
		}
	}

	/**
	 * A value as the cards show it, "-" until its first reading: bytes through formatByteSize, with
	 * "/s" for the disk I/O, network and throughput rates. Dashboard widgets show values the same way.
	 */
	public static String format(Sensor value) {
		int code = SensorTypes.codeOf(value);
		String unit = SensorTypes.unitOf(code);
		if (value.count == 0) {
			return "-";
		} else if (value instanceof FloatReading) {
			float v = ((FloatReading) value).value;
			// Only type 2 float readings are converted when Fahrenheit is chosen. Every other
			// float keeps its stored value.
			if (value.type == 2 && !AppTools.useCelsius) {
				v = AppTools.celsiusToFahrenheitFloat(v);
			}
			// All float readings go through formatTemperature and are followed by the unit for
			// their code.
			return AppTools.formatTemperature(v) + unit;
		} else if (value instanceof IntReading) {
			int v = ((IntReading) value).value;
			// Codes 13 and 14 are shown as byte sizes per second. Other integers show their raw
			// value with the unit.
			return code == 13 || code == 14 ? AppTools.formatByteSize(v) + "/s" : v + unit;
		} else if (value instanceof LongSensor) {
			// Long values are always byte sizes, and only code 17 adds "/s".
			return AppTools.formatByteSize(((LongSensor) value).value) + (code == 17 ? "/s" : "");
		}
		// A reading of any other subtype shows as an empty string.
		return "";
	}

	/** A dialog with one swatch per palette colour; the choice is saved at once. */
	private void chooseColor(final GraphSample sample, final View colorView) {
		LinearLayout palette = new LinearLayout(getContext());
		palette.setOrientation(VERTICAL);
		// The dialog is created before the swatches, so each swatch's click can dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(sample.value.name)
				.setView(palette)
				.create();
		// Each swatch is 32 dp tall and spans the full width.
		int height = (int) (32 * getResources().getDisplayMetrics().density);
		for (final int color : ComputerGraphPanel.colors) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The sample, the row's swatch and the listener are all updated before the
					// dialog closes.
					sample.color = color;
					colorView.setBackgroundColor(color);
					listener.onSampleChanged(sample);
					dialog.dismiss();
				}
			});
			palette.addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		}
		dialog.show();
		// The listener gets the shown dialog.
		listener.showDialog(dialog);
	}
}
