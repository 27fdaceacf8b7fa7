package com.evdetix.tego.androidtv.ui.custom.epg;

import com.evdetix.tego.androidtv.ui.custom.epg.model.Channel;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Programme;

/**
 * Told by the EPG grid when a programme cell is clicked and when another channel row is selected.
 */
public interface EpgClickListener {

	void onEventClicked(int channelPosition, int programPosition, Programme programme);

	void onChannelSelected(int channelPosition, Channel channel);
}
