/*
 * Mutable holder for one saved location: title, name, id, duration kept as text, and a selected
 * flag, each read and written through plain getters and setters.
 */
package com.zalderio.lspoof.utils;

/**
 * @summary pojo - Class defines and getter and setter methods.
 *
 */

public class Locations {

	private String locationTitle;
	private String locationName;
	private String locId;
	private String duration;
	/**
	 * Left package-private, unlike the other fields, so same-package code can read it directly.
	 */
	boolean locationSelected;

	/**
	 * Argument order differs from field order: the selected flag comes before the duration.
	 */
	public Locations(String locationTitle, String locationName, String locId,
					 boolean locationSelected, String duration) {

		this.locationTitle = locationTitle;
		this.locationName = locationName;
		this.locId = locId;
		this.duration = duration;
		this.locationSelected = locationSelected;

	}

	public String getLocTitle() {
		return locationTitle;
	}

	public void setLocTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getLocName() {
		return locationName;
	}

	public void setLocSelected(boolean locationSelected) {
		this.locationSelected = locationSelected;
	}

	public boolean getLocSelected() {
		return locationSelected;
	}

	public void setLocName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

}
