/*
 * Calls a remote JSON service over HTTP and unwraps its replies. Each public method names a
 * service method and packs its arguments as arg0, arg1 and so on. Write-style calls send them as a
 * form-encoded POST body; read-style calls send them as comma-joined path segments built by
 * getUrl. A reply is accepted only when the HTTP status is 200 and the JSON body's status field is
 * also 200. The payload is then wrapped in a DataSet and read; otherwise an exception carries the
 * err text. The base address is the only state kept between calls, and each call creates its own
 * HTTP client.
 */
package com.galveno.meetyou.DBOclass;

import android.graphics.Bitmap;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DataClass {
	/**
	 * Root address; getUrl appends a slash, the method name and any arguments after it.
	 */
	private String baseURL;
	/**
	 * Keys every reply is read through: status holds a code compared against 200, result holds the
	 * payload, and err holds the failure message.
	 */
	static final String STATUS = "status";
	static final String RESULT = "result";
	static final String ERR = "err";

	public DataClass(String url) {
		super();
		this.baseURL = url;
	}

	public DataClass() {
		super();
        // Uses the meetyou.server system property when it is set, otherwise the built-in default
        // address.
        baseURL = System.getProperty("meetyou.server", "http://api.example:80/MYService/jaxrs");
	}


	/**
	 * Posts the arguments as form fields and returns the integer under return in the reply's
	 * result object.
	 */
	public int ExecuteNonQuery(Object[] args) throws Exception {
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for (int i = 0; i < args.length; i++) {
				// Null arguments are left out, but names keep the array position, so {x, null, y}
				// sends only arg0 and arg2.
				if (args[i] != null) {
					String name = "arg" + i;
					NameValuePair nameValue = new BasicNameValuePair(name, args[i].toString());
					list.add(nameValue);
				}
			}
			// A null map gives just base/ExecuteNonQuery, because the arguments travel in the body
			// instead of the path.
			String url = getUrl("ExecuteNonQuery", null);
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String msg = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(msg.toString());
				// This is the application status inside the JSON body, separate from the HTTP
				// status checked above.
				if (json.getInt(STATUS) == HttpStatus.SC_OK) {
					return new DataSet(json.getJSONObject(RESULT)).getInt("return");// 业务类，提取JSON对象中数据辅助
				} else {
					throw new Exception(json.getString(ERR));
				}
			} else {
				// A non-200 HTTP reply throws with the response body text as the message.
				throw new Exception(EntityUtils.toString(httpResponse.getEntity()));

			}
		} catch (Exception ex) {
			// The exception is logged and then rethrown unchanged, so callers still receive it.
			ex.printStackTrace();
			throw ex;
		}

	}

	/**
	 * Same request and reply handling as ExecuteNonQuery, sent to the ExecuteNonQueryForSQL
	 * service method.
	 */
	public int ExecuteNonQueryForSQL(Object[] args) throws Exception {
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for (int i = 0; i < args.length; i++) {
				if (args[i] != null) {
					String name = "arg" + i;
					NameValuePair nameValue = new BasicNameValuePair(name, args[i].toString());
					list.add(nameValue);
				}
			}
			String url = getUrl("ExecuteNonQueryForSQL", null);
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String msg = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(msg.toString());
				if (json.getInt(STATUS) == HttpStatus.SC_OK) {
					return new DataSet(json.getJSONObject(RESULT)).getInt("return");// 业务类，提取JSON对象中数据辅助
				} else {
					throw new Exception(json.getString(ERR));
				}
			} else {
				throw new Exception(EntityUtils.toString(httpResponse.getEntity()));

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	/**
	 * Sends the arguments in the URL path by GET and returns the raw value under return, typed as
	 * org.json parsed it.
	 */
	public Object ExecuteScalar(Object[] args) throws Exception {
		// Unlike the POST methods, null arguments are kept here; getUrl writes them as @null so
		// later arguments keep their positions.
		Map<String, Object> list = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i++) {
			String name = "arg" + i;
			list.put(name, args[i]);
		}
		String url = getUrl("ExecuteScalar", list);
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = client.execute(httpGet);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");// 将HttpEntity转换为string
			JSONObject json = new JSONObject(msg.toString());
			if (json.getInt(STATUS) == HttpStatus.SC_OK) {
				return new DataSet(json.getJSONObject(RESULT)).getObject("return");// 业务类，提取JSON对象中数据辅助
			} else {
				throw new Exception(json.getString(ERR));
			}
		} else {
			// A non-200 HTTP reply throws an exception with no message.
			throw new Exception();

		}
	}

	/**
	 * Same GET handling as ExecuteScalar, sent to ExecuteScalarForSQL.
	 */
	public Object ExecuteScalarForSQL(Object[] args) throws Exception {
		Map<String, Object> list = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i++) {
			String name = "arg" + i;
			list.put(name, args[i]);
		}
		String url = getUrl("ExecuteScalarForSQL", list);
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = client.execute(httpGet);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");// 将HttpEntity转换为string
			JSONObject json = new JSONObject(msg.toString());
			if (json.getInt(STATUS) == HttpStatus.SC_OK) {
				return new DataSet(json.getJSONObject(RESULT)).getObject("return");// 业务类，提取JSON对象中数据辅助
			} else {
				throw new Exception(json.getString(ERR));
			}
		} else {
			throw new Exception();

		}
	}

	/**
	 * Returns the boolean under return; org.json's getBoolean also accepts the strings true or
	 * false there.
	 */
	public Boolean GetExist(Object[] args) throws Exception {
		Map<String, Object> list = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i++) {
			String name = "arg" + i;
			list.put(name, args[i]);
		}
		String url = getUrl("GetExist", list);
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = client.execute(httpGet);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");// 将HttpEntity转换为string
			JSONObject json = new JSONObject(msg.toString());
			if (json.getInt(STATUS) == HttpStatus.SC_OK) {
				return new DataSet(json.getJSONObject(RESULT)).getBoolean("return");// 业务类，提取JSON对象中数据辅助
			} else {
				throw new Exception(json.getString(ERR));
			}
		} else {
			throw new Exception();

		}
	}

	/**
	 * Same handling as GetExist, sent to GetExistForSQL.
	 */
	public Boolean GetExistForSQL(Object[] args) throws Exception {
		Map<String, Object> list = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i++) {
			String name = "arg" + i;
			list.put(name, args[i]);
		}
		String url = getUrl("GetExistForSQL", list);
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = client.execute(httpGet);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");// 将HttpEntity转换为string
			JSONObject json = new JSONObject(msg.toString());
			if (json.getInt(STATUS) == HttpStatus.SC_OK) {
				return new DataSet(json.getJSONObject(RESULT)).getBoolean("return");// 业务类，提取JSON对象中数据辅助
			} else {
				throw new Exception(json.getString(ERR));
			}
		} else {
			throw new Exception();

		}
	}

	/**
	 * Here result must be a JSON array, so the returned DataSet is in row mode, and callers must
	 * call next() before reading each row.
	 */
	public DataSet GetSelectResult(Object... args) throws Exception {
		Map<String, Object> list = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i++) {
			String name = "arg" + i;
			list.put(name, args[i]);
		}
		String url = getUrl("GetSelectResult", list);
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = client.execute(httpGet);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");// 将HttpEntity转换为string
			JSONObject json = new JSONObject(msg.toString());
			if (json.getInt(STATUS) == HttpStatus.SC_OK) {
				return new DataSet(json.getJSONArray(RESULT));// 业务类，提取JSON对象中数据辅助
			} else {
				throw new Exception(json.getString(ERR));
			}
		} else {
			throw new Exception();

		}
	}

	/**
	 * Same as GetSelectResult, but takes an array instead of varargs and targets
	 * GetSelectResultForSQL.
	 */
	public DataSet GetSelectResultForSQL(Object[] args) throws Exception {
		Map<String, Object> list = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i++) {
			String name = "arg" + i;
			list.put(name, args[i]);
		}
		String url = getUrl("GetSelectResultForSQL", list);
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = client.execute(httpGet);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");// 将HttpEntity转换为string
			JSONObject json = new JSONObject(msg.toString());
			if (json.getInt(STATUS) == HttpStatus.SC_OK) {
				return new DataSet(json.getJSONArray(RESULT));// 业务类，提取JSON对象中数据辅助
			} else {
				throw new Exception(json.getString(ERR));
			}
		} else {
			throw new Exception();

		}
	}

	/**
	 * Reads the string under return and turns it into a Bitmap through DataSet.getBitmap.
	 */
	public Bitmap GetPhotoWithMax(Object[] args) throws Exception {
		Map<String, Object> list = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i++) {
			String name = "arg" + i;
			list.put(name, args[i]);
		}
		String url = getUrl("GetPhotoWithMax", list);
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = client.execute(httpGet);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");// 将HttpEntity转换为string
			JSONObject json = new JSONObject(msg.toString());
			if (json.getInt(STATUS) == HttpStatus.SC_OK) {
				return new DataSet(json.getJSONObject(RESULT)).getBitmap("return");// 业务类，提取JSON对象中数据辅助
			} else {
				throw new Exception(json.getString(ERR));
			}
		} else {
			throw new Exception();

		}
	}

	/**
	 * Posts every argument as a form field; unlike ExecuteNonQuery, nulls are not skipped, so each
	 * element must be non-null or toString throws. Success returns nothing.
	 */
	public void UpdatePhoto(Object[] args) throws Exception {
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for (int i = 0; i < args.length; i++) {
				String name = "arg" + i;
				NameValuePair nameValue = new BasicNameValuePair(name, args[i].toString());
				list.add(nameValue);
			}
			String url = getUrl("UpdatePhoto", null);
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String msg = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(msg.toString());
				if (json.getInt(STATUS) != HttpStatus.SC_OK) {
					throw new Exception(json.getString(ERR));
				}
			} else {
				// On an HTTP failure, the status code itself becomes the exception message.
				throw new Exception(httpResponse.getStatusLine().getStatusCode()+"");

			}
		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Sends exactly two form fields, with the statement as arg0 and the angle as arg1.
	 */
	public void UpdatePhotoForSQL(String sql, String angle) throws Exception {
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			NameValuePair nameValue = new BasicNameValuePair("arg0", sql);
			NameValuePair nameValue2 = new BasicNameValuePair("arg1", angle);
			list.add(nameValue);
			list.add(nameValue2);
			String url = getUrl("UpdatePhotoForSQL", null);
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String msg = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(msg.toString());
				if (json.getInt(STATUS) != HttpStatus.SC_OK) {
					throw new Exception(json.getString(ERR));
				}
			} else {
				throw new Exception();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	/**
	 * Wraps the whole reply object rather than result, so callers read top-level keys directly
	 * from the DataSet without calling next().
	 */
	public DataSet getVersions() throws Exception {

		try {
			String url = getUrl("getVersions", null);
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = client.execute(httpGet);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");// 将HttpEntity转换为string
				JSONObject json = new JSONObject(msg.toString());
				if (json.getInt(STATUS) == HttpStatus.SC_OK) {
					return new DataSet(json);// 业务类，提取JSON对象中数据辅助
				} else {
					throw new Exception(json.getString(ERR));
				}
			} else {
				throw new Exception();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}


	private String getUrl(String methodName, Map<String, Object> map) {
		StringBuilder builder = new StringBuilder(baseURL);
		builder.append('/').append(methodName).append('/');
		if (map != null) {

			// Keys are looked up by position, arg0 through arg(size-1), so the map must hold
			// exactly those keys.
			for (int j = 0; j < map.size(); j++) {
				String name = "arg" + j;
				Object b = map.get(name);
				if (b == null) {
					builder.append("@null");
				} else {
					// The one-argument URLEncoder.encode uses the platform default charset and
					// turns spaces into +.
					builder.append(URLEncoder.encode(b.toString()));
				}
				builder.append(',');
			}
			// Removes the trailing comma; with an empty map it removes the trailing slash instead,
			// leaving base/method.
			builder.deleteCharAt(builder.length() - 1);
			Log.i("url", builder.toString());
			return builder.toString();
		} else
			builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}
}
