/*
 * Supplies page bitmaps to a list-style comic player and handles drag, pinch zoom, double-tap zoom
 * and timed scrolling on each page. Pages come from files in a storage folder (read as is, or
 * first decrypted through AnimationUtils) or, when PlayerConfig.listener is set, from database
 * blobs XOR-decoded with an MD5-derived key. The pages list is the same object as
 * PlayerConfig.cache and holds a BitmapMargins or null per position; setActualIndex loads the
 * pages around a new position and recycles those leaving that window, and getView can only size a
 * page that is already loaded. Touch state lives in fields kept across onTouch calls, and the edge
 * flags set by updateEdges and clampTranslation are read through isEdge and getHorizontalEdge.
 */
package com.EvriTia.BdBuzz.player;

import android.app.Activity;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.MotionEventWrapper;
import com.EvriTia.BdBuzz.NumeriqueDatabase;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.StyleableIds;
import app.archive.AnimationUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class PageAdapter extends BaseAdapter implements View.OnTouchListener, Animation.AnimationListener {

	// 1 = pages from items, 2 = pages from the database
	private int source;
	/**
	 * When non-null, pages are read from this database and source is 2; when null, pages come from
	 * files named by items.
	 */
	private NumeriqueDatabase database;
	/**
	 * Position whose page is loaded; setActualIndex uses it to decide which pages to recycle
	 * before it moves on.
	 */
	public int currentIndex;
	public  ArrayList items;
	/**
	 * Same list object as config.cache, indexed by adapter position; an entry stays null until
	 * setActualIndex loads that page.
	 */
	ArrayList pages;
	private File cacheDir;
	public boolean encrypted;
	private int orientation;
	private RectF bounds;
	private  Activity activity;
	/**
	 * Page count: items.size() in file mode, the tP argument of the second constructor in database
	 * mode.
	 */
	private int count;
	/**
	 * ImageViews by position, padded with nulls so any position can be set.
	 */
	private ArrayList views;
	/**
	 * How many pages setActualIndex keeps loaded: 3 keeps previous, current and next; 2 keeps
	 * current plus one neighbour; any other value keeps only the current page.
	 */
	private int mode;
	/**
	 * Horizontal edge flag: clampTranslation adds 2 for a right clamp and 1 for a left clamp, and
	 * 3 also means the scaled page fits the screen width.
	 */
	private int horizontalEdge;
	/**
	 * Offset (0 or 1) subtracted from a blob's length before hashing it into the XOR key; it keeps
	 * the last value that worked.
	 */
	private int altIndexToggle;
	/**
	 * True while one of the scroll timers is running; the toggle methods use it to choose between
	 * starting and stopping.
	 */
	boolean scrolling;
	private Timer timer;
	private ScrollTimerTask scrollTask;
	/**
	 * Upper limit of the pinch scale; it stays 0 until updateBounds sets it to 2.
	 */
	private float maxScale;

	/**
	 * Distance between the first two pointers, so the event must carry at least two; for pointers
	 * at (0,0) and (30,40) it returns 50.
	 */
	private float spacing(MotionEventWrapper event) {
		float x = event.getXAt(0) - event.getXAt(1);
		float y = event.getYAt(0) - event.getYAt(1);
		return (float)Math.sqrt(x * x + y * y);
	}

	/**
	 * Snapshot of the cell matrix taken at DOWN and POINTER_DOWN; each MOVE starts again from it,
	 * so a gesture's movement is measured from its start instead of piling up across events.
	 */
	Matrix savedMatrix = new Matrix();
	// 0 = none, 1 = drag, 2 = zoom
	private int touchMode = 0;

	// Remember some things for zooming
	PointF downPoint = new PointF();
	/**
	 * Point between the two fingers at POINTER_DOWN, used as the pivot of the pinch scale.
	 */
	PointF midPoint = new PointF();
	/**
	 * Finger spacing at POINTER_DOWN; the pinch factor is the new spacing over this one, so 100 px
	 * growing to 150 px gives 1.5.
	 */
	float startDistance = 1f;
	float[] matrixValues = new float[9];
	/**
	 * Scale taken from the first page getView sizes; 0 or infinity (page not yet loaded) or
	 * resetPending makes the next getView take it again.
	 */
	private float fitScale = 0;
	/**
	 * Filled by getView from the loaded page's height and width; onTouch and toggleZoom multiply
	 * them by the scale to size the page rectangle before clamping.
	 */
	float pageWidth = 0 ;
	float pageHeight = 0 ;
	// 4 = top, 5 = bottom, 9 = top and bottom
	int topOrBottomEdge = 0;
	/**
	 * True after a pinch that ends between the minimum and maximum scale, or after toggleZoom
	 * zooms in; toggleZoom uses it to choose between zooming in and out.
	 */
	private boolean zoomed = false;
	/**
	 * Set by setOrientation so the next getView recomputes fitScale and the page size for the new
	 * orientation.
	 */
	private boolean resetPending = false;
	PlayerConfig config;

	// Flips the offset used to derive the page key
	private int toggleAltIndex() {
		// Called only after a decode with the current offset failed, so the flipped value is kept
		// for the pages that follow.
		if (altIndexToggle == 0) altIndexToggle = 1;
		else altIndexToggle = 0;
		return altIndexToggle;
	}

	// AES key of the album files (descriptor, container and pages)
	static final String ALBUM_KEY = "02efadeb336768af176787d69b19faee69fc65dfc414fec75c41768e18eba78f";

	/**
	 * Reads a page file, decrypting it with ALBUM_KEY first when encrypted is set, and decodes it
	 * into a bitmap; any exception is rethrown unchecked through sneakyThrow, so callers declare
	 * nothing.
	 */
	private BitmapMargins loadPage(File picture) {
		try {
			Bitmap bmp = null;

			InputStream inStream = null;
			if (encrypted) {
				byte b[] = AnimationUtils.decryptFile(ALBUM_KEY, picture);
				inStream = new ByteArrayInputStream(b);
			} else inStream = new FileInputStream(picture);
			try {
				bmp = BitmapFactory.decodeStream(inStream);
			} finally {
				// Closing in finally releases the stream even when decoding throws.
				try {inStream.close();} catch (IOException e) {e.printStackTrace();}
			}
			// BitmapFactory returns null for data it cannot decode, and that null is handed on to
			// BitmapMargins.
			return new BitmapMargins(bmp);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// XOR-decodes the page with the MD5 of the adjusted length as key
	private BitmapMargins decryptPage(byte[] stream, int toggle) {
		try {
			// The key is the hex MD5 of the decimal blob length minus the offset: a 5000-byte blob
			// hashes "5000" with offset 0 and "4999" with offset 1, and the 32 hex characters as
			// UTF-8 bytes form the key.
			String md5Key = md5(""+(stream.length-toggle));
			byte[] encKey = null;
			encKey = md5Key.getBytes("UTF-8");
			int vlen = stream.length;
			int klen = encKey.length;
			MettanLogger.logErrorWithTag("decode", "vlen : "+vlen+"klen : "+klen);
			// XORs the blob in place, cycling through the key bytes, so the array passed in is
			// changed.
			for (int i = 0, j = 0; i < vlen; i++) {
				stream[i] = (byte) (stream[i] ^ encKey[j]);
				if (++j >= klen) j=0;
			}
			Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(stream));
			// Null tells setActualIndex that the key was wrong, and it retries with the other
			// offset.
			return bmp != null ? new BitmapMargins(bmp) : null;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Scale at which the current page's width fills the screen's shorter side in portrait
	 * (orientation 1) or its longer side otherwise; a 1600 px page on a 1080 px short side gives
	 * 0.675. An unloaded page leaves the width 0, and the division yields infinity.
	 */
	private float computeMinScale() {
		float lowerRatio = 0;
	    float higherRatio = 0;
	    float newScale = 0;
	    float imageWidth = 0;

	    if (pages.get(currentIndex) != null) {
	        imageWidth = ((BitmapMargins)pages.get(currentIndex)).getWidth();
	    }


	    if (orientation == 1) {
	        // portrait
			lowerRatio = Math.min(ScreenInfo.primaryWidth, ScreenInfo.primaryHeight);
	        newScale = (lowerRatio) / imageWidth;
	    } else {
	        // paysage
			higherRatio = Math.max(ScreenInfo.primaryWidth, ScreenInfo.primaryHeight);
	        newScale = (higherRatio) / imageWidth;
	    }

		return newScale;
	}

	/**
	 * Chooses the source by whether config.listener is null and takes the page count from items. A
	 * pages list already in config is reused, and a missing one is created, so pages loaded
	 * earlier survive a new adapter; the position comes back from config.
	 */
	public PageAdapter(PlayerConfig p, int _orientation, int _mode) {
		config = p;
		mode = _mode;
		orientation = _orientation;

		items = p.items;
		activity = p.activity;
		bounds = p.bounds;
		encrypted = p.encrypted;
		pages = p.cache;
		database = p.listener;
		if (database == null) {
			source = 1;
		} else {
			source = 2;
		}
		count = items.size();
		views = new ArrayList();

		final int[] styleableA = StyleableIds.styleableA;
		TypedArray a = activity.obtainStyledAttributes(styleableA);

		ensureCacheDir(p.folder);

		if (p.cache == null) initPages();
		currentIndex = p.position;
		a.recycle();
	}

	/**
	 * Creates the page folder under app storage when it is missing, so loadPage can list it.
	 */
	private void ensureCacheDir(String folder) {
		cacheDir = StorageUtils.getStorageFile(activity, "BdBuzz/numerique/"+folder);
		if (!cacheDir.exists()) cacheDir.mkdirs();

	}

	/**
	 * Like the first constructor, but in database mode the page count comes from tP instead of
	 * items.
	 */
	public PageAdapter(PlayerConfig p, int _orientation, int tP, int _mode) {
		config = p;
		mode = _mode;
		orientation = _orientation;
		
		items = p.items;
		activity = p.activity;
		bounds = p.bounds;
		encrypted = p.encrypted;
		pages = p.cache;
		database = p.listener;
		if (database == null) {
			source = 1;
			count = items.size();
		} else {
			source = 2;
			count = tP;
		}
		views = new ArrayList();

		final int[] styleableA = StyleableIds.styleableA;
		TypedArray a = activity.obtainStyledAttributes(styleableA);

		ensureCacheDir(p.folder);

		if (p.cache == null) initPages();
		currentIndex = p.position;
		a.recycle();
	}

	/**
	 * In file mode the count follows the current items list; it is 0 when items is null (after
	 * clearPages).
	 */
	@Override
	public int getCount() {
		if (source == 1 && items != null)
			return items.size();
		else if (source == 2)
			return count;
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Indexes items even in database mode, where the page count comes from tP instead of
		// items.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a cell. Its matrix scales the page so its width fills the screen side for
	 * the orientation, then shifts it by the page's scaled left and top margins. The bitmap is set
	 * again on every call, so a page loaded after the cell was built shows up the next time the
	 * list rebinds it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellTag holder = null;

		// A recycled view is reused only when it was built for the same position; otherwise a new
		// cell with its own matrix is inflated, so zoom state is not carried to another page.
		if (convertView == null || ((CellTag) convertView.getTag()).position != position) {

			convertView = View.inflate(activity, R.layout.player_celulle, null);
			holder = new CellTag();

			holder.imageView = (ImageView) convertView.findViewById(R.id.PlayerCelluleIMG);
			holder.matrix = new Matrix();
			holder.position = position;

			float imageWidth=0, lowerRatio, higherRatio,
					lowerSidePosterRatio, higherSidePosterRatio,
					newScale;

			if (pages != null && pages.get(position) != null) {
				imageWidth = ((BitmapMargins)pages.get(position)).getWidth();
			}


			// Same scale rule as computeMinScale, but for the page at this position.
			if (orientation == 1) {
				// portrait
				lowerRatio = Math.min(ScreenInfo.primaryWidth, ScreenInfo.primaryHeight);
				lowerSidePosterRatio = imageWidth;
				newScale = lowerRatio / lowerSidePosterRatio;
			} else {
				// paysage
				higherRatio = Math.max(ScreenInfo.primaryWidth, ScreenInfo.primaryHeight);
				higherSidePosterRatio = imageWidth;
				newScale = higherRatio / higherSidePosterRatio;
			}


			// Float.isInfinite catches a scale taken earlier while the page was unloaded and its
			// width was 0.
			if (fitScale == 0 || Float.isInfinite(fitScale) || resetPending) {
				fitScale = newScale;
				resetPending = false;
				if (pages != null && pages.size() > position && pages.get(position) != null) {
					pageWidth = ((BitmapMargins)pages.get(position)).getHeight();
					pageHeight = ((BitmapMargins)pages.get(position)).getWidth();
				}
			}

			// Skipped for an unloaded page, whose width of 0 would give an infinite scale.
			if (imageWidth > 0) holder.matrix.postScale(newScale, newScale, 1, 1);

			if (pages != null && pages.get(position) != null) {
				// Moving by the scaled margins places the page's content corner at the view
				// origin; updateEdges then records whether the page fits the screen.
				holder.matrix.postTranslate(
						-((BitmapMargins)pages.get(position)).getLeft(newScale),
						-((BitmapMargins)pages.get(position)).getTop(newScale));
				updateEdges(holder);
			}

			holder.imageView.setImageMatrix(holder.matrix);

			if (holder.imageView.getAnimation() != null)
			holder.imageView.getAnimation().setAnimationListener(this);

			convertView.setTag(holder);
		} else {
			holder = (CellTag) convertView.getTag();
		}


		if (pages != null && pages.get(position) != null) {
			holder.imageView.setImageBitmap(((BitmapMargins)pages.get(position)).bitmap);
		} else {
			holder.imageView.setImageBitmap(null);
		}

		if (pages != null && pages.get(position) != null) {
			holder.size = ((BitmapMargins)pages.get(position)).getHeight();
		}
		convertView.setOnTouchListener(this);
		if (orientation == 1) {
			holder.imageView.setMinimumWidth(ScreenInfo.shorterSide);
			holder.imageView.setMaxWidth(ScreenInfo.shorterSide);
		} else {
			holder.imageView.setMinimumWidth(ScreenInfo.longerSide);
			holder.imageView.setMaxWidth(ScreenInfo.longerSide);
		}
		// Pads views with nulls up to this position so add(position) is valid: with 2 entries and
		// position 5, nulls fill 2 to 4, then the view goes in at 5.
		for (int i = views.size() ;i< position; i++) views.add(i, null);
		
		// Drops the old entry first, so the list keeps one view per position.
		if (views.size() > position) views.remove(position);
		views.add(position, holder.imageView);

		return convertView;
	}

	/**
	 * Empties the lists themselves, which are also held by config (items and cache), before
	 * dropping the adapter's references.
	 */
	public void clearPages() {
		if (items != null)
			items.clear();
		items = null;
		if (pages != null)
			pages.clear();
		pages = null;
	}

	/**
	 * One null slot per page, published to config.cache so a later adapter built on the same
	 * config reuses the loaded pages.
	 */
	public void initPages() {
		pages = new ArrayList();
		if (source == 1 && items != null)
			while (pages.size() != items.size()) pages.add(null);
		else if (source == 2)
			while (pages.size() != count) pages.add(null);
		config.cache = pages;
	}

	/**
	 * Returns the digest as lowercase hex, two digits per byte (0x0a becomes "0a"); the input is
	 * encoded with the platform default charset.
	 */
	public static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2) h = "0" + h;
	            hexString.append(h);
			}
	        return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
		}
	    return "";
	}

	public int getTouchMode() {
		return touchMode;
	}

	public int getHorizontalEdge() {
		return horizontalEdge;
	}

	/**
	 * Gesture state machine: DOWN saves the matrix and the touch point and starts a drag,
	 * POINTER_DOWN starts a zoom when the fingers are more than 10 px apart, POINTER_UP ends the
	 * mode, and MOVE applies a drag or zoom. It returns true for every event, so this view
	 * consumes them all.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		MettanLogger.logDebug("onTouch");
		String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		MotionEventWrapper event = MotionEventWrapper.create(arg1);
		ImageView imageView = (ImageView) v.findViewById(R.id.PlayerCelluleIMG);
		CellTag holder = (CellTag) v.getTag();
	    StringBuilder sb = new StringBuilder();
	    int action = event.getAction();
	    int actionCode = action & MotionEvent.ACTION_MASK;
	    sb.append("event ACTION_" ).append(names[actionCode]);
	    if (actionCode == MotionEvent.ACTION_POINTER_DOWN
	            || actionCode == MotionEvent.ACTION_POINTER_UP) {
	        sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	        sb.append(")");
	    }
	    sb.append("[");
	    for (int i = 0; i < event.getPointerCount(); i++) {
	        sb.append("#").append(i);
	        sb.append("(pid ").append(event.getPointerIdAt(i));
	        sb.append(")=").append((int) event.getXAt(i));
	        sb.append(",").append((int) event.getYAt(i));
	        if (i + 1 < event.getPointerCount())
	            sb.append(";");
	    }
	    sb.append("]");

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				break;
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(holder.matrix);
				downPoint.set(event.getX(), event.getY());
				touchMode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = spacing(event);
				if (startDistance > 10f) {
					savedMatrix.set(holder.matrix);
					midPoint.set((event.getXAt(0) + event.getXAt(1)) / 2, (event.getYAt(0) + event.getYAt(1)) / 2);
					touchMode = 2;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// A drag only runs after updateBounds or config has supplied bounds;
				// clampTranslation then limits the movement so the page margins stay within the
				// screen.
				if (touchMode == 1 && bounds != null) {
					holder.matrix.set(savedMatrix);
					holder.matrix.getValues(matrixValues);
					float currentScaleY = matrixValues[Matrix.MTRANS_Y];
					float currentScaleX = matrixValues[Matrix.MTRANS_X];
					float scale = matrixValues[Matrix.MSCALE_X];

					float newWidth = (pageWidth * scale);
					float newHeight = (pageHeight* scale);
					float dx = event.getX() - downPoint.x;
					float dy = event.getY() - downPoint.y;
					RectF imageRectF = new RectF(currentScaleX + dx, currentScaleY + dy, currentScaleX + dx + newHeight, currentScaleY
							+ dy + newWidth);
					float[] fixedPxls = clampTranslation(imageRectF, dx, dy, holder);
					dx = fixedPxls[0];
					dy = fixedPxls[1];

					holder.matrix.postTranslate(dx, dy);
				} else if (touchMode == 2) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						horizontalEdge = 0;
						holder.matrix.set(savedMatrix);
						// Clamps the new scale: at 0.5 with a finger ratio of 5, 2.5 exceeds a
						// maxScale of 2, so the factor becomes 4 and the result is exactly 2;
						// falling below the minimum snaps to it and clears zoomed.
						float scale = newDist / startDistance;
						holder.matrix.getValues(matrixValues);
						float currentScale = matrixValues[Matrix.MSCALE_X];
						
						float minScale = computeMinScale();
						float maxScale = this.maxScale;

						if ((currentScale * scale) > maxScale) {
							scale = maxScale / currentScale;
						} else if ((currentScale * scale) < minScale) {
							zoomed = false;
							scale = minScale / currentScale;							
						} else {
							zoomed = true;
						}

						holder.matrix.postScale(scale, scale, midPoint.x, midPoint.y);

						// After scaling about the fingers' midpoint, shifts the page so the zoom
						// does not leave a gap at its left or top edge.
						CellTag t = (CellTag) v.getTag();

						if (t != null) {
							float[] matrixValues = new float[9];
							t.matrix.getValues(matrixValues);
							float transX = matrixValues[Matrix.MTRANS_X];
							float transY = matrixValues[Matrix.MTRANS_Y];
							transX +=  ((BitmapMargins)pages.get(t.position)).getLeft(matrixValues[Matrix.MSCALE_X]);
							transY += ((BitmapMargins)pages.get(t.position)).getTop(matrixValues[Matrix.MSCALE_X]);
							float leftEdge = ((BitmapMargins)pages.get(t.position)).getWidth()* matrixValues[Matrix.MSCALE_X];
							float bottomEdge = ((BitmapMargins)pages.get(t.position)).height * matrixValues[Matrix.MSCALE_Y];

							float lowerRatio = 0, higherRatio = 0;
							
							if (orientation == 1) {
								lowerRatio = (ScreenInfo.shorterSide) + 1;
								higherRatio = (ScreenInfo.longerSide) + 1;
							} else {
								lowerRatio = (ScreenInfo.longerSide) + 1;
								higherRatio = (ScreenInfo.shorterSide) + 1;
							}

							// how far the scaled page exceeds the screen horizontally
							float overflowX = leftEdge + 1 - lowerRatio;
							// With the left margin at this scale added back, a positive transX
							// means a gap on the left, so the shift is -transX.
							float resultToRemoveX = -transX;
							float clampedX = resultToRemoveX > overflowX ? Math.abs(transX) - overflowX : 0;

							// how far the scaled page exceeds the screen vertically
							float overflowY = bottomEdge + 1 - higherRatio;
							// Only transY above 0 (a gap at the top) leads to a vertical shift,
							// and the block below sets that shift to -transY, moving the page up
							// by the gap.
							float resultToRemoveY;
							if (transY > 0 && -transY > overflowY) {
								resultToRemoveY = Math.abs(transY) - overflowY;
							} else {
								resultToRemoveY = 0;
							}

							// Without a left gap, the page moves right only by how far it went
							// past its overflow: 1500 px wide on a side of 1081 gives overflowX
							// 420, so transX -500 shifts right by 80.
							if (!(transX > 0)) resultToRemoveX = clampedX;

							if (transY > 0) {
								resultToRemoveY = -transY;
								if (resultToRemoveY > 0) resultToRemoveY = -resultToRemoveY;
							}

							MettanLogger.logInfoWithTag("playerF", "finaly dy : "+resultToRemoveY);
							t.matrix.postTranslate(resultToRemoveX, resultToRemoveY);
						}
						updateEdges(holder);
					}
				}
				break;
		}
		imageView.setImageMatrix(holder.matrix);
		return true;
	}

	/**
	 * Compares the scaled page with the screen sides plus 1: horizontalEdge becomes 3 when the
	 * width fits and 0 otherwise, and topOrBottomEdge becomes 9 when the height fits and 0
	 * otherwise.
	 */
	private void updateEdges(CellTag h) {
		float[] matrixValues = new float[9];
		h.matrix.getValues(matrixValues);
		float leftEdge = ((BitmapMargins)pages.get(h.position)).width * matrixValues[Matrix.MSCALE_X];
		float bottomEdge = ((BitmapMargins)pages.get(h.position)).height * matrixValues[Matrix.MSCALE_Y];

		float lowerRatio, higherRatio;
		if (orientation == 1) {
			lowerRatio = (ScreenInfo.shorterSide) + 1;
			higherRatio = (ScreenInfo.longerSide) + 1;
		} else {
			lowerRatio = (ScreenInfo.longerSide) + 1;
			higherRatio = (ScreenInfo.shorterSide) + 1;
		}

		MettanLogger.logError("BORDER vue "+h.position+" taille img w : "+leftEdge+" h : "+bottomEdge+" / taille ecran w : "+lowerRatio+" h : "+higherRatio);

		if (leftEdge <= lowerRatio && bottomEdge <= higherRatio) {
			horizontalEdge = 3;
			topOrBottomEdge = 9;
		}

		if (leftEdge <= lowerRatio) horizontalEdge = 3;
		else horizontalEdge = 0;

		if (bottomEdge <= higherRatio) topOrBottomEdge = 9;
		else topOrBottomEdge = 0;

		MettanLogger.logError("Finalement topOrBottomEdge : "+topOrBottomEdge);
	}

	/**
	 * Returns dx and dy reduced so a drag stops at the page margins, and sets the edge flags as it
	 * goes; it returns {0, 0} when the page is not loaded.
	 */
	final float[] clampTranslation(RectF imageRectF, float dx, float dy, CellTag holder) {
		float clamps[] = new float[2];
		
		float[] matrixValues = new float[9];
		holder.matrix.getValues(matrixValues);
		if (pages != null && pages.get(holder.position) != null) {
			float testW = ((BitmapMargins)pages.get(holder.position)).width * matrixValues[Matrix.MSCALE_X];
			float testH = ((BitmapMargins)pages.get(holder.position)).height * matrixValues[Matrix.MSCALE_Y];

			// -42 means the edge is not forced
			int realL = -42;
			// realL marks a page that fits the width and sits on its left margin; realT marks a
			// page that fits the height.
			int realT = -42;

			float lowerRatio = 0, higherRatio = 0;
			
			if (orientation == 1) {
				lowerRatio = (ScreenInfo.shorterSide) + 1;
				higherRatio = (ScreenInfo.longerSide) + 1;
			} else {
				lowerRatio = (ScreenInfo.longerSide) + 1;
				higherRatio = (ScreenInfo.shorterSide) + 1;
			}

			
			if (testW <= lowerRatio) {
				MettanLogger.logError("current x translate : "+matrixValues[Matrix.MTRANS_X]+" border : "+((BitmapMargins)pages.get(holder.position)).getLeft(matrixValues[Matrix.MSCALE_X]));
				int xPx = (int) -matrixValues[Matrix.MTRANS_X];	
				int xPxRatio = ((BitmapMargins)pages.get(holder.position)).getLeft(matrixValues[Matrix.MSCALE_X]);
							
				// Within 1 px counts as aligned: with a scaled left margin of 12, translations of
				// -11, -12 and -13 all qualify.
				if (xPxRatio + 1 >= xPx && xPxRatio - 1 <= xPx) {
					realL = 3;
				}
				MettanLogger.logWarning("current x translate : "+xPx+" border : "+xPxRatio+" real : "+realL);

			}
			if (testH <= higherRatio) {
				realT = 9;
			}
			MettanLogger.logWarning("current x translate : "+matrixValues[Matrix.MTRANS_Y]);


			MettanLogger.logInfo("test w : "+testW+" h : "+testH+" realtop&bot : "+realT+" realL&R : "+realL);
			
			// Gaps between the screen bounds and the moved page rectangle; the smaller and larger
			// of each pair are compared with the scaled margins.
			float diffUp = Math.min(bounds.bottom - imageRectF.bottom, bounds.top - imageRectF.top);
			float diffDown = Math.max(bounds.bottom - imageRectF.bottom, bounds.top - imageRectF.top);
			float diffRight = Math.min(bounds.left - imageRectF.left, bounds.right - imageRectF.right);
			float diffLeft = Math.max(bounds.left - imageRectF.left, bounds.right - imageRectF.right);
			horizontalEdge = 0;
			topOrBottomEdge = 0;
			boolean trigger = false;
			int pageBottomY = -((BitmapMargins)pages.get(holder.position)).getBottom(matrixValues[Matrix.MSCALE_X]);
			// Going past the bottom margin pins dy there and adds 5 (bottom); a top clamp adds 4
			// (top), so a page clamped both ways ends at 9.
			if (diffUp >= pageBottomY) {
				MettanLogger.logError("bottom, border : "+pageBottomY);
				dy += diffUp + (((BitmapMargins)pages.get(holder.position)).getBottom(matrixValues[Matrix.MSCALE_X]));
				topOrBottomEdge += 5;
				trigger = true;
			}

			float pageTopY = ((BitmapMargins)pages.get(holder.position)).getTop(matrixValues[Matrix.MSCALE_X]);
			if (diffDown <= pageTopY) {
				MettanLogger.logError("top");
				dy += diffDown - (((BitmapMargins)pages.get(holder.position)).getTop(matrixValues[Matrix.MSCALE_X]));
				topOrBottomEdge += 4;
				trigger = true;
			}

			float pageRightX = -((BitmapMargins)pages.get(holder.position)).getRight(matrixValues[Matrix.MSCALE_X]);
			// The same rule horizontally: a right clamp adds 2 and a left clamp adds 1.
			if (diffRight > pageRightX) {
				MettanLogger.logDebug("jsuis sur droite");
				dx += diffRight + ((BitmapMargins)pages.get(holder.position)).getRight(matrixValues[Matrix.MSCALE_X]);
				horizontalEdge += 2;
			}

			float pageLeftX = ((BitmapMargins)pages.get(holder.position)).getLeft(matrixValues[Matrix.MSCALE_X]);
			if (diffLeft < pageLeftX) {
				MettanLogger.logError("jsuis sur gauche");
				dx += diffLeft - pageLeftX;
				horizontalEdge += 1;
			}
			

			if (!trigger) {
				if (topOrBottomEdge == 5 && (diffUp > pageBottomY - 20)) {
					MettanLogger.logInfo("noEdge1 diffUp : "+diffUp);
					topOrBottomEdge = 0;
				} 	
				if (topOrBottomEdge == 4 && (diffDown < pageTopY - 20)) {
					MettanLogger.logInfo("noEdge2 diffDown : "+diffDown);
					topOrBottomEdge = 0;
				}
			}
		
			// When the page fits, the flags from the fit tests replace the ones from clamping.
			if (realL != -42) {
				horizontalEdge = realL;
			}

			if (realT != -42) {
				topOrBottomEdge = realT;
			}
			

			// A page that fits along an axis cannot move along it, so that delta is dropped.
			if (topOrBottomEdge == 9)
				dy = 0;
			if (horizontalEdge == 3) dx = 0;
		
			clamps[0] = dx;
			clamps[1] = dy;


			MettanLogger.logDebug("dx : " + dx + " dy : " + dy);
			
		} else {
			clamps[0] = 0;
			clamps[1] = 0;
		}
		
		
		return clamps;
	}

	/**
	 * Double-tap zoom about point o. Zooming out returns to computeMinScale, moves the page back
	 * to its left margin, then feeds the event back into onTouch as DOWN, MOVE and UP so the drag
	 * clamping runs on the new matrix; this overwrites the caller's event location and action.
	 * Zooming in scales by 1.5 over the minimum, so a minimum of 0.5 gives a factor of 3.
	 */
	public void toggleZoom(View v, PointF o, MotionEvent event)  {
		MettanLogger.logError("zoomOn");
		CellTag holder = (CellTag) v.getTag();
		float minScale = computeMinScale();	
		if (zoomed) {
			holder.matrix.getValues(matrixValues);
			float currentZoom = matrixValues[Matrix.MSCALE_X];
			holder.matrix.postScale(minScale / currentZoom, minScale / currentZoom, o.x, o.y);
			zoomed = false;
			holder.matrix.getValues(matrixValues);
			float currentScaleY = matrixValues[Matrix.MTRANS_Y];
			float currentScaleX = matrixValues[Matrix.MTRANS_X];
			float dx = o.x - o.x;
			float dy = o.y - o.y;
			float left = currentScaleX + dx;
			float top = currentScaleY + dy;
			float scale = currentZoom;
			float newWidth = (pageWidth * scale);
			float newHeight = (pageHeight * scale);
			
			RectF imageRectF = new RectF(left, top, left + newHeight, top + newWidth);
			float[] fixedPxls = clampTranslation(imageRectF, dx, dy, holder);
			dx = fixedPxls[0];
			dy = fixedPxls[1];
			float nextZoomTransX = currentScaleX;
			
			if (pages.get(holder.position) != null)
				nextZoomTransX += ((BitmapMargins)pages.get(holder.position)).getLeft(minScale);

			holder.matrix.postTranslate(-nextZoomTransX, dy);
			float oFixY = o.y;
			float newY = oFixY - (ScreenInfo.secondaryHeight / 2);
			event.setLocation(o.x, newY);

			event.setAction(MotionEvent.ACTION_DOWN);
			onTouch(v, event);
			
			event.setAction(MotionEvent.ACTION_MOVE);
			onTouch(v, event);

			event.setAction(MotionEvent.ACTION_UP);

			onTouch(v, event);
		} else {
			holder.matrix.postScale(1.5f / minScale, 1.5f / minScale, o.x, o.y);
			zoomed = true;
			
		}
		((ImageView)v.findViewById(R.id.PlayerCelluleIMG)).setImageMatrix(holder.matrix);
	}

	public boolean isZoomed() {
		return zoomed;
	}

	/**
	 * Sets the zoom limit and the drag bounds: the screen in the current orientation, shortened by
	 * savedOrientation, and published to config. Until this runs, maxScale is 0 and the pinch cap
	 * in onTouch would yield a zero scale.
	 */
	public void updateBounds() {
	    maxScale = 2;
		if (pageWidth == 0) pageWidth = 2022;
		if (pageHeight == 0) pageHeight = 2036;
		int higherRatio = Math.max(ScreenInfo.primaryHeight, ScreenInfo.primaryWidth);
		int lowerRatio = Math.min(ScreenInfo.primaryWidth, ScreenInfo.primaryHeight);

		if (orientation == 1) {
			bounds = new RectF(0, 0, lowerRatio, (higherRatio-ScreenInfo.savedOrientation));
		} else {
			bounds = new RectF(0, 0, higherRatio, (lowerRatio-ScreenInfo.savedOrientation));
		}
		config.bounds = bounds;
	}

	/**
	 * Asks whether the page sits at the bottom (5) or top (4); a page that fits vertically (9)
	 * counts as both.
	 */
	public boolean isEdge(int typeEdge) {
		MettanLogger.logError("bottom : 5 top : 4");
		MettanLogger.logError("typeEdge : "+typeEdge+" topOrBottomEdge : "+topOrBottomEdge);
		// 5  -   4
		if (topOrBottomEdge == 9) {
			MettanLogger.logError("On est sur top and bottom edge");
			return true;
		} else if (typeEdge == 5 && topOrBottomEdge == 5) {
			MettanLogger.logError("On est sur bottom");
			return true;
		} else if (typeEdge == 4 && topOrBottomEdge == 4) {
			MettanLogger.logError("On est sur top");
			return true;
		} else {
			MettanLogger.logError("On est sur rien");
			return false;
		}
	}

	/**
	 * Each start needs a new Timer because a cancelled Timer cannot schedule again; the task runs
	 * every 10 ms with a ScrollHandler of type 1, and the next call stops it.
	 */
	public void toggleAutoScroll(View v) {
		if (!scrolling) {
			timer = new Timer();
			ScrollHandler scrollH = new ScrollHandler(PageAdapter.this, timer, v, 1);
			scrolling = true;

			// on lui donne le nouveau temps
			scrollTask = new ScrollTimerTask(PageAdapter.this, scrollH);
			timer.scheduleAtFixedRate(scrollTask, 1, 10);
		} else {
			if (scrollTask != null) scrollTask.cancel();
			timer.cancel();
			timer.purge();
			scrolling = false;
		}
	}

	/**
	 * Builds bounds from the longer and shorter sides for the new orientation and sets
	 * resetPending so the next getView rescales the page.
	 */
	public void setOrientation(int _orientation) {
		int higherRatio = ScreenInfo.longerSide;
		int lowerRatio = ScreenInfo.shorterSide;

		if (_orientation == 1) {
			bounds = new RectF(0, 0, lowerRatio, (higherRatio-ScreenInfo.savedOrientation));
		} else {
			bounds = new RectF(0, 0, higherRatio, (lowerRatio-ScreenInfo.savedOrientation));	
		}
		config.bounds = bounds;
		orientation = _orientation;
		resetPending = true;
	}

	/**
	 * Same start and stop toggle as toggleAutoScroll, with a ScrollHandler of type 2 and an 8 ms
	 * period when MettanTabActivity.sizeFlag is 3.
	 */
	public void toggleRightClickScroll(View v) {
		MettanLogger.logErrorWithTag("sc", "RightClic");
		if (!scrolling) {
			MettanLogger.logErrorWithTag("sc", "timer ne rune pas, go");
			timer = new Timer();
			ScrollHandler scrollH = new ScrollHandler(PageAdapter.this, timer, v, 2);
			scrolling = true;
			int intervalle = 10;
			if (MettanTabActivity.sizeFlag == 3) intervalle = 8;
			// on lui donne le nouveau temps
			scrollTask = new ScrollTimerTask(PageAdapter.this, scrollH);
			timer.scheduleAtFixedRate(scrollTask, 1, intervalle);
		} else {
			MettanLogger.logErrorWithTag("sc", "timer run, on stop et on degage");
			if (scrollTask != null) scrollTask.cancel();
			timer.cancel();
			timer.purge();
			scrolling = false;
		}
	}

	/**
	 * Moves the loaded window to position: pages that leave the window are recycled and nulled,
	 * then missing pages in the new window are loaded. In mode 3, going from 4 to 5 recycles page
	 * 3, keeps 4 and 5, and loads 6. Each path resets zoom and marks the top edge.
	 */
	public void setActualIndex(int position) {
		MettanLogger.logInfoWithTag("sc", "setActualIndex");
		int i = 0;
		if (mode == 3) {
			MettanLogger.logWarning("setActualIndex : "+position);
			zoomed = false;
			topOrBottomEdge = 4;
			
			for (i = currentIndex - 1; i <= currentIndex + 1; i++) {
				if (i > -1 && i != position && i < count)  {
					if (i != position + 1 && i != position - 1) {
						if (pages.get(i) != null) {
							((BitmapMargins)pages.get(i)).recycle();
							pages.set(i, null);
						}
					}
				}
			}
			// Requests a collection right after recycling, before the new bitmaps are decoded.
			System.gc();
			for (i = position - 1; i <= position + 1; i++) {
				if (i > -1 && i < count)  {
					if (pages.get(i) == null) {
						if (source == 1) {
							if (i > -1 && i < items.size() )  {
								if (pages.get(i) == null) {
									BitmapMargins p = null;
									// The file whose name equals the item's "name" value is
									// loaded; if none matches, the slot stays null.
									File[] files = cacheDir.listFiles();
									for (File f : files) {
										if (f.getName().equals(((HashMap<String, String>)items.get(i)).get("name").toString())) {
											MettanLogger.logInfo("index : "+i);
											p = loadPage(f);
											System.gc();
											break;
										}
									}
									pages.set(i, p);
								}
							}							
						} else { // données provenant de la base 
							// Page numbers in the database start at 1, hence i+1; the "datas" blob
							// is decoded with the remembered offset first and, on failure, with
							// the flipped one.
							Cursor c = database.query("Pages, Ressources", new String[][] { {"Pages.idImageRessource", "Ressources.idRessource"}, {"Pages.numPage", ""+(i+1)}}, null, new String[] {"Pages.numPage", "Ressources.datas", "Ressources.type", "Ressources.format"});
							c.moveToFirst();
							BitmapMargins p = decryptPage(c.getBlob(c.getColumnIndex("datas")), altIndexToggle);
							if (p == null) p = decryptPage(c.getBlob(c.getColumnIndex("datas")), toggleAltIndex());
							c.close();
							pages.set(i, p);
						}

					}
				}
			}

			currentIndex = position;
			config.position = position;

		} else if (mode == 2) {
			MettanLogger.logWarning("setActualIndex : "+position);
			zoomed = false;
			topOrBottomEdge = 4;
			// Unshuffled reading keeps the current and next page (moving from 4 to 5 recycles 4
			// and loads 5 and 6); shuffled reading keeps the current and previous page instead.
			if (!config.shuffled) {
			for (i = currentIndex; i <= currentIndex + 1; i++) {
				if (i > -1 && i != position && i < count)  {
					if (i != position + 1) {
						if (pages.get(i) != null) {
							((BitmapMargins)pages.get(i)).recycle();
							pages.set(i, null);
						}
					}
				}
			}
			System.gc();
			for (i = position; i <= position + 1; i++) {
				if (i > -1 && i < count)  {
					if (pages.get(i) == null) {
						if (source == 1) {
							if (i > -1 && i < items.size() )  {
								if (pages.get(i) == null) {
									BitmapMargins p = null;
									File[] files = cacheDir.listFiles();
									for (File f : files) {
										if (f.getName().equals(((HashMap<String, String>)items.get(i)).get("name").toString())) {
											MettanLogger.logInfo("index : "+i);
											p = loadPage(f);
											System.gc();
											break;
										}
									}
									pages.set(i, p);
								}
							}							
						} else {
							Cursor c = database.query("Pages, Ressources", new String[][] { {"Pages.idImageRessource", "Ressources.idRessource"}, {"Pages.numPage", ""+(i+1)}}, null, new String[] {"Pages.numPage", "Ressources.datas", "Ressources.type", "Ressources.format"});
							c.moveToFirst();
							BitmapMargins p = decryptPage(c.getBlob(c.getColumnIndex("datas")), altIndexToggle);
							if (p == null) p = decryptPage(c.getBlob(c.getColumnIndex("datas")), toggleAltIndex());
							c.close();
							pages.set(i, p);
						}

					}
				}
			}
			} else {
				for (i = currentIndex; i >= currentIndex - 1; i--) {
					if (i > -1 && i != position && i < count)  {
						if (i != position - 1) {
							if (pages.get(i) != null) {
								((BitmapMargins)pages.get(i)).recycle();
								pages.set(i, null);
							}
						}
					}
				}
				System.gc();
				for (i = position; i >= position - 1; i--) {
					if (i > -1 && i < count)  {
						if (pages.get(i) == null) {
							if (source == 1) {
								if (i > -1 && i < items.size() )  {
									if (pages.get(i) == null) {
										BitmapMargins p = null;
										File[] files = cacheDir.listFiles();
										for (File f : files) {
											if (f.getName().equals(((HashMap<String, String>)items.get(i)).get("name").toString())) {
												MettanLogger.logInfo("index : "+i);
												p = loadPage(f);														
												System.gc();
												break;
											}
										}
										pages.set(i, p);
									}
								}							
							} else {
								Cursor c = database.query("Pages, Ressources", new String[][] { {"Pages.idImageRessource", "Ressources.idRessource"}, {"Pages.numPage", ""+(i+1)}}, null, new String[] {"Pages.numPage", "Ressources.datas", "Ressources.type", "Ressources.format"});
								c.moveToFirst();
								BitmapMargins p = decryptPage(c.getBlob(c.getColumnIndex("datas")), altIndexToggle);
								if (p == null) p = decryptPage(c.getBlob(c.getColumnIndex("datas")), toggleAltIndex());
								c.close();
								pages.set(i, p);
							}

						}
					}
				}
			}

			currentIndex = position;
			config.position = position;
		} else {
			zoomed = false;
			topOrBottomEdge = 4;
			if (currentIndex > -1 && currentIndex != position && currentIndex < count)  {
				if (pages.get(currentIndex) != null) {
					((BitmapMargins)pages.get(currentIndex)).recycle();
					pages.set(currentIndex, null);
				}
			}
			System.gc();


			if (position > -1 && position < count)  {
				if (pages.get(position) == null) {
					if (source == 1 && position < items.size()) {
						BitmapMargins p = null;
						File[] files = cacheDir.listFiles();
						for (File f : files) {
							if (f.getName().equals(((HashMap<String, String>)items.get(position)).get("name").toString())) {
								p = loadPage(f);
								System.gc();
								break;
							}
						}
						pages.set(position, p);
					} else {
						Cursor c = database.query("Pages, Ressources", new String[][] { {"Pages.idImageRessource", "Ressources.idRessource"}, {"Pages.numPage", ""+(position+1)}}, null, new String[] {"Pages.numPage", "Ressources.datas", "Ressources.type", "Ressources.format"});
						c.moveToFirst();
						BitmapMargins p = decryptPage(c.getBlob(c.getColumnIndex("datas")), altIndexToggle);
						if (p == null) p = decryptPage(c.getBlob(c.getColumnIndex("datas")), toggleAltIndex());
						c.close();
						pages.set(position, p);
					}

				}
			}
			currentIndex = position;
			config.position = position;
		}


		// After any page change the view counts as at the top, so isEdge(4) is true until a drag
		// updates the flags.
		topOrBottomEdge =  4;
	}

	/**
	 * getView registers the adapter as listener of a cell's animation, but none of these callbacks
	 * acts.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked because of erasure, so the original throwable passes through
		// as is, and the RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
