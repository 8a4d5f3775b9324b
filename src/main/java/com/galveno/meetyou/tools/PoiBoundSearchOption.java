package com.galveno.meetyou.tools;

public class PoiBoundSearchOption extends PoiBaseSearchOption {
	/**
	 * Sent as the "bounds" parameter by PoiSearch.searchInBound.
	 */
	String bounds;

	public String getBounds() {
		return bounds;
	}

}
