/*
 * Static list of shown dialogs: each ConnectionErrorDialogView adds itself when shown,
 * popAllOverlays dismisses and forgets all of them, and isConnectionErrorShowing searches the
 * list.
 */
package com.belratix.base.util;

import android.app.Dialog;

import com.belratix.base.view.ConnectionErrorDialogView;

import java.util.ArrayList;
import java.util.List;

/** Keeps the overlays (popup dialogs) that were shown. */
public class ViewUtil {

    private static final List<Dialog> overlays = new ArrayList<Dialog>();

    public static void pushOverlay(Dialog overlay) {
        overlays.add(overlay);
    }

    public static void popAllOverlays() {
        for (Dialog overlay : overlays) {
            overlay.dismiss();
        }
        overlays.clear();
    }

    public static boolean isConnectionErrorShowing() {
        for (Dialog overlay : overlays) {
            // Dismissed dialogs stay listed until popAllOverlays, so isShowing is checked as well
            // as the type.
            if (overlay instanceof ConnectionErrorDialogView && overlay.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
