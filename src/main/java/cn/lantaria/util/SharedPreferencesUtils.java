/*
 * Reads, writes and removes single string or boolean values in a named private SharedPreferences
 * file, which each call opens again. commit writes each change synchronously before the method
 * returns, so a later read sees it.
 */
package cn.lantaria.util;

import android.content.Context;
import android.content.SharedPreferences;

//封装数据存储到xml文件中.
public class SharedPreferencesUtils {

	//根据给定的键名，从已存在的文件xml文件中读取数据.(字符串).
	public static String readStringDataFromFile(Context context, String fileName, String dataKey){
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		return sp.getString(dataKey, null);
	}
	
	//根据给定的键名，从已存在的文件xml文件中读取数据.(bool).
	public static boolean readBooleanDataFromFile(Context context, String fileName, String dataKey){
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Returns false for an absent key, so a missing key and a stored false look the same.
		return sp.getBoolean(dataKey, false);
	}
	
	//写入数据到xml文件中.
	public static boolean writeDataToFile(Context context, String fileName, String dataKey, String data){
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null string writes nothing and returns false, which leaves any earlier value for the
		// key in place.
		if(data != null){
			editor.putString(dataKey, data);
			editor.commit();
			flag = true;
		}		
		return flag;
	}
	
	//写入布尔数据到xml文件中.
	public static boolean writeDataToFile(Context context, String fileName, String dataKey, boolean data){
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(dataKey, data);
		editor.commit();
		flag = true;
		return flag;
	}
	
	//删除文件中的指定键值.
	public static void removeDataFromFile(Context context, String fileName, String dataKey){
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(dataKey);
		editor.commit();
	}
}
