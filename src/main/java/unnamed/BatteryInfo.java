/*
 * Mutable holder for one battery snapshot: level, status codes and charge timestamps are filled in
 * through setters, and isCharging and isFull combine them into derived states.
 */
package unnamed;

import java.util.Calendar;

public final class BatteryInfo {
    public int level;
    public int lastChargeLevel;
    public Calendar lastCharge = Calendar.getInstance();
    public Calendar lastChargeFull = Calendar.getInstance();
    public int chargeCount;
    public int status;
    /**
     * Starts at -1, so isCharging depends on status alone until setDcStatus supplies 1.
     */
    public int dcStatus = -1;

    public Calendar getLastCharge() {
        return lastCharge;
    }

    public void setLastChargeLevel( int level ) {
        lastChargeLevel = level;
    }
    public int getLevel() {
        return level;
    }

    /**
     * Either source is enough: status 2 or dcStatus 1 reports charging, so status 3 with dcStatus
     * 1 still counts as charging.
     */
    public boolean isCharging() {
        return status == 2 ||
                dcStatus == 1;
    }
    /**
     * A level of 100 counts as full even when status is not 3.
     */
    public boolean isFull() {
        return status == 3 ||
                level == 100;
    }
    public void setStatus( int status ) {
        this.status = status;
    }

    public void setDcStatus( int dcStatus ) {
        this.dcStatus = dcStatus;
    }

    public void setLastCharge( Calendar c ) {
        lastCharge = c;
    }

    public void setLastChargeFull( Calendar c ) {
        lastChargeFull = c;
    }

    public void setLevel( int level ) {
        this.level = level;
    }

    @Override
    public String toString() {
        // The Calendar values are converted from milliseconds to whole seconds and narrowed to int
        // before formatting.
        return "BatteryInfo{" +
                "mLevel=" + level +
                ", mLastChargeLevel=" + lastChargeLevel +
                ", mLastCharge=" + AppUtils.formatTime((int) (lastCharge.getTimeInMillis() / 1000)) +
                ", mLastChargeFull=" + AppUtils.formatTime((int) (lastChargeFull.getTimeInMillis() / 1000)) +
                ", mCharges=" + chargeCount +
                ", mStatus=" + status +
                ", mDcStatus=" + dcStatus +
                '}';
    }
}
