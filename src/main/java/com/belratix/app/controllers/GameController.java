/*
 * Game-loop controller of the app, a lazily made singleton. Its timer thread drives
 * updateGameState, which counts down the inherited timedSelectors under their lock and fires the
 * due ones only after releasing it.
 */
package com.belratix.app.controllers;

import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameController extends RootGameController {

    private static GameController instance;

    /** Makes the one controller on the first call and starts its game loop. */
    public static synchronized GameController instance() {
        // The timer is started only here, together with the instance, so the loop thread starts
        // once however many callers there are.
        if (instance == null) {
            instance = new GameController();
            instance.timer.start();
        }
        return instance;
    }

    /** Drops the invalid selectors and fires the due ones after the walk, as they may change the list. */
    @Override
    public void updateGameState(double secondsPassed) {
        List<GameLoopTimerSelector> dueSelectors = new ArrayList<GameLoopTimerSelector>();
        synchronized (timedSelectors) {
            for (Iterator<GameLoopTimerSelector> iterator = timedSelectors.iterator(); iterator.hasNext();) {
                GameLoopTimerSelector selector = iterator.next();
                if (!selector.isValid) {
                    // An invalid selector is removed without advancing, so a one-shot selector
                    // fired in one update leaves the list on the next.
                    iterator.remove();
                } else if (selector.advance(secondsPassed)) {
                    dueSelectors.add(selector);
                }
            }
        }
        for (GameLoopTimerSelector selector : dueSelectors) {
            // Checked again because a runnable fired earlier in this pass may have set this
            // selector's isValid to false.
            if (selector.isValid) {
                selector.fire();
            }
        }
    }
}
