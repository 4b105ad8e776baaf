package com.bravetor.rsm.computeractivity;

import androidx.appcompat.app.AlertDialog;

/**
 * The screen that holds the graph panel: keeps its dialogs and hears of changes.
 */
interface PanelHost {

	public void showDialog(AlertDialog dialog);
	public void onChanged();
}
