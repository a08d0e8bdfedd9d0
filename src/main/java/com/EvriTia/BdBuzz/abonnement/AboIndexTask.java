/*
 * Runnable that, when run, passes its stored text and index to the activity's runJsWhenReady, so
 * the call can be posted and run later.
 */
package com.EvriTia.BdBuzz.abonnement;

class AboIndexTask implements Runnable {
    final AboActivity activity;
    final String text;
    final int index;

    AboIndexTask(AboActivity _activity, String _text, int _index){
        activity = _activity;
        text = _text;
        index = _index;
    }

    @Override
    public void run() {
        activity.runJsWhenReady(text, index);
    }
}
