/*
 * TimerTask that, when fired, sends an empty message with the given code to the owning PubDialog's
 * handler.
 */
package com.EvriTia.BdBuzz;

import java.util.TimerTask;

class DelayedMessageTask extends TimerTask {
	private int what;
	final PubDialog owner;
	public DelayedMessageTask(PubDialog main,int i) {
		this.owner = main;
		this.what = i;
	}

	@Override
	public void run() {
		owner.handler.sendEmptyMessage(what);
	}
}
