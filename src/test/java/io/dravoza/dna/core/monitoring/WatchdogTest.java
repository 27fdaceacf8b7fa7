/*
 * Starts a Watchdog over two watchers with fixed threat levels on a session already in RUNNING. It
 * waits, on a latch, for the state manager's disable callback. The second watcher reports
 * CRITICAL, so the test shows that a critical level anywhere in the list stops the agent. It also
 * shows that the state ends as DEFINITELY_DISABLED.
 */
package io.dravoza.dna.core.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.dravoza.dna.core.State;
import io.dravoza.dna.core.context.state.StateManager;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The watchdog stops the running agent once any watcher reports CRITICAL. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WatchdogTest {

  /**
   * A watcher that always reports the level it was built with and adds nothing to any analytics
   * payload.
   */
  private static final class FixedWatcher implements Watcher {
    private final ThreatLevel level;

    FixedWatcher(ThreatLevel level) { this.level = level; }

    @Override public ThreatLevel watch() { return level; }
    @Override public void appendTrafficAnalytics(JSONObject payload) {}
    @Override public void appendStatsAnalytics(JSONObject payload) {}
    @Override public void appendSupportAnalytics(JSONObject payload) {}
    @Override public void appendConnectionAnalytics(JSONObject payload) {}
    @Override public void appendControlAnalytics(JSONObject payload) {}
  }

  /**
   * Opened by the disable callback, so the test thread can wait for a decision the watchdog makes
   * on another thread.
   */
  private final CountDownLatch disabled = new CountDownLatch(1);
  private final StateManager stateManager = new StateManager(() -> {
    disabled.countDown();
    return Unit.INSTANCE;
  });

  @Test
  public void criticalFromALaterWatcherDisablesTheAgent() throws InterruptedException {
    // The session is walked through the same states as a real start to reach RUNNING, the state
    // the critical report has to end.
    stateManager.updateState(State.DNA_ACCESS_REQUESTED);
    stateManager.updateState(State.DNA_ACCESS_GRANTED);
    stateManager.updateState(State.LOADING);
    stateManager.updateState(State.RUNNING);
    // LOW comes first and CRITICAL second, so the result must not depend on the first watcher
    // alone.
    Watchdog watchdog = new Watchdog(stateManager,
        Arrays.asList(new FixedWatcher(ThreatLevel.LOW), new FixedWatcher(ThreatLevel.CRITICAL)),
        EmptyCoroutineContext.INSTANCE, 10, Dispatchers.getDefault());

    watchdog.start();
    try {
      // Fails if the disable callback has not run within five seconds.
      assertTrue(disabled.await(5, TimeUnit.SECONDS));
    } finally {
      // Closing in finally stops the watchdog even when the wait fails.
      watchdog.close();
    }
    assertEquals(State.DEFINITELY_DISABLED, stateManager.getCurrentState());
  }
}
