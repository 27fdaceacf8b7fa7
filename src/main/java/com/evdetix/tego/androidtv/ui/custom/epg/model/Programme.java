/*
 * Holds one guide programme with its epoch-millisecond start and end times. It classifies the
 * programme against the current clock as live, upcoming or within catch-up. The selected flag is
 * UI state that the guide toggles.
 */
package com.evdetix.tego.androidtv.ui.custom.epg.model;

import com.google.gson.annotations.SerializedName;

public class Programme {

	@SerializedName("programme_id")
	private  String programmeId;
	@SerializedName("progStart_time")
	private final long startTime;
	@SerializedName("progStop_time")
	private final long endTime;
	@SerializedName("progName")
	private final String name;
	@SerializedName("progDesc")
	private String description;
	@SerializedName("category")
	private String category;
	private boolean selected;

	public Programme(long startTime, long endTime, String name) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.name = name;
		this.selected = false;
	}

	public String getCategory() { return category; }

	public long getEndTime() {
		return endTime;
	}

	public String getDescription(){
		return  description;
	}

	public String getProgrammeId() { return programmeId; }

	public long getStartTime() {
		return startTime;
	}

	public String getName() {
		return name;
	}

	/**
	 * Inclusive at both ends, unlike the strict comparisons in EpgAdapter's current-programme
	 * lookup.
	 */
	public boolean isLive(){
		long time = System.currentTimeMillis();
		return time >=startTime && time <=endTime;
	}

	public boolean isUpcoming(){
		long time = System.currentTimeMillis();
		return startTime >time;
	}

	public boolean isWithinCatchUp(){
		long time = System.currentTimeMillis();
		// The window runs from the start until 86,400,000 ms (24 hours) after the end. A programme
		// ending at 10:00 stays in catch-up until 10:00 the next day, and a live programme also
		// counts.
		return time >=startTime && time <=endTime+86400000L;
	}

	public boolean isSelected(){ return selected; }

	public void setSelected(boolean selected){ this.selected = selected; }
}
