/*
 * Shows an album summary as a collapsible block. When collapsed, the root is fixed to heightDp and
 * the fading overlay is visible; when expanded, the root wraps its content and the overlay is
 * gone. A tap toggles between the two, and setAlbum always starts collapsed again.
 */
package com.EvriTia.BdBuzz.album;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

public class ResumeView implements View.OnClickListener {
    /**
     * The constructor always replaces this default with collapsedSize.
     */
    private int heightDp = 100;
    private Context context;
    private Album album;

    public View root;
    private View fadingView;
    private TextView title;
    private boolean expanded;

    public ResumeView(Context mContext, Album mAlbum, int collapsedSize) {
        context = mContext;
        album = mAlbum;
        heightDp = collapsedSize;

        root = View.inflate(context, R.layout.album_resume, null);
        expanded = false;

        title = (TextView) root.findViewById(R.id.album_resume_text);
        title.setTypeface(ActionButtonStyler.getInstance().lightFont);
        title.setTextSize(19);

        fadingView = root.findViewById(R.id.album_resume_fading);

        root.setOnClickListener(this);

        TextView readNextText = (TextView) root.findViewById(R.id.readNext_text);
        readNextText.setTypeface(ActionButtonStyler.getInstance().defaultFont);

        // The summary must not be null, because trim is called on it.
        title.setText(album.summary.trim());
        expanded = false;
        applyLayout();
    }

    private void applyLayout() {
        if(expanded) {
            root.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        } else {
            // The collapsed height is converted from heightDp by ScreenInfo.toPx.
            root.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    ScreenInfo.toPx(heightDp)
            ));
        }

        // The overlay shows only while collapsed, where the text is cut off.
        fadingView.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    public void setAlbum(Album mAlbum) {
        album = mAlbum;
        title.setText(album.summary.trim());
        // A new album always starts collapsed, whatever the previous state.
        expanded = false;
        applyLayout();
    }

    @Override
    public void onClick(View view) {
        expanded = !expanded;
        applyLayout();
    }
}
