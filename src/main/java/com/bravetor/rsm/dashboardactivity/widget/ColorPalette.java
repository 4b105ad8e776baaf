/*
 * Sixteen fixed colors, fetched by index or at random.
 */
package com.bravetor.rsm.dashboardactivity.widget;

public abstract class ColorPalette {
	public static final int PALETTE[]={0xffb2c938,0xff3ba9b8,0xffff9910,0xffc74c47,0xffa83aae,0xfff870bd,0xffffd302,0xff7ad1c4,0xff419ddb,0xff00cc00,0xffff0000,0xff0000ff,0xff996400,0xff007b00,0xff555555,0xffaaaaaa};
	
	public static int colorAt(int index) {
		// Masking keeps the low four bits, so 17 gives entry 1 and -1 gives entry 15.
		return PALETTE[index&15];
	}
	
	public static int randomColor() {
		return PALETTE[(int)(Math.random()*16)&15];
	}
}
