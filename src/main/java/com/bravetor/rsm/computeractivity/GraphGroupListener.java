package com.bravetor.rsm.computeractivity;

import androidx.appcompat.app.AlertDialog;

/**
 * Callbacks from graph groups and the group config list to the panel that owns them, which
 * ComputerGraphPanel implements.
 */
interface GraphGroupListener {

	public void onGroupChecked(int groupType, boolean checked);
	public void showReorderDialog();
	public void onSampleChanged(GraphSample sample);
	public void onGroupSelected(int groupType);
	public void showDialog(AlertDialog dialog);
}
