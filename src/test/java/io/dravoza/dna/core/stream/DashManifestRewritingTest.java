/*
 * Rewrites DASH manifests with DashManifestRewriter and compares the output to exact expected
 * text. Absolute media and initialization URLs become local paths that carry their origin in a
 * dnaOrigin parameter. A dynamic manifest also gets its suggestedPresentationDelay replaced by the
 * configured target. A static manifest must come out unchanged.
 */
package io.dravoza.dna.core.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.dravoza.dna.core.stream.dash.DashLexer;
import io.dravoza.dna.core.stream.dash.DashManifestRewriter;
import org.junit.Test;

/** DASH rewriting: absolute media URLs to local paths with their origin, live latency. */
public class DashManifestRewritingTest {

  @Test
  public void liveManifestGetsLocalUrlsAndTheTargetDelay() {
    // With 10 here, the expected output below has PT30S replaced by PT10S.
    DashManifestRewriter rewriter = new DashManifestRewriter(new DashLexer(), 10);
    String mpd = "<MPD type=\"dynamic\" suggestedPresentationDelay=\"PT30S\">"
        + "<SegmentTemplate media=\"https://cdn.test/dash/seg-$Number$.m4s?k=1\""
        + " initialization=\"https://cdn.test/dash/init.mp4\"/></MPD>";

    String rewritten = rewriter.rewrite(mpd);

    // When a query already exists, the origin is appended with an escaped &amp;; otherwise it
    // starts a query with ?. The MPD tag also gains a space before its closing bracket.
    assertEquals("<MPD type=\"dynamic\" suggestedPresentationDelay=\"PT10S\" >"
        + "<SegmentTemplate media=\"/dash/seg-$Number$.m4s?k=1&amp;dnaOrigin=https%3A%2F%2Fcdn.test\""
        + " initialization=\"/dash/init.mp4?dnaOrigin=https%3A%2F%2Fcdn.test\"/></MPD>", rewritten);
    assertTrue(rewriter.isLive());
  }

  @Test
  public void staticManifestKeepsItsDelay() {
    DashManifestRewriter rewriter = new DashManifestRewriter(new DashLexer(), 10);
    String mpd = "<MPD type=\"static\" suggestedPresentationDelay=\"PT30S\"></MPD>";

    // For a static manifest the delay is kept, and the whole string must match the input exactly.
    assertEquals(mpd, rewriter.rewrite(mpd));
  }
}
