/*
 * Wraps a JSON reply either as a single object or as an array of row objects, read through a
 * cursor. next() advances the cursor and the typed getters read fields of the current row. In
 * object mode the getters work before any next() call. In array mode the current row is null until
 * next() loads one.
 */
package com.galveno.meetyou.DBOclass;

import android.graphics.Bitmap;

import com.galveno.meetyou.tools.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSet {
	JSONArray _array = null;
	JSONObject _object = null;
	int index = 0;
	/**
	 * Holds the row count, or -1 when the DataSet was built from null, in which case next() always
	 * returns false.
	 */
	int sum = -1;

	public DataSet(JSONArray j) {
		if (j == null)
			return;
		_array = j;
		sum = _array.length();
	}

	public DataSet(JSONObject j) {
		if (j == null)
			return;
		_object = j;
		sum = 1;
	}

	public boolean next() {
		if (sum == -1)
			return false;
		// In object mode sum is 1, so the first call returns true and later calls return false.
		if (index != sum)
			try {
				if (_array != null)
					_object = _array.getJSONObject(index);
				index++;
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		else {
			return false;
		}
	}

	public String getString(String name) throws JSONException {
		return _object.getString(name);
	}

	public int getInt(String name) throws JSONException {
		return _object.getInt(name);
	}

	public Double getDouble(String name) throws JSONException {
		return _object.getDouble(name);
	}

	/**
	 * The string is turned into bytes and then into a Bitmap by the tools helpers.
	 */
	public Bitmap getBitmap(String name) throws Exception {
		String imgStr = _object.getString(name);
		byte[] imageByte = tools.GenerateImage(imgStr);
		return tools.BmpToBytes(imageByte);
	}

	public Boolean getBoolean(String name) throws JSONException {
		return _object.getBoolean(name);
	}

	public Object getObject(String name) throws JSONException {
		return _object.get(name);
	}
}
