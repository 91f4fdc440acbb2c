package com.mivarix.livewallpaper.gamemodelivewallpaper;

/**
 * Wall clock used by the scene to measure elapsed animation time. It tracks both the
 * absolute elapsed time and a cyclical time value that loops over the animation window.
 * The timer can be paused and resumed.
 */
public class GameTimer {
    private long elapsedTime;
    private long cycleTime;
    private long lastStartTime;
    private boolean running;

    public synchronized void start() {
        running = true;
        lastStartTime = System.currentTimeMillis();
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public synchronized void stop() {
        running = false;
    }

    public void setCycleTime(long cycleTime) {
        this.cycleTime = cycleTime;
    }

    /**
     * Leaves cycleTime and the running flag unchanged.
     */
    public void reset() {
        elapsedTime = 0;
        lastStartTime = System.currentTimeMillis();
    }

    /**
     * For example, elapsed 6200 with cycle 5500 gives 700. Nothing changes while stopped, and a
     * cycle of 0 throws ArithmeticException.
     */
    public synchronized void wrapCycle(long cycle) {
        if (!running)
            return;

        cycleTime = elapsedTime % cycle;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Adds the wall-clock time since the last start or tick. start() moves lastStartTime forward,
     * so time spent stopped is never counted.
     */
    public synchronized void tick() {
        if (!running)
            return;

        long currentTime = System.currentTimeMillis();
        elapsedTime += currentTime - lastStartTime;
        lastStartTime = currentTime;
    }

    public long getCycleTime() {
        return cycleTime;
    }
}
