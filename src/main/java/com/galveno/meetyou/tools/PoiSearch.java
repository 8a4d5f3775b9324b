/*
 * Sends place searches to a remote web service and hands the parsed results to a listener. Each
 * search method puts the option's key, query, scope and paging values into a map along with its
 * own area field: region, bounds, or location with radius. getUrl encodes the map into a GET query
 * string, and getResponse sends it asynchronously. On success the JSON "results" array is turned
 * into PoiInfo objects by getPoiInfo and delivered as one list. The listener must be set before a
 * response arrives, since the success handler calls it without a null check.
 */
package com.galveno.meetyou.tools;

import android.net.Uri;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.galveno.meetyou.entity.PoiInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearch {

	/**
	 * The system property "meetyou.place" can override the search endpoint; otherwise the default
	 * is used.
	 */
	String path_search = System.getProperty("meetyou.place", "http://api.map.baidu.com/place/v2/search");
	String path_detail = "http://api.map.baidu.com/place/v2/detail ";
	/**
	 * One listener per instance; a later set replaces the earlier one.
	 */
	private OnGetPoiSearchResultListener listener;
	protected static final String TAG = null;

	public void searchInCity(PoiCitySearchOption option){
		// HashMap order decides the parameter order in the URL, which is unspecified.
		Map<String, String> requestParams=new HashMap<String, String>();
		requestParams.put("ak", option.getAk());
		requestParams.put("output","json");
		requestParams.put("query", option.getQuery());
		requestParams.put("scope", option.getScope());
		requestParams.put("page_size", option.getPage_size());
		requestParams.put("page_num", option.getPage_num());
		requestParams.put("region", option.getRegion());
		String url=getUrl(path_search, requestParams);
		getResponse(url);
	}
	
	public void searchInBound(PoiBoundSearchOption option){
		Map<String, String> requestParams=new HashMap<String, String>();
		requestParams.put("ak", option.getAk());
		requestParams.put("output","json");
		requestParams.put("query", option.getQuery());
		requestParams.put("scope", option.getScope());
		requestParams.put("page_size", option.getPage_size());
		requestParams.put("page_num", option.getPage_num());
		requestParams.put("bounds", option.getBounds());
		String url=getUrl(path_search, requestParams);
		getResponse(url);
	}
	
	public void searchNearby(PoiNearbySearchOption option){
		Map<String, String> requestParams=new HashMap<String, String>();
		requestParams.put("ak", option.getAk());
		requestParams.put("output","json");
		requestParams.put("query", option.getQuery());
		requestParams.put("scope", option.getScope());
		// Nearby results are asked to be sorted by distance; the other search methods send no
		// filter.
		requestParams.put("filter", "sort_name:distance");
		requestParams.put("page_size", option.getPage_size());
		requestParams.put("page_num", option.getPage_num());
		requestParams.put("location", option.getLocation());
		requestParams.put("radius", option.getRadius());
		String url=getUrl(path_search, requestParams);
		getResponse(url);
	}
	
	public interface OnGetPoiSearchResultListener{
		void onGetPoiResult(List<PoiInfo> result);
	}

	public void searchPoiDetail(){
		
	}

	public void setOnGetPoiSearchResultListener(
			OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	private void getResponse(String url){
		// A new client per request, so several searches can run at once and each completes through
		// the shared listener.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,
			   new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(int statusCode,
			    		Header[] headers, byte[] responseBody) {
			    	String responseString = "";    
			        try    
			        {    
			        	responseString = new String(responseBody,"UTF-8");  
			        	JSONObject obj = new JSONObject(responseString);
			        	// A non-zero status is only logged; parsing continues, and if "results" is
			        	// absent getJSONArray throws and the listener is not called.
			        	int status=obj.getInt("status");
			        	if(status!=0){
			        		Log.e(TAG, "status："+obj.getInt("status"));
			        	}
			        	List<PoiInfo> PoiInfos=new ArrayList<PoiInfo>();
			        	JSONArray array=obj.getJSONArray("results");
			        	// Results keep the service's order.
			        	for(int i=0;i<array.length();i++){
			        		JSONObject jo=array.getJSONObject(i);
			        		PoiInfos.add(getPoiInfo(jo));
			        	}
			        	listener.onGetPoiResult(PoiInfos);
			        }    
			        catch(Exception e)    
			        {    
			            e.printStackTrace();;  
			        }    
			    }

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
	
		});
	}

	
	/**
	 * name, location (lat and lng), address and uid are required, and a missing one throws
	 * JSONException, which drops the whole result list in onSuccess. All other fields are set only
	 * when present.
	 */
	protected PoiInfo getPoiInfo(JSONObject jo) throws JSONException {
		PoiInfo poiInfo=new PoiInfo();
		poiInfo.setName(jo.getString("name"));
		JSONObject location=jo.getJSONObject("location");
		poiInfo.setLocation(new LatLng(location.getDouble("lat"),location.getDouble("lng")));
		poiInfo.setAddress(jo.getString("address"));
		if(jo.has("telephone")){
			poiInfo.setTelephone((jo.getString("telephone")));
		}
		poiInfo.setUid(jo.getString("uid"));
		if(jo.has("detail_info")){
			JSONObject detail_info=jo.getJSONObject("detail_info");
			if(detail_info.has("distance")){
				// distance is read as an int; the other detail fields are read as strings.
				poiInfo.setDistance(detail_info.getInt("distance"));
			}
			if(detail_info.has("tag")){
				poiInfo.setTag(detail_info.getString("tag"));
			}
			if(detail_info.has("type")){
				poiInfo.setType(detail_info.getString("type"));
			}
			if(detail_info.has("detail_url")){
				poiInfo.setDetail_url(detail_info.getString("detail_url"));
			}
			if(detail_info.has("price")){
				poiInfo.setPrice(detail_info.getString("price"));
			}
			if(detail_info.has("overall_rating")){
				poiInfo.setOverall_rating(detail_info.getString("overall_rating"));
			}
			if(detail_info.has("service_rating")){
				poiInfo.setService_rating(detail_info.getString("service_rating"));
			}
			if(detail_info.has("environment_rating")){
				poiInfo.setEnvironment_rating(detail_info.getString("environment_rating"));
			}
			if(detail_info.has("image_num")){
				poiInfo.setImage_num(detail_info.getString("image_num"));
			}
			if(detail_info.has("comment_num")){
				poiInfo.setComment_num(detail_info.getString("comment_num"));
			}
		}
		return poiInfo;
	}
	
	
	
	/**

	* 根据请求参数拼接请求字符串

	* 

	* @param path

	* 请求路径

	* @param params

	* 请求参数

	* @return

	*/

	public static String getUrl(String path, Map<String, String> params) {

		// Keys are appended as-is and values are Uri-encoded, so "p" with {q: "a b"} gives
		// "p?q=a%20b". A null value is appended as the text null.
		StringBuilder url = new StringBuilder(path);

		url.append('?');

		for (Map.Entry<String, String> entry : params.entrySet()) {

			url.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue())).append('&');

		}

		// Removes the trailing '&', or the '?' when the map is empty, so an empty map gives just
		// the path.
		url.deleteCharAt(url.length() - 1);

		return url.toString();

	}
}
