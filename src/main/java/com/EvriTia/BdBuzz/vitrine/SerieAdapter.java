/*
 * Adapter that builds one grid cell per Serie in the list it is given, loading the first planche
 * label as the cover image. A tap on a cell is passed to the VitrineCallback's onSelect. Cells are
 * recycled: each keeps a SerieViewHolder in its tag, and getView rewrites its position, which
 * onClick reads back to find the tapped Serie.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.CoverImageLoader;

import java.util.ArrayList;

public class SerieAdapter extends BaseVitrineAdapter implements View.OnClickListener{

	private Context context;
	private ArrayList items;
	/**
	 * Chosen at construction and applied only when a cell is inflated: 2 gives black text, 1 and 3
	 * give white, and any other value keeps the layout's colour.
	 */
	private int mode;
	private VitrineCallback callback;


    @Override
    public int countItems()
    {
        return items.size();
    }

	public SerieAdapter(Context context, ArrayList items, int mode,int tick,VitrineCallback callback)
	{
		this.context = context;
		this.items = items;
		this.mode = mode;
        this.callback = callback;
	}

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void setMode(int mode)
    {
    }

	@Override
	public int getCount()
	{
		// A null list counts as zero cells.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Positions at or past the end give null instead of throwing.
		if(position >= items.size())
		{
			return null;
		}
		return items.get(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		SerieViewHolder holder;
		if(convertView == null)
		{

			convertView = View.inflate(context, R.layout.vitrine_seriecell, null);

			holder = new SerieViewHolder(this);
			holder.cover=(ImageView)convertView.findViewById(R.id.vitrineSerieListCell_iv);
			holder.titleText = (TextView)convertView.findViewById(R.id.vitrineSerieListCell_text1);
			holder.subtitleText = (TextView)convertView.findViewById(R.id.vitrineSerieListCell_text2);

			switch(mode)
			{
				case 2:
					holder.titleText.setTextColor(Color.BLACK);
					holder.subtitleText.setTextColor(Color.BLACK);
					break;
				case 1:
		            holder.titleText.setTextColor(Color.WHITE);
		            holder.subtitleText.setTextColor(Color.WHITE);
					break;
				case 3:
					holder.titleText.setTextColor(Color.WHITE);
					holder.subtitleText.setTextColor(Color.WHITE);
					break;
			}

            ActionButtonStyler styler = ActionButtonStyler.getInstance();

			holder.titleText.setTypeface(styler.defaultFont);
			holder.subtitleText.setTypeface(styler.defaultFont);

			//ajout des écouteurs
			convertView.setOnClickListener(this);


			convertView.setTag(holder);
		}
		else
		{
			holder = (SerieViewHolder) convertView.getTag();
		}


		Serie s = (Serie)items.get(position);

		// Rewritten on every bind so that a recycled cell reports its current row when clicked.
		holder.position=position;

		String planche = s.getPlancheLabel(0);

		// The cover tag holds the last requested label. A recycled cell already showing the same
		// label skips the reload, and a new one is blanked first so the old cover does not linger
		// while loading.
		if((holder.cover.getTag()==null || planche.compareTo((String)holder.cover.getTag())!=0))
		{
			holder.cover.setTag(planche);
			holder.cover.setImageBitmap(null);
			MettanLogger.logError("taille refaite : "+ ScreenInfo.toPx(Main.isXXLargeScreen()?260:150)+"x"+ScreenInfo.toPx(Main.isXXLargeScreen()?420:200));
			MettanLogger.logError("url : "+planche);
			// Size depends on screen class: 420 and 260 on extra extra large screens, 200 and 150
			// otherwise, each converted to pixels.
			CoverImageLoader.displayImageSized(planche,context,holder.cover,ScreenInfo.toPx(Main.isXXLargeScreen()?420:200),ScreenInfo.toPx(Main.isXXLargeScreen()?260:150),s.isSubscribed(), 2);
		}


		// Without label the album count is shown: 1 gives "1 album", 3 gives "3 albums".
		holder.titleText.setText(s.label == null ? s.nbAlbum + " album" + (s.nbAlbum >1 ? "s" : "") : s.label);
		holder.subtitleText.setText(s.titre);

		return convertView;
	}

	@Override
	public void onClick(View v)
	{

        //appelé quand on clique sur une serie dans la liste
		SerieViewHolder holder = (SerieViewHolder) v.getTag();
		if(holder == null)
		{
			return;
		}
		int position = holder.position;
		// Positions beyond the current list are ignored, so a stale cell cannot select a missing
		// Serie.
		if(position >= items.size())
		{
			return;
		}


		Serie s = (Serie) items.get(position);
        callback.onSelect(s);

	}

}
