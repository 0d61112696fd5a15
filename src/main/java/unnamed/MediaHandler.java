package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.func_button.FuncButtonResetPopup;

import java.util.ArrayList;

/**
 * The function button (MainService.mediaController). Presses of the band's button that follow each
 * other within the profile's time interval count as one multi-tap, and the action the selected
 * profile stores for that tap count runs. It also plays music for an alarm that RemindReceiver
 * hands over and shows the track name on the band.
 */
public class MediaHandler
{
    /** Action codes, as in the func_button_action_values array. */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_PLAY_PAUSE = 1;
    public static final int ACTION_NEXT = 2;
    public static final int ACTION_PREVIOUS = 3;
    public static final int ACTION_TIMER = 4;
    public static final int ACTION_VOLUME_UP = 5;
    public static final int ACTION_VOLUME_DOWN = 6;

    /** show_track_name values: never, on every new track, after a skip by the function button. */
    public static final int TRACK_NAME_OFF = 0;
    public static final int TRACK_NAME_ALWAYS = 1;
    public static final int TRACK_NAME_ON_SKIP = 2;

    /**
     * Actions the free version runs before FuncButtonResetPopup offers Pro or an advert. The code
     * gives no value for it.
     */
    public static int freeActionLimit;

    public Context context;
    public Handler handler;

    /** The profile selected by settings.funcButtonProfileId. */
    public FuncButtonProfileInfo currentProfile;

    /** Actions run since the last reset (FuncButtonResetPopup sets it back to 0). */
    public int counter = 0;
    public int tapCount = 0;

    /** Alarm playback: when the next step is due (ms, 0 = none), the step and the alarm. */
    public long actionTime = 0;
    public int step = 0;
    public AlarmInfo alarm;

    /** Last track reported by MusicBroadcastReceiver. */
    public String artist;
    public String track;
    /** When the function button last skipped a track (ms). */
    public long skipTime = 0;

    public MediaHandler(Context context)
    {
        this.context = context;

        HandlerThread handlerThread = new HandlerThread("MediaHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        loadProfile();

        handler.postDelayed(alarmTask, 1000);
    }

    public void loadProfile()
    {
        if (MainService.settings == null)
            return;

        currentProfile = FuncButtonProfileDb.getRow(MainService.settings.funcButtonProfileId);
    }

    /**
     * Switches the function button off (notification button, headset unplugged).
     */
    public void pause()
    {
        setEnabled(0);
    }

    /**
     * Switches the function button on (notification button, headset plugged in).
     */
    public void resume()
    {
        setEnabled(1);
    }

    public void setEnabled(int enabled)
    {
        if (MainService.settings == null)
            return;

        Log.d("MBM", "MediaHandler.SetEnabled enabled=" + enabled);
        MainService.settings.funcButtonEnabled = enabled;
        SettingsDatabase.updateSettings();
        tapCount = 0;

        applyLatency();

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                MainService.updateNotificationButtons();
                MainService.postNotification();
            }
        });
    }

    /**
     * Low latency (39) while the function button is on or the profile keeps it always, otherwise
     * the slow connection (480) that saves the band's battery.
     */
    public void applyLatency()
    {
        if (MainService.deviceManager == null || !MainService.deviceManager.isConnected())
            return;

        boolean lowLatency = MainService.settings.funcButtonEnabled == 1
                || (currentProfile != null && currentProfile.lowLatencyAlways == 1);
        MainService.deviceManager.amazfitUtil.setLatencyAsync(lowLatency ? 39 : 480);
    }

    /**
     * A press of the band's button. While the function button is off, presses count only during
     * a call and only when the profile's call_connect is set.
     */
    public void onButtonPressed()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (MainService.settings == null || currentProfile == null)
                    return;

                if (MainService.settings.funcButtonEnabled != 1 && !(isInCall() && currentProfile.callConnect == 1))
                    return;

                tapCount++;
                handler.removeCallbacks(tapTask);
                handler.postDelayed(tapTask, currentProfile.timeInterval);
            }
        });
    }

    public Runnable tapTask = new Runnable()
    {
        @Override
        public void run()
        {
            int taps = tapCount;
            tapCount = 0;
            runAction(taps);
        }
    };

    public boolean isInCall()
    {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.getMode() == AudioManager.MODE_RINGTONE || am.getMode() == AudioManager.MODE_IN_CALL);
    }

    /**
     * Runs the current profile's action for this tap count (action_on_call during a call), after
     * the action's vibration.
     */
    public void runAction(int taps)
    {
        Log.d("MBM", "MediaHandler.RunAction taps=" + taps);
        ArrayList<FuncButtonActionInfo> actions = FuncButtonActionDB.getList(currentProfile.id);
        if (actions == null)
            return;

        FuncButtonActionInfo actionInfo = null;
        for (int i = 0; i < actions.size(); i++)
        {
            if (actions.get(i).tapCount == taps)
                actionInfo = actions.get(i);
        }
        if (actionInfo == null)
            return;

        if (CommandHelper.refreshState() == false)
        {
            if (counter >= freeActionLimit)
            {
                Intent intent = new Intent(context, FuncButtonResetPopup.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
            counter++;
        }

        if (actionInfo.vibrationCount > 0 && MainService.deviceManager != null && MainService.deviceManager.isConnected())
            MainService.deviceManager.alertUtil.sendCustomAlert(actionInfo.vibrationTime, actionInfo.vibrationDelay, actionInfo.vibrationCount);

        int action = isInCall() ? actionInfo.actionOnCall : actionInfo.action;
        switch (action)
        {
            case ACTION_PLAY_PAUSE:
                playPause();
                break;
            case ACTION_NEXT:
                skipTime = System.currentTimeMillis();
                if (isPlayerChosen())
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                else if (MainService.notifier != null)
                    MainService.notifier.skipNext();
                break;
            case ACTION_PREVIOUS:
                skipTime = System.currentTimeMillis();
                if (isPlayerChosen())
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                else if (MainService.notifier != null)
                    MainService.notifier.skipPrevious();
                break;
            case ACTION_TIMER:
                toggleTimer(actionInfo);
                break;
            case ACTION_VOLUME_UP:
                MusicControl.adjustVolume(true);
                break;
            case ACTION_VOLUME_DOWN:
                MusicControl.adjustVolume(false);
                break;
        }
    }

    public boolean isPlayerChosen()
    {
        return currentProfile != null && currentProfile.playerPackage != null
                && !currentProfile.playerPackage.equals(Settings.defaultPlayerPackage);
    }

    public void playPause()
    {
        if (isPlayerChosen())
        {
            sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            return;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (MainService.notifier != null && am != null)
        {
            if (am.isMusicActive())
                MainService.notifier.pause2();
            else
                MainService.notifier.play2();
        }
    }

    /**
     * A press (down and up) of the media key, sent to the profile's player, or to the active
     * session when no player was chosen.
     */
    public void sendMediaKey(int keyCode)
    {
        if (!isPlayerChosen())
        {
            if (MainService.notifier != null)
                MainService.notifier.sendKeyCode(keyCode);
            return;
        }

        long eventTime = SystemClock.uptimeMillis();
        KeyEvent keyEventDown = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        sendKeyBroadcast(keyEventDown);
        sendKeyBroadcast(KeyEvent.changeAction(keyEventDown, KeyEvent.ACTION_UP));
    }

    public void sendKeyBroadcast(KeyEvent keyEvent)
    {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(currentProfile.playerPackage);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * Starts the action's timer when it is off and stops it when it runs; with
     * timer_state_on_screen the band shows the new state.
     */
    public void toggleTimer(FuncButtonActionInfo actionInfo)
    {
        final AlarmInfo timer = AlarmDB.findAlarm(actionInfo.timerId, "id");
        if (timer == null || timer.repeatMode != 5)
            return;

        boolean start = timer.enabled != 1;
        AlarmSync.setEnabled(timer, start);

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                AlarmFragment.updateListView();
            }
        });

        if (actionInfo.timerStateOnScreen == 1 && MainService.deviceManager != null && MainService.deviceManager.isConnected())
        {
            String title = timer.label.isEmpty() ? context.getString(R.string.alarm_no_label) : timer.label;
            String text = start ? String.format(context.getString(R.string.func_button_timer_started), DurationFormat.format(timer.timerDuration))
                    : context.getString(R.string.func_button_timer_stopped);
            MainService.deviceManager.alertUtil.sendTextAlert(AlertUtil.smsType, title, text, "alarm", 0, 0, -1);
        }
    }

    /**
     * The artist and track of a music broadcast. A new track is shown on the band when the profile
     * asks for it: always, or only right after the function button skipped.
     */
    public void updateTrack(final String artist, final String track)
    {
        boolean changed = !TextUtils.equals(this.artist, artist) || !TextUtils.equals(this.track, track);
        this.artist = artist;
        this.track = track;

        if (!changed || currentProfile == null || TextUtils.isEmpty(track))
            return;

        if (currentProfile.showTrackName == TRACK_NAME_ALWAYS
                || (currentProfile.showTrackName == TRACK_NAME_ON_SKIP && System.currentTimeMillis() - skipTime < 5000))
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (MainService.deviceManager == null || !MainService.deviceManager.isConnected())
                        return;

                    String playerPackage = MainService.notifier != null && MainService.notifier.playerPackage != null
                            ? MainService.notifier.playerPackage : currentProfile.playerPackage;
                    MainService.deviceManager.alertUtil.sendTextAlert(AlertUtil.smsType, artist, track, playerPackage,
                            currentProfile.trackNameTranslit, 0, -1);
                }
            });
        }
    }

    /**
     * Checks every second whether the handed-over alarm's next step is due.
     */
    public Runnable alarmTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (alarm != null && actionTime > 0 && System.currentTimeMillis() >= actionTime)
                runAlarmStep();

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Step 0 sets the music volume to a tenth and starts the player; each later step, 10 s apart,
     * raises the volume by a tenth, up to step 9.
     */
    public void runAlarmStep()
    {
        Log.d("MBM", "MediaHandler.RunAlarmStep step=" + step);
        if (step == 0)
        {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null)
                am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10, 1), 0);

            if (isPlayerChosen())
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
            else if (MainService.notifier != null)
                MainService.notifier.play2();
        }
        else
        {
            MusicControl.adjustVolume(true);
        }

        step++;
        if (step < 10)
        {
            actionTime = System.currentTimeMillis() + 10000;
        }
        else
        {
            actionTime = 0;
            alarm = null;
        }
    }
}
