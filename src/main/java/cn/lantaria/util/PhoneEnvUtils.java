/*
 * Answers questions about the device. It converts between dp and pixels using the display density,
 * and reads the screen size and the app's version name. The nested ConnectionUtils reports
 * network, Wi-Fi, mobile data and GPS provider state from the system services. All methods are
 * static, keep no state and need a Context; only getApplicationVersion checks it for null.
 */
package cn.lantaria.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//获取各种手机环境.
public class PhoneEnvUtils {

	//dp转换为px.
	public static int dpTopx(Context context, float dipValue){
		// Adding 0.5 before the int cast rounds to the nearest value for positive inputs: 11dp at
		// density 1.5 gives 16.5 + 0.5 = 17.0, so 17px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	//px转为dp.
	public static int pxTodp(Context context, float pxValue){
		// The same rounding in reverse: 25px at density 2.0 gives 12.5 + 0.5 = 13.0, so 13dp.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	//获取屏幕宽度(px).
	public static int getDisplayWidthPx(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	//获取屏幕高度(px).
	public static int getDisplayHeightPx(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	//获取应用版本.
	public static String getApplicationVersion(Context context){
		// A null context gives null, and a failed lookup prints the stack trace and also returns
		// null.
		if(context == null){
			return null;
		}
		PackageManager pm = context.getPackageManager();
		String versionName = null;
		try {
			versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	//判断网络相关的可用性(Wifi、GPRS、GPS).
	public static class ConnectionUtils{
		
		//网络是否可用.
		public static boolean networkIsEnable(Context context){
			// A mobile network counts only when it is available and connected, and any other type
			// counts when it is merely available. The flag is never reset, so one qualifying
			// network makes the result true.
			boolean flag = false;
			ConnectivityManager cManager = 
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] allNetworkInfo = cManager.getAllNetworkInfo();
			if(allNetworkInfo != null){
				for (NetworkInfo net : allNetworkInfo) {
					if(net.getType() == ConnectivityManager.TYPE_MOBILE){
						if (net.isAvailable() && net.isConnected()){
							flag = true;
						}
					}else if(net.isAvailable()){
						flag = true;
					}
				}				
			}
			return flag;
		}
		
		//wifi可用状态.
		public static boolean wifiIsEnable(Context context){
			boolean flag = false;
			ConnectivityManager cManager = 
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] allNetworkInfo = cManager.getAllNetworkInfo();
			if(allNetworkInfo != null){
				// Requires the Wi-Fi network to be both available and connected. A null array from
				// getAllNetworkInfo returns false before this lookup.
				NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if((wifi != null) && (wifi.isAvailable()) && (wifi.isConnected())){
					flag = true;
				}
			}else{
				return false;
			}
			return flag;
		}
		
		/**
		 * Applies the wifiIsEnable test to the mobile network type: it must be both available and
		 * connected, and a null network array gives false.
		 */
		public static boolean gprsIsEnable(Context context){
			boolean flag = false;
			ConnectivityManager cManager = 
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] allNetworkInfo = cManager.getAllNetworkInfo();
			if(allNetworkInfo != null){
				NetworkInfo gprs = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if((gprs != null) && (gprs.isAvailable()) && (gprs.isConnected())){
					flag = true;
				}
			}
			return flag;
		}
		
		public static boolean gpsIsEnable(Context context){
			LocationManager locationManager = (LocationManager) 
					context.getSystemService(Context.LOCATION_SERVICE);
			// True when the GPS provider is switched on, which says nothing about whether a
			// position fix exists.
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
	}
}
