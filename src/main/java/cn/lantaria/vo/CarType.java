/*
 * Pairs a car type's numeric id with its name and does nothing else.
 */
package cn.lantaria.vo;

/**
 * 车辆类型
 */
public class CarType {
	private int id;
	private String carType;

	public void setId(int id) {
		this.id = id;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public int getId() {
		return id;
	}

	public String getCarType() {
		return carType;
	}
}
