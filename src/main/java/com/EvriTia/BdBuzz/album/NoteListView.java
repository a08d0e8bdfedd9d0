/*
 * Builds a tappable list of reviews from a JSON array. Each review shows a rating image between
 * the reviewer and the source, followed by the review text. The constructor stacks one view per
 * note, built by createNoteView, in a vertical LinearLayout pinned to the top of a RelativeLayout,
 * and pins a read-next bar to the bottom. updateLayout either clamps the root to heightDp or lets
 * it wrap its content, and onClick flips the collapsed flag between the two.
 */
package com.EvriTia.BdBuzz.album;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteListView implements View.OnClickListener {
	
	public View layoutRoot;
	private Context context;
	private int heightDp = 100;
	private boolean collapsed;
	
	private View readNextView;
	
	public NoteListView(Context context, Album album, int height, JSONArray notes) {
		this.context = context;
		heightDp = height;
		
		RelativeLayout root = new RelativeLayout(this.context);
		
		LinearLayout layout = new LinearLayout(this.context);

		layout.setOrientation(LinearLayout.VERTICAL);

		// An empty array leaves only the read-next bar.
		for (int i=0;i<notes.length();i++) {
			
			// Two separators go between consecutive notes and none before the first. They are
			// added before parsing, so a note that fails still leaves its separators.
			if (i > 0) {
				layout.addView(createSeparator());
				layout.addView(createSeparator());
			}
			
			// A malformed note is logged and skipped; the other notes still render.
			try {
				layout.addView(createNoteView(notes.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		layout.setLayoutParams(params);
		
		root.addView(layout);
		
		//Create Read Next view
		
		readNextView = View.inflate(context, R.layout.read_next, null);

		// -1 is MATCH_PARENT; the bar is 30dp tall and pinned to the bottom, so it overlays the
		// end of the clipped list.
		RelativeLayout.LayoutParams rnParams = new RelativeLayout.LayoutParams(-1,ScreenInfo.toPx(30));
		rnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		readNextView.setLayoutParams(rnParams);
		
		TextView rnVTitle = (TextView) readNextView.findViewById(R.id.readNext_text);
		
		rnVTitle.setTypeface(ActionButtonStyler.getInstance().defaultFont);
		
		root.addView(readNextView);	
		
		// layoutRoot must be assigned before updateLayout, which sets its layout params.
		layoutRoot = root;
		collapsed = false;

		root.setOnClickListener(this);

		collapsed = false;
		updateLayout();
	}

	/**
	 * Collapsed true lets the root wrap all notes and hides the read-next bar; false clamps it to
	 * heightDp and shows the bar. The params are LinearLayout ones, so the parent is expected to
	 * be a LinearLayout.
	 */
	private void updateLayout() {
		if (collapsed) {
			layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					ScreenInfo.toPx(heightDp)));
		}
		
		readNextView.setVisibility(collapsed ? View.GONE : View.VISIBLE);
	}

	/**
	 * Reads the keys "note", "auteur", "source" and "texte"; a missing key or a non-integer note
	 * throws JSONException to the caller. The image is centred and given id image1 so the reviewer
	 * text can sit left of it and the source right of it.
	 */
	private View createNoteView(JSONObject note) throws JSONException {
		LinearLayout layout = new LinearLayout(context);

		layout.setPadding(ScreenInfo.toPx(3), 0, ScreenInfo.toPx(3), 0);
		layout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout rel = new RelativeLayout(context);

		ImageView image = new ImageView(context);
		
		int imageRessource = -1;
		
		// Ratings 0 to 9 map to note0 through note9; any other value, such as 10, 12 or -1, falls
		// to note10.
		switch (note.getInt("note")) {
		case 0:
			imageRessource = R.drawable.note0;
			break;
		case 1:
			imageRessource = R.drawable.note1;
			break;
		case 2:
			imageRessource = R.drawable.note2;
			break;
		case 3:
			imageRessource = R.drawable.note3;
			break;
		case 4:
			imageRessource = R.drawable.note4;
			break;
		case 5:
			imageRessource = R.drawable.note5;
			break;
		case 6:
			imageRessource = R.drawable.note6;
			break;
		case 7:
			imageRessource = R.drawable.note7;
			break;
		case 8:
			imageRessource = R.drawable.note8;
			break;
		case 9:
			imageRessource = R.drawable.note9;
			break;
		default:
			imageRessource = R.drawable.note10;
			break;
		}
		
		image.setImageResource(imageRessource);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ScreenInfo.toPx(70), ScreenInfo.toPx(20));
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		image.setLayoutParams(params);
		image.setId(R.id.image1);
		rel.addView(image);

		ActionButtonStyler styler = ActionButtonStyler.getInstance();

		TextView authorRating = new TextView(context);

		authorRating.setText(note.getString("auteur"));
		authorRating.setTextColor(Color.parseColor("#404040"));
		authorRating.setTextSize(17f);
		authorRating.setTypeface(styler.defaultFont);
		
		authorRating.setSingleLine(true);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		params1.addRule(RelativeLayout.LEFT_OF, R.id.image1);
		authorRating.setLayoutParams(params1);

		rel.addView(authorRating);

		TextView source = new TextView(context);

		source.setText(note.getString("source"));
		source.setGravity(Gravity.RIGHT);
		source.setTextColor(Color.parseColor("#404040"));
		source.setTextSize(17f);
		source.setTypeface(styler.defaultFont);
		
		source.setSingleLine(true);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		params2.addRule(RelativeLayout.RIGHT_OF, R.id.image1);
		source.setLayoutParams(params2);

		rel.addView(source);

		layout.addView(rel);

		layout.addView(createSeparator());

		TextView text = new TextView(context);

		text.setText(note.getString("texte"));
		text.setTextColor(Color.parseColor("#404040"));
		text.setTextSize(19f);
		text.setTypeface(styler.lightFont);
		text.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		layout.addView(text);

		return layout;
	}
	
	/**
	 * A 1dp black line with 5dp margins on every side, so each separator takes 11dp of vertical
	 * space.
	 */
	private View createSeparator(){
		TextView separator = new TextView(context);
		LinearLayout.LayoutParams sep_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenInfo.toPx(1));
		int separatorMargin = ScreenInfo.toPx(5);
		sep_params.setMargins(separatorMargin, separatorMargin, separatorMargin, separatorMargin);
		separator.setLayoutParams(sep_params);
		separator.setBackgroundColor(Color.BLACK);
		return separator;
	}

	@Override
	public void onClick(View v) {
		// Each tap flips between the full list and the clipped one.
		collapsed = !collapsed;
		updateLayout();
	}
}
