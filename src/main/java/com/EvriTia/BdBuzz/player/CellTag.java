/*
 * Tag of a page cell; ScrollHandler reads its position, matrix and size.
 */
package com.EvriTia.BdBuzz.player;

import android.graphics.Matrix;
import android.widget.ImageView;

public class CellTag {
    public int position;
    public ImageView imageView;
    public Matrix matrix;
    public int size;
}
