/*
 * Offers photo actions: take a picture, choose from the gallery, delete, or cancel. The
 * constructor checks which apps can handle the intents and stores the results in flags; onCreate
 * then shows only the buttons whose flag is set. Any click passes the clicked button's view id to
 * the AlbumPersoInfo listener, which decides what to do, and then closes the dialog.
 */
package com.EvriTia.BdBuzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.album.AlbumPersoInfo;

/**
 * Presente la dialog pour les options de photo.
 */
public class PhotoOptionsDialog extends Dialog implements View.OnClickListener {
    private AlbumPersoInfo listener;

    private boolean takeEnabled = false;
    private boolean chooseEnabled = false;
    private boolean deleteEnabled = false;

    /**
     * Cree la dialog.
     */
    public PhotoOptionsDialog(Context context, AlbumPersoInfo callback, boolean addDeleteItem)
    {
        super(context);
        listener = callback;
        deleteEnabled = addDeleteItem;

        // Taking a photo needs both a camera and an app that resolves the capture intent. A camera
        // without such an app shows a toast, while a device with no camera shows nothing.
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && Main.isIntentResolvable(context, MediaStore.ACTION_IMAGE_CAPTURE)) {
            takeEnabled = true;
        } else {
            if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            {
                Toast.makeText(context, context.getResources().getString(R.string.app_noPhotoApp), Toast.LENGTH_LONG).show();
            }
        }
        // These toasts appear when the dialog is built, not when it is shown.
        if(Main.isIntentResolvable(context, Intent.ACTION_PICK)) {
            chooseEnabled = true;
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.app_noGaleryApp), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appel si un bouton est clique.
     */
    @Override
    public void onClick(View v) {
        // The cancel button also reaches the listener, with its own id, before the dialog closes.
        listener.onPersoMenuItem(v.getId());
        dismiss();
    }

    // ajoute les boutons
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_persofield5_inputtype);

        // Hidden buttons get no listener, so their ids never reach the listener.
        if(takeEnabled) {
            ((Button)findViewById(R.id.dialogPersofield5_take)).setOnClickListener(this);
            ((Button)findViewById(R.id.dialogPersofield5_take)).setVisibility(View.VISIBLE);
        } else {
            ((Button)findViewById(R.id.dialogPersofield5_take)).setVisibility(View.GONE);
        }

        if(deleteEnabled) {
            ((Button)findViewById(R.id.dialogPersofield5_delete)).setOnClickListener(this);
            ((Button)findViewById(R.id.dialogPersofield5_delete)).setVisibility(View.VISIBLE);
        } else {
            ((Button)findViewById(R.id.dialogPersofield5_delete)).setVisibility(View.GONE);
        }

        if(chooseEnabled) {
            ((Button)findViewById(R.id.dialogPersofield5_choise)).setOnClickListener(this);
            ((Button)findViewById(R.id.dialogPersofield5_choise)).setVisibility(View.VISIBLE);
        } else {
            ((Button)findViewById(R.id.dialogPersofield5_choise)).setVisibility(View.GONE);
        }
        ((Button)findViewById(R.id.dialogPersofield5_cancel)).setOnClickListener(this);
    }
}
