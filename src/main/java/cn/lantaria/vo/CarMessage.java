/*
 * Holds one history message of a car together with its update time; the fields are only stored and
 * returned.
 */
package cn.lantaria.vo;

import java.util.Date;

/**
 * 车辆历史消息
 */
public class CarMessage {
	private String message;
	private Date updateTime;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getMessage() {
		return message;
	}

	public Date getUpdateTime() {
		return updateTime;
	}
}
