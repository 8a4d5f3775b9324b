package com.galveno.meetyou.tools;

/**
 * Parameters every place search sends (see PoiSearch). Numbers are kept as ints and handed out
 * as strings, as the request is built from strings.
 */
public class PoiBaseSearchOption {
	/**
	 * Place-API key, sent as "ak". The replacement server takes any key.
	 */
	String ak = "";
	String query;
	/**
	 * "1" basic results, "2" with detail_info.
	 */
	String scope = "1";
	int page_size = 10;
	/**
	 * Zero-based page.
	 */
	int page_num = 0;

	public String getAk() {
		return ak;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getPage_size() {
		return page_size + "";
	}

	public String getPage_num() {
		return page_num + "";
	}

	public void setPage_num(int page_num) {
		this.page_num = page_num;
	}

}
