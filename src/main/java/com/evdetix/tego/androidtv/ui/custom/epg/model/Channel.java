/*
 * Holds one channel as read from JSON by Gson, which fills the private fields through the
 * SerializedName keys. There are no setters, so values come only from deserialization.
 */
package com.evdetix.tego.androidtv.ui.custom.epg.model;

import com.google.gson.annotations.SerializedName;

public class Channel {

	@SerializedName("id")
	private  String id;
	@SerializedName("caption")
	private String caption;
	@SerializedName("caption_short")
	private String captionShort;
	@SerializedName("pre_roll")
	private String preRoll;
	/**
	 * A boxed Integer, so it stays null when the key is absent.
	 */
	@SerializedName("channel_encryption")
	private Integer encryption;
	@SerializedName("icon_url")
	private String iconUrl;
	@SerializedName("streaming_url")
	private String streamingUrl;

	public String getCaptionShort() {
		return captionShort;
	}

	public Integer getEncryption() {
		return encryption;
	}
	public String getId() {
		return id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getCaption() {
		return caption;
	}

	public String getPreRoll(){
		return  preRoll;
	}
	public String getStreamingUrl(){
		return  streamingUrl;
	}
}
