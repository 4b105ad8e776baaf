package com.bravetor.rsm.computeractivity;

/**
 * Callback for showing or hiding an item by name.
 */
interface ItemVisibilityListener {

	public void setItemVisible(String name, boolean visible);
	
}
