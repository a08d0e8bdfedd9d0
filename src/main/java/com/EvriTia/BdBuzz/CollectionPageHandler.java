/*
 * Refreshes a Collection screen when a message arrives. The action chosen at construction decides
 * the work, and the message content is not read. Action 0 rebuilds the album list and, on the
 * first pass after a data change, pushes 1 onto the navigation stack and slides the view flipper
 * to child 1. It then binds an adapter chosen by displayMode to the album list. Action 1 asks the
 * collection to refresh its view mode, and any other action does nothing.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import app.archive.AnimationUtils;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.wishlist.CollectionAdapter;

class CollectionPageHandler extends Handler{
		final int action;
		final Context context;
		final int page;
		final Marker callback;
		final Collection collection;
		
		CollectionPageHandler(Collection collection, int action, Context context, Marker callback, int page){
			this.collection = collection;
			this.action=action;
			this.context=context;
			this.callback = callback;
			this.page = page;
		}
		
		@Override
		public void handleMessage(Message msg){
			MettanLogger.logDebug("Pagina");
			switch (action){
			case 0:
				Collection.rebuildAlbumList(this.collection);
                BaseAdapter adapter = null;
				//si première fois
				if (this.collection.dataChanged){
	                // Cleared here so that later messages rebind the list without pushing another
	                // navigation entry or replaying the slide.
	                this.collection.dataChanged=false;
	                this.collection.navStack.add(1);
	                this.collection.viewFlipper.setInAnimation(AnimationUtils.slideInRight());
	                this.collection.viewFlipper.setOutAnimation(AnimationUtils.slideOutLeft()); 
	                this.collection.viewFlipper.setDisplayedChild(1);
				}
                if(this.collection.displayMode==1){
                	adapter=new CollectionAdapter(this.collection.plainCursor, context,0, callback, page, this.collection.whereClause);
                	
                	this.collection.albumList.setFastScrollEnabled(true);
                	this.collection.albumList.setFastScrollAlwaysVisible(true);
                }else if(this.collection.displayMode==2){
                	
                	adapter=new CollectionAdapter2(this.collection.plainCursor, context,1, callback);
                	this.collection.albumList.setFastScrollEnabled(false);
                	this.collection.albumList.setFastScrollAlwaysVisible(false);
                }else if(this.collection.displayMode==3){
                	adapter=new CollectionAdapter2(this.collection.plainCursor, context,2, callback);
                }
                // Mode 3 keeps whatever fast-scroll state the previous mode left. A displayMode
                // other than 1, 2 or 3 leaves adapter null, and that null is passed to setAdapter
                // as is.
                this.collection.albumList.setAdapter(adapter);
			
				break;
			case 1:
				this.collection.refreshViewMode();
				break;
			}
		}
	}
