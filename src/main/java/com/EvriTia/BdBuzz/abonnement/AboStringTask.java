/*
 * Runnable that, when run, passes its stored text to the activity's execJs along with the activity
 * itself.
 */
package com.EvriTia.BdBuzz.abonnement;

class AboStringTask implements Runnable {
    final AboActivity activity;
    final String text;

    AboStringTask(AboActivity _activity, String _text){
        activity = _activity;
        text = _text;
    }

    @Override
    public void run() {
        activity.execJs(activity, text);
    }
}
