/*
 * Process-wide holder for one Context that callers set. getContext returns null until setContext
 * has been called, and FestivalManager.showBlockedMessage depends on it being set.
 */
package com.EvriTia.BdBuzz.util;

import android.content.Context;

public class AppContextHolder
{
    private static AppContextHolder instance;

    private Context context;

    public static AppContextHolder getInstance()
    {
        if(instance == null)
        {
            instance = new AppContextHolder();
        }

        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
