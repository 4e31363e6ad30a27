/*
 * Countdown entry of the game loop: the controller calls advance with each update's seconds, calls
 * fire when advance returns true, and drops the selector once isValid is false.
 */
package com.belratix.base.controllers.helpers;

/** Fired by the game loop after a delay, then every interval while it repeats. */
public class GameLoopTimerSelector {

    public String name;
    public boolean isValid = true;

    private Runnable runnable;
    private double interval;
    private boolean repeats;
    private double secondsLeft;

    public static GameLoopTimerSelector timerSelector(String name, Runnable runnable, double delay, double interval, boolean repeats) {
        GameLoopTimerSelector selector = new GameLoopTimerSelector();
        selector.name = name;
        selector.runnable = runnable;
        selector.secondsLeft = delay;
        selector.interval = interval;
        selector.repeats = repeats;
        return selector;
    }

    /** Counts down the seconds passed; true when due, and the next firing is then an interval on. */
    public boolean advance(double secondsPassed) {
        secondsLeft -= secondsPassed;
        if (secondsLeft > 0) {
            return false;
        }
        // Keeps the overshoot. With delay 1.0 and interval 1.0, updates of 0.5 and 0.5 leave 0
        // after the second, which is due and becomes 1.0. A zero interval makes the selector due
        // on every update.
        secondsLeft += interval;
        if (secondsLeft <= 0) {
            // Late by more than an interval (the loop was paused): fire once, not once per interval missed.
            secondsLeft = interval;
        }
        return true;
    }

    /** Runs the runnable; one that does not repeat is invalid from then on. */
    public void fire() {
        if (!repeats) {
            // Marked before run, so the selector is already invalid while the runnable runs and
            // stays invalid if the runnable throws.
            isValid = false;
        }
        runnable.run();
    }
}
