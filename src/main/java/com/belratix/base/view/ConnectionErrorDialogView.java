/*
 * Alert dialog for a lost server connection that registers itself with ViewUtil each time it is
 * shown, so popAllOverlays can dismiss it.
 */
package com.belratix.base.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.belratix.app.R;
import com.belratix.base.util.ViewUtil;

/**
 * Tells that the connection to the server is lost; its one button closes it.
 */
public class ConnectionErrorDialogView extends AlertDialog {

    protected ConnectionErrorDialogView(Context context, String message) {
        super(context);
        // message must not be null; only the empty string falls back to the connection_error text.
        setMessage(message.length() == 0 ? context.getString(R.string.connection_error) : message);
        // With a null listener, the button only dismisses the dialog.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }

    /** An empty message shows the default text. */
    public static ConnectionErrorDialogView getView(Activity activity, String message) {
        return new ConnectionErrorDialogView(activity, message);
    }

    @Override
    public void show() {
        super.show();
        ViewUtil.pushOverlay(this);
    }
}
