/*
 * Dialog that shows one cover image and closes when the image is tapped or back is pressed.
 * Without an image URL it displays the bitmap given to the constructor. With a URL it sizes the
 * view from the screen dimensions and asks Main.appState to load the cover into it.
 */
package com.EvriTia.BdBuzz;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;

public class ImageDialog extends Dialog implements View.OnClickListener
{
	private Context context = null;
	private Bitmap bitmap = null;
	private String imageUrl = null;
	public ImageDialog(Context ctx, Bitmap img)
	{
		// Using the plain android.R.style.Theme rather than a dialog theme makes the window fill
		// the screen.
		super(ctx, android.R.style.Theme);
		this.context = ctx;
		this.bitmap = img;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	public void onBackPressed()
	{
		dismiss();
	}
	public void onClick(View v) 
	{
		dismiss();
	};
	protected void onCreate(Bundle bdl)
	{
		super.onCreate(bdl);
		setContentView(R.layout.couv_dialog);
		ImageView m_couverture = (ImageView) this.findViewById(R.id.CouvDialogIV);
		m_couverture.setOnClickListener(this);
		if (imageUrl != null)
		{
			m_couverture.setTag(imageUrl);
			// When sizeFlag equals 3 the view is a square with the shorter screen side; otherwise
			// it is the shorter side wide and the longer side tall.
			if (MettanTabActivity.sizeFlag == 3)
			{
				m_couverture.setLayoutParams(new RelativeLayout.LayoutParams( ScreenInfo.shorterSide, ScreenInfo.shorterSide ));
				Main.appState.loadCover(imageUrl, context, m_couverture, ScreenInfo.shorterSide, ScreenInfo.shorterSide, 0);
			}
			else 
			{
				m_couverture.setLayoutParams(new RelativeLayout.LayoutParams( ScreenInfo.shorterSide, ScreenInfo.longerSide ));
				Main.appState.loadCover(imageUrl, context, m_couverture, ScreenInfo.longerSide, ScreenInfo.shorterSide, 0);
			}
		}
		else 
		{
		    m_couverture.setImageBitmap(bitmap);
		}
	}
}
