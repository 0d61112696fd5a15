/*
 * Shared helpers that read the phone's audio state and find a list inside a popup's views. They
 * also read, store and add function-button rows for the profile selected in settings, and simulate
 * band button presses, then run the loopers until each press is handled.
 */
package evmero.amazfitmaster.func;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import evmero.amazfitmaster.MainService;
import unnamed.ButtonNotifyListener;
import unnamed.FuncButtonActionDB;
import unnamed.FuncButtonActionInfo;
import unnamed.FuncButtonProfileDb;
import unnamed.FuncButtonProfileInfo;

/** Test support for the function-button and music tests. */
class Func {
    static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The media keys the phone received, as "down:code" / "up:code". */
    static List<String> keys() {
        List<String> keys = new ArrayList<>();
        // Each dispatched key event becomes a down or up entry with its key code, in dispatch
        // order.
        for (KeyEvent e : shadowOf(audio()).getDispatchedMediaKeyEvents())
            keys.add((e.getAction() == KeyEvent.ACTION_DOWN ? "down:" : "up:") + e.getKeyCode());
        return keys;
    }

    /**
     * Depth-first search: it returns the view itself if that is a ListView, else the first
     * ListView among its descendants in child order, or null if there is none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    /** The selected profile, changed by edit and stored, as the settings screen would. */
    static FuncButtonProfileInfo profile() {
        return FuncButtonProfileDb.getRow(MainService.settings.funcButtonProfileId);
    }

    static void store(FuncButtonProfileInfo profile) {
        FuncButtonProfileDb.updateRow(profile);
        // Reloads the profile into the media controller so that currentProfile, whose interval
        // press reads, holds the stored values.
        MainService.mediaController.loadProfile();
    }

    static int addAction(int tapCount, int action, int actionOnCall) {
        // The row is bound to the selected profile, with -1 as its id and fixed values for the
        // other fields; InsertRow's result is returned as is.
        return FuncButtonActionDB.InsertRow(new FuncButtonActionInfo(-1, MainService.settings.funcButtonProfileId,
                tapCount, action, actionOnCall, 0, 1, 100, 100, 0));
    }

    /** The band reports its button pressed `times` times in a row, then the profile's interval passes. */
    static void press(int times) {
        ButtonNotifyListener band = new ButtonNotifyListener(MainService.deviceManager.amazfitUtil);
        for (int i = 0; i < times; i++)
            band.onBytes(new byte[]{4});
        ShadowLooper handler = shadowOf(MainService.mediaController.handler.getLooper());
        // Runs the handler's queued press work and moves the main clock one millisecond past the
        // profile interval. It then runs the handler tasks that came due, then the main looper's
        // posted work.
        handler.idle();
        ShadowLooper.idleMainLooper(MainService.mediaController.currentProfile.timeInterval + 1, TimeUnit.MILLISECONDS);
        handler.idle();
        ShadowLooper.idleMainLooper();
    }
}
