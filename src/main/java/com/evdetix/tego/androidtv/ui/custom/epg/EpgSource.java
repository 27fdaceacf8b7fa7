package com.evdetix.tego.androidtv.ui.custom.epg;

import com.evdetix.tego.androidtv.ui.custom.epg.model.Channel;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Programme;

import java.util.List;

/**
 * What the EPG grid reads: channels by row and each channel's programmes in time order.
 */
public interface EpgSource {

	Programme getProgramme(int channel, int position);

	List<Programme> getProgrammes(int channel);

	void clearSelection();

	boolean hasChannels();

	Channel getChannel(int channel);

	int getChannelCount();
}
