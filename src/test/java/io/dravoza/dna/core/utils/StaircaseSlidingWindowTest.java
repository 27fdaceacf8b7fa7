/*
 * Checks the window's time-weighted average against a clock the test moves by hand.
 */
package io.dravoza.dna.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The time-weighted average of the values that held over the last expiration ms. */
public class StaircaseSlidingWindowTest {

  private long now;
  private final StaircaseSlidingWindow window = new StaircaseSlidingWindow(500, () -> now);

  @Test
  public void valueInForceAtTheWindowStartCountsUntilTheNextUpdate() {
    window.update(10);
    now = 600;
    window.update(20);
    now = 1000;

    // At 1000 the window spans 500 to 1000: the value 10 holds for 100 ms and 20 for 400 ms, so
    // the average is (10*100 + 20*400) / 500 = 18.
    assertEquals(18.0, window.computeAverage(Long.MAX_VALUE), 0.0);
  }

  @Test
  public void valueSetBeforeTheWindowStillHoldsOverIt() {
    window.update(10);
    now = 2000;

    assertEquals(10.0, window.computeAverage(Long.MAX_VALUE), 0.0);
  }
}
