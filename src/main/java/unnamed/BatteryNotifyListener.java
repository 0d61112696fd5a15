package unnamed;

import android.os.Handler;
import android.os.Looper;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.widgets.BatteryWidget;

/**
 * Handles a battery value (notified or read): keeps the level on the device manager, hands it to
 * the band battery events, stores it in the battery history and refreshes the battery widget and
 * the home screen.
 */
public class BatteryNotifyListener implements ByteArrayCallback {
    public final AmazfitUtil owner;

    public BatteryNotifyListener(AmazfitUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onBytes(byte[] bytes) {
        BatteryInfo info = owner.parseBatteryInfo(bytes);
        if (info == null) {
            return;
        }
        owner.api.batteryPercent = info.getLevel();
        EventTypes.updateBandBatteryLevel(info.getLevel());
        owner.api.charging = info.isCharging();
        BatteryDb.insertRow((int) (System.currentTimeMillis() / 1000), info.getLevel());
        BatteryWidget.requestBatteryUpdate(MainService.context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HomeFragment.updateTexts();
            }
        });
    }
}
