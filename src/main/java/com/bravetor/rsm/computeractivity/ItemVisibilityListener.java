package com.bravetor.rsm.computeractivity;

/**
 * Callback for a card closed or opened, by its path.
 */
interface ItemVisibilityListener {

	public void setItemClosed(String path, boolean closed);
	
}
