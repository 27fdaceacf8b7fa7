/*
 * Serves channels and their programme lists to a programme guide by index, built once from a map
 * of channel to programmes. The channel at index i and the programme list at index i come from the
 * same map entry. Every index-based call depends on the two lists staying in step. The
 * current-programme lookups scan one channel's list against the system clock.
 */
package com.evdetix.tego.androidtv.ui.custom.epg.data;

import com.evdetix.tego.androidtv.ui.custom.epg.EpgSource;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Channel;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Programme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EpgAdapter implements EpgSource {

	private List<Channel> channels;
	private List<List<Programme>> programmes;

	/**
	 * Copies the map's key and value views in their shared iteration order. The inner lists are
	 * the map's own list objects, not copies.
	 */
	public EpgAdapter(Map<Channel, List<Programme>> map) {
		channels = new ArrayList<>( map.keySet() );
		programmes = new ArrayList<>( map.values() );
	}

	@Override
	public Programme getProgramme(int channel, int position) {
		return programmes.get( channel ).get( position );
	}

	@Override
	public List<Programme> getProgrammes(int channel) {
		return programmes.get( channel );
	}

	@Override
	public void clearSelection() {
		// Resets the flag on every programme of every channel, which changes the same Programme
		// objects the caller's map holds.
		for (List<Programme> progs : programmes){
			for (Programme prog: progs){
				if (prog.isSelected()){
					prog.setSelected(false);
				}
			}
		}
	}

	@Override
	public boolean hasChannels() {
		return !channels.isEmpty();
	}

	@Override
	public Channel getChannel(int channel) {
		return channels.get( channel );
	}

	@Override
	public int getChannelCount() {
		return channels.size();
	}

	/**
	 * Returns the first programme with start < now < end, so one starting or ending exactly now is
	 * skipped: start 1000, end 2000 and now 1000 give no match. A negative index or no match
	 * returns null.
	 */
	public Programme getCurrentProgramme(int channel){
		if (channel >= 0) {
			List<Programme> progs = getProgrammes(channel);
			long time = System.currentTimeMillis();
			for (int idx = 0; idx < progs.size(); idx++) {
				if (time > progs.get(idx).getStartTime() && time < progs.get(idx).getEndTime()) {
					return progs.get(idx);
				}
			}
		}
		return null;
	}

	public Programme getCurrentProgrammeByChannelId(String chlId){
		int channel= indexOfChannel(chlId);
		if (channel >= 0) {
			List<Programme> progs = getProgrammes(channel);
			long time = System.currentTimeMillis();
			for (int idx = 0; idx < progs.size(); idx++) {
				if (time > progs.get(idx).getStartTime() && time < progs.get(idx).getEndTime()) {
					return progs.get(idx);
				}
			}
		}
		return null;
	}

	/**
	 * Linear scan that returns the first matching index, or -1 when none matches.
	 */
	public int indexOfChannel(String chlId) {
		for (int i = 0; i< channels.size();i++){
			if (channels.get(i).getId().equals(chlId))
				return i;
		}
		return -1;
	}
}
