/*
 * Feeds a master manifest, a live media playlist and a VOD media playlist through
 * MainManifestProcessor and PlaylistManifestProcessor, all built from one shared
 * AbsoluteUrlLineProcessor and IgnoreLineProcessor, and compares the whole output strings. The
 * expected strings fix three things: how an absolute URL becomes a path plus a dnaOrigin query
 * parameter, that relative URLs and each line's own \n or \r\n ending pass through unchanged, and
 * when EXT-X-START is dropped, replaced or kept. The two playlist tests also check which playlist
 * reports itself as live.
 */
package io.dravoza.dna.core.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.dravoza.dna.core.stream.hls.AbsoluteUrlLineProcessor;
import io.dravoza.dna.core.stream.hls.IgnoreLineProcessor;
import io.dravoza.dna.core.stream.hls.MainManifestProcessor;
import io.dravoza.dna.core.stream.hls.PlaylistHeaderProcessor;
import io.dravoza.dna.core.stream.hls.PlaylistManifestProcessor;
import org.junit.Test;

/** HLS rewriting as the proxy wires it (InitialBeanInjection): absolute URLs and latency tags. */
public class HlsManifestRewritingTest {

  private final AbsoluteUrlLineProcessor absoluteUrl = new AbsoluteUrlLineProcessor();
  private final IgnoreLineProcessor ignore = new IgnoreLineProcessor();

  @Test
  public void masterAbsoluteUrlsBecomeLocalPathsWithTheirOriginAndLatencyTagsAreDropped() {
    String master = "#EXTM3U\n"
        + "#EXT-X-START:TIME-OFFSET=-30\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=800000\n"
        + "https://cdn.test/live/low/index.m3u8?token=abc\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=1600000\r\n"
        + "http://cdn.test:8080/live/hd/index.m3u8\r\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=400000\n"
        + "sd/index.m3u8\n";

    String rewritten = new MainManifestProcessor(absoluteUrl, ignore).processManifest(master);

    // The scheme, host and port leave each absolute URL and go URL-encoded into a dnaOrigin
    // parameter, joined with & after an existing query and with ? otherwise. The relative
    // sd/index.m3u8 and the CRLF endings stay as they were, and the EXT-X-START line is gone.
    assertEquals("#EXTM3U\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=800000\n"
        + "/live/low/index.m3u8?token=abc&dnaOrigin=https%3A%2F%2Fcdn.test\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=1600000\r\n"
        + "/live/hd/index.m3u8?dnaOrigin=http%3A%2F%2Fcdn.test%3A8080\r\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=400000\n"
        + "sd/index.m3u8\n", rewritten);
  }

  @Test
  public void livePlaylistGetsTheTargetLatencyInPlaceOfItsOwn() {
    PlaylistManifestProcessor processor =
        new PlaylistManifestProcessor(absoluteUrl, new PlaylistHeaderProcessor(ignore, 12));
    String playlist = "#EXTM3U\n"
        + "#EXT-X-VERSION:3\n"
        + "#EXT-X-START:TIME-OFFSET=-30\n"
        + "#EXT-X-TARGETDURATION:6\n"
        + "#EXTINF:6.0,\n"
        + "https://cdn.test/live/seg1.ts\n"
        + "#EXTINF:6.0,\n"
        + "seg2.ts\n";

    String rewritten = processor.processManifest(playlist);

    // The new EXT-X-START lands straight after #EXTM3U, ahead of EXT-X-VERSION, not where the old
    // tag stood.
    assertEquals("#EXTM3U\n"
        + "#EXT-X-START:TIME-OFFSET=-12\n"
        + "#EXT-X-VERSION:3\n"
        + "#EXT-X-TARGETDURATION:6\n"
        + "#EXTINF:6.0,\n"
        + "/live/seg1.ts?dnaOrigin=https%3A%2F%2Fcdn.test\n"
        + "#EXTINF:6.0,\n"
        + "seg2.ts\n", rewritten);
    assertTrue(processor.isLive());
  }

  @Test
  public void vodPlaylistKeepsItsTagsAndOnlyItsUrlsAreRewritten() {
    PlaylistManifestProcessor processor =
        new PlaylistManifestProcessor(absoluteUrl, new PlaylistHeaderProcessor(ignore, 12));
    String playlist = "#EXTM3U\n"
        + "#EXT-X-START:TIME-OFFSET=5\n"
        + "#EXTINF:6.0,\n"
        + "https://cdn.test/vod/seg1.ts\n"
        + "#EXT-X-ENDLIST\n";

    String rewritten = processor.processManifest(playlist);

    assertEquals("#EXTM3U\n"
        + "#EXT-X-START:TIME-OFFSET=5\n"
        + "#EXTINF:6.0,\n"
        + "/vod/seg1.ts?dnaOrigin=https%3A%2F%2Fcdn.test\n"
        + "#EXT-X-ENDLIST\n", rewritten);
    // This playlist ends with #EXT-X-ENDLIST and is reported as not live, and its positive
    // TIME-OFFSET=5 stays in place untouched.
    assertFalse(processor.isLive());
  }
}
