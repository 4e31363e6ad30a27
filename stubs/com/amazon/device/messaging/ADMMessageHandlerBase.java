// Stand-in for the device's ADM handler service: sorts each intent into a registration, an
// error, an unregistration or a message.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    static final String REGISTRATION_ACTION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String REGISTRATION_ID = "registration_id";

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent.hasExtra(REGISTRATION_ID)) {
            onRegistered(intent.getStringExtra(REGISTRATION_ID));
        } else if (intent.hasExtra("error")) {
            onRegistrationError(intent.getStringExtra("error"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(intent.getStringExtra("unregistered"));
        } else {
            onMessage(intent);
        }
    }

    protected abstract void onRegistered(String registrationId);

    protected abstract void onRegistrationError(String error);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onMessage(Intent intent);
}
