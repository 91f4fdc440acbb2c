/*
 * Plays the Android host around the wallpaper under Robolectric. It reports a GLES 2 device,
 * writes the game-mode global setting, binds GameModeLiveWallpaperService and sets its engine's
 * preview flag by reflection, then calls the renderer's GL callbacks by hand in a loop. Its three
 * @Test methods print what happens in runs started by hand with system properties, and
 * ActivitiesTest and WallpaperServiceTest reuse the static helpers. Order matters: the device is
 * reported before binding, the setting is written before binding when one is given, and the engine
 * is made visible before the surface callbacks.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Starts the app as Android would, here under Robolectric, doing the host's part and no more: the
 * device, the system that binds the wallpaper and starts the activities, and the GL thread. GL
 * calls do nothing here, so what it prints is what the wallpaper draws. Not part of the default
 * test run; the README gives the commands. The tests use its host's part too.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperHost {
    /**
     * The portrait surface size passed to onSurfaceChanged.
     */
    static final int WIDTH = 1080, HEIGHT = 1920;

    /** -Dgamemode=0|1 (absent: not set), -Dpreview=true|false. */
    @Test
    public void wallpaper() throws Exception {
        String gamemode = System.getProperty("gamemode");
        BaseLiveWallpaperService.GLEngine engine =
                start(gamemode == null ? -1 : Integer.parseInt(gamemode), Boolean.getBoolean("preview"));
        GameModeRenderer renderer = renderer(engine);
        play(renderer);

        // Flips the mode: 1 becomes 0, and 0 or an absent setting becomes 1.
        int flipped = "1".equals(gamemode) ? 0 : 1;
        System.out.println("asus_gamemode -> " + flipped);
        setGameMode(flipped);
        play(renderer);

        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    /** -DclearLock=true|false (absent: not sent). */
    @Test
    public void setWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        String clearLock = System.getProperty("clearLock");
        // Boolean.valueOf turns any text other than true, in any letter case, into false.
        SetLiveWallpaperActivity activity = launchSetWallpaper(clearLock == null ? null : Boolean.valueOf(clearLock));
        System.out.println("wallpaper: " + WallpaperManager.getInstance(app).getWallpaperInfo().getComponent());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameMode_SetLiveWallpaper")) {
            System.out.println("log: " + item.msg);
        }
        System.out.println("finished: " + activity.isFinishing());
    }

    @Test
    public void settings() {
        AlertDialog dialog = openAbout();
        System.out.println("title: " + shadowOf(dialog).getTitle());
        System.out.println("text: " + ((TextView) dialog.findViewById(R.id.version)).getText());
    }

    /** Another app's part: starts SetLiveWallpaperActivity, with extra.key.clear.lock unless null. */
    static SetLiveWallpaperActivity launchSetWallpaper(Boolean clearLock) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetLiveWallpaperActivity.class);
        if (clearLock != null) {
            intent.putExtra("extra.key.clear.lock", clearLock.booleanValue());
        }
        // setup takes the activity through create, start and resume, so the activity acts on the
        // intent before this returns.
        return Robolectric.buildActivity(SetLiveWallpaperActivity.class, intent).setup().get();
    }

    /** The picker's and the user's part: opens the wallpaper's settings and clicks About. */
    static AlertDialog openAbout() {
        WallpaperSettingsActivity activity =
                Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().get();
        // Finds the preference keyed about and clicks it through its shadow; the latest
        // AlertDialog shown is then taken as the About dialog.
        shadowOf(activity.findPreference("about")).click();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The device's part: it reports GLES 2. */
    static void reportGles2() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    /** Puts asus_gamemode and lets the main looper deliver the change. */
    static void setGameMode(int value) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "asus_gamemode", value);
        // Running the main looper delivers the content-observer change to the engine before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's part: binds the service, attaches its engine and creates it. */
    static BaseLiveWallpaperService.GLEngine bind(boolean preview) throws Exception {
        GameModeLiveWallpaperService service = Robolectric.setupService(GameModeLiveWallpaperService.class);
        BaseLiveWallpaperService.GLEngine engine = (BaseLiveWallpaperService.GLEngine) service.onCreateEngine();
        // The engine reads its preview state through this hidden wrapper, so a wrapper is built by
        // reflection, given the chosen mIsPreview, and placed in the engine's mIWallpaperEngine
        // field.
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Constructor<?> constructor = wrapperClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object wrapper = constructor.newInstance();
        Field isPreview = wrapperClass.getDeclaredField("mIsPreview");
        isPreview.setAccessible(true);
        isPreview.setBoolean(wrapper, preview);
        Field engineWrapper = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
        engineWrapper.setAccessible(true);
        engineWrapper.set(engine, wrapper);
        // Runs after the wrapper is attached, so anything onCreate asks about preview sees the
        // chosen value.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    /**
     * On a GLES 2 device with asus_gamemode (-1: not set): binds the engine, shows it, and has the
     * GL thread create and size the surface.
     */
    static BaseLiveWallpaperService.GLEngine start(int gamemode, boolean preview) throws Exception {
        // Reported before binding; without it the engine makes no renderer, as
        // WallpaperServiceTest checks.
        reportGles2();
        if (gamemode >= 0) {
            setGameMode(gamemode);
        }
        BaseLiveWallpaperService.GLEngine engine = bind(preview);
        engine.onVisibilityChanged(true);
        GameModeRenderer renderer = renderer(engine);
        // Surface creation and then sizing, in the order a GL thread calls them, at the portrait
        // size.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        return engine;
    }

    /** The renderer that the engine created, which the GL thread calls. */
    static GameModeRenderer renderer(BaseLiveWallpaperService.GLEngine engine) throws Exception {
        // The renderer field is private to GLEngine, so it is read by reflection; the result is
        // null when the engine made no renderer.
        Field field = BaseLiveWallpaperService.GLEngine.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (GameModeRenderer) field.get(engine);
    }

    /** The GL thread's part: a frame every 16 ms while the timer runs. */
    static void play(GameModeRenderer renderer) throws InterruptedException {
        String mode = null;
        long lastReport = Long.MIN_VALUE;
        // The do-while draws at least one frame even when the timer has already stopped, and ends
        // once the scene is no longer active.
        do {
            renderer.onDrawFrame(null);
            long elapsed = renderer.scene.getElapsedTime();
            // Prints on a mode change, after every 250 ms of elapsed time, and on the last frame;
            // mode starts as null, so the first frame always prints.
            if (!renderer.getGameMode().getModeName().equals(mode) || elapsed - lastReport >= 250 || !renderer.scene.isActive()) {
                mode = renderer.getGameMode().getModeName();
                lastReport = elapsed;
                report(renderer);
            }
            // About 60 frames a second in wall time, which is what advances the timer.
            Thread.sleep(16);
        } while (renderer.scene.isActive());
    }

    static void report(GameModeRenderer renderer) {
        long time = renderer.scene.getAnimationTime();
        // One line per report: the mode, the animation time and whether the scene is active, then
        // each sprite's alpha and rounded x,y offsets at that time.
        StringBuilder sb = new StringBuilder(String.format("%-20s cycle %5d running %-5b |",
                renderer.getGameMode().getModeName(), time, renderer.scene.isActive()));
        for (SpriteConfig c : renderer.getGameMode().getSpriteConfigs()) {
            sb.append(String.format(" %.2f(%.0f,%.0f)", c.alphaCurve.interpolate(time),
                    c.offsetXCurve.interpolate(time), c.offsetYCurve.interpolate(time)));
        }
        System.out.println(sb);
    }
}
