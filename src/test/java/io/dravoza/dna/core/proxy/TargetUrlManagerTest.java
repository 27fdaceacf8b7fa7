/*
 * Maps local proxy paths back to origin URLs through a TargetUrlManager built from a main manifest
 * URL. A dnaOrigin query parameter names the origin explicitly. Without one, the manager uses the
 * host the main manifest was last redirected to. Any path after the redirected manifest's own path
 * is carried into each forged URL.
 */
package io.dravoza.dna.core.proxy;

import static org.junit.Assert.assertEquals;

import okhttp3.HttpUrl;
import org.junit.Test;

/** The proxy's local paths mapped back to the origin URLs they stand for. */
public class TargetUrlManagerTest {

  private final TargetUrlManager manager =
      new TargetUrlManager(HttpUrl.parse("http://origin.test:8080/live/master.m3u8?session=1"));

  @Test
  public void dnaOriginGivesTheOriginAndLeavesTheQuery() {
    // dnaOrigin is URL-encoded and decodes to the scheme and host to use. It is removed from the
    // query, while token=abc is kept.
    HttpUrl target = manager.forgeTargetUrl("/live/low/index.m3u8",
        "token=abc&dnaOrigin=https%3A%2F%2Fcdn.test");

    assertEquals("https://cdn.test/live/low/index.m3u8?token=abc", target.toString());
  }

  @Test
  public void relativePathsGoToTheHostTheMainManifestWasRedirectedTo() {
    // After the redirect, scheme, host and port come from the new URL, so the original http on
    // port 8080 is no longer used.
    manager.redirectMainManifestUrl(HttpUrl.parse("https://edge.test/live/master.m3u8?session=1"));

    HttpUrl target = manager.forgeTargetUrl("/live/hd/seg1.ts", null);

    assertEquals("https://edge.test/live/hd/seg1.ts", target.toString());
  }

  @Test
  public void encodedCharactersAfterTheRedirectedPathStayInEveryForgedPath() {
    // The redirected URL has a further encoded path segment after master.m3u8, and the tests
    // expect it to follow every forged path.
    manager.redirectMainManifestUrl(HttpUrl.parse("https://edge.test/live/master.m3u8/my%20channel"));

    HttpUrl first = manager.forgeTargetUrl("/live/hd/seg1.ts", null);
    // A second call checks that the suffix is added again in the same encoded form and not lost or
    // doubled after the first use.
    HttpUrl second = manager.forgeTargetUrl("/live/hd/seg2.ts", null);

    assertEquals("https://edge.test/live/hd/seg1.ts/my%20channel", first.toString());
    assertEquals("https://edge.test/live/hd/seg2.ts/my%20channel", second.toString());
  }
}
