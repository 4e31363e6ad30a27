/*
 * Eager singleton that caches the in-app purchase answer until resetIAPSupported clears it; the
 * Context comes from the "AppBase" registration.
 */
package com.belratix.base.util;

import android.content.Context;
import android.content.Intent;

import com.belratix.base.ConfigManager;

/**
 * Knows whether in-app purchase is supported: a store's billing service resolves on the device.
 */
public class StoreManager {

    private static final StoreManager instance = new StoreManager();

    /**
     * Boxed so that null can mean "not asked yet".
     */
    private Boolean iapSupported;

    public static StoreManager instance() {
        return instance;
    }

    /** Forgets the answer, so the next call asks again. */
    public void resetIAPSupported() {
        iapSupported = null;
    }

    public boolean isIAPSupported() {
        if (iapSupported == null) {
            Context context = (Context) ConfigManager.instance().getValue("AppBase");
            Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            // True when at least one service of the com.android.vending package handles the
            // billing bind action; the lookup doesn't bind to it.
            iapSupported = !context.getPackageManager().queryIntentServices(billing, 0).isEmpty();
        }
        return iapSupported;
    }
}
