package health;

/**
 * The native transport's multipath health snapshot, schema 1: 33 longs, a 12-field header
 * ([0] schema version, [1] bytes received, [2] bytes sent, ...) followed by 3 fields for each of
 * the 7 channels. NativeCore builds it only from a raw array of that length and version.
 */
public final class MultipathHealthSnapshot {
    public final long[] counters;

    public MultipathHealthSnapshot(long[] raw) {
        this.counters = raw;
    }
}
