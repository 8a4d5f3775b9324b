/*
 * Wraps a Baidu LocationClient: the constructor configures high-accuracy positioning with GPS,
 * bd09ll coordinates, address and device direction, a request every 5000 ms, registers the given
 * listener and starts the client at once. Location results reach that listener; start() restarts a
 * stopped client and requests a location, and stop() halts it. getErrorMsg turns a result code
 * into Chinese text for display.
 */
package com.galveno.meetyou.tools;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/*
基于百度定位SDK的定位封装,创建时即开始定位
*/
public class GPSLoc {
    /**
     * Set in the constructor and never reassigned here, so start() and stop() act on the same
     * client.
     */
    public LocationClient mLocationclient = null;
    Context context;
    public GPSLoc(Context ctx, BDLocationListener myListenner) {
        context = ctx;
        mLocationclient = new LocationClient(ctx); //声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式为高精度
        option.setCoorType("bd09ll");
        //设置返回的定位结果坐标系
        option.setScanSpan(5000); //设置发起定位请求的间隔为5000ms
        option.setIsNeedAddress(true); //需要地址信息
        option.setNeedDeviceDirect(true);//需要设备方向结果
        option.setOpenGps(true);//使用gps
        mLocationclient.setLocOption(option);
        mLocationclient.registerLocationListener(myListenner);  //注册监听函数
        mLocationclient.start();
    }

    public void start(){
        Log.d("gps", "is start");
        // The client's start() is called only if it is not already running, so calling this
        // repeatedly does not restart a running client; the request below is sent in either case
        // once the client reports started.
        if (!mLocationclient.isStarted()){
            mLocationclient.start();
            Log.i("gps", "locClient is start:" + mLocationclient.isStarted());
        }if (mLocationclient != null && mLocationclient.isStarted()) {
            mLocationclient.requestLocation();
            Log.i("GPS", "request");
        } else {
            if (mLocationclient == null)
                Log.d("LocSDK4", "locClient is null");
            if (!mLocationclient.isStarted())
                Log.d("LocSDK4","locClient is not started");
        }
        Log.d("GPS", "start success");
    }

    public void stop(){
        mLocationclient.stop();
    }


    /*
   根据错误码返回对应的描述
    */
    public static String getErrorMsg(int errorCode) {
        // Kept for codes matched by no case and outside 501 to 700, e.g. 70 or 701.
        String msg = "未知错误";
        switch (errorCode) {
            case 61:
                msg = "GPS定位结果。";
                break;
            case 62:
                msg = "扫描整合定位依据失败。此时定位结果无效。";
                break;
            case 63:
                msg = "网络异常，没有成功向服务器发起请求。此时定位结果无效。";
                break;
            case 65:
                msg = "定位缓存的结果。";
                break;
            case 66:
                msg = "离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果";
                break;
            case 67:
                msg = "离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果";
                break;
            case 68:
                msg = "网络连接失败时，查找本地离线定位时对应的返回结果";
                break;
            case 161:
                msg = "表示网络定位结果";
                break;
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
                msg = "服务端定位失败";
                break;
            case 502:
                msg = "key参数错误";
                break;
            case 505:
                msg = "key不存在或者非法";
                break;
            case 601:
                msg = "key服务被开发者自己禁用";
                break;
            case 602:
                msg = "key mcode不匹配";
                break;
            default:
                // Codes 502, 505, 601 and 602 hit their own cases first; any other code from 501
                // to 700, such as 503 or 700, gets the generic key message.
                if (errorCode >= 501 && errorCode <= 700) {
                    msg = "key验证失败";
                }
                break;
        }
        return msg;
    }
}
