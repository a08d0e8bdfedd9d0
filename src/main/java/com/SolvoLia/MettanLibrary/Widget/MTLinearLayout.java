package com.SolvoLia.MettanLibrary.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.ui.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.album.AlbumSheet;

/**
 * Custom LinearLayout which implement a measure listener callback
 * After each measure, the layout is passed to the listener
 *
 */
public class MTLinearLayout extends LinearLayout {

    private Context context;
    private LayoutListener listener = null;

    public MTLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setListener(LayoutListener mListener) { this.listener = mListener; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // onMeasure can run several times per layout pass, so the listener may be called
        // repeatedly with the same layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Any LayoutListener implementation receives the measured layout.
        if (listener != null) {
            listener.onLayout(this);
        }

    }

}
