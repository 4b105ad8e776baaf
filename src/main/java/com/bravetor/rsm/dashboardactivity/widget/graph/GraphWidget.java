/*
 * Draws a widget made of two graph models, kept as JSON objects in the widget config under "list1"
 * and "list2", in the top and bottom halves of one custom View. Each model is built from its JSON
 * object and given the host's connections. Sensor add and remove events from a connection update
 * both models, and a sensors-changed event just redraws. attach, the FragmentAttacher callback,
 * clears parentListener and re-reads the title and both models from the config.
 */
package com.bravetor.rsm.dashboardactivity.widget.graph;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.bravetor.rsm.computeractivity.GraphSample;
import com.bravetor.rsm.dashboardactivity.WidgetConfig;
import com.bravetor.rsm.dashboardactivity.widget.Widget;

import app.monitor.FragmentAttacher;
import app.monitor.RemoteConnection;
import app.monitor.Sensor;

import graphedit.GraphEditFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The graph widget: two sensor lists of one sensor type each ("list1" drawn in the upper half,
 * "list2" in the lower), every sensor a line of its history in its colour, scaled to the list's
 * range. Settings through GraphEditFragment.
 */
public class GraphWidget extends Widget implements FragmentAttacher {
	GraphModel list1;
	GraphModel list2;
	private final View graph;

	public GraphWidget(Context context, WidgetConfig config, WidgetClickListener listener, WidgetHost host) {
		super(context, config, listener, host);
		graph=new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawGraphs(canvas);
			}
		};
		content.addView(graph);
		loadModels();
	}

	/**
	 * When the key is missing, an empty object is put into the config first, so the model is built
	 * on the same object the config then holds.
	 */
	private GraphModel model(String key) {
		JSONObject json=config.config.optJSONObject(key);
		if (json==null) {
			json=new JSONObject();
			try {
				config.config.put(key, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		GraphModel model=new GraphModel(json);
		model.addAllSources(host.getConnections());
		return model;
	}

	private void loadModels() {
		title=config.config.optString("title","");
		list1=model("list1");
		list2=model("list2");
		graph.invalidate();
	}

	@Override
	public boolean openSettings(Activity activity) {
		return showSettings(GraphEditFragment.create(this, host, host.getConnections(), config));
	}

	@Override
	public void attach(DialogFragment f) {
		parentListener=null;
		loadModels();
	}

	@Override
	public void onSensorsAdded(RemoteConnection rc, List sensors) {
		super.onSensorsAdded(rc, sensors);
		for (Sensor sensor:(List<Sensor>)sensors) {
			list1.addReading(rc, sensor);
			list2.addReading(rc, sensor);
		}
	}

	@Override
	public void onSensorRemoved(RemoteConnection rc, String path) {
		super.onSensorRemoved(rc, path);
		list1.removeSeries(path);
		list2.removeSeries(path);
	}

	@Override
	public void onSensorsChanged(RemoteConnection rc) {
		graph.invalidate();
	}

	private void drawGraphs(Canvas canvas) {
		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(graph.getHeight()/10f+1);
		canvas.drawText(title, 2, paint.getTextSize(), paint);
		float half=graph.getHeight()/2f;
		drawModel(canvas, paint, list1, 0, half);
		drawModel(canvas, paint, list2, half, half);
	}

	private void drawModel(Canvas canvas, Paint paint, GraphModel model, float top, float height) {
		model.updateRange();
		// A fixed range draws every series on a 0 to 100 scale; otherwise the model's minimum and
		// maximum, as left by updateRange, apply.
		float min=model.fixedRange?0:model.minValue;
		float max=model.fixedRange?100:model.maxValue;
		// A flat or inverted range falls back to 1 so the divisions below never divide by zero;
		// with min=max=40 every point of value 40 lands on the bottom edge of its half.
		float range=max>min?max-min:1;
		// The step is the distance between history samples, so a full history of HISTORY_SIZE
		// samples spans the whole width.
		float step=graph.getWidth()/(float)(Sensor.HISTORY_SIZE-1);
		paint.setStrokeWidth(2);
		for (Object o:model.series) {
			GraphSample sample=(GraphSample)o;
			paint.setColor(sample.color);
			Sensor value=sample.value;
			// Series are right-aligned: the sample at index count-1 lands on the right edge. With
			// width 300 and HISTORY_SIZE 31 the step is 10, so a history of 11 samples starts at
			// x=200.
			float x=graph.getWidth()-(value.count-1)*step;
			for (int i=1;i<value.count;i++) {
				// Values map linearly into the band: min is drawn at top+height and max at top, so
				// values outside the range fall outside the band.
				float y0=top+height-(value.valueAt(i-1)-min)/range*height;
				float y1=top+height-(value.valueAt(i)-min)/range*height;
				canvas.drawLine(x+(i-1)*step, y0, x+i*step, y1, paint);
			}
		}
	}
}
