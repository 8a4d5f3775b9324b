/*
 * Packs positional arguments into a JSON object string.
 */
package com.galveno.meetyou.tools;

import org.json.JSONObject;

public class ToArgsString {
	/**
	 * @param ss 要封装成JSONobject的参数
	 * @return  JSONobject的字符串
	 */
    public static String toString (Object... ss){
		JSONObject js=new JSONObject();
		try {
			for(int i=0;i<ss.length;i++){ 
				// Keys are the argument positions: toString(5, "a") gives keys "0" and "1". A put
				// that throws is printed and the partial object is returned.
				js.put(i+"", ss[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return js.toString();
	}
}
