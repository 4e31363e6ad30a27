/*
 * Gives the LayoutInflater for a context, as LayoutInflater.from does.
 */
package com.belratix.base.util;

import android.content.Context;
import android.view.LayoutInflater;

public class S8LayoutInflater {

    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }
}
