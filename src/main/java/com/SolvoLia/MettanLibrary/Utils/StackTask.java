/*
 * An AsyncTask that handles one TaskQueue item and then chains the next. onPreExecute pops the top
 * item on the starting thread and doInBackground calls the queue's processItem. onPostExecute
 * reports the result, then starts a new task while items remain, or else calls the queue's
 * listener.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.os.AsyncTask;

class StackTask extends AsyncTask<Object, Object, Object> 
{
	Object currentItem;
	final TaskQueue owner;

	@Override
	protected Object doInBackground(Object... params) 
	{
		return owner.processItem(currentItem);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		owner.onItemDone(result);
		currentItem = null;
		if(owner.items.size() > 0)
		{
			owner.currentTask = new StackTask(owner);
			owner.currentTask.executeOnExecutor(THREAD_POOL_EXECUTOR, new Object[] {null});
		}
		else
			if (owner.listener != null)
				owner.listener.onComplete();
	}

	@Override
	protected void onPreExecute()
	{
		currentItem = owner.items.pop();
		owner.onItemStart(currentItem);
	}

	private StackTask(final TaskQueue owner) 
	{
		this.owner = owner;
	}

	StackTask(final TaskQueue owner, TaskToken token) 
	{
		this.owner = owner;
	}
}
