/*
 * Posts an empty message 0 to its handler on each run, so the scroll step runs on the handler's
 * thread rather than the timer's.
 */
package com.EvriTia.BdBuzz.player;

import android.os.Handler;

import java.util.TimerTask;

class ScrollTimerTask extends TimerTask {
    final PageAdapter owner;
    private Handler handler;

    public ScrollTimerTask(PageAdapter owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.sendEmptyMessage(0);
    }
}
