/*
 * Immutable value holding two flags, waitForNetwork and countFailure, and two delays, delayMs and
 * nextDelayMs. equals, hashCode and toString all cover the same four fields, so two actions with
 * equal values compare equal and hash alike.
 */
package app.controlplane;

public final class RecoveryAction {
    public final boolean waitForNetwork;
    public final boolean countFailure;
    public final long delayMs;
    public final long nextDelayMs;

    public RecoveryAction(boolean waitForNetwork, boolean countFailure, long delayMs, long nextDelayMs) {
        this.waitForNetwork = waitForNetwork;
        this.countFailure = countFailure;
        this.delayMs = delayMs;
        this.nextDelayMs = nextDelayMs;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecoveryAction)) {
            return false;
        }
        RecoveryAction other = (RecoveryAction) o;
        boolean otherWaitForNetwork = other.waitForNetwork;
        if (this.waitForNetwork != otherWaitForNetwork) {
            return false;
        }
        if (countFailure != other.countFailure) {
            return false;
        }
        if (delayMs != other.delayMs) {
            return false;
        }
        return nextDelayMs == other.nextDelayMs;
    }

    @Override
    public final int hashCode() {
        // The fields are combined with multiplier 31 in declaration order. Changing only
        // nextDelayMs shifts the hash by exactly the difference of its Long.hashCode values.
        int hash = ((Boolean.hashCode(waitForNetwork) * 31 + Boolean.hashCode(countFailure)) * 31 + Long.hashCode(delayMs)) * 31;
        return Long.hashCode(nextDelayMs) + hash;
    }

    @Override
    public final String toString() {
        return "RecoveryAction(waitForNetwork=" + waitForNetwork + ", countFailure=" + countFailure + ", delayMs="
                + delayMs + ", nextDelayMs=" + nextDelayMs + ")";
    }
}
