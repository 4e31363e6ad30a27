/*
 * Looks up resource ids by name and type in the app's package, through the Context registered as
 * "AppBase"; Resources.getIdentifier gives 0 for a name that does not exist.
 */
package com.belratix.base.util;

import android.content.Context;

import com.belratix.base.ConfigManager;

public class ResourceHelper {

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getIdentifier(String name, String type) {
        Context context = (Context) ConfigManager.instance().getValue("AppBase");
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
