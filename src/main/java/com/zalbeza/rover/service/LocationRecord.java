package com.zalbeza.rover.service;

import java.util.Date;

public class LocationRecord {

	private Integer id;
	private Double latitude;
	private Double longitude;
	private Date time;

	/**
	 * Stamps the record with the current time.
	 */
	public LocationRecord(Double latitude, Double longitude) {
		this.time = new Date();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Leaves every field null; the query code fills them through the setters. The getters return
	 * boxed values and may return null.
	 */
	public LocationRecord() {
	}

	/**
	 * @return the time
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * 
	 * @return the latitude
	 */
	public Double getLatitude() {
		return this.latitude;
	}

	/**
	 * 
	 * @return the longitude
	 */
	public Double getLongitude() {
		return this.longitude;
	}

	/**
	 * 
	 * @param value
	 *            latitude
	 */
	public void setLatitude(Double value) {
		this.latitude = value;
	}

	/**
	 * 
	 * @param value
	 *            longitude
	 */
	public void setLongitude(Double value) {
		this.longitude = value;
	}

}
