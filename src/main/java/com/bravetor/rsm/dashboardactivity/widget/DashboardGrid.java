package com.bravetor.rsm.dashboardactivity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.db.DatabaseHelper;

import java.util.ArrayList;

/**
 * The dashboard's grid of widgets: columns cells across the width, widgets placed in the order of
 * their positions, each at the first free spot that fits it. Edit mode selects a widget with a tap
 * on its border and resizes or moves it; every change is saved at once.
 */
public class DashboardGrid extends FrameLayout {
	private final ArrayList<Widget> widgets=new ArrayList<>();
	private int columns=1;
	private Widget selected;

	public DashboardGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumns(int columns) {
		this.columns=Math.max(1, columns);
	}

	public ArrayList<Widget> getWidgets() {
		return widgets;
	}

	public void clear() {
		removeAllViews();
		widgets.clear();
		selected=null;
	}

	public void add(Widget widget) {
		widgets.add(widget);
		addView(widget);
		arrange();
	}

	public void setEditActive(boolean active) {
		selected=null;
		for (Widget widget:widgets) {
			if (active) widget.setEditActive(false);
			else widget.hideBorder();
		}
	}

	public void select(Widget widget) {
		selected=widget;
		for (Widget w:widgets) w.setEditActive(w==widget);
	}

	public void growWidth() {
		if (selected!=null) {
			selected.growWidth(columns);
			saveSize();
		}
	}

	public void shrinkWidth() {
		if (selected!=null) {
			selected.shrinkWidth();
			saveSize();
		}
	}

	public void growHeight() {
		if (selected!=null) {
			selected.growHeight(columns);
			saveSize();
		}
	}

	public void shrinkHeight() {
		if (selected!=null) {
			selected.shrinkHeight();
			saveSize();
		}
	}

	/**
	 * Moves the selected widget one place earlier (-1) or later (+1) and saves all positions.
	 */
	public void move(int step) {
		int index=widgets.indexOf(selected);
		if (index<0 || index+step<0 || index+step>=widgets.size()) return;
		widgets.remove(index);
		widgets.add(index+step, selected);
		for (int i=0;i<widgets.size();i++) widgets.get(i).setPosition(i);
		DatabaseHelper.updateWidgetPositions(widgets);
		arrange();
	}

	private void saveSize() {
		DatabaseHelper.resizeWidget(selected.config);
		arrange();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w!=oldw) post(this::arrange);
	}

	/**
	 * Sizes every widget to its cells and places it at the first free spot, in list order.
	 */
	public void arrange() {
		int cell=getWidth()/columns;
		if (cell==0) return;
		ArrayList<boolean[]> rows=new ArrayList<>();
		for (Widget widget:widgets) {
			int w=Math.min(widget.config.width, columns);
			int h=widget.config.height;
			widget.setSize(cell);
			LayoutParams lp=(LayoutParams)widget.getLayoutParams();
			lp.width=cell*w;
			for (int row=0;;row++) {
				int col=findColumn(rows, row, w, h);
				if (col<0) continue;
				for (int r=row;r<row+h;r++) {
					while (rows.size()<=r) rows.add(new boolean[columns]);
					for (int c=col;c<col+w;c++) rows.get(r)[c]=true;
				}
				lp.leftMargin=col*cell;
				lp.topMargin=row*cell;
				break;
			}
		}
		requestLayout();
	}

	private int findColumn(ArrayList<boolean[]> rows, int row, int w, int h) {
		for (int col=0;col+w<=columns;col++) {
			boolean free=true;
			for (int r=row;r<row+h && free;r++)
				for (int c=col;c<col+w && free;c++)
					if (r<rows.size() && rows.get(r)[c]) free=false;
			if (free) return col;
		}
		return -1;
	}
}
