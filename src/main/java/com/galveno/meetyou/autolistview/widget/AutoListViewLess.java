package com.galveno.meetyou.autolistview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * AutoListView for short pages: the screen sets the page size that counts as full.
 */
public class AutoListViewLess extends AutoListView {

	public AutoListViewLess(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageSize = 5;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
