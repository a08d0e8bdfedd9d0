package com.EvriTia.BdBuzz.album;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "bande annonce" section of the album sheet: one line per entry of result.videos from
 * detail.php. An entry is either the video's address or an object holding it under "url"
 * (with an optional "titre"). Tapping a line opens the video outside the application.
 */
public class VideoListView implements View.OnClickListener {

	public View root;
	private Context context;

	public VideoListView(Context context, JSONArray videos) {
		this.context = context;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < videos.length(); i++) {
			String url;
			String title = null;
			JSONObject video = videos.optJSONObject(i);
			if (video != null) {
				url = video.optString("url", null);
				title = video.optString("titre", null);
			} else {
				url = videos.optString(i, null);
			}
			if (url == null) {
				continue;
			}

			View item = View.inflate(context, R.layout.album_video_item, null);
			TextView text = (TextView) item.findViewById(R.id.albumVideo_title);
			text.setTypeface(ActionButtonStyler.getInstance().defaultFont);
			text.setText(title != null && title.length() > 0 ? title : "Bande annonce " + (i + 1));
			item.setTag(url);
			item.setOnClickListener(this);
			layout.addView(item);
		}

		root = layout;
	}

	@Override
	public void onClick(View v) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag())));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
