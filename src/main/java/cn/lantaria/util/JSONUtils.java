/*
 * Converts vehicle, vehicle-type, message and promotion data between JSON text and the value
 * objects CarInfo, CarType, CarMessage and SalesPromotion, through static methods with no shared
 * state. The list parsers read an array under a root key chosen by the caller. parseMonitorResult
 * and parseSalesResult first check a flag/code/msg envelope and show msg as a Toast when flag is
 * false. The CarInfo writers emit carId-style keys, which parseJSONToList and parseJSONToObj read
 * back; parseMonitorResult reads vhcId, vhcNum and similar keys for some of the same fields. Each
 * method builds its own SimpleDateFormat with the pattern yyyy-MM-dd HH:mm:ss, so no formatter is
 * shared between calls.
 */
package cn.lantaria.util;

import android.content.Context;
import android.widget.Toast;

import cn.lantaria.vo.CarInfo;
import cn.lantaria.vo.CarMessage;
import cn.lantaria.vo.CarType;
import cn.lantaria.vo.SalesPromotion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/**
	 * Returns an empty list for null or empty text or for a false flag. flag, msg and code must
	 * all be present; a missing one throws, and the catch returns the still-empty list. Any
	 * failure on an element (missing key, wrong type, date not matching the pattern) stops the
	 * loop, and the cars already added are still returned.
	 */
	public static List<CarInfo> parseMonitorResult(Context context, String json, String root) {
		List<CarInfo> allCar = new ArrayList<CarInfo>();
		// The length check returns an empty list for an empty string without handing it to the
		// JSON parser, which would throw.
		if ((json != null) && (json.length() >= 1)) {  
			SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				JSONObject jsonObject = new JSONObject(json);
				boolean flag = jsonObject.getBoolean("flag");
				String msg = jsonObject.getString("msg");
				int code = jsonObject.getInt("code");
				if(!flag){
					System.out.println("flag:" + flag);
					System.out.println("code:" + code);
					System.out.println("msg:" + msg);
					// On a false flag the server's msg is the only feedback, and the returned list
					// stays empty.
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}else{
					// getJSONArray throws if root is absent or not an array, so the catch ends
					// parsing with an empty result.
					JSONArray arr = jsonObject.getJSONArray(root);
					if (arr.length() >= 0) {  
				         
				        for (int i = 0; i < arr.length(); i++) {
				            JSONObject obj = arr.getJSONObject(i);
				            if (obj == null) {  
				                return allCar;  
				            }  
				            CarInfo car = new CarInfo();
				            // These keys use the server's names (vhcId, vhcNum, vhcType,
				            // vhcofflinemin, hideVhcNum, vhcTypeInfo); the other CarInfo methods
				            // in this class use carId, carNum and so on for the same fields.
				            car.setCarId(obj.getInt("vhcId"));
				            car.setCarNum(obj.getString("vhcNum"));
				            car.setMobile1(obj.getString("mobile1"));
				            car.setMobile2(obj.getString("mobile2")); 
				            car.setContent(obj.getString("content"));
				            car.setName(obj.getString("name"));
				            car.setSex(obj.getInt("sex"));
				            // A value not matching yyyy-MM-dd HH:mm:ss makes parse throw
				            // ParseException, which ends the loop at this element.
				            car.setUpdateTime(smf.parse(obj.get("updateTime").toString()));
				            car.setCarType(obj.getString("vhcType"));
				            car.setColor(obj.getString("color"));
				            // Doubles are narrowed to float, which keeps roughly seven significant
				            // digits, so coordinates with more decimals are rounded.
				            car.setLat((float) obj.getDouble("lat"));
				            car.setLng((float) obj.getDouble("lng"));
				            car.setLat_xz((float) obj.getDouble("lat_xz"));
				            car.setLng_xz((float) obj.getDouble("lng_xz"));
				            car.setGpsTime(smf.parse(obj.get("gpsTime").toString()));
				            car.setState(obj.getString("state"));
				            car.setPosinfo(obj.getString("posinfo"));
				            car.setSpeed((float) obj.getDouble("speed"));
				            car.setDir(obj.getInt("dir"));
				            car.setOffLineTime(obj.getInt("vhcofflinemin"));
				            car.setLoadState(obj.getInt("loadState"));
				            car.setHideCarNum(obj.getInt("hideVhcNum"));
				            car.setHideMobile(obj.getInt("hideMobile"));
				            car.setType(obj.getInt("type"));
				            car.setCarTypeInfo(obj.getInt("vhcTypeInfo"));
				            // receiveTime is stored as text. Parsing and then formatting it with
				            // the same pattern rejects a value that does not match and re-renders
				            // an accepted value in the pattern's fixed layout.
				            car.setReceiveTime(smf.format(smf.parse((obj.get("receiveTime").toString()))));
				            car.setVhcColor(obj.getString("vhcColor"));
				            car.setVhcBrand(obj.getString("vhcBrand"));
				            car.setDistance((float) obj.getDouble("distance"));
				            allCar.add(car);
				         }
					}
				}
			} catch (Exception e) {
				System.out.println("JSONUtils.parseMonitorResult.解析JSON异常.");
				e.printStackTrace();
			}
		}		
		return allCar;
	}
	
	/**
	 * Uses the same element mapping as parseMonitorResult, but with no envelope check and with
	 * carId-style keys. It therefore reads the data array written by parseListToJSON or
	 * parseObjToResultJSON when root is "data". Null or empty text gives an empty list, and a
	 * failure part way returns the cars parsed before it.
	 */
	public static List<CarInfo> parseJSONToList(Context context,String json, String root) {
		List<CarInfo> allCar = new ArrayList<CarInfo>();
		
		if ((json != null) && (json.length() >= 1)) {  
			SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray arr = jsonObject.getJSONArray(root);
				if (arr.length() >= 0) {  
			         
			        for (int i = 0; i < arr.length(); i++) {
			            JSONObject obj = arr.getJSONObject(i);
			            if (obj == null) {  
			                return allCar;  
			            }  
			            CarInfo car = new CarInfo();
			            car.setCarId(obj.getInt("carId"));
			            car.setCarNum(obj.getString("carNum"));
			            car.setMobile1(obj.getString("mobile1"));
			            car.setMobile2(obj.getString("mobile2")); 
			            car.setContent(obj.getString("content"));
			            car.setName(obj.getString("name"));
			            car.setSex(obj.getInt("sex"));
			            car.setUpdateTime(smf.parse(obj.get("updateTime").toString()));
			            car.setCarType(obj.getString("carType"));
			            car.setColor(obj.getString("color"));
			            car.setLat((float) obj.getDouble("lat"));
			            car.setLng((float) obj.getDouble("lng"));
			            car.setLat_xz((float) obj.getDouble("lat_xz"));
			            car.setLng_xz((float) obj.getDouble("lng_xz"));
			            car.setGpsTime(smf.parse(obj.get("gpsTime").toString()));
			            car.setState(obj.getString("state"));
			            car.setPosinfo(obj.getString("posinfo"));
			            car.setSpeed((float) obj.getDouble("speed"));
			            car.setDir(obj.getInt("dir"));
			            // offLineTime, hideCarNum and carTypeInfo here hold the same fields that
			            // parseMonitorResult reads from vhcofflinemin, hideVhcNum and vhcTypeInfo.
			            car.setOffLineTime(obj.getInt("offLineTime"));
			            car.setLoadState(obj.getInt("loadState"));
			            car.setHideCarNum(obj.getInt("hideCarNum"));
			            car.setHideMobile(obj.getInt("hideMobile"));
			            car.setType(obj.getInt("type"));
			            car.setCarTypeInfo(obj.getInt("carTypeInfo"));
			            car.setReceiveTime(smf.format(smf.parse((obj.get("receiveTime").toString()))));
			            car.setVhcColor(obj.getString("vhcColor"));
			            car.setVhcBrand(obj.getString("vhcBrand"));
			            car.setDistance((float) obj.getDouble("distance"));
			            allCar.add(car);
			         }
				}
			} catch (Exception e) {
				System.out.println("JSONUtils.parseJSONToList.解析JSON异常.");
				e.printStackTrace();
			}
		}		
		return allCar;
	}
	
	/**
	 * Writes one CarInfo as a flat JSON object with the carId-style keys that parseJSONToObj
	 * reads. A null car gives null, and a JSONException gives "{}". updateTime and gpsTime are
	 * passed to format, so both must be set.
	 */
	public static String parseObjToJSON(CarInfo carInfo) {
		if (carInfo == null) {  
            return null;  
        }  
        JSONObject obj = new JSONObject();  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        try {  
            obj.put("carId", carInfo.getCarId());  
            obj.put("carNum", carInfo.getCarNum());  
            obj.put("mobile1", carInfo.getMobile1());
            obj.put("mobile2", carInfo.getMobile2());
            obj.put("content", carInfo.getContent());
            obj.put("name", carInfo.getName());
            obj.put("sex", carInfo.getSex());
            obj.put("updateTime", sdf.format(carInfo.getUpdateTime()));
            obj.put("carType", carInfo.getCarType());
            obj.put("color", carInfo.getColor());
            // Float getters widen to double in put, so the text shows the float's binary value;
            // for example, 0.1f is written as 0.10000000149011612. A NaN or infinite value makes
            // put throw JSONException, which returns "{}".
            obj.put("lat", carInfo.getLat());
            obj.put("lng", carInfo.getLng());
            obj.put("lat_xz", carInfo.getLat_xz());
            obj.put("lng_xz", carInfo.getLng_xz());
            obj.put("gpsTime", sdf.format(carInfo.getGpsTime()));  
            obj.put("state", carInfo.getState());
            obj.put("posinfo", carInfo.getPosinfo());
            obj.put("speed", carInfo.getSpeed());
            obj.put("dir", carInfo.getDir());
            obj.put("offLineTime", carInfo.getOffLineTime());
            obj.put("loadState", carInfo.getLoadState());
            obj.put("hideCarNum", carInfo.getHideCarNum());
            obj.put("hideMobile", carInfo.getHideMobile());
            obj.put("type", carInfo.getType());
            obj.put("carTypeInfo", carInfo.getCarTypeInfo());
            // receiveTime is already a formatted string on CarInfo, so it is written as it is,
            // unlike the two Date fields above.
            obj.put("receiveTime", carInfo.getReceiveTime());
            obj.put("vhcColor", carInfo.getVhcColor());
            obj.put("vhcBrand", carInfo.getVhcBrand());
            obj.put("distance", carInfo.getDistance());

        } catch (JSONException e) {  
            e.printStackTrace();
        	return "{}";  
        }  
        return obj.toString();  
	}
	
	/**
	 * Wraps the same flat object in a one-element data array under an envelope with flag true,
	 * code 0, an empty msg and dataCount. The element keys are the carId-style ones, which
	 * parseJSONToList reads with root "data". A null car gives null, and a JSONException gives
	 * "{}".
	 */
	public static String parseObjToResultJSON(CarInfo carInfo) {
		if (carInfo == null) {  
            return null;  
        }  
        JSONObject allObj = new JSONObject();  
        JSONObject obj = new JSONObject(); 
        JSONArray jsonArray = new JSONArray();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        try {  
            obj.put("carId", carInfo.getCarId());  
            obj.put("carNum", carInfo.getCarNum());  
            obj.put("mobile1", carInfo.getMobile1());
            obj.put("mobile2", carInfo.getMobile2());
            obj.put("content", carInfo.getContent());
            obj.put("name", carInfo.getName());
            obj.put("sex", carInfo.getSex());
            obj.put("updateTime", sdf.format(carInfo.getUpdateTime()));
            obj.put("carType", carInfo.getCarType());
            obj.put("color", carInfo.getColor());
            obj.put("lat", carInfo.getLat());
            obj.put("lng", carInfo.getLng());
            obj.put("lat_xz", carInfo.getLat_xz());
            obj.put("lng_xz", carInfo.getLng_xz());
            obj.put("gpsTime", sdf.format(carInfo.getGpsTime()));  
            obj.put("state", carInfo.getState());
            obj.put("posinfo", carInfo.getPosinfo());
            obj.put("speed", carInfo.getSpeed());
            obj.put("dir", carInfo.getDir());
            obj.put("offLineTime", carInfo.getOffLineTime());
            obj.put("loadState", carInfo.getLoadState());
            obj.put("hideCarNum", carInfo.getHideCarNum());
            obj.put("hideMobile", carInfo.getHideMobile());
            obj.put("type", carInfo.getType());
            obj.put("carTypeInfo", carInfo.getCarTypeInfo());
            obj.put("receiveTime", carInfo.getReceiveTime());
            obj.put("vhcColor", carInfo.getVhcColor());
            obj.put("vhcBrand", carInfo.getVhcBrand());
            obj.put("distance", carInfo.getDistance());
            
            jsonArray.put(obj);
            
            allObj.put("flag", true);
            allObj.put("code", 0);
            allObj.put("msg", "");
            // dataCount is fixed at 1 because the array holds exactly this one car.
            allObj.put("dataCount", 1);
            allObj.put("data", jsonArray);
        } catch (JSONException e) {  
            e.printStackTrace();
        	return "{}";  
        }  
        return allObj.toString();  
	}
	
	/**
	 * Reads one flat CarInfo object as written by parseObjToJSON. Returns null for null text,
	 * invalid JSON, a missing or mistyped key, or a date not matching the pattern, so a partly
	 * filled car is never returned.
	 */
	public static CarInfo parseJSONToObj(String json) {
		if (json == null) {  
			return null;
		}
		CarInfo carInfo = new CarInfo();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        try {
        	JSONObject obj = new JSONObject(json);
        	carInfo.setCarId(obj.getInt("carId"));
        	carInfo.setCarNum(obj.getString("carNum"));
        	carInfo.setMobile1(obj.getString("mobile1"));
        	carInfo.setMobile2(obj.getString("mobile2"));
        	carInfo.setContent(obj.getString("content"));
        	carInfo.setName(obj.getString("name"));
        	carInfo.setSex(obj.getInt("sex"));
        	carInfo.setUpdateTime(sdf.parse(obj.getString("updateTime")));
        	carInfo.setCarType(obj.getString("carType"));
        	carInfo.setColor(obj.getString("color"));
        	carInfo.setLat((float) obj.getDouble("lat"));
        	carInfo.setLng((float) obj.getDouble("lng"));
        	carInfo.setLat_xz((float) obj.getDouble("lat_xz"));
        	carInfo.setLng_xz((float) obj.getDouble("lng_xz"));
        	carInfo.setGpsTime(sdf.parse(obj.getString("gpsTime")));
        	carInfo.setState(obj.getString("state"));
            carInfo.setPosinfo(obj.getString("posinfo"));
            carInfo.setSpeed((float) obj.getDouble("speed"));
            carInfo.setDir(obj.getInt("dir"));
            carInfo.setOffLineTime(obj.getInt("offLineTime"));
            carInfo.setLoadState(obj.getInt("loadState"));
            carInfo.setHideCarNum(obj.getInt("hideCarNum"));
            carInfo.setHideMobile(obj.getInt("hideMobile"));
            carInfo.setType(obj.getInt("type"));
            carInfo.setCarTypeInfo(obj.getInt("carTypeInfo"));
            // As in the list parsers, receiveTime is parsed and re-formatted, so it is both
            // checked against the pattern and kept as text.
            carInfo.setReceiveTime(sdf.format(sdf.parse((obj.get("receiveTime").toString()))));
            carInfo.setVhcColor(obj.getString("vhcColor"));
            carInfo.setVhcBrand(obj.getString("vhcBrand"));
            carInfo.setDistance((float) obj.getDouble("distance"));
		} catch (JSONException e) {
			System.out.println("数据格式不正确..");
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			System.out.println("日期转换异常..");
			e.printStackTrace();
			return null;
		}
		return carInfo;
	}
	
	/**
	 * Writes every car into an array under "data" with no envelope, the shape parseJSONToList
	 * reads with root "data". A null list gives "{}" and an empty list gives {"data":[]}. Elements
	 * must be non-null and have updateTime and gpsTime set.
	 */
	public static String parseListToJSON(List<CarInfo> allCar) {
		JSONObject allObj = new JSONObject();  
		JSONArray arr = new JSONArray();
		if (allCar == null) {  
			return "{}";  
        }  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        try { 
        	for (int i = 0; i < allCar.size(); i++) {
        		JSONObject obj = new JSONObject();  
	        	CarInfo carInfo = allCar.get(i);
	        	obj.put("carId", carInfo.getCarId());
	            obj.put("carNum", carInfo.getCarNum());  
	            obj.put("mobile1", carInfo.getMobile1());
	            obj.put("mobile2", carInfo.getMobile2());
	            obj.put("content", carInfo.getContent());
	            obj.put("name", carInfo.getName());
	            obj.put("sex", carInfo.getSex());
	            obj.put("updateTime", sdf.format(carInfo.getUpdateTime()));
	            obj.put("carType", carInfo.getCarType());
	            obj.put("color", carInfo.getColor());
	            obj.put("lat", carInfo.getLat());
	            obj.put("lng", carInfo.getLng());
	            obj.put("lat_xz", carInfo.getLat_xz());
	            obj.put("lng_xz", carInfo.getLng_xz());
	            obj.put("gpsTime", sdf.format(carInfo.getGpsTime()));  
	            obj.put("state", carInfo.getState());
	            obj.put("posinfo", carInfo.getPosinfo());
	            obj.put("speed", carInfo.getSpeed());
	            obj.put("dir", carInfo.getDir());
	            obj.put("offLineTime", carInfo.getOffLineTime());
	            obj.put("loadState", carInfo.getLoadState());
	            obj.put("hideCarNum", carInfo.getHideCarNum());
	            obj.put("hideMobile", carInfo.getHideMobile());
	            obj.put("type", carInfo.getType());
	            obj.put("carTypeInfo", carInfo.getCarTypeInfo());
	            obj.put("receiveTime", carInfo.getReceiveTime());
	            obj.put("vhcColor", carInfo.getVhcColor());
	            obj.put("vhcBrand", carInfo.getVhcBrand());
	            obj.put("distance", carInfo.getDistance());
	            
	        	arr.put(obj);
			}
        	// data is attached only after the loop ends, so a JSONException on any element returns
        	// "{}" rather than a partial array.
        	allObj.put("data", arr);
        }catch (JSONException e) {  
            e.printStackTrace();  
            return "{}";
        } 
        
		return allObj.toString();  
	}
	
	/**
	 * Maps the id and vhcType of each element into a CarType. Null or empty json or root gives an
	 * empty list, and a JSONException part way returns the types added before it.
	 */
	public static List<CarType> parseCarTypeToList(String json,String root){
		List<CarType> allCarType = new ArrayList<CarType>();
		if((json != null) && (json.length() != 0)){
			   if((root != null) && (root.length() != 0)){
			    try {
			     JSONObject jsonObj = new JSONObject(json);
			     JSONArray jsonArr = jsonObj.getJSONArray(root);
			     if(jsonArr != null){
			      for(int i = 0; i <jsonArr.length(); i++){
			       JSONObject obj = jsonArr.getJSONObject(i);
			       if(obj != null){
			        CarType type = new CarType();
			        type.setId(obj.getInt("id"));
			        type.setCarType(obj.getString("vhcType"));
			        allCarType.add(type);
			       }
			      }
			     }else{
			      return allCarType;
			     }
			    } catch (JSONException e) {
			     e.printStackTrace();
			    }
			   }else{
			    return allCarType;
			   }
			  }else{
			   return allCarType;
			  }			
		return allCarType;
	}
	
	/**
	 * Builds a CarMessage from the content and createTime of each element. Null or empty json or
	 * root gives an empty list. The catch takes any Exception, including a ParseException from a
	 * date not in yyyy-MM-dd HH:mm:ss, and the messages added before the failure are returned.
	 */
	public static List<CarMessage> parseCarHisrotyMessage(String json,String root){
		List<CarMessage> allMessage = new ArrayList<CarMessage>();
		if((json != null) && (json.length() !=  0)){
			if((root != null) && (root.length() !=0)){
				try {
					JSONObject jsonObj = new JSONObject(json);
					JSONArray jsonArr = jsonObj.getJSONArray(root);
					if(jsonArr != null){	
						for(int i = 0; i<jsonArr.length(); i++){
							JSONObject obj = jsonArr.getJSONObject(i);
							if(obj!=null){
								CarMessage msg = new CarMessage();
								msg.setMessage(obj.getString("content"));
								SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								msg.setUpdateTime(smf.parse(obj.getString("createTime")));
								allMessage.add(msg);
								
							}
						}
					}else{
						return allMessage;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				return allMessage;
			}
		}else{
			return allMessage;
		}
		return allMessage;
	}
	
	
	/**
	 * Handles the envelope the same way as parseMonitorResult, but turns each element into a
	 * SalesPromotion. A false flag shows msg and yields an empty list, and any failure ends
	 * parsing and returns the promotions added so far.
	 */
	public static List<SalesPromotion> parseSalesResult(Context context, String json, String root) {
		List<SalesPromotion> allSales = new ArrayList<SalesPromotion>();
		if ((json != null) && (json.length() >= 1)) {  
			SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				JSONObject jsonObject = new JSONObject(json);
				boolean flag = jsonObject.getBoolean("flag");
				String msg = jsonObject.getString("msg");
				int code = jsonObject.getInt("code");
				if(!flag){
					System.out.println("flag:" + flag);
					System.out.println("code:" + code);
					System.out.println("msg:" + msg);
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}else{
					JSONArray arr = jsonObject.getJSONArray(root);
					if (arr.length() >= 0) {  
				        for (int i = 0; i < arr.length(); i++) {
				            JSONObject obj = arr.getJSONObject(i);
				            if (obj == null) {  
				                return allSales;  
				            }  
				            SalesPromotion sales = new SalesPromotion();
				            sales.setId(obj.getInt("id"));
				            sales.setName(obj.getString("name"));
				            // createTime is kept as text, but is parsed and re-formatted so that
				            // only values matching the pattern are accepted.
				            sales.setCreateTime(smf.format(smf.parse((obj.get("createTime").toString()))));
				            sales.setRemark(obj.getString("remark"));
				            sales.setPosinfo(obj.getString("posinfo"));
				            sales.setPhone(obj.getString("phone"));
				            sales.setLat((float) obj.getDouble("lat"));
				            sales.setLng((float) obj.getDouble("lng"));
				            sales.setUserId(obj.getInt("userId"));
				            sales.setDistance((float) obj.getDouble("distance"));
				            allSales.add(sales);
				         }
					}
				}
			} catch (Exception e) {
				System.out.println("JSONUtils.parseMonitorResult.解析JSON异常.");
				e.printStackTrace();
			}
		}		
		return allSales;
	}
	
	
}
