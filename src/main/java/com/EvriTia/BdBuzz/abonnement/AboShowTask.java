/*
 * Runnable that, when run, casts its stored data to String and hands it to the activity's
 * replaceMyList.
 */
package com.EvriTia.BdBuzz.abonnement;

class AboShowTask implements Runnable {
    final AboActivity activity;
    final Object data;

    AboShowTask(AboActivity _activity, Object _data){
        activity = _activity;
        data = _data;
    }

    @Override
    public void run() {
        activity.replaceMyList(activity, (String) data);
    }
}
