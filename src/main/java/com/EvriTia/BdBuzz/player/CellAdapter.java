/*
 * Feeds a list of page images to an adapter view and pans each page through its predefined
 * rectangles. Each item is a map holding a file name and rectDefinition0, rectDefinition1, …
 * entries, each with a rect of x, y, width and height. advance and rewind step rectIndices for the
 * current page and rebuild its image matrix, while four border boxes letterbox the rect on the
 * secondary screen. preload decodes the page at an index into the shared cache, decrypting it when
 * configured, frees the previous page and moves position. getView binds the cached bitmap and
 * records the current page's view, which advance and rewind need.
 */
package com.EvriTia.BdBuzz.player;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.StyleableIds;
import com.EvriTia.BdBuzz.StorageUtils;
import app.archive.AnimationUtils;
import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CellAdapter extends BaseAdapter {
    /**
     * Per page, the index of the rectDefinitionN entry now shown; every entry starts at 0.
     */
    public int[] rectIndices;
    /**
     * Index of the current page; preload keeps it in step with config.position.
     */
    public int position;
    private ArrayList items;
    /**
     * One BitmapMargins per item, shared with config.cache so later adapters reuse decoded pages;
     * a null entry means not decoded.
     */
    private ArrayList bitmaps;
    private File folder;
    private boolean encrypted;
    private Activity activity;
    private PlayerConfig config;
    private LinearLayout.LayoutParams leftParams;
    private LinearLayout.LayoutParams rightParams;
    private LinearLayout.LayoutParams topParams;
    private LinearLayout.LayoutParams bottomParams;
    /**
     * Set by rewind when stepping back past the first rect, so that getView opens jumpTarget on
     * its last rect instead of its first.
     */
    private boolean jumpPending;
    private int jumpTarget;
    private LinearLayout leftBox;
    private LinearLayout rightBox;
    private LinearLayout topBox;
    private LinearLayout bottomBox;
    /**
     * View of the current page, recorded by getView. advance and rewind read its tag, so getView
     * must have run for position before they are called.
     */
    private View currentView;

    public CellAdapter(PlayerConfig config, LinearLayout leftBox, LinearLayout rightBox, LinearLayout topBox, LinearLayout bottomBox) {
        jumpPending = false;
        jumpTarget = -1;
        currentView = null;
        this.leftBox = null;
        this.rightBox = null;
        this.topBox = null;
        this.bottomBox = null;
        this.leftBox = leftBox;
        this.rightBox = rightBox;
        this.topBox = topBox;
        this.bottomBox = bottomBox;
        this.leftParams = (LinearLayout.LayoutParams) this.leftBox.getLayoutParams();
        this.rightParams = (LinearLayout.LayoutParams) this.rightBox.getLayoutParams();
        this.topParams = (LinearLayout.LayoutParams) this.topBox.getLayoutParams();
        this.bottomParams = (LinearLayout.LayoutParams) this.bottomBox.getLayoutParams();
        this.items = config.items;
        this.activity = config.activity;
        this.encrypted = config.encrypted;
        this.bitmaps = config.cache;
        TypedArray a = this.activity.obtainStyledAttributes(StyleableIds.styleableA);
        // Page images are looked up by name in this folder under app storage, which is created if
        // absent.
        this.folder = StorageUtils.getStorageFile(this.activity, "BdBuzz/numerique/" + config.folder);
        if (!this.folder.exists()) {
            this.folder.mkdirs();
        }

        // When the config has no cache, a fresh list is padded with one null per item and stored
        // back in config.cache.
        if (config.cache == null) {
            this.bitmaps = new ArrayList();
            for(int i = 0; i != this.bitmaps.size(); ++i) {
                if (this.bitmaps.get(i) != null) {
                    ((BitmapMargins) this.bitmaps.get(i)).recycle();
                    this.bitmaps.set(i, null);
                }
            }

            if (this.items != null) {
                while(this.bitmaps.size() != this.items.size()) {
                    this.bitmaps.add(null);
                }
            }

            config.cache = this.bitmaps;
        }

        this.position = config.position;
        this.config = config;
        this.rectIndices = new int[this.items.size()];

        for(int i = 0; i < this.items.size(); ++i) {
            this.rectIndices[i] = 0;
        }

        a.recycle();
    }

    // returns {width, height, scale, translateX, translateY, marginX, marginY}
    private float[] computeLayout(float rectWidth, float rectHeight, float anchorX, float anchorY) {
        // The fit scale is the smaller of the two axis ratios. Example: a 400x300 rect on a
        // 1200x800 screen gives scale min(3, 2.67) = 2.67, a size of 1067x800, and margins of 66.7
        // and 0.
        float available_w = ScreenInfo.secondaryWidth;
        float available_h = ScreenInfo.secondaryHeight;
        float scale = available_w / rectWidth;
        float tmpScale = available_h / rectHeight;
        if (tmpScale < scale) {
            scale = tmpScale;
        }

        float size_w = rectWidth * scale;
        float size_h = rectHeight * scale;
        float margex_x = (available_w - size_w) / 2.0F;
        float margex_y = (available_h - size_h) / 2.0F;
        return new float[]{size_w, size_h, scale, anchorX - margex_x, anchorY - margex_y, margex_x, margex_y};
    }

    private void applyLayout(float[] layout) {
        // The side boxes take the horizontal margin and the top and bottom boxes the vertical one,
        // masking what lies outside the fitted rect. The int casts truncate toward zero.
        leftParams.width = (int) layout[5];
        rightParams.width = (int) layout[5];
        topParams.height = (int) layout[6];
        bottomParams.height = (int) layout[6];
        leftBox.requestLayout();
        rightBox.requestLayout();
        topBox.requestLayout();
        bottomBox.requestLayout();
    }

    /**
     * Returns true when the current page has no next rect, leaving the caller to change page;
     * otherwise it steps to that rect and returns false.
     */
    public boolean advance() {
        if (!((HashMap) this.items.get(this.position)).containsKey(new StringBuilder("rectDefinition").append(this.rectIndices[this.position] + 1).toString())) {
            return true;
        } else {
            // The index is bumped before the lookup, so the rectDefinition(N+1) tested above is
            // the one displayed.
            this.rectIndices[this.position]++;
            HashMap rectDefinition = (HashMap) StorageUtils.getListMapValue(this.items, this.position, new StringBuilder("rectDefinition").append(this.rectIndices[this.position]).toString());
            HashMap rect = (HashMap) StorageUtils.getMapValue(rectDefinition, "rect");
            float rectWidth = Float.valueOf(StorageUtils.getMapValue(rect, "width").toString());
            float rectHeight = Float.valueOf(StorageUtils.getMapValue(rect, "height").toString());
            float anchorX = Float.valueOf(StorageUtils.getMapValue(rect, "x").toString());
            float anchorY = Float.valueOf(StorageUtils.getMapValue(rect, "y").toString());
            // A fresh Matrix replaces the previous transform rather than composing with it.
            CellHolder holder = (CellHolder) currentView.getTag();

            float[] layout = computeLayout(rectWidth, rectHeight, anchorX, anchorY);
            float scale = layout[2];
            applyLayout(layout);
            Matrix matrix = new Matrix();
            // Scaling about the rect's top-left corner keeps that corner fixed. Translating by
            // marginX - x and marginY - y then moves it to the margin point; in the example above
            // with x=100 and y=50, the corner lands at (66.7, 0).
            matrix.postScale(scale, scale, anchorX, anchorY);
            rectWidth = -layout[3];
            rectHeight = -layout[4];
            matrix.postTranslate(rectWidth, rectHeight);
            holder.imageView.setImageMatrix(matrix);
            holder.matrix = matrix;
            return false;
        }
    }

    /**
     * Mirrors advance: steps back one rect and returns false, or at rect 0 returns true. When an
     * earlier page exists, it flags that page so getView opens it on its last rect.
     */
    public boolean rewind() {
        if (this.rectIndices[this.position] > 0) {
            this.rectIndices[this.position]--;

            HashMap rectDefinition = (HashMap) StorageUtils.getListMapValue(this.items, this.position, new StringBuilder("rectDefinition").append(this.rectIndices[this.position]).toString());
            HashMap rect = (HashMap) StorageUtils.getMapValue(rectDefinition, "rect");
            float rectWidth = Float.valueOf(StorageUtils.getMapValue(rect, "width").toString());
            float rectHeight = Float.valueOf(StorageUtils.getMapValue(rect, "height").toString());
            float anchorX = Float.valueOf(StorageUtils.getMapValue(rect, "x").toString());
            float anchorY = Float.valueOf(StorageUtils.getMapValue(rect, "y").toString());
            CellHolder holder = (CellHolder) currentView.getTag();

            float[] layout = computeLayout(rectWidth, rectHeight, anchorX, anchorY);
            float scale = layout[2];
            applyLayout(layout);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, anchorX, anchorY);
            rectWidth = -layout[3];
            rectHeight = -layout[4];
            matrix.postTranslate(rectWidth, rectHeight);
            holder.imageView.setImageMatrix(matrix);
            holder.matrix = matrix;
            return false;
        } else {
            if (this.position > 0) {
                jumpPending = true;
                jumpTarget = this.position - 1;
            }

            return true;
        }
    }

    /**
     * Drops the current view reference; getView must record a new one before advance or rewind is
     * called.
     */
    public void releaseView() {
        this.currentView = null;
    }

    /**
     * Empties the item and cache lists in place. Because these lists are the config's own, the
     * config's lists are emptied too.
     */
    public void release() {
        if (this.items != null) {
            this.items.clear();
        }

        this.items = null;
        if (this.bitmaps != null) {
            this.bitmaps.clear();
        }

        this.bitmaps = null;
        this.currentView = null;
    }

    /**
     * Frees the current page's bitmap unless it is the target, decodes the target if it is not
     * cached, then makes the target current. SneakyThrows lets checked exceptions from reading or
     * decryption propagate undeclared.
     */
    @SneakyThrows
    public void preload(int index) {
        int i;
        // This range covers only the current position.
        for (i = this.position; i <= this.position; ++i) {
            if (i != index && i < this.items.size() && this.bitmaps.get(i) != null) {
                ((BitmapMargins) this.bitmaps.get(i)).recycle();
                this.bitmaps.set(i, null);
            }
        }

        System.gc();

        for (i = index; i <= index; ++i) {
            // Indexes outside the list, and pages already cached, are skipped.
            if (i > -1 && i < this.items.size() && this.bitmaps.get(i) == null) {
                BitmapMargins page = null;
                // The folder is scanned for a file whose name equals the item's name entry. When
                // none matches, null is stored, and getView shows an empty image.
                File[] files = this.folder.listFiles();
                int fileCount = files.length;
                File file = null;

                for (int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
                    file = files[fileIndex];
                    if (file.getName().equals(((HashMap) this.items.get(i)).get("name").toString())) {
                        InputStream is = null;
                        Bitmap bitmap;
                        try {
                            // Encrypted pages are decrypted fully in memory with the album key
                            // before decoding.
                            if (this.encrypted) {
                                byte[] bytes = AnimationUtils.decryptFile(PageAdapter.ALBUM_KEY, file);
                                is = new ByteArrayInputStream(bytes);
                                bitmap = BitmapFactory.decodeStream(is);
                            } else {
                                is = new FileInputStream(file);
                                bitmap = BitmapFactory.decodeStream(is);
                            }
                        } finally {
                            // The stream is closed on both paths, even if decoding throws.
                            AppUtils.closeQuietly(is);
                        }

                        // Border detection runs once per decode, on the full bitmap.
                        page = new BitmapMargins(bitmap);
                        System.gc();
                        break;
                    }
                }

                this.bitmaps.set(i, page);
            }
        }

        // Position moves only after loading, so the release loop above always works on the page
        // that was current before the call.
        this.position = index;
        this.config.position = index;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * The matrix is set up only when a new view is inflated; a recycled view keeps its tag and
     * matrix and only gets its bitmap rebound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup groupView) {
        CellHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.player_celulle, null);
            holder = new CellHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.PlayerCelluleIMG);
            holder.matrix = new Matrix();

            int foundIndex;
            // A pending jump from rewind is applied once, to the first freshly inflated view of
            // the target page.
            if (jumpPending && jumpTarget == position) {
                jumpPending = false;
                HashMap poses = (HashMap) this.items.get(position);
                foundIndex = 0;

                if (poses != null) {
                    // going back to the previous page starts on its last rect
                    while (poses.containsKey(new StringBuilder("rectDefinition").append(foundIndex + 1).toString())) {
                        ++foundIndex;
                    }
                }

                // Example: a page with rectDefinition0 to rectDefinition3 ends the loop at
                // foundIndex 3, so rewinding resumes from its last rect.
                this.rectIndices[position] = foundIndex;
                HashMap rectDefinition = (HashMap) StorageUtils.getListMapValue(this.items, position, "rectDefinition" + foundIndex);
                HashMap rect = (HashMap) StorageUtils.getMapValue(rectDefinition, "rect");
                float rectWidth = Float.valueOf(StorageUtils.getMapValue(rect, "width").toString());
                float rectHeight = Float.valueOf(StorageUtils.getMapValue(rect, "height").toString());
                float anchorX = Float.valueOf(StorageUtils.getMapValue(rect, "x").toString());
                float anchorY = Float.valueOf(StorageUtils.getMapValue(rect, "y").toString());

                float[] layout = computeLayout(rectWidth, rectHeight, anchorX, anchorY);
                float scale = layout[2];
                applyLayout(layout);
                holder.matrix.postScale(scale, scale, anchorX, anchorY);
                float fX = -layout[3];
                float fY = -layout[4];
                holder.matrix.postTranslate(fX, fY);
                holder.imageView.setImageMatrix(holder.matrix);
            } else {
                Object objectholder = StorageUtils.getListMapValue(this.items, position, "rectDefinition0");
                objectholder = StorageUtils.getMapValue((HashMap) objectholder, "rect");
                // A page with no rectDefinition0 rect returns null instead of a view.
                if (objectholder == null) {
                    return null;
                }

                HashMap rect = (HashMap) objectholder;
                float rectWidth = Float.valueOf(StorageUtils.getMapValue(rect, "width").toString());
                float rectHeight = Float.valueOf(StorageUtils.getMapValue(rect, "height").toString());
                float anchorX = Float.valueOf(StorageUtils.getMapValue(rect, "x").toString());
                float anchorY = Float.valueOf(StorageUtils.getMapValue(rect, "y").toString());
                float[] layout = this.computeLayout(rectWidth, rectHeight, anchorX, anchorY);
                float scale = layout[2];
                this.applyLayout(layout);
                holder.matrix.postScale(scale, scale, anchorX, anchorY);
                float fX = -layout[3];
                float fY = -layout[4];
                holder.matrix.postTranslate(fX, fY);
                holder.imageView.setImageMatrix(holder.matrix);
                // Fresh views of any page that is not a pending jump target restart at the first
                // rect.
                this.rectIndices[position] = 0;
            }

            convertView.setTag(holder);
        } else {
            holder = (CellHolder) convertView.getTag();
        }

        // An uncached page shows no image until preload decodes it and the view is bound again.
        if (this.bitmaps.get(position) == null) {
            holder.imageView.setImageBitmap(null);
        } else {
            holder.imageView.setImageBitmap(((BitmapMargins) this.bitmaps.get(position)).bitmap);
        }

        holder.imageView.setMinimumWidth(ScreenInfo.secondaryWidth);
        holder.imageView.setBackgroundResource(R.color.Transparent);

        // Records the view of the current page for advance and rewind.
        if (position == this.position) {
            this.currentView = convertView;
        }
        return convertView;
    }
}
