/*
 * The app's game context, carrying the user's id; instance() returns the object RootAppBase
 * registers under "GameContext", and null before that.
 */
package com.belratix.app.model;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;

public class GameContext extends RootGameContext {

    public UserInfo userInfo = new UserInfo();

    public static class UserInfo {
        public String id;
    }

    public static GameContext instance() {
        return (GameContext) ConfigManager.instance().getValue("GameContext");
    }
}
