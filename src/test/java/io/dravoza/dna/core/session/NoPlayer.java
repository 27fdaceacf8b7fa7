package io.dravoza.dna.core.session;

import android.os.Looper;
import io.dravoza.dna.core.PlayerInteractor;
import io.dravoza.dna.core.TimeRange;
import java.util.Collections;
import java.util.List;

/** A player that has played and loaded nothing, for sessions started without one. */
final class NoPlayer implements PlayerInteractor {
  @Override public Looper looper() { return null; }
  @Override public double bufferTarget() { return 0; }
  @Override public void setBufferTarget(double bufferTarget) {}
  @Override public long playbackTime() { return 0; }
  @Override public List<TimeRange> loadedTimeRanges() { return Collections.emptyList(); }
}
