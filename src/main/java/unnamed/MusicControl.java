/*
 * Links phone media playback to a remote device. Device commands enter onDeviceCommand, and
 * handleCommand sends each one as a media key event through AudioManager, as a call on the active
 * MediaController's transport controls, or as a volume step on the music stream. Track data and
 * play state are gathered into mediaInfo by updateMediaInfo and sent by syncMediaInfo, which posts
 * a MusicSyncTask on a private background thread. init registers an active-sessions listener and
 * picks a controller, and each picked controller gets a MusicPlayer callback whose events refresh
 * mediaInfo and sync again. Nothing is synced until a START command sets started.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.app_notification.AppNotificationService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicControl
{
    /**
     * Package of the player last seen active; initMediaController prefers its controller, and
     * media notifications and MusicPlayer callbacks overwrite it.
     */
    public String playerPackage;
    /**
     * Cleared by checkPlayerStopped once a stopped player has been reported.
     */
    public String disabledPackage;
    /**
     * Controller picked by initMediaController; the transport-control paths do nothing while it is
     * null.
     */
    public MediaController activeController;
    /**
     * Snapshot sent by syncMediaInfo; ensureMediaInfo creates it on demand and resetMediaInfo
     * replaces it.
     */
    public MediaInfo mediaInfo;
    public MediaInfo infoCache;
    /**
     * Created in init as a CopyOnWriteArrayList, so the loop in onDeviceCommand does not fail when
     * callbacks add or remove players during iteration.
     */
    public List<MusicPlayer> musicPlayers;
    /**
     * Set by START and cleared by STOP; syncMediaInfo does nothing while it is false.
     */
    public boolean started = false;
    /**
     * Runs on the MusicControl background thread; syncMediaInfo clears all of its pending work
     * before posting, and that includes a pending checkPlayerStopped task.
     */
    public Handler handler;

    /**
     * Stops init from registering twice; it is cleared when notification access is missing, when
     * listener registration fails and before the re-init on START.
     */
    public boolean initialized = false;
    /**
     * Set together with started on START; within this class it is only set back to false in the
     * constructor.
     */
    public AtomicBoolean startedFlag;

    /**
     * Kept so registerSessionListener can remove the previous listener before it adds a new one.
     */
    public MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;

    public MusicControl()
    {
        // A dedicated thread keeps sync tasks and delayed stop checks off the main thread.
        HandlerThread handlerThread = new HandlerThread("MusicControl");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
        startedFlag = new AtomicBoolean();
        startedFlag.set(false);
    }

    public static void adjustVolume(boolean up)
    {
        AudioManager am = (AudioManager)MainService.context.getSystemService(Context.AUDIO_SERVICE);
        if(am != null)
        {
            int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The step is a tenth of the maximum, truncated, but at least 1: a maximum of 15 gives
            // 1.5 and so a step of 1, and a maximum of 30 gives a step of 3.
            int step = (int) Math.max(maxVol *  0.1F, 1);
            int targetVolume = up ? vol + step : vol - step;
            // The target is clamped to 0..maxVol, and flags 0 changes the volume without showing
            // the system volume UI.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.min(maxVol, Math.max(0, targetVolume)), 0);
        }
    }

    public void skipNext()
    {
        // This test reads the package held by MainService.notifier, not this class's
        // playerPackage; every package except the two named in isSupportedPackage gets a key
        // event, and those two use the transport controls instead.
        if(isSupportedPackage(MainService.notifier.playerPackage))
        {
            sendKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT);
        }
        else
        {
            // Transport controls need API 21; on older systems, or with no controller, the command
            // is dropped.
            if (Build.VERSION.SDK_INT >= 21)
                if(activeController != null)
                    activeController.getTransportControls().skipToNext();
        }
    }

    public void skipPrevious()
    {
        if(isSupportedPackage(MainService.notifier.playerPackage))
        {
            sendKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 21)
                if(activeController != null)
                    activeController.getTransportControls().skipToPrevious();
        }
    }

    public void resetMediaInfo()
    {
        // Setting the field to null first makes ensureMediaInfo build a fresh MediaInfo with
        // default values.
        mediaInfo = null;
        ensureMediaInfo();
    }

    @TargetApi(19)
    public final void dispatchMediaKey(KeyEvent keyEvent)
    {
        AudioManager am = (AudioManager) MainService.context.getSystemService(Context.AUDIO_SERVICE);
        if(am != null)
        {
            try
            {
                // Any exception from dispatching is printed and swallowed, so a failed key does
                // not abort the command.
                am.dispatchMediaKeyEvent(keyEvent);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public final void sendKeyCode(int keyCode)
    {
        long eventTime = SystemClock.uptimeMillis();
        // A key press is a DOWN event followed by an UP event; changeAction copies the DOWN event
        // with only the action changed, so both share the same times and key code.
        KeyEvent keyEventUp = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        dispatchMediaKey(keyEventUp);
        dispatchMediaKey(KeyEvent.changeAction(keyEventUp, KeyEvent.ACTION_UP));
    }

    // Players listed here are driven through their media session instead of media key events
    public final boolean isSupportedPackage(String packageName)
    {
        // Returns true for every package, null included, except the two named here.
        return !TextUtils.equals(packageName, "com.kugou.android") &&
                !TextUtils.equals(packageName, "fm.xiami.main");
    }

    @TargetApi(21)
    public final void initMediaController()
    {
        Log.d("MBM", "MusicControl.InitMediaController");
        MediaSessionManager msm = (MediaSessionManager)MainService.context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (msm != null)
        {
            try
            {
                // Active sessions can only be listed by naming a notification listener component
                // that has been granted access, here AppNotificationService; if access is refused,
                // the call throws and the catch below logs it.
                List<MediaController> controllers = msm.getActiveSessions(
                        new ComponentName(MainService.context, AppNotificationService.class));
                if (controllers.size() != 0)
                {
                    // The first controller is the fallback; the loop then takes, in list order,
                    // the first controller whose package equals playerPackage or which is playing,
                    // so sessions [A paused, B playing] with playerPackage null give B, and with
                    // playerPackage A give A.
                    activeController = controllers.get(0);
                    for (MediaController tempController : controllers)
                    {
                        if (playerPackage != null && playerPackage.equals(tempController.getPackageName()))
                        {
                            activeController = tempController;
                            break;
                        }

                        PlaybackState playBackState = tempController.getPlaybackState();
                        if (playBackState != null && playBackState.getState() == PlaybackState.STATE_PLAYING)
                        {
                            activeController = tempController;
                            break;
                        }
                    }
                    // playerPackage now follows the chosen controller, so the next selection
                    // prefers it.
                    playerPackage = activeController.getPackageName();
                    Log.d("MBM", "MusicControl.InitMediaController mPackageName=" + playerPackage);

                    updateMediaInfo(activeController);
                    syncMediaInfo(false);

                    // registerCallback without a handler delivers events on the calling thread's
                    // looper, so registering from the main looper makes MusicPlayer events arrive
                    // there.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MusicPlayer musicPlayer = new MusicPlayer(activeController);
                            // MusicPlayer.equals compares package names, so a controller from a
                            // package that is already registered is not registered a second time.
                            if (!musicPlayers.contains(musicPlayer))
                            {
                                activeController.registerCallback(musicPlayer);
                                musicPlayers.add(musicPlayer);
                            }
                            Log.d("MBM", "MusicControl.InitMediaController mMusicPlayers.size()=" + musicPlayers.size());
                        }
                    });
                }
            }
            catch (Exception ex)
            {
                AppUtils.log("MusicControl.InitMediaController exception=" + ex.getMessage());
            }
        }
    }

    public void init()
    {
        // Only the four device kinds checked here get session listeners; on every other device
        // init does nothing.
        if(MainService.deviceManager.isCor() || MainService.deviceManager.isCor2()
                || MainService.deviceManager.isGtr() || MainService.deviceManager.isGts())
        {
            Log.d("MBM", "MusicControl.Init");

            // Session calls fail without notification access, so init stops here and leaves
            // initialized false so that a later call can retry.
            if(!AppUtils.isNotificationAccessEnabled(MainService.context))
            {
                initialized = false;
                return;
            }

            if (initialized)
            {
                Log.d("MBM", "MusicControl.Init already init");
                return;
            }
            initialized = true;

            if (Build.VERSION.SDK_INT >= 21)
            {
                // The list is created once and kept across re-inits, so players from earlier
                // sessions stay in it.
                if (musicPlayers == null)
                    musicPlayers = new CopyOnWriteArrayList();

                registerSessionListener();
                initMediaController();
            }
        }
    }

    public void ensureMediaInfo()
    {
        if (mediaInfo == null) {
            mediaInfo = new MediaInfo();
        }
    }

    @TargetApi(21)
    public void updateMediaInfo(MediaController mediaController)
    {
        // Without metadata, mediaInfo is left unchanged, including its play state and position.
        MediaMetadata metadata = mediaController.getMetadata();
        if (metadata == null) {
            return;
        }
        String title = (String) metadata.getText("android.media.metadata.TITLE");
        String artist = (String) metadata.getText("android.media.metadata.ARTIST");
        String album = metadata.getString("android.media.metadata.ALBUM");

        long duration = metadata.getLong("android.media.metadata.DURATION");

        ensureMediaInfo();
        mediaInfo.title = title;
        mediaInfo.artist = artist;
        mediaInfo.album = album;
        mediaInfo.duration = duration;

        PlaybackState playbackState = mediaController.getPlaybackState();
        if (playbackState != null)
        {
            // PlayState.fromCode maps the PlaybackState code, and the position is the value
            // recorded with that state, not extrapolated to the current time.
            mediaInfo.playState = RemoteMessage.PlayState.fromCode(playbackState.getState());
            mediaInfo.position = playbackState.getPosition();
        }
    }

    public void onDeviceCommand(RemoteMessage.RemoteKey command)
    {
        Log.d("MBM", "MusicControl.OnDeviceCommand command=" + command);
        // Every command is dispatched first; START and STOP then also change the sync state.
        handleCommand(command);

        if (command == RemoteMessage.RemoteKey.START)
        {
            Log.d("MBM", "MusicControl.OnDeviceCommand Start");
            // Clearing initialized forces init to register the session listener again and pick a
            // controller again on every START.
            initialized = false;
            init();
            started = true;
            startedFlag.set(true);

            ensureMediaInfo();
            // If notification access is missing, the device is told through the play state.
            if(!AppUtils.isNotificationAccessEnabled(MainService.context))
                mediaInfo.playState = RemoteMessage.PlayState.NOTIFICATION_DISABLE;

            if (musicPlayers != null && musicPlayers.size() > 0)
            {
                for (MusicPlayer musicPlayer: musicPlayers)
                {
                    if (TextUtils.equals(musicPlayer.getPackageName(), playerPackage))
                    {
                        musicPlayer.getPosition2();
                        break;
                    }
                }
            }

            // START always reports position 0.
            mediaInfo.position = 0;

            syncMediaInfo(false);
        }
        else if (command == RemoteMessage.RemoteKey.STOP)
        {
            Log.d("MBM", "MusicControl.OnDeviceCommand Stop");
            started = false;
        }
    }

    public void onNotificationPosted(StatusBarNotification sbn)
    {
        AudioManager am = (AudioManager) MainService.context.getSystemService(Context.AUDIO_SERVICE);
        if(am != null)
        {
            String packageName = sbn.getPackageName();
            // The app that posted the notification is taken as the player only while music is
            // playing and only if it declares a media button receiver.
            boolean isActive = am.isMusicActive();
            if (isActive)
            {
                PackageManager pm = MainService.context.getPackageManager();
                Intent it = new Intent(Intent.ACTION_MEDIA_BUTTON);
                it.setPackage(packageName);

                List<ResolveInfo> list = pm.queryBroadcastReceivers(it, 0);
                if ((list != null) && (!list.isEmpty()))
                {
                    playerPackage = packageName;

                    try
                    {
                        ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        String playerName = pm.getApplicationLabel(ai).toString();
                    }
                    catch (PackageManager.NameNotFoundException ex)
                    {
                    }
                }
            }
        }
    }

    public void checkPlayerStopped(final String disabledPackage)
    {
        // After 500 ms on the background thread, if music is not active, the last state is neither
        // paused nor buffering, and the given package still declares a media button receiver, all
        // players are dropped and DISABLE is synced.
        if(handler != null)
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    AudioManager am = (AudioManager) MainService.context.getSystemService(Context.AUDIO_SERVICE);
                    if(am != null)
                    {
                        ensureMediaInfo();
                        RemoteMessage.PlayState state = mediaInfo.playState;
                        if ((!am.isMusicActive()) && (state != RemoteMessage.PlayState.PAUSED) && (state != RemoteMessage.PlayState.BUFFERING))
                        {
                            PackageManager pm = MainService.context.getPackageManager();
                            Intent it = new Intent(Intent.ACTION_MEDIA_BUTTON);
                            it.setPackage(disabledPackage);

                            List<ResolveInfo> list = pm.queryBroadcastReceivers(it, 0);
                            if ((list != null) && (!list.isEmpty()))
                            {
                                // Clearing the list drops every tracked player, not only the one
                                // from the given package.
                                if (musicPlayers != null)
                                    musicPlayers.clear();

                                ensureMediaInfo();
                                mediaInfo.playState = RemoteMessage.PlayState.DISABLE;
                                syncMediaInfo(false);
                                MusicControl.this.disabledPackage = null;
                            }
                        }
                    }
                }
            }, 500);
    }

    public void syncMediaInfo(boolean volumeChange)
    {
        Log.d("MBM", "MusicControl.SyncMediaInfo onlyVolume=" + volumeChange);
        // Nothing is synced before API 21, while no mediaInfo exists, or before a START command.
        if ((Build.VERSION.SDK_INT >= 21) && (mediaInfo != null) && (started))
        {
            // Clearing all pending work merges rapid updates: several calls within 50 ms end in a
            // single MusicSyncTask, the one posted last.
            handler.removeCallbacksAndMessages(null);
            // Volume-only syncs run at once, while full syncs wait 50 ms.
            handler.postDelayed(new MusicSyncTask(this, volumeChange), !volumeChange ? 50 : 0);
        }
    }

    public void play2()
    {
        if(isSupportedPackage(MainService.notifier.playerPackage))
        {
            sendKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY);
            return;
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 21)
                if(activeController != null)
                    activeController.getTransportControls().play();
        }
    }

    public final void pause2()
    {
        if(isSupportedPackage(MainService.notifier.playerPackage))
        {
            sendKeyCode(KeyEvent.KEYCODE_MEDIA_PAUSE);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 21)
                if(activeController != null)
                    activeController.getTransportControls().pause();
        }
    }

    @TargetApi(21)
    public void registerSessionListener()
    {
        Log.d("MBM", "MusicControl.RegisterMediaController");
        final MediaSessionManager sessionManager = (MediaSessionManager)MainService.context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Adding and removing the listener run on the main looper, and a listener added without a
        // handler also receives its callbacks there.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (sessionManager != null)
                    try
                    {
                        // Removing the old listener first keeps a single listener registered
                        // across repeated init calls.
                        if (sessionsListener != null)
                            sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
                        sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener()
                        {
                            @Override
                            public void onActiveSessionsChanged(List<MediaController> controllers)
                            {
                                // An empty session list is ignored, so the last chosen controller
                                // stays active after all sessions end.
                                if ((controllers == null) || (controllers.size() == 0))
                                    return;
                                onSessionsChanged(MusicControl.this);
                            }
                        };
                        sessionManager.addOnActiveSessionsChangedListener(sessionsListener,
                                new ComponentName(MainService.context, AppNotificationService.class));
                    }
                    catch (Exception ex)
                    {
                        // A failure clears initialized so that the next init or START tries again.
                        initialized = false;
                        AppUtils.log("MusicControl exception2=" + ex.getMessage());
                    }
            }
        });
    }

    public static void onSessionsChanged(MusicControl musicControl)
    {
        musicControl.initMediaController();
    }

    public void handleCommand(RemoteMessage.RemoteKey command)
    {
        // Commands without a case here, such as START and STOP, do nothing in this switch.
        switch (command)
        {
            case PLAY:
                play2();
                break;
            case PAUSE:
                pause2();
                break;
            case NEXT:
                skipNext();
                break;
            case PREV:
                skipPrevious();
                break;
            case VOL_UP:
                adjustVolume(true);
                break;
            case VOL_DOWN:
                adjustVolume(false);
        }
    }

    /**
     * Callback bound to one controller: each metadata or playback change makes that controller's
     * package the current player, refreshes the shared mediaInfo from it and syncs, and players
     * are told apart by package name.
     */
    @TargetApi(21)
    public class MusicPlayer
            extends MediaController.Callback
    {
        public MediaController controller;

        public MusicPlayer(MediaController controller)
        {
            this.controller = controller;
        }

        public String getPackageName()
        {
            if (controller == null)
                return null;

            return controller.getPackageName();
        }

        public long getPosition2()
        {
            if ((controller != null) && (controller.getPlaybackState() != null)) {
                return controller.getPlaybackState().getPosition();
            }
            return 0;
        }

        @Override
        public boolean equals(Object rhs)
        {
            // Equality is by package name only, and contains and remove on musicPlayers use this
            // test.
            if (!(rhs instanceof MusicPlayer)) {
                return false;
            }
            MusicPlayer mp = (MusicPlayer)rhs;
            return TextUtils.equals(mp.controller.getPackageName(), controller.getPackageName());
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata)
        {
            Log.d("MBM", "MusicControl.OnMetadataChanged");
            playerPackage = controller.getPackageName();
            updateMediaInfo(controller);
            syncMediaInfo(false);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state)
        {
            Log.d("MBM", "MusicControl.OnPlaybackStateChanged");
            playerPackage = controller.getPackageName();
            updateMediaInfo(controller);
            syncMediaInfo(false);
        }

        @Override
        public void onSessionDestroyed()
        {
            Log.d("MBM", "MusicControl.OnSessionDestroyed");
            ensureMediaInfo();
            // STOPPED passes the paused and buffering test in checkPlayerStopped, unless another
            // update changes the state within the 500 ms delay.
            mediaInfo.playState = RemoteMessage.PlayState.fromCode(PlaybackState.STATE_STOPPED);

            // Removal matches by package name through equals.
            musicPlayers.remove(this);

            checkPlayerStopped(controller.getPackageName());
        }

        @Override
        public String toString()
        {
            return controller.getPackageName();
        }
    }
}
