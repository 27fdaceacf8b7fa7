package io.dravoza.jericho.natdetector;

/**
 * Stand-in for the native NAT detector (libnatdetector), which cannot be had here. It runs no
 * STUN test: the NAT type stays UNKNOWN whatever servers it is asked to probe.
 */
public final class NatDetectorBridge {

  public enum NatType { UNKNOWN }

  private static volatile NatType lastNatType = NatType.UNKNOWN;

  private NatDetectorBridge() {}

  public static NatType getLastNatType() {
    return lastNatType;
  }

  public static void detectNatType(String address1, int port1, String address2, int port2) {
    lastNatType = NatType.UNKNOWN;
  }
}
