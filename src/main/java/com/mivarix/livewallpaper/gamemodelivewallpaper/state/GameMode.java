/*
 * Owns the sprites' keyframe curves and switches them between the modes on, off and breathing.
 * changeState first samples sprite 4's Y offset on the old curves. It then refills every curve in
 * place through applyCurves and moves the shared GameTimer, so the new curve starts where the old
 * one left off, from zero, or from a saved time. The SpriteConfig array and its FloatCurve objects
 * are shared with whatever draws them, so after construction the curves are only cleared and
 * refilled, never replaced. The static fields are shared by every instance and outlive it.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper.state;

import com.mivarix.livewallpaper.gamemodelivewallpaper.GameTimer;
import com.mivarix.livewallpaper.gamemodelivewallpaper.KeyframeTables;
import com.mivarix.livewallpaper.gamemodelivewallpaper.SpriteConfig;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.GameModeConfig;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.Logger;

import java.util.List;

/**
 * Switches between the animation states (on, off, breathing) and keeps the timing
 * configuration required to play the keyframe-based transitions. It syncs the
 * {@link GameTimer} with the previous state so that the motion looks continuous.
 *
 * {@link #changeState(String, GameTimer)} requests a new animation mode. It fills the
 * {@link SpriteConfig} array's {@link FloatCurve} instances and rewinds or advances the timer.
 */
public class GameMode {
    /**
     * Set by every change to off and never cleared here; a later change to on continues the curve
     * only when this is set and the previous mode was off.
     */
    public static boolean wasTurnedOff = false;
    public static boolean turnOffRequested = false;
    /**
     * These are static, so they are shared by every GameMode. changeState sets 2500 ms for on
     * and off and 5500 ms for breathing.
     */
    public static long fadeDuration = 2500l;

    /**
     * The same array the caller passed in; applyCurves and setSize write into its elements.
     */
    private SpriteConfig[] spriteConfigs;
    private String modeName = "game mode on";
    /**
     * A one-shot start time for the next change to off that does not come from on; hasSavedTime
     * marks it as pending and is cleared when it is used.
     */
    private long savedTime;
    private boolean hasSavedTime;
    /**
     * Starts true; only setBreathing changes it.
     */
    private boolean breathingEnabled = true;

    /**
     * initCurves runs before the array is kept, so every element has all three curve objects;
     * their keyframes stay placeholders until applyCurves runs from setSize or changeState.
     */
    public GameMode(SpriteConfig[] sprites) {
        initCurves(sprites);
        spriteConfigs = sprites;
    }

    /** Finds the time at which the curve's first segment reaches the given value,
     * inverting the cubic easing.
     * */
    private static long timeForValue(FloatCurve curve, float value) {
        // Long.MIN_VALUE is the result for a curve with no points.
        long result = Long.MIN_VALUE;
        List<float[]> points = curve.getPoints();
        if (points.isEmpty()) {
            return result;
        }
        float[] leftBound, rightBound;
        // Only the first segment, between keyframes 0 and 1, is solved, so the answer means
        // something only for values on that segment.
        leftBound = points.get(0);
        rightBound = points.get(1);

        float dy = rightBound[1] - leftBound[1];
        float dx = rightBound[0] - leftBound[0];
        float y = value - leftBound[1];
        // The segment eases out as v = 1 - (1 - s)^3 in normalised terms, so s = 1 - cbrt(1 -
        // y/dy), and t holds -(1 - y/dy). Example on (0,0) to (2500,1) with value 0.875: t =
        // -0.125.
        float t = y /dy - 1;
        // Math.pow returns NaN for a negative base with a fractional exponent, so the cube root is
        // taken of |t| and the sign is put back: cbrt(-0.125) = -0.5, and delta = 2500 * (1 - 0.5)
        // = 1250.
        float sign = (t >= 0) ? 1 : -1;
        float delta = (float) (dx * (Math.pow(Math.abs(t), 1.f/3) * sign + 1));
        // Truncates to whole milliseconds.
        result = (long) (leftBound[0] + delta);
        return result;
    }

    /**
     * If any of a sprite's three curves is missing, all three are replaced: offsets 0 and alpha 1.
     */
    private void initCurves(SpriteConfig[] itemConfigs) {
        FloatCurve offsetXCurve = null;
        FloatCurve offsetYCurve = null;
        FloatCurve alphaCurve = null;
        // Existing curve objects are kept, which matters because applyCurves and changeState rely
        // on refilling the same objects.
        for (int i = 0; i < itemConfigs.length; i++) {
            offsetXCurve = itemConfigs[i].offsetXCurve;
            offsetYCurve = itemConfigs[i].offsetYCurve;
            alphaCurve = itemConfigs[i].alphaCurve;
            if (offsetXCurve == null || offsetYCurve == null || alphaCurve == null) {
                itemConfigs[i].offsetXCurve = new FloatCurve(0, 0);
                itemConfigs[i].offsetYCurve = new FloatCurve(0, 0);
                itemConfigs[i].alphaCurve = new FloatCurve(0, 1);
            }
        }
    }

    /**
     * Every sprite gets the same size. The curves are rebuilt because offsets scale with size.
     */
    public void setSize(float width, float height) {
        for (int i = 0; i < spriteConfigs.length; i++) {
            spriteConfigs[i].setWidth(width);
            spriteConfigs[i].setHeight(height);
        }
        // Must follow the loop, because applyCurves scales the offsets by the width and height
        // just set.
        applyCurves();
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
        hasSavedTime = true;
    }

    /**
     * The array must hold at least five sprites, since sprite 4's Y curve is sampled. For an
     * unknown state name nothing changes besides the log and the sample, and the timer is left as
     * it is. The sampled Y is truncated to a long, so the continued position can differ from the
     * old one by about one unit.
     */
    public void changeState(String state, GameTimer gameTimer) {
        Logger.log("GameModeController", "changeGameModeState : [From] " + modeName + " [To] " + state);
        String previousState = modeName;
        //Y offset curve of sprite 4, used to continue from its current value
        FloatCurve previousCurve = spriteConfigs[4].offsetYCurve;
        // This samples the old keyframes. previousCurve is the same object that applyCurves clears
        // and refills, so the later timeForValue call solves on the new mode's keyframes. That
        // makes the new motion continue from the current value.
        long previousOffsetY = (long) previousCurve.interpolate(gameTimer.getCycleTime());
        switch (state) {
            case "game mode on":
                modeName = "game mode on";
                fadeDuration = 2500l;
                applyCurves();
                // Without a prior off transition, on starts from time 0.
                if (previousState.equals("game mode off") && wasTurnedOff) {
                    long nextTimeVal = timeForValue(previousCurve, previousOffsetY);
                    // Elapsed time and cycle time get the same value, so the next tick starts from
                    // the solved position.
                    gameTimer.setElapsedTime(nextTimeVal);
                    gameTimer.setCycleTime(nextTimeVal);
                } else {
                    gameTimer.reset();
                    gameTimer.setCycleTime(0);
                }
                gameTimer.start();
                break;
            case "game mode breathing":
                modeName = "game mode breathing";
                fadeDuration = 5500l;
                applyCurves();
                // Breathing always restarts from time 0. setBreathing starts the timer.
                setBreathing(true, gameTimer);
                // Zeroes again whatever time passed after setBreathing started the timer; the
                // timer stays running.
                gameTimer.reset();
                break;
            case "game mode off":
                modeName = "game mode off";
                fadeDuration = 2500l;
                applyCurves();
                // Stays true across later changes, including changes to breathing.
                wasTurnedOff = true;
                //coming from "on": continue from the current value on the curve
                if (previousState.equals("game mode on")) {
                    long nextTimeVal = timeForValue(previousCurve, previousOffsetY);
                    gameTimer.setElapsedTime(nextTimeVal);
                    gameTimer.setCycleTime(nextTimeVal);
                } else if (hasSavedTime) {
                    gameTimer.setElapsedTime(savedTime);
                    gameTimer.setCycleTime(savedTime);
                    hasSavedTime = false;
                } else {
                    gameTimer.reset();
                }
                gameTimer.start();
                break;
        }
    }

    /**
     * Disabling only records the flag and leaves the timer as it is.
     */
    public void setBreathing(boolean enable, GameTimer gameTimer) {
        breathingEnabled = enable;
        if (enable) {
            gameTimer.reset();
            gameTimer.start();
        }
    }

    public SpriteConfig[] getSpriteConfigs() {
        return spriteConfigs;
    }

    /**
     * Curves are refilled in place, so the SpriteItems sharing these configs draw the new
     * keyframes at once. Sprite i reads row i of each table. With an unmatched modeName, every
     * curve stays empty.
     */
    public void applyCurves() {
        for (int i = 0; i < spriteConfigs.length; i++) {
            //Clear curves
            spriteConfigs[i].offsetXCurve.clear();
            spriteConfigs[i].offsetYCurve.clear();
            spriteConfigs[i].alphaCurve.clear();
            switch (modeName) {
                case "game mode off":
                    // Offsets in the tables are fractions of the shown art size: a table value of
                    // 0.07 on a 1080-wide sprite with widthScale 1 gives 75.6. Alpha is used
                    // unscaled.
                    spriteConfigs[i].offsetXCurve.addPointsFrom(KeyframeTables.offOffsetXTrack, i, spriteConfigs[i].width * GameModeConfig.widthScale);
                    spriteConfigs[i].offsetYCurve.addPointsFrom(KeyframeTables.offOffsetYTrack, i, spriteConfigs[i].height * GameModeConfig.heightScale);
                    spriteConfigs[i].alphaCurve.addPointsFrom(KeyframeTables.offAlphaTrack, i, 1.f);
                    break;
                case "game mode on":
                    spriteConfigs[i].offsetXCurve.addPointsFrom(KeyframeTables.onOffsetXTrack, i, spriteConfigs[i].width * GameModeConfig.widthScale);
                    spriteConfigs[i].offsetYCurve.addPointsFrom(KeyframeTables.onOffsetYTrack, i, spriteConfigs[i].height * GameModeConfig.heightScale);
                    spriteConfigs[i].alphaCurve.addPointsFrom(KeyframeTables.onAlphaTrack, i, 1.f);
                    break;
                case "game mode breathing":
                    spriteConfigs[i].offsetXCurve.addPointsFrom(KeyframeTables.breathOffsetXTrack, i, spriteConfigs[i].width * GameModeConfig.widthScale);
                    spriteConfigs[i].offsetYCurve.addPointsFrom(KeyframeTables.breathOffsetYTrack, i, spriteConfigs[i].height * GameModeConfig.heightScale);
                    spriteConfigs[i].alphaCurve.addPointsFrom(KeyframeTables.breathAlphaTrack, i, 1.f);
                    break;
            }
        }
    }

    public boolean isBreathingEnabled() {
        return breathingEnabled;
    }

    public String getModeName() {
        return modeName;
    }
}
