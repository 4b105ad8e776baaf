/*
 * Hardware card that always shows the operating system logo for the node's type; it is set after
 * the base constructor, so it replaces any vendor logo chosen there.
 */
package com.bravetor.rsm.computeractivity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.monitor.DeviceInfo;
import app.monitor.SensorNode;

import com.bravetor.rsm.R;

class ManufacturerHardwareView extends HardwareView {

	ManufacturerHardwareView(Context context, long id, ItemVisibilityListener callback, SensorNode info, boolean closed) {
		super(context, id, callback, info, closed);
		ImageView imageView = (ImageView)root.findViewById(R.id.hardware_ui_manufacturer);
		imageView.setImageResource(DeviceInfo.osLogo(info.type));
		imageView.setVisibility(View.VISIBLE);
	}

}
