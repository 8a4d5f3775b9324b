// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had:
// a text at a point, colours ARGB.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	public int bgColor;
	public int fontSize;
	public int fontColor;
	public String text;
	public LatLng position;

	public TextOptions bgColor(int color) {
		bgColor = color;
		return this;
	}

	public TextOptions fontSize(int size) {
		fontSize = size;
		return this;
	}

	public TextOptions fontColor(int color) {
		fontColor = color;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
