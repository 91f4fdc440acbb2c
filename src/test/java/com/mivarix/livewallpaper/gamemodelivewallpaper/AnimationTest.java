/*
 * Unit tests for FloatCurve, GameMode's mode changes and GameTimer, with no service or renderer
 * involved. Each test builds a fresh GameMode over twelve sprites and resets the static
 * wasTurnedOff flag, which would otherwise carry over from earlier tests.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import static org.junit.Assert.*;

import com.mivarix.livewallpaper.gamemodelivewallpaper.state.FloatCurve;
import com.mivarix.livewallpaper.gamemodelivewallpaper.state.GameMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The animation underneath: the keyframe curves, the mode changes and the timer.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    private final GameTimer timer = new GameTimer();
    private GameMode gameMode;

    @Before
    public void twelveSprites() {
        GameMode.wasTurnedOff = false;
        SpriteConfig[] sprites = new SpriteConfig[12];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new SpriteConfig(0, 0f, 0f, 1080, 1920, 0f, 1f, 0f, 1f, i);
        }
        gameMode = new GameMode(sprites);
    }

    /**
     * Sprite 4's Y curve is the one changeState keeps continuous, so it is the one compared.
     */
    private float sprite4Y() {
        return gameMode.getSpriteConfigs()[4].offsetYCurve.interpolate(timer.getCycleTime());
    }

    @Test
    public void curveEasesOutBetweenKeysHoldsOutsideThemAndReplacesAKeyAtTheSameTime() {
        FloatCurve curve = new FloatCurve(0, 0).addPoint(2500, 1);
        // Halfway through the segment, the ease-out gives 1 - 0.5^3 = 0.875.
        assertEquals(0.875f, curve.interpolate(1250), 1e-6f);
        // Before the first key and after the last, the curve holds the end values.
        assertEquals(0f, curve.interpolate(-100), 0f);
        assertEquals(1f, curve.interpolate(2500), 0f);
        assertEquals(1f, curve.interpolate(9000), 0f);

        // A key at an existing time replaces that key rather than adding a third point.
        curve.addPoint(2500, 3);
        assertEquals(2, curve.getPoints().size());
        assertEquals(3f, curve.interpolate(2500), 0f);
    }

    @Test
    public void turningOnAfterOffContinuesFromSprite4sCurrentY() {
        gameMode.changeState("game mode off", timer);
        // Only the cycle time moves here, and it is the time the curves are sampled at.
        timer.setCycleTime(1000);
        float y = sprite4Y();

        gameMode.changeState("game mode on", timer);
        assertTrue(timer.isRunning());
        assertEquals(timer.getCycleTime(), timer.getElapsedTime());
        // The tolerance of 1.5 allows for the truncation of the sampled Y and of the solved time
        // to whole numbers.
        assertEquals(y, sprite4Y(), 1.5f);
    }

    @Test
    public void offFromBreathingStartsAtTheSavedTimeOnceThenFromZero() {
        gameMode.changeState("game mode breathing", timer);
        gameMode.setSavedTime(1200);
        gameMode.changeState("game mode off", timer);
        assertEquals(1200, timer.getElapsedTime());
        assertEquals(1200, timer.getCycleTime());
        assertTrue(timer.isRunning());

        gameMode.changeState("game mode breathing", timer);
        gameMode.changeState("game mode off", timer);
        // The saved time was used once, so this change to off starts from a reset timer.
        assertEquals(0, timer.getElapsedTime());
    }

    @Test
    public void breathingRestartsTheTimerOnItsOwnCycle() {
        timer.setElapsedTime(3000);
        gameMode.changeState("game mode breathing", timer);
        assertEquals(0, timer.getElapsedTime());
        assertTrue(timer.isRunning());
        assertEquals(5500, GameMode.fadeDuration);

        gameMode.setBreathing(false, timer);
        assertFalse(gameMode.isBreathingEnabled());
        assertTrue(timer.isRunning());
    }

    @Test
    public void timerCountsNothingWhileStoppedAndWrapsItsCycle() throws InterruptedException {
        // The timer is not running here, so tick adds nothing and the cycle time stays 0.
        timer.setElapsedTime(6200);
        Thread.sleep(5);
        timer.tick();
        timer.wrapCycle(5500);
        assertEquals(6200, timer.getElapsedTime());
        assertEquals(0, timer.getCycleTime());

        timer.start();
        timer.stop();
        Thread.sleep(100);
        // The 100 ms between stop and start must not be counted, so elapsed time stays under 6300.
        timer.start();
        timer.tick();
        timer.wrapCycle(5500);
        assertTrue(timer.getElapsedTime() < 6300);
        // Once the timer runs, wrapCycle leaves the cycle time equal to elapsed time modulo 5500.
        assertEquals(timer.getElapsedTime() % 5500, timer.getCycleTime());
    }
}
