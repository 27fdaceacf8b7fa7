package io.dravoza.dna.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import io.dravoza.dna.core.system.NetworkType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The network type read from the platform's connected networks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConnectivityManagerExtensionTest {

  @Test
  public void noConnectedNetworkIsNone() {
    ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivityManager).clearAllNetworks();

    assertEquals(NetworkType.NONE, ConnectivityManagerExtensionKt.currentNetworkType(connectivityManager));
  }
}
