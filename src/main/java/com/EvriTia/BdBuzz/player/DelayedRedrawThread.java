/*
 * Waits 250 ms, then sends message 1 to the player's pendingTask; finally sends it even if
 * interrupted.
 */
package com.EvriTia.BdBuzz.player;

class DelayedRedrawThread extends Thread {

	final MettanPlayer player;

	DelayedRedrawThread(MettanPlayer player)
	{
		this.player = player;
	}

	@Override
	public void run()
	{
		try 
		{
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally
		{
			player.pendingTask.sendEmptyMessage(1);
		}
	};
}
