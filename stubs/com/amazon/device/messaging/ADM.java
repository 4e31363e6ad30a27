// Stand-in for the device's Amazon Device Messaging: holds a random registration id and
// delivers it to the app as the registration intent.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    private SharedPreferences registration() {
        return context.getSharedPreferences("ADM", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return registration().getString("registrationId", null);
    }

    /**
     * Makes a random id and broadcasts it at once, unlike the real ADM, whose id comes from
     * Amazon's service asynchronously.
     */
    public void startRegister() {
        String registrationId = UUID.randomUUID().toString();
        registration().edit().putString("registrationId", registrationId).commit();
        context.sendBroadcast(new Intent(ADMMessageHandlerBase.REGISTRATION_ACTION).setPackage(context.getPackageName())
                .putExtra(ADMMessageHandlerBase.REGISTRATION_ID, registrationId));
    }
}
