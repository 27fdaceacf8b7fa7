/*
 * Checks how the EPG grid's D-pad moves and clicks work on a small two-channel grid built around
 * the current time. Moves and selects are made directly on an EPG view, and the listener writes
 * each callback into events as a string. The test then compares the whole event sequence, and
 * checks that exactly one programme is left selected.
 */
package com.evdetix.tego.androidtv.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdetix.tego.androidtv.ui.custom.epg.EPG;
import com.evdetix.tego.androidtv.ui.custom.epg.EpgClickListener;
import com.evdetix.tego.androidtv.ui.custom.epg.data.EpgAdapter;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Channel;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Programme;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The EPG grid's D-pad moves and clicks. */
@RunWith(RobolectricTestRunner.class)
public class EpgGridTest {
    private static final long MINUTE = 60_000L;

    /**
     * Callback log in call order: "click channel,position name" or "channel index id".
     */
    private final List<String> events = new ArrayList<>();

    private static Channel channel(String id) {
        // Builds a Channel from JSON that sets only its id and caption.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"caption\":\"Channel " + id + "\"}", Channel.class);
    }

    private static Programme programme(long start, long minutes, String name) {
        // start is in milliseconds; the end is start plus the given minutes.
        return new Programme(start, start + minutes * MINUTE, name);
    }

    @Test
    public void movesStayInsideTheGridKeepTheTimeAcrossChannelsAndSelectClicks() {
        // t0 is ten minutes ago. So a1 (t0 to t0+60) and b0 (t0−120 for 150 minutes, ending at
        // t0+30) are airing now, and b1 runs from t0+30 to t0+90.
        long t0 = System.currentTimeMillis() - 10 * MINUTE;
        Map<Channel, List<Programme>> map = new LinkedHashMap<>();
        map.put(channel("1"), Arrays.asList(programme(t0 - 60 * MINUTE, 60, "a0"), programme(t0, 60, "a1"), programme(t0 + 60 * MINUTE, 60, "a2")));
        map.put(channel("2"), Arrays.asList(programme(t0 - 120 * MINUTE, 150, "b0"), programme(t0 + 30 * MINUTE, 60, "b1")));
        EpgAdapter adapter = new EpgAdapter(map);
        // The EPG view is created with a null attribute set.
        EPG epg = new EPG(RuntimeEnvironment.getApplication(), null);
        epg.setEPGClickListener(new EpgClickListener() {
            @Override
            public void onEventClicked(int channel, int position, Programme programme) {
                events.add("click " + channel + "," + position + " " + programme.getName());
            }

            @Override
            public void onChannelSelected(int channel, Channel selected) {
                events.add("channel " + channel + " " + selected.getId());
            }
        });

        // Starts on the first channel's programme airing now.
        epg.setEpgData(adapter, 0);
        // Expected to produce "click 0,1 a1", since a1 is channel 0's programme at position 1 that
        // airs now.
        epg.select();
        // Left to the first programme, and no further.
        epg.moveLeft();
        // The second moveLeft finds no programme before a0, so the select below still reports a0.
        epg.moveLeft();
        epg.select();
        // Right to the last, and no further.
        epg.moveRight();
        epg.moveRight();
        // The third moveRight stays on a2, the last programme of the row.
        epg.moveRight();
        epg.select();
        // Down from a2 (starting at t0+60) lands on b1, the programme of that time.
        epg.moveDown();
        // The first moveDown reports "channel 1 2". The second finds no row below channel 1, so no
        // event follows.
        epg.moveDown();
        epg.select();
        // Up from b1 (starting at t0+30) lands on a1.
        epg.moveUp();
        // t0+30 falls inside a1 (t0 to t0+60), so up lands on a1, reporting "channel 0 1".
        epg.moveUp();
        epg.select();

        // Each select gives one click event, and each change of row gives one channel event.
        assertEquals(Arrays.asList("click 0,1 a1", "click 0,0 a0", "click 0,2 a2", "channel 1 2", "click 1,1 b1",
                "channel 0 1", "click 0,1 a1"), events);
        int selected = 0;
        for (int c = 0; c < adapter.getChannelCount(); c++) {
            for (Programme p : adapter.getProgrammes(c)) if (p.isSelected()) selected++;
        }
        // The selection moves rather than builds up: only a1, the last programme clicked, is still
        // selected.
        assertEquals(1, selected);
        assertTrue(adapter.getProgramme(0, 1).isSelected());
    }
}
