package com.EvriTia.BdBuzz.download;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches the widget lookups of one download list cell, so recycled views skip findViewById; the
 * tag argument is unused and the adapter passes null.
 */
class DownloadViewHolder {
	
	public Button actionButton;
	public ProgressBar progressBar;
	public TextView stateView;
	public TextView titleView;
	public TextView progressText;
	public RelativeLayout progressLayout;
	public LinearLayout waitingLayout;
	final DownloadManagerDialog dialog;
	
	DownloadViewHolder(DownloadManagerDialog dialog, ViewHolderTag tag) {
		super();
		this.dialog = dialog;
	}
	
}
