/*
 * Issues int serials by counting up, keeps issued ones in a set until they are removed, and treats
 * only the latest issued serial as valid.
 */
package peltanex.jdbcx.pooling;

import java.util.HashSet;

/**
 * Handle Reassignment Control
 */
public final class ReassignmentControl {

    private int mCurrentSerial = 0;

    private final HashSet<Integer> mUsedSerials = new HashSet<Integer>();

    public final int getNewSerial() {
        // mCurrentSerial only grows, so a serial still held in the set can come up again only
        // after the int wraps past Integer.MAX_VALUE. The loop skips those.
        do {
        } while (mUsedSerials.contains(++mCurrentSerial)); // skip used serials
        this.mUsedSerials.add(mCurrentSerial);
        return mCurrentSerial;
    }

    public final void explicitClose(int aSerial) {
        if (this.mUsedSerials.contains(aSerial)) {
            this.mUsedSerials.remove(aSerial);
        }
    }

    public final void removeAfterError(int aSerial) {
        if (this.mUsedSerials.contains(aSerial)) {
            this.mUsedSerials.remove(aSerial);
        }
    }

    public final boolean isValid(int aSerial) {
        // An earlier serial stays invalid even while it is still in the set.
        if (mCurrentSerial == aSerial) {
            return true;
        }
        return false;
    }

}
