/*
 * Holds one taxi's details as its setters fill them, and orders taxis by distance so that sorting
 * puts the nearest first. getDirect turns the heading into one of eight compass words. The other
 * members only store and return their values.
 */
package cn.lantaria.vo;

import java.util.Date;

/**
 * 出租车信息. Sorted nearest first.
 */
public class CarInfo implements Comparable<CarInfo> {

	/**
	 * Eight 45° sectors, clockwise from north; getDirect indexes into it.
	 */
	private static final String[] DIRECTS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
	/**
	 * Boxed, so getCarId returns null until setCarId is called.
	 */
	private Integer carId;
	private String carNum;
	private String mobile1;
	private String mobile2;
	private String content;
	private String name;
	private int sex;
	private Date updateTime;
	private String carType;
	private String color;
	/**
	 * lat, lng and the _xz pair are boxed and stay null until set. Unboxing one into a double
	 * before then throws NullPointerException.
	 */
	private Double lat;
	private Double lng;
	private Double lat_xz;
	private Double lng_xz;
	private Date gpsTime;
	private String state;
	private String posinfo;
	private float speed;
	/**
	 * Heading in degrees, read by getDirect. Any int is accepted, negative or above 360.
	 */
	private int dir;
	private int offLineTime;
	private int loadState;
	private int hideCarNum;
	private int hideMobile;
	private int type;
	private int carTypeInfo;
	private String receiveTime;
	private String vhcColor;
	private String vhcBrand;
	/**
	 * The sort key; compareTo reads no other field.
	 */
	private float distance;

	public Integer getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public Double getLat_xz() {
		return lat_xz;
	}

	public void setLat_xz(double lat_xz) {
		this.lat_xz = lat_xz;
	}

	public Double getLng_xz() {
		return lng_xz;
	}

	public void setLng_xz(double lng_xz) {
		this.lng_xz = lng_xz;
	}

	public Date getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(Date gpsTime) {
		this.gpsTime = gpsTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPosinfo() {
		return posinfo;
	}

	public void setPosinfo(String posinfo) {
		this.posinfo = posinfo;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public int getOffLineTime() {
		return offLineTime;
	}

	public void setOffLineTime(int offLineTime) {
		this.offLineTime = offLineTime;
	}

	public int getLoadState() {
		return loadState;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	public int getHideCarNum() {
		return hideCarNum;
	}

	public void setHideCarNum(int hideCarNum) {
		this.hideCarNum = hideCarNum;
	}

	public int getHideMobile() {
		return hideMobile;
	}

	public void setHideMobile(int hideMobile) {
		this.hideMobile = hideMobile;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCarTypeInfo() {
		return carTypeInfo;
	}

	public void setCarTypeInfo(int carTypeInfo) {
		this.carTypeInfo = carTypeInfo;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getVhcColor() {
		return vhcColor;
	}

	public void setVhcColor(String vhcColor) {
		this.vhcColor = vhcColor;
	}

	public String getVhcBrand() {
		return vhcBrand;
	}

	public void setVhcBrand(String vhcBrand) {
		this.vhcBrand = vhcBrand;
	}

	public float getDistance() {
		return distance;
	}

	/**
	 * Only set by the caller; nothing here derives it from lat and lng.
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * 行驶方向: the heading dir (degrees) as one of eight compass words.
	 */
	public String getDirect() {
		// dir is first folded into 0..359, because Java's % keeps the sign, then rounded to the
		// nearest 45° step; step 8 wraps back to north. Examples: 100 gives 2.22, then 2, then 东;
		// -30 gives 330, then 7.33, then 7, then 西北; 350 gives 7.78, then 8, then 0, then 北.
		return DIRECTS[(int) Math.round(((dir % 360) + 360) % 360 / 45.0) % 8];
	}

	/**
	 * Ascending by distance through Float.compare. Equal distances return 0, and NaN sorts after
	 * every number.
	 */
	@Override
	public int compareTo(CarInfo another) {
		return Float.compare(distance, another.distance);
	}
}
