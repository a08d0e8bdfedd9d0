/*
 * A bounded stack of items processed one at a time by chained StackTask runs. push adds an item
 * and starts a task if none is running; subclasses supply processItem and onItemDone.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Stack;

public class TaskQueue 
{
	protected TaskQueue(int maxSize, int position)
	{
		this.maxSize = maxSize;
		insertAtFront = position;
	}
	public void push(Object url)
	{
		Log.e("add", "addToStack stacksize : "+items.size()+" maxsize : "+maxSize);
		// When full, index 0 is dropped; that is the bottom of the stack, the item that would be
		// taken last.
		if(items.size() >= maxSize)
			items.remove(0);
		// Position 1 puts the item at the bottom so it is taken last; any other value pushes it on
		// top so it is taken next.
		if(insertAtFront == 1)
			items.insertElementAt(url, 0);
		else
			items.push(url);
		if (currentTask == null || currentTask.getStatus() == AsyncTask.Status.FINISHED) 
		{
			currentTask = new StackTask(this, null);
			currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] {null});
		}
	}

	public void clear()
	{
		items.clear();
		// Only pending items are removed; an item being processed is reported through onCancelled.
		if (currentTask != null && currentTask.currentItem != null) 
		{
			onCancelled();
		}
	}

	public void remove(Object item)
	{
		Object current = currentTask != null ? currentTask.currentItem : null;
		if(current != null && item.equals(current)) 
		{
			onCancelled();
		}
		else 
			items.remove(item);
	}

	public final ArrayList getAllItems() 
	{
		ArrayList itemsList = new ArrayList();
		if(currentTask != null && currentTask.currentItem != null)
			itemsList.add(currentTask.currentItem);
		// Walks from the top of the stack down, so the list follows the order in which items will
		// be taken, after the current one.
		for(int i = items.size()-1; i >= 0 ; --i)
			itemsList.add(items.get(i));
		return itemsList;
	}

	// Subclasses provide the work done for each item.
	protected Object processItem(Object o){throw null;}
	// Subclasses provide the handling of each finished item.
	protected void onItemDone(Object o){throw null;}
	protected void onItemStart(Object o){}
	protected void onCancelled(){}

	StackTask currentTask;
	Stack items = new Stack();

	private int insertAtFront;

	private int maxSize;
	
	OnCompleteListener listener;
}
