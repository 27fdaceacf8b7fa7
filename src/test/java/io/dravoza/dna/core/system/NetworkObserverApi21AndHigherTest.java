/*
 * Runs under Robolectric at SDK 35 and checks that an observer over the platform
 * ConnectivityManager, whose base observer starts at WIFI, reports NONE after onLost once no
 * network remains.
 */
package io.dravoza.dna.core.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import io.dravoza.dna.core.utils.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

/** The network type the platform's network callbacks leave behind. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NetworkObserverApi21AndHigherTest {

  @Test
  public void losingTheOnlyNetworkReportsNone() {
    ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkObserverApi21AndHigher observer = new NetworkObserverApi21AndHigher(connectivityManager,
        new BaseNetworkObserver(NetworkType.WIFI, null, SystemClock.INSTANCE));
    // Clearing the shadow's networks first leaves no network behind when the loss arrives, so
    // Robolectric's default network cannot keep the type alive.
    shadowOf(connectivityManager).clearAllNetworks();

    observer.onLost(ShadowNetwork.newInstance(1));

    assertEquals(NetworkType.NONE, observer.getNetworkType());
  }
}
