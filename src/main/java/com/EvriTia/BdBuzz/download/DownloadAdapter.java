/*
 * Fills the download manager dialog's list with one row per item the dialog passes in, or a single
 * placeholder row when there are none. It also listens to the shared DownloadQueue for the one
 * album currently shown as running. getView picks each row's layout from the item's state and
 * points the dialog's progress bar and status text at the running row's widgets. It then moves its
 * listener registration to that album's id, kept in dialog.index. Progress callbacks write into
 * those widgets through updateProgress, end-of-download callbacks redraw or rebuild the list, and
 * row buttons cancel or clear an entry before reloading the dialog's items.
 */
package com.EvriTia.BdBuzz.download;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.ServerResponse;

import java.util.ArrayList;

class DownloadAdapter extends BaseAdapter implements DownloadListener, View.OnClickListener{
	
	/**
	 * Raw list whose elements getView and onClick cast to ServerResponse.
	 */
	private ArrayList items;
	final DownloadManagerDialog dialog;
	
	/**
	 * Sets the bar to the raw value and shows it as a share of 300: a value of 150 gives 150 * 100
	 * / 300 = 50, so the text becomes the title format filled with "50%". The title is read from
	 * resources on first use and must take one string argument.
	 */
	private void updateProgress(int mode) {
		int progress = mode * 100 / 300;
		if (this.dialog.title == null) {
			this.dialog.title = this.dialog.context.getString(R.string.app_downloadInProgressSmall);
		}
		this.dialog.progressBar.setProgress(mode);
		this.dialog.statusText.setText(String.format(this.dialog.title, new StringBuilder().append(progress).append("%").toString()));
	}

	/**
	 * This and the next two callbacks reset the dialog mode and redraw, so each row picks up its
	 * item's new state.
	 */
	public void onServerError(int albumId, String message, int code,
			String complement) {
		this.dialog.mode = 0;
		this.dialog.adapter.notifyDataSetChanged();
	}

	public void onDownloaded(int status_code, int progress) {
		this.dialog.mode = 0;
		this.dialog.adapter.notifyDataSetChanged();
	}

	public void onFailed(int error_code, String title) {
		this.dialog.mode = 0;
		this.dialog.adapter.notifyDataSetChanged();
	}

	/**
	 * Only progress for the album registered in getView is applied; other ids are ignored.
	 */
	public void onProgress(int id, int progress) {
		if (id == this.dialog.index) {
			this.dialog.mode = progress;
			this.updateProgress(progress);	
		}
	}

	/**
	 * Rebuilds the list by detaching this adapter and asking the dialog to load its items again.
	 */
	public void onCancelled(int id) {
		this.dialog.listView.setAdapter(null);
		this.dialog.loadItems();
	}
	
	public DownloadAdapter(DownloadManagerDialog dialog, ArrayList items) {
		super();
		this.dialog = dialog;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Reports one row when the list is empty so getView can draw the placeholder message.
		if (this.items.size() == 0) {
			return 1;
		}
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the list, including the placeholder row, yield null.
		Object item = null;
		if (this.items.size() > position) {
			item = this.items.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A passed-in view is reused as it is, so the placeholder is built only when no view is
		// given.
		if (this.items.size() == 0) {
			// Empty view
			if (view == null) {
				TextView noFinished = new TextView(this.dialog.context);
				view = noFinished;
				noFinished.setText("Il n'y a pas de téléchargement en cours");
				noFinished.setTextSize(20);
				noFinished.setGravity(Gravity.CENTER);
				noFinished.setPadding(10, 50, 10, 50);
				noFinished.setTextColor(Color.parseColor("#333333"));
			}
		}
		else {
			DownloadViewHolder holder = null;
			// New cells cache their widget lookups in a holder stored as the view tag, and
			// recycled cells read it back. This adapter handles every action button click.
			if (view == null) {
				view = View.inflate(this.dialog.context, R.layout.downloadmanager_dialog_cell, null);
				holder = new DownloadViewHolder(this.dialog, null);
				holder.actionButton = (Button) view.findViewById(R.id.dllManagerCell_actionButton);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.dllManagerCell_progressDownload);
				holder.titleView = (TextView) view.findViewById(R.id.dllManagerCell_txt);
				holder.stateView = (TextView) view.findViewById(R.id.dllManagerCell_stateTxt);
				holder.progressLayout = (RelativeLayout) view.findViewById(R.id.dllManagerCell_progressLayout);
				holder.waitingLayout = (LinearLayout) view.findViewById(R.id.dllManagerCell_waitingLayout);
				holder.progressText = (TextView) view.findViewById(R.id.dllManagerCell_progressDownloadTxt);
				holder.actionButton.setOnClickListener(this);
				view.setTag(holder);
			}
			else {
				holder = (DownloadViewHolder) view.getTag();
			}

			// Populate
			ServerResponse current = (ServerResponse) this.items.get(position);
			// The position stored in the tag tells onClick which item the button belongs to.
			holder.actionButton.setTag(Integer.valueOf(position));
			holder.titleView.setText(current.album.getNormalizedSerieTitle() + ", tome " + current.album.volume);

			// State 3 is drawn as running, 0 as waiting, 1 as finished, 4 as cancelled, and
			// anything else as failed.
			int currentState = current.state;
			// In progress
			if (currentState == 3) {

				holder.actionButton.setBackgroundResource(R.drawable.bdbuzz4simplebutton_red);
				holder.progressLayout.setVisibility(View.VISIBLE);
				holder.waitingLayout.setVisibility(View.GONE);
				holder.stateView.setVisibility(View.GONE);
				holder.actionButton.setText("Annuler");

				// Progress
				this.dialog.progressBar = holder.progressBar;
				this.dialog.statusText = holder.progressText;

				// Add listener
				if (current.album.getAlbumIdNumber() != this.dialog.index) {
					if (this.dialog.index > 0) {
						DownloadQueue.getInstance().removeListener(this, this.dialog.index);
					}
					this.dialog.index = current.album.getAlbumIdNumber();
					int progress = DownloadQueue.getInstance().getProgress(current.album);
					if (progress > -1) {
						this.updateProgress(progress);
					}
					else {
						this.updateProgress(0);
					}
					DownloadQueue.getInstance().addListener(this, this.dialog.index);
				}
			}
			// Waiting
			else if (currentState == 0) {

				holder.actionButton.setBackgroundResource(R.drawable.bdbuzz4simplebutton_red);
				holder.progressLayout.setVisibility(View.GONE);
				holder.waitingLayout.setVisibility(View.VISIBLE);
				holder.stateView.setVisibility(View.GONE);
				holder.actionButton.setText("Annuler");

			}
			// Finished
			else {
				holder.progressLayout.setVisibility(View.GONE);
				holder.waitingLayout.setVisibility(View.GONE);
				holder.stateView.setVisibility(View.VISIBLE);
				holder.actionButton.setText("Effacer");
				holder.actionButton.setBackgroundResource(R.drawable.bdbuzz4simplebutton_black);

				if (current.state == 1) {
					holder.stateView.setTextColor(Color.parseColor("#18A335"));
					holder.stateView.setText("Terminé");
				}
				else {
					holder.stateView.setTextColor(Color.RED);
					if (current.state == 4) {
						holder.stateView.setText("Annulé");
					}
					else {
						holder.stateView.setText("Echec");
					}
				}
			}	
		}
		return view;
	}

	/**
	 * Dispatches on the button's label, so these literals must match the ones set in getView. The
	 * clear label drops a finished entry and the cancel label stops a queued or running album, and
	 * both then rebuild the list. A position at or past the list size does nothing.
	 */
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.dllManagerCell_actionButton) {
			int position = (Integer) v.getTag();
			String buttonString = ((Button) v).getText().toString();
			if (position < this.items.size()) {
				ServerResponse item = (ServerResponse) this.items.get(position);
				if (buttonString.compareTo("Effacer") == 0) {
					DownloadQueue.getInstance().removeFinished(item);
					this.dialog.listView.setAdapter(null);
					this.dialog.loadItems();
				}
				else if (buttonString.compareTo("Annuler") == 0) {
					DownloadQueue.getInstance().cancel(item.album);
					this.dialog.listView.setAdapter(null);
					this.dialog.loadItems();
				}
			}
		}
	}

}
