/*
 * Singleton front for the calsatra_core native library: the static initializer creates INSTANCE
 * and loads the library, so the first use of the class prepares the native methods. Every method
 * except getMultipathHealthSnapshot is native; that one passes the raw long array through a Java
 * check before wrapping it in a MultipathHealthSnapshot.
 */
package ru.calsatra.core;

import health.MultipathHealthSnapshot;

public final class NativeCore {
    public static final int CHANNEL_COUNT = 7;
    /**
     * Expected length of the raw health array; element 0 holds the schema version compared against
     * HEALTH_SCHEMA_VERSION.
     */
    private static final int HEALTH_FIELDS = 33;
    private static final int HEALTH_HEADER_FIELDS = 12;
    private static final long HEALTH_SCHEMA_VERSION = 1L;
    public static final NativeCore INSTANCE;
    /**
     * 256 is 1 << 8, a single bit.
     */
    public static final long SERVER_FEATURE_IPV6_EGRESS = 256L;

    private NativeCore() {
    }

    // accepts only a complete snapshot of schema version 1
    public final MultipathHealthSnapshot getMultipathHealthSnapshot() {
        long[] raw = getMultipathHealthSnapshotRaw();
        if (raw == null) {
            return null;
        }
        // Any other length or version yields null, the same as a missing snapshot.
        return raw.length == HEALTH_FIELDS && raw[0] == HEALTH_SCHEMA_VERSION ? new MultipathHealthSnapshot(raw) : null;
    }

    public final native String getMultipathStats();

    public final native long[] prepareTcpChannelLoop(String host, String tcpPort, String udpPort, String psk, int channelCount, int generation, boolean useTls, int streamCount, int[] channelIds, int[] tokens);

    public final native boolean migrateTcpChannel(int streamIndex, int generation);

    public final native boolean repairTcpChannel(int streamIndex, int generation);

    public final native void setServerAddr(String host);

    public final native void startTcpChannelLoop(int streamIndex);

    public final native void stopTcpChannelLoop();

    public final native int createRawTcpSocket();

    public final native int createRawUdpSocket();

    public final native boolean connectPortFd(int localPort, int fd);

    public final native int duplicateFd(int fd);

    public final native void closeFd(int fd);

    private final native long[] getMultipathHealthSnapshotRaw();

    static {
        NativeCore instance = new NativeCore();
        INSTANCE = instance;
        // If loading the library fails, class initialization fails and the class cannot be used
        // afterwards.
        System.loadLibrary("calsatra_core");
    }
}
