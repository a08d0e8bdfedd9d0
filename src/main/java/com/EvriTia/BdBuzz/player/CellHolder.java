/*
 * Holds a page cell's image view and the matrix applied to it.
 */
package com.EvriTia.BdBuzz.player;

import android.graphics.Matrix;
import android.widget.ImageView;

public class CellHolder {
    public ImageView imageView;
    public Matrix matrix;
}
