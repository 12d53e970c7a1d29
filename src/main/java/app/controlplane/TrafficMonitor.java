/*
 * Publishes cumulative traffic totals and per-second rates through VpnStateFlows.updateTraffic, at
 * most once per sampling interval. The constructor records baselines from the app UID's
 * TrafficStats counters and, when a snapshot is given, from multipath counters 1 and 2. Each
 * sample prefers the multipath counters and falls back to the UID counters only when the multipath
 * ones are unusable. Totals are measured from the baselines, and rates from the previous sample
 * divided by the elapsed seconds.
 */
package app.controlplane;

import kotlin.ranges.RangesKt;

import android.net.TrafficStats;
import android.os.SystemClock;


import health.MultipathHealthSnapshot;

import ru.calsatra.network.vpn.CalsaTraNetworkService;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class TrafficMonitor {
    public final long startRxBytes;
    public final long startTxBytes;
    public long baseRxBytes;
    public long baseTxBytes;
    public long lastSampleTime;
    public long nextSampleTime;
    public long lastRxBytes;
    public long lastTxBytes;
    public long prevBaseRxBytes;
    public long prevBaseTxBytes;

    public final CalsaTraNetworkService service;

    public TrafficMonitor(final CalsaTraNetworkService service, final MultipathHealthSnapshot multipathStats) {
        super();
        this.service = service;
        long uidRxBytes = TrafficStats.getUidRxBytes(service.appUid.getValue());
        // A reading of -1, which is TrafficStats.UNSUPPORTED, stays -1 and disables the UID path
        // for good, because sample requires both start values to be non-negative.
        this.startRxBytes = uidRxBytes == -1L ? -1L : uidRxBytes;
        long uidTxBytes = TrafficStats.getUidTxBytes(service.appUid.getValue());
        this.startTxBytes = uidTxBytes == -1L ? -1L : uidTxBytes;
        this.lastRxBytes = this.startRxBytes;
        this.lastTxBytes = this.startTxBytes;
        long snapshotRx;
        if (multipathStats != null) {
            snapshotRx = multipathStats.counters[1];
        } else {
            // With no snapshot the baseline is -1, which sample treats as not yet set.
            snapshotRx = -1L;
        }

        this.baseRxBytes = snapshotRx;
        long snapshotTx;
        if (multipathStats != null) {
            snapshotTx = multipathStats.counters[2];
        } else {
            snapshotTx = -1L;
        }

        this.baseTxBytes = snapshotTx;
        this.prevBaseRxBytes = this.baseRxBytes;
        this.prevBaseTxBytes = this.baseTxBytes;
        long now = SystemClock.elapsedRealtime();
        this.lastSampleTime = now;
        // Sample every 1000 ms while the screen is on, otherwise every 5000 ms.
        long intervalMs = (long) (service.screenOn ? 1000 : 5000);
        this.nextSampleTime = now + intervalMs;
    }

    public final void sample(final MultipathHealthSnapshot multipathStats) {
        long now = SystemClock.elapsedRealtime();
        // A call before nextSampleTime returns without changing any state. Unlike the constructor,
        // sample dereferences multipathStats, so it must not be null here.
        if (now < this.nextSampleTime) {
            return;
        }

        // Elapsed time is clamped to at least 1 ms to avoid dividing by zero. For example, 2500 ms
        // gives 2.5 s, so 5,000,000 new bytes report a rate of 2,000,000 per second.
        long elapsedMs = RangesKt.coerceAtLeast(now - this.lastSampleTime, 1L);
        float elapsedSeconds = (float) elapsedMs / 1000.0F;
        long[] counters = multipathStats.counters;
        // The first valid snapshot becomes the multipath baseline.
        if (this.baseRxBytes < 0L || this.baseTxBytes < 0L) {
            this.baseRxBytes = counters[1];
            this.baseTxBytes = counters[2];
            this.prevBaseRxBytes = this.baseRxBytes;
            this.prevBaseTxBytes = this.baseTxBytes;
        }

        long mpRxStart = this.baseRxBytes;
        long mpTxStart = this.baseTxBytes;
        long prevRx = this.prevBaseRxBytes;
        long prevTx = this.prevBaseTxBytes;
        long mpRx = counters[1];
        long mpTx = counters[2];
        boolean multipathActive = false;
        // Multipath counters are used only when baselines exist and neither counter has dropped
        // since the previous sample. A drop, say from 900 to 100, sends this round to the UID
        // path.
        if (mpRxStart >= 0L && mpTxStart >= 0L && mpRx >= prevRx && mpTx >= prevTx) {
            MutableStateFlow stateFlow = VpnStateFlows.connectionState;
            long mpRxDelta = mpRx - mpRxStart;
            long mpTxDelta = mpTx - mpTxStart;
            long mpRate = mpRx - prevRx;
            long mpRateTx = mpTx - prevTx;
            VpnStateFlows.updateTraffic(mpRxDelta, mpTxDelta, (float) mpRate / elapsedSeconds, (float) mpRateTx
                    / elapsedSeconds);
            multipathActive = true;
        }

        // The previous multipath values advance only when they were used, so a rejected round
        // keeps the old comparison point.
        if (multipathActive) {
            counters = multipathStats.counters;
            this.prevBaseRxBytes = counters[1];
            this.prevBaseTxBytes = counters[2];
        }

        long currentRxBytes = TrafficStats.getUidRxBytes(service.appUid.getValue());
        if (currentRxBytes == -1L) {
            currentRxBytes = -1L;
        }

        long currentTxBytes = TrafficStats.getUidTxBytes(service.appUid.getValue());
        if (currentTxBytes == -1L) {
            currentTxBytes = -1L;
        }

        // Without multipath counters fall back to the per-UID traffic stats.
        if (!multipathActive) {
            long lastRx = this.lastRxBytes;
            long lastTx = this.lastTxBytes;
            // UID totals count from the constructor's start values. They are published only when
            // neither UID counter has fallen below its last reading.
            if (this.startRxBytes >= 0L && this.startTxBytes >= 0L && currentRxBytes >= lastRx) {
                if (currentTxBytes >= lastTx) {
                    MutableStateFlow traffic = VpnStateFlows.connectionState;
                    long rxDelta = currentRxBytes - this.startRxBytes;
                    long txDelta = currentTxBytes - this.startTxBytes;
                    long rxSpeed = currentRxBytes - lastRx;
                    long txSpeed = currentTxBytes - lastTx;
                    VpnStateFlows.updateTraffic(rxDelta, txDelta, (float) rxSpeed / elapsedSeconds, (float) txSpeed / elapsedSeconds);
                }
            }
        }

        // A -1 reading leaves the last UID values in place, so the next rate is taken against the
        // last good reading.
        if (currentRxBytes >= 0L && currentTxBytes >= 0L) {
            this.lastRxBytes = currentRxBytes;
            this.lastTxBytes = currentTxBytes;
        }

        this.lastSampleTime = now;
        // The next deadline is counted from now and rereads screenOn, so a late call shifts later
        // samples and a screen change alters the interval from the next round on.
        this.nextSampleTime = now + (long) (service.screenOn ? 1000 : 5000);
    }
}
