/*
 * Options for a search restricted to one region.
 */
package com.galveno.meetyou.tools;

public class PoiCitySearchOption extends PoiBaseSearchOption {
	String region;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
	
}
