package com.bravetor.rsm.computeractivity;

import android.content.Context;

import com.bravetor.rsm.AppTools;
import com.bravetor.rsm.R;

/**
 * Row height and row colours shared by the computer screen's tables.
 */
abstract class Dimens {

	static int rowMinimumHeight = 0;

	static int rowColor(Context context) {
		return context.getResources().getColor(AppTools.lightTheme ? R.color.computerRowLight : R.color.computerRowDark);
	}

	static int highlightColor(Context context) {
		return context.getResources().getColor(R.color.computerHighlight);
	}

	static int altHighlightColor(Context context) {
		return context.getResources().getColor(R.color.computerHighlightAlt);
	}
}
