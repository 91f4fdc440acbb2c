/*
 * Checks the whole wallpaper path through the real service, engine, controller and renderer, with
 * LiveWallpaperHost doing the host's part. Frames are drawn by hand after the timer's elapsed time
 * is set, so each assertion sees the animation at a chosen moment, and the game-mode setting
 * changes through the main looper. The static GameMode flags are cleared before each test because
 * they would otherwise leak between tests.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import static com.mivarix.livewallpaper.gamemodelivewallpaper.LiveWallpaperHost.HEIGHT;
import static com.mivarix.livewallpaper.gamemodelivewallpaper.LiveWallpaperHost.WIDTH;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;

import com.mivarix.livewallpaper.gamemodelivewallpaper.state.GameMode;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.GameModeConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.Arrays;

/**
 * The wallpaper's start, rendering, game mode changes, visibility and destruction, through the real
 * service, engine, controller and renderer, with LiveWallpaperHost doing the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
    private BaseLiveWallpaperService.GLEngine engine;
    private GameModeRenderer renderer;

    @Before
    public void clearSharedFlags() {
        GameMode.wasTurnedOff = false;
        GameMode.turnOffRequested = false;
    }

    private void start(int gamemode, boolean preview) throws Exception {
        engine = LiveWallpaperHost.start(gamemode, preview);
        renderer = LiveWallpaperHost.renderer(engine);
    }

    private String mode() {
        return renderer.getGameMode().getModeName();
    }

    private GameTimer timer() {
        return renderer.scene.getTimer();
    }

    /**
     * Sets the elapsed time and draws one frame; the frame's tick advances from that value, so
     * later reads can come out a little larger.
     */
    private void frameAt(long elapsed) {
        timer().setElapsedTime(elapsed);
        renderer.onDrawFrame(null);
    }

    private float sprite4Y() {
        return renderer.getGameMode().getSpriteConfigs()[4].offsetYCurve.interpolate(renderer.scene.getAnimationTime());
    }

    /**
     * Counts the observers registered on Settings.Global; the engine holds one while it follows
     * the setting.
     */
    private int observers() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        return shadowOf(resolver).getContentObservers(Settings.Global.CONTENT_URI).size();
    }

    @Test
    public void startStateFollowsGameModeAndPreview() throws Exception {
        // With no setting the wallpaper starts in off, with 1 it starts in breathing, and with 1
        // in preview it starts in on.
        start(-1, false);
        assertEquals("game mode off", mode());
        start(1, false);
        assertEquals("game mode breathing", mode());
        start(1, true);
        assertEquals("game mode on", mode());
    }

    @Test
    public void withoutGles2NoRendererIsMadeAndVisibilityIsIgnored() throws Exception {
        // GLES 2 is not reported, so the engine makes no renderer and never registers an observer.
        engine = LiveWallpaperHost.bind(false);
        assertNull(LiveWallpaperHost.renderer(engine));
        engine.onVisibilityChanged(true);
        assertEquals(0, observers());
    }

    @Test
    public void firstSizeBuildsTwelveSpritesAndLaterSizesResizeThem() throws Exception {
        start(1, false);
        SpriteConfig[] sprites = renderer.getGameMode().getSpriteConfigs();
        assertEquals(12, sprites.length);
        // Each of the twelve sprites got its own nonzero texture id.
        assertEquals(12, Arrays.stream(GameModeConfig.textureIds).filter(id -> id != 0).distinct().count());
        assertTrue(timer().isRunning());

        // An empty size leaves the sprites as they are.
        renderer.onSurfaceChanged(null, WIDTH, 0);
        assertEquals(WIDTH, sprites[2].width, 0f);

        // Turning the surface to landscape resizes the same SpriteConfig objects instead of
        // building new ones.
        renderer.onSurfaceChanged(null, HEIGHT, WIDTH);
        assertSame(sprites, renderer.getGameMode().getSpriteConfigs());
        assertEquals(HEIGHT, sprites[2].width, 0f);
        // The 9:16 art keeps its shape and covers the landscape surface; offsets follow its shown size.
        float shownWidth = HEIGHT * GameModeConfig.widthScale;
        float shownHeight = WIDTH * GameModeConfig.heightScale;
        assertEquals(9f / 16f, shownWidth / shownHeight, 1e-4f);
        assertTrue(shownWidth >= HEIGHT && shownHeight >= WIDTH);
        // Sprite 2's first X keyframe is a fraction of the shown width, here about 0.0705 of it.
        assertEquals(0.070454545f * shownWidth, sprites[2].offsetXCurve.interpolate(0), 0.01f);

        frameAt(1000);
        assertTrue(renderer.scene.getElapsedTime() >= 1000);
        // The animation time is the elapsed time wrapped to the 5500 ms breathing cycle.
        assertEquals(renderer.scene.getElapsedTime() % 5500, renderer.scene.getAnimationTime());
    }

    @Test
    public void gameModeOnPlaysOnThenOneBreathThenStops() throws Exception {
        start(0, false);
        renderer.onDrawFrame(null);
        // With the setting at 0, one frame is enough for the timer to stop.
        assertFalse(timer().isRunning());

        LiveWallpaperHost.setGameMode(1);
        // Switching to 1 from off plays on first, not breathing.
        assertEquals("game mode on", mode());
        frameAt(2400);
        assertEquals("game mode on", mode());
        frameAt(2500);
        // At 2500 ms, the length of the on fade, the mode moves to breathing.
        assertEquals("game mode breathing", mode());
        frameAt(5400);
        assertTrue(timer().isRunning());
        frameAt(5500);
        // Breathing plays one 5500 ms cycle and then stops the timer.
        assertFalse(timer().isRunning());
    }

    @Test
    public void gameModeOffContinuesFromTheCurrentPositionAndPlaysOut() throws Exception {
        start(1, true);
        frameAt(1250);
        float y = sprite4Y();

        LiveWallpaperHost.setGameMode(0);
        // The change to off waits for the next frame; the setting alone leaves the mode at on.
        assertEquals("game mode on", mode());
        renderer.onDrawFrame(null);
        assertEquals("game mode off", mode());
        assertEquals(y, sprite4Y(), 1.5f);
        // Off continues from sprite 4's position, which lies at an earlier time on the off curve.
        assertTrue(renderer.scene.getAnimationTime() < 1250);

        frameAt(2500);
        assertFalse(timer().isRunning());
        // Off plays out to 2500 ms, stops, and holds its last frame.
        assertEquals(2500, renderer.scene.getAnimationTime());
    }

    @Test
    public void hidingInBreathingZeroesTheTimerAndShowingRestartsItLater() throws Exception {
        start(1, false);
        engine.onVisibilityChanged(true);
        // A second visible call does not register a second observer.
        assertEquals(1, observers());
        frameAt(3000);

        engine.onVisibilityChanged(false);
        assertFalse(timer().isRunning());
        // Hiding in breathing stops the timer and zeroes both elapsed time and cycle time.
        assertEquals(0, timer().getElapsedTime());
        assertEquals(0, timer().getCycleTime());

        engine.onVisibilityChanged(true);
        // Showing again restarts the timer only after 500 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(timer().isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(timer().isRunning());
    }

    @Test
    public void hidingOnRotationKeepsBreathingAndAStopWhileHiddenSavesTheFadePosition() throws Exception {
        start(1, false);
        frameAt(3700);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        engine.onVisibilityChanged(false);
        // With the display rotated, hiding leaves breathing running.
        assertTrue(timer().isRunning());
        assertTrue(timer().getElapsedTime() >= 3700);

        LiveWallpaperHost.setGameMode(0);
        engine.onVisibilityChanged(true);
        renderer.onDrawFrame(null);
        assertEquals("game mode off", mode());
        // The off animation starts near 1200 ms, within 50 ms.
        assertEquals(1200, renderer.scene.getAnimationTime(), 50);
    }

    @Test
    public void destroyedEngineNoLongerFollowsGameMode() throws Exception {
        start(0, false);
        renderer.onDrawFrame(null);
        engine.onDestroy();
        // Destroying the engine removes its observer, so a later setting change neither changes
        // the mode nor starts the timer.
        assertEquals(0, observers());

        LiveWallpaperHost.setGameMode(1);
        assertEquals("game mode off", mode());
        assertFalse(timer().isRunning());
    }
}
