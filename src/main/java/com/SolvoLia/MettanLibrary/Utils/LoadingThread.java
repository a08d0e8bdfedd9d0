/*
 * Runs a subclass's doWork on a separate background thread while a waiting or progress dialog is
 * shown, and closes the dialogs when the work ends or is cancelled. showAndStart or
 * startWithProgress shows a dialog and builds the worker thread around this object; abort and
 * cancelWork mark the task cancelled, clear and interrupt the worker, and close the dialogs.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.content.Context;

import com.EvriTia.BdBuzz.dialog.WaitingDialog;

import app.ui.dialog.ProgressDialog;

public class LoadingThread extends Thread {
	
	public LoadingThread()
	{
		
	}
	
	@Override
	public void run() {
		// Work runs only on the thread created by the start methods; calling start() on this
		// object directly does nothing.
		if(Thread.currentThread()==worker) {
			doWork();
			dismissAll();
		}
	}	
	
	// Subclasses provide the work run on the worker thread.
	protected void doWork() {
		throw null;
	}
	
	private void dismissAll()
	{ 
		if (progress!=null)
			progress.forceDismiss();
		if (dialog!=null)
			dialog.close();
	}
	
	protected void cancelWork(boolean mayInterruptIfRunning) 
	{
		if (worker != null)
		{
			cancelled = true;
			Thread thread = worker;
			worker = null;
			thread.interrupt();
			dismissAll();
		}
	}
	
	public synchronized void setDialog(WaitingDialog dialog) {
		this.dialog = dialog;
	}
	
	public synchronized void showAndStart() {
		if (dialog != null)
			dialog.show();
		// Once a worker exists, further calls only show the dialog again; the worker is cleared
		// only by cancelling.
		if (worker == null) {
			worker = new Thread(this);
			worker.setPriority(Thread.NORM_PRIORITY - 1);
			worker.start();
		}
	}
	
	
	public synchronized void startWithProgress(String progressTitle, Context context) 
	{
		if (dialog == null)
			progress = ProgressDialog.show(context, progressTitle);
		else
			dialog.show();
		if (worker == null) 
		{
			worker = new Thread(this);
			worker.start();
		}
	}
	
	public synchronized void abort() {
		if (worker != null)
		{
			cancelWork(true);
			cancelled = true;
			Thread thread = worker;
			worker = null;
			if (thread != null)
				thread.interrupt();
			dismissAll();
		}
	}
	
	protected volatile boolean cancelled = false;
	private volatile Thread worker;
	private WaitingDialog dialog;
	private ProgressDialog progress = null;
	
}
