/*
 * Elapsed time keeps counting, while animation time is the point at which the curves are sampled.
 * tick advances the clock once per frame, and requestRender asks for another frame.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

/**
 * What the renderer and its sprites need from whatever drives the animation: the timer, its
 * per-frame tick and a way to ask for the next frame. {@link GameModeController} is the scene.
 */
public interface Scene {

    /**
     * The time at which the sprites' curves are sampled.
     */
    long getAnimationTime();

    GameTimer getTimer();

    void tick();

    long getElapsedTime();

    boolean isActive();

    void requestRender();
}
