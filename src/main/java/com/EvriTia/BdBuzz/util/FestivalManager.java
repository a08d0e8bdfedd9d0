/*
 * Reports whether this build runs in festival mode, read once from a string resource, and shows
 * the blocking message for that mode. init replaces the shared instance; otherwise getInstance
 * creates one from Main.instance on first use.
 */
package com.EvriTia.BdBuzz.util;

import android.content.Context;
import android.content.res.Resources;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;

public class FestivalManager
{
    private static FestivalManager instance;

    private boolean festivalMode = false;
    private Context context;

    public FestivalManager(Context context) {
        this.context = context;
        Resources res = context.getResources();
        // The match ignores case, so "yes" or "Yes" also turns the mode on; any other text leaves
        // it off.
        festivalMode = res.getString(R.string.appMode_festival).compareToIgnoreCase("YES") == 0;
    }

    public static void init(Context context) {
        instance = new FestivalManager(context);
    }

    public static FestivalManager getInstance()
    {
        if(instance == null)
            instance = new FestivalManager(Main.instance);

        return instance;
    }

    public void showBlockedMessage()
    {
        // The context given at construction is replaced by the one in AppContextHolder, which must
        // have been set or the dialog cannot be built.
        context = AppContextHolder.getInstance().getContext();
        ErrorDialog dialog = new ErrorDialog(context,
                context.getResources().getString(R.string.blockMsg_festival));
        dialog.show();
    }

    public boolean isFestivalMode() {
        return festivalMode;
    }
}
