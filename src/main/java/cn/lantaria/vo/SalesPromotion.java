/*
 * Holds one promotion's details and location as its setters fill them. It orders promotions by
 * distance so that sorting puts the nearest first.
 */
package cn.lantaria.vo;

/**
 * 促销信息. Sorted nearest first.
 */
public class SalesPromotion implements Comparable<SalesPromotion> {
	private int id;
	private String name;
	private String createTime;
	private String remark;
	private String posinfo;
	private String phone;
	/**
	 * Primitive, unlike CarInfo's boxed coordinates, so it is 0.0 until set and never null.
	 */
	private double lat;
	private double lng;
	private int userId;
	/**
	 * Set by the caller; compareTo reads it for ordering.
	 */
	private float distance;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPosinfo() {
		return posinfo;
	}

	public void setPosinfo(String posinfo) {
		this.posinfo = posinfo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * Float.compare gives ascending distance. Equal distances return 0, so a stable sort such as
	 * Collections.sort keeps their input order.
	 */
	@Override
	public int compareTo(SalesPromotion another) {
		return Float.compare(distance, another.distance);
	}
}
