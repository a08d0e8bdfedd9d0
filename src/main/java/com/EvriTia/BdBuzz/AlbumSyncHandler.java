/*
 * Turns a message carrying an album fetch result into storage and callbacks. Each branch first
 * clears loader.selected. A what of 1 whose list passes SearchApi.checkErrors has its first map
 * saved by AlbumStore.saveAlbum with origin 4, which tags it bdbuzz or izneobybdBuzz. A what of 0,
 * 2 or any other value reports "Erreur" to errorCallback.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumSyncHandler extends Handler{

    private CollectionItem loader;
    private HashMap data = null;
    private MapCallback successCallback = null;
    private ResultCallback errorCallback = null;
    
    public AlbumSyncHandler(CollectionItem loader, HashMap data, MapCallback callback)
    {
        this.loader = loader;
        this.data = data;
        this.successCallback = callback;
    }
    
    /**
     * Only this constructor sets errorCallback, and data and successCallback stay null, so a
     * successful save ends with onDismiss alone.
     */
    public AlbumSyncHandler(CollectionItem loader, ResultCallback callback)
    {
        this.loader = loader;
        this.errorCallback = callback;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what)
        {
            case 0:
            default:
                loader.selected = false; if (errorCallback != null) errorCallback.onResult("Erreur");
                break;
            case 1: loader.selected = false;
                // When the check fails, only the selection is cleared: nothing is saved and no
                // callback runs.
                if (SearchApi.checkErrors((ArrayList<HashMap>) msg.obj, null) == true) {
                    AlbumStore store = new AlbumStore();
                    store.saveAlbum((HashMap) ((ArrayList<HashMap>) msg.obj).get(0), 4);
                    if (data != null) if (successCallback != null) successCallback.onResult(data);
                    if (errorCallback != null) errorCallback.onDismiss();
                    break;
                } else {
                    break;
                }
            case 2: loader.selected = false; if (errorCallback != null) errorCallback.onResult("Erreur");
                break;
        }
    }
    
}
