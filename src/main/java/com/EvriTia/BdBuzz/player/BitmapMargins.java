/*
 * Detects the plain borders around a page bitmap and reports them as trim insets. The constructor
 * scans inward from each edge, compares the colour sum of each sampled row or column with a
 * reference near that edge, and stores each found inset minus a safety margin. The static mode and
 * calibrated flags are shared by every instance and decide whether the getters report trimmed or
 * full values. Leaving calibration off, or setting mode to 1, makes every inset zero and the size
 * the full bitmap. recycle frees the wrapped bitmap once the page is dropped.
 */
package com.EvriTia.BdBuzz.player;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;

public class BitmapMargins {
    public int width;
    public int height;
    public Bitmap bitmap;
    private static int mode = 0;
    private static boolean calibrated = false;
    private int left;
    private int right;
    private int top;
    private int bottom;
    /**
     * Scratch buffer for one row or column, sized from the longer side so that both rowSum and
     * columnSum fit in it.
     */
    private int[] pixels;
    /**
     * Pixels taken off every detected inset so the trim stays short of the content; one value
     * shared by all instances.
     */
    private static int margin = 10;

    public BitmapMargins(Bitmap bitmap) {
        this.bitmap = bitmap;
        MettanLogger.logDebug("==== find Margin ====");
        int maxTreatmentSize = Math.max(this.bitmap.getWidth(), this.bitmap.getHeight());
        this.pixels = new int[maxTreatmentSize + 5];

        // a border ends where the colour sum of a row or column changes noticeably
        //top
        int rowNb = 0;
        long rowSum1 = this.rowSum(3);
        long rowSum2 = this.rowSum(4);
        // The threshold is 0.8% of the largest possible row sum, at 765 per pixel (R+G+B each up
        // to 255). For a 1000-pixel-wide page, any change under 6120 still counts as border. Row 3
        // stays the fixed reference, and rows are sampled every 5 up to 150.
        while (Math.abs(rowSum1 - rowSum2) < (float) this.bitmap.getWidth() * 0.008F * 765.0F && rowNb <= 150) {
            rowNb += 5;
            rowSum2 = this.rowSum(rowNb);
        }

        // No change within about 150 rows means no top border was found, so the inset falls back
        // to 0.
        if (rowNb > 150) {
            rowNb = 0;
        } else {
            --rowNb;
        }

        // Example: a change at row 40 gives rowNb 39 and top = 39 - 10 = 29.
        this.top = Math.max(0, rowNb - margin);

        //bottom
        rowNb = this.bitmap.getHeight() - 1 - 5;
        rowSum1 = this.rowSum(this.bitmap.getHeight() - 4);
        rowSum2 = this.rowSum(rowNb);

        // The bottom scan covers at most 250 rows, and the floor of 4 keeps every sampled row at 0
        // or above.
        int minHeight = Math.max(4, this.bitmap.getHeight() - 250);

        while (Math.abs(rowSum1 - rowSum2) < (float) this.bitmap.getWidth() * 0.008F * 765.0F && rowNb > minHeight) {
            rowNb -= 5;
            rowSum2 = this.rowSum(rowNb);
        }

        MettanLogger.logError("sortie rownb : min : " + minHeight + " rowNB : " + rowNb);
        // Reaching the floor means no border was found. Setting rowNb to the height makes height -
        // 1 - rowNb - margin negative, so bottom clamps to 0.
        if (rowNb <= minHeight) {
            rowNb = this.bitmap.getHeight();
        } else {
            --rowNb;
        }

        MettanLogger.logError("finalement : rowNB : " + rowNb);
        // Example: with height 1000 and a change at row 950, rowNb is 949 and bottom = 1000 - 1 -
        // 949 - 10 = 40.
        this.bottom = Math.max(0, this.bitmap.getHeight() - 1 - rowNb - margin);
        MettanLogger.logError(new StringBuilder("resultat : ").append(this.bottom).toString());

        //left
        int colNb = 5;
        rowSum1 = this.columnSum(3);
        rowSum2 = this.columnSum(4);
        // Unlike the top scan, this reads the column before colNb advances, so colNb ends 5 past
        // the column that differed.
        while (Math.abs(rowSum1 - rowSum2) < (float) this.bitmap.getHeight() * 0.008F * 765.0F && colNb <= 150) {
            rowSum2 = this.columnSum(colNb);
            colNb += 5;
        }

        if (colNb >= 150) {
            colNb = 0;
        } else {
            --colNb;
        }

        MettanLogger.logError("left rowNb : " + colNb);
        this.left = Math.max(0, colNb - margin);
        //right
        colNb = this.bitmap.getWidth() - 1 - 5;
        rowSum1 = this.columnSum(this.bitmap.getWidth() - 1);
        rowSum2 = this.columnSum(colNb);

        // At least 4, so the last step of 5 stays on column 0 or more (narrow plain pages).
        int minWidth = Math.max(4, this.bitmap.getWidth() - 250);

        while (Math.abs(rowSum1 - rowSum2) < (float) this.bitmap.getHeight() * 0.008F * 765.0F && colNb > minWidth) {
            colNb -= 5;
            rowSum2 = this.columnSum(colNb);
        }

        // When no border is found, colNb set to the width clamps the right inset to 0. A found
        // column is used directly.
        if (colNb <= minWidth) {
            colNb = this.bitmap.getWidth();
        }

        // Example: with width 800 and a change at column 760, right = 800 - 1 - 760 - 10 = 29.
        this.right = Math.max(0, this.bitmap.getWidth() - 1 - colNb - margin);

        MettanLogger.logError(new StringBuilder("border) top : ").append(this.top).append(" bottom : ").append(this.bottom).append(" left : ").append(this.left).append(" right : ").append(this.right).toString());

        this.height = this.bitmap.getHeight();
        // Only width is trimmed here. Height stays the full bitmap height, and getTop and
        // getBottom supply the vertical insets separately.
        this.width = this.bitmap.getWidth() - (this.left + this.right);
        // The larger margin affects only instances built after this one, because all four insets
        // here are already computed.
        if (MettanTabActivity.sizeFlag == 3) {
            margin = 20;
        }
    }

    public static synchronized void setMode(int mode) {
        BitmapMargins.mode = mode;
    }

    public static synchronized void setCalibrated(boolean calibrated) {
        BitmapMargins.calibrated = calibrated;
    }

    private long columnSum(int columnIndex) {
        int length = this.bitmap.getHeight();
        this.bitmap.getPixels(this.pixels, 0, 1, columnIndex, 0, 1, length);

        long sum = 0L;
        for (int i = 0; i < length; ++i) {
            sum += (long) (Color.red(this.pixels[i]) + Color.green(this.pixels[i]) + Color.blue(this.pixels[i]));
        }

        return sum;
    }

    private long rowSum(int rowIndex) {
        int width = this.bitmap.getWidth();
        this.bitmap.getPixels(this.pixels, 0, width, 0, rowIndex, width, 1);

        long sum = 0L;
        for (int i = 0; i < width; ++i) {
            sum += (long) (Color.red(this.pixels[i]) + Color.green(this.pixels[i]) + Color.blue(this.pixels[i]));
        }

        return sum;
    }

    /**
     * Scaled insets are truncated to int; for example, bottom 40 at scale 1.5 gives 60.
     */
    public int getBottom(float scale) {
        if (calibrated && mode != 1) {
            return (int) ((float) this.bottom * scale);
        }
        return 0;
    }

    public int getHeight() {
        if (!calibrated || mode == 1) {
            return this.bitmap.getHeight();
        }

        return this.height;
    }

    public int getLeft(float scale) {
        if (!calibrated || mode == 1) {
            return 0;
        }

        return (int) ((float) this.left * scale);
    }

    public int getRight(float scale) {
        if (!calibrated || mode == 1) {
            return 0;
        }

        return (int) ((float) this.right * scale);
    }

    public int getTop(float scale) {
        if (!calibrated || mode == 1) {
            return 0;
        }

        return (int) ((float) this.top * scale);
    }

    public int getWidth() {
        return !calibrated || mode == 1 ? this.bitmap.getWidth() : this.width;
    }

    public void recycle() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }

    }
}
