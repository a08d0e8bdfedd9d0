/*
 * Bundles what a page player needs: the host activity, the page item maps, the storage subfolder,
 * an encryption flag, the shared decoded-page cache and the starting position.
 */
package com.EvriTia.BdBuzz.player;

import android.app.Activity;
import android.graphics.RectF;

import com.EvriTia.BdBuzz.NumeriqueDatabase;

import java.util.ArrayList;

public class PlayerConfig {
    public Activity activity;
    public ArrayList items;
    public String folder;
    public boolean encrypted;
    public ArrayList cache;
    public int position;
    public RectF bounds;
    public NumeriqueDatabase listener;
    public boolean shuffled;

    public PlayerConfig(Activity activity, ArrayList items, String folder, boolean encrypted, ArrayList cache, int position, NumeriqueDatabase listener, boolean shuffled) {
        this.activity = activity;
        this.items = items;
        this.folder = folder;
        this.encrypted = encrypted;
        // The cache starts null whatever is passed in; CellAdapter then creates the cache and
        // stores it back here.
        this.cache = null;
        this.position = position;
        this.bounds = null;
        this.listener = listener;
        this.shuffled = shuffled;
    }
}
