/*
 * Shows a full list of downloads, queued items first and then finished ones, from DownloadQueue.
 * The action button opens an ActionMenu panel inside the content layout, and the dialog receives
 * the panel's result as its DialogCallback. Both callbacks remove the panel and re-enable the
 * button, so only one panel exists at a time. The static visible flag is true between onCreate and
 * dismiss.
 */
package com.EvriTia.BdBuzz.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;

import java.util.ArrayList;

public class DownloadManagerDialog extends Dialog implements View.OnClickListener, DialogCallback
{
   ListView listView;
   int index;
   Context context;
   DownloadAdapter adapter;
   String title;
   int mode;
   TextView statusText;
   ProgressBar progressBar;
   private Button actionButton;
   private RelativeLayout contentLayout;
   private ActionMenu actionPanel;
   /**
    * Set true in onCreate and false in dismiss, so other code can tell whether the dialog is on
    * screen.
    */
   public static boolean visible = false;

   @Override
   public void dismiss()
   {
      visible = false;
      super.dismiss();
   }

   final void loadItems()
   {
      // Copies the queue's items before appending the finished ones, so the queue's own list is
      // not changed.
      ArrayList items = new ArrayList(DownloadQueue.getInstance().getItems());
      items.addAll(DownloadQueue.getInstance().getFinished());
      adapter = new DownloadAdapter(this, items);
      listView.setAdapter(adapter);

   }


   @Override
   public void onClick(View v)
   {
      switch (v.getId())
      {
         case R.id.dllManager_barBack:
            onBackPressed();
            break;
         case R.id.dllManager__barAction:
            // The non-null panel and the disabled button both stop a second panel from opening
            // until the callbacks clear them.
            if (actionPanel != null)
               return;
            actionButton.setEnabled(false);
            actionPanel = new ActionMenu(context, this);
            // The panel's single entry has value 10, which onAction treats as clearing the
            // finished downloads.
            actionPanel.addItem("Nettoyer", 10);
            actionPanel.buildView();
            contentLayout.addView(actionPanel.popupView);
            break;
         default:
            break;
      }
   }

   public DownloadManagerDialog(Context context)
   {
      super(context);
      this.context = context;

   }

   public DownloadManagerDialog(Context context, boolean cancelable)
   {
      // This constructor applies the platform's full-screen Theme; the cancelable argument is not
      // read.
      super(context, android.R.style.Theme);
      this.context = context;

   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.downloadmanager_dialog);
      visible = true;
      listView = (ListView) findViewById(R.id.dllManager_list);
      ((Button) findViewById(R.id.dllManager_barBack)).setOnClickListener(this);
      actionButton = (Button) findViewById(R.id.dllManager__barAction);
      contentLayout = (RelativeLayout) findViewById(R.id.dllManager_baseContent);
      actionButton.setOnClickListener(this);
      loadItems();
   }


   @Override
   public void onAction(int value)
   {
      // Value 10 clears the finished downloads and rebuilds the adapter from the queue; every
      // value then closes the panel.
      if (value == 10)
      {
         DownloadQueue.getInstance().clearFinished();
         listView.setAdapter(null);
         loadItems();
      }
      contentLayout.removeView(actionPanel.popupView);
      actionPanel = null;
      actionButton.setEnabled(true);
   }

   @Override
   public void onPanelClosed()
   {
      contentLayout.removeView(actionPanel.popupView);
      actionPanel = null;
      actionButton.setEnabled(true);
   }


}
