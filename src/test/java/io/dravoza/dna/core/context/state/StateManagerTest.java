/*
 * Drives a StateManager through session states and checks which count as running and which as
 * errors. A counter in the disable callback records how often the manager asks to disable, so each
 * test can assert the exact number of calls.
 */
package io.dravoza.dna.core.context.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.dravoza.dna.core.State;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import org.junit.Test;

/** The session states: which count as running, which as errors, and when DNA is disabled. */
public class StateManagerTest {

  private final AtomicInteger disabledCalls = new AtomicInteger();
  /**
   * The callback only counts its calls, so the tests can tell a disable that happened from one
   * that did not.
   */
  private final StateManager stateManager = new StateManager(() -> {
    disabledCalls.incrementAndGet();
    return Unit.INSTANCE;
  });

  @Test
  public void runningSessionStopsOnKillAndDisablesDna() {
    stateManager.updateState(State.DNA_ACCESS_REQUESTED);
    stateManager.updateState(State.DNA_ACCESS_GRANTED);
    stateManager.updateState(State.LOADING);
    // LOADING alone does not count as running; only RUNNING does.
    assertFalse(stateManager.isDnaRunning());
    stateManager.updateState(State.RUNNING);
    assertTrue(stateManager.isDnaRunning());
    assertFalse(stateManager.isInError());

    // Leaving a running session for DEFINITELY_DISABLED must flip both flags and fire the disable
    // callback exactly once.
    stateManager.updateState(State.DEFINITELY_DISABLED);

    assertFalse(stateManager.isDnaRunning());
    assertTrue(stateManager.isInError());
    assertEquals(1, disabledCalls.get());
  }

  @Test
  public void refusedActivationIsAnErrorWithNothingToDisable() {
    stateManager.updateState(State.DNA_ACCESS_REQUESTED);
    stateManager.updateState(State.UNAUTHORISED_DRAVOZA_KEY);
    // An end state accepts nothing but TERMINATED
    stateManager.updateState(State.RUNNING);

    // The RUNNING update above was ignored, so the refusal state is still current.
    assertEquals(State.UNAUTHORISED_DRAVOZA_KEY, stateManager.getCurrentState());
    assertTrue(stateManager.isInError());
    assertFalse(stateManager.isDnaRunning());
    // The session never reached RUNNING, so the disable callback must not have fired at all.
    assertEquals(0, disabledCalls.get());
  }
}
