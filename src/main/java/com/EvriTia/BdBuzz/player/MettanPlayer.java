/*
 * Drives a Gallery-based reader that runs in page mode (actualMode 0) or thumbnail mode
 * (actualMode 1), and routes touches, flings and keys into page or thumbnail navigation. In page
 * mode, onInterceptTouchEvent classifies each gesture as vertical, a horizontal swipe or a tap. On
 * lift it marks a click pending and sends the event to handleTouchUp, which either detects a
 * second tap near the first to toggle zoom or records the point and starts a DelayedRedrawThread.
 * handleTap maps a tap's x position onto three screen-width zones set up by setMode. Left and
 * right zones turn pages through onKeyDown, and the centre zone shows or hides the controls
 * layout. drawChild reports selection changes to the active adapter. release tears down the shared
 * PlayerConfig, and drawChild stops drawing after that.
 */
package com.EvriTia.BdBuzz.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;

public class MettanPlayer extends Gallery {

    /**
     * Minimum horizontal fling distance in pixels, set to 10dp in setPageAdapter. It stays 0 until
     * that call.
     */
    private int swipeThreshold;
    private float downX;
    private float downY;
    /**
     * Set when a page-mode touch lifts in onInterceptTouchEvent and cleared by handleTap or a zoom
     * double-tap. A page-mode tap is only handled while this is set.
     */
    private boolean clickPending = false;
    private RelativeLayout controlsLayout;
    private int touchSlop = 10;
    /**
     * Gesture classification for page mode: 0 is undecided, 1 is a vertical drag, and 2 is a
     * horizontal swipe that this view took over.
     */
    private int gestureState = 0;
    /**
     * 2 means the swipe moved left, toward the next item, and 1 means it moved right, toward the
     * previous one. onTouchEvent uses this to drop moves that reverse direction.
     */
    private int swipeDirection;
    private PointF downPoint;

    private int mode;
    private CellAdapter thumbAdapter;
    private int reportedIndex = 0;
    private int actualIndex = 0;
    private int actualMode = 0;
    private float pressX;
    private float pressY;
    private PageAdapter pageAdapter;

    private int leftZoneStart;
    private int leftZoneEnd;
    private int centerZoneStart;
    private int centerZoneEnd;
    private int rightZoneStart;
    private int rightZoneEnd;
    /**
     * Position of the last lifted tap. handleTouchUp compares the next lift against it to find a
     * double-tap, and handleTap clears it so the following tap counts as a first tap again.
     */
    PointF topX = new PointF();
    DelayedRedrawThread touchTimer = new DelayedRedrawThread(this);
    PlayerHandler pendingTask = new PlayerHandler(this);

    private Player player;
    private LinearLayout sideLayout1 = null;
    private LinearLayout sideLayout2 = null;
    private LinearLayout sideLayout3 = null;
    private LinearLayout sideLayout4 = null;
    PlayerConfig playerState = null;
    /**
     * Once true, drawChild draws nothing, so no child is drawn after its cached bitmaps have been
     * recycled.
     */
    private boolean released;

    public MettanPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        downPoint = new PointF();
        final float density = context.getResources().getDisplayMetrics().density;
        // 20dp rounded to pixels. At density 2.0 this gives (int)(40.5) = 40px.
        touchSlop = (int) (20.0f * density + 0.5f);
        released = false;
    }

    private void toggleControls() {
        if (controlsLayout != null)
        {
            // Only switches between GONE and VISIBLE, so an INVISIBLE layout stays as it is.
            if (controlsLayout.getVisibility() == View.GONE) {
                controlsLayout.setVisibility(View.VISIBLE);
            } else if (controlsLayout.getVisibility() == View.VISIBLE) {
                controlsLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean isSwipeDistanceEnough(MotionEvent e1, MotionEvent e2) {
        // Signed difference, so callers pass the events in the order that makes the expected
        // movement positive. For example, from x 300 to 100 a caller passes (to, from) and gets
        // 200.
        final int deltaX = (int) (e2.getX() - e1.getX());
        return deltaX >= swipeThreshold;
    }

    final void handleTap(PointF event) {
        MettanLogger.logError("event : " + event + "actualmode : " + actualMode + " iszoom : " + pageAdapter.isZoomed() + " isKeyUp : " + clickPending);
        if (event == null) {
            return;
        }
        // In page mode a tap counts only when the lift set clickPending. Resetting it here keeps
        // the same lift from being handled twice.
        if ((actualMode == 0) && (clickPending == true)) {
            clickPending = false;

            //Check if the click is in central zone
            if (event.x >= centerZoneStart && event.x <= centerZoneEnd) {
                toggleControls();
            } else if (pageAdapter.isZoomed() == false) {
                //Outside the central zone and not zoomed: change page on a border, else scroll the page
                if (event.x >= leftZoneStart && event.x <= leftZoneEnd) {
                    // At the left page edge, the tap moves to the previous item. Otherwise it
                    // scrolls within the page.
                    if (pageAdapter.isEdge(4)) {
                        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                    } else {
                        pageAdapter.toggleAutoScroll(getSelectedView());
                    }
                } else if (event.x >= rightZoneStart && event.x <= rightZoneEnd) {
                    MettanLogger.logDebugWithTag("sc", "RightClic");
                    if (pageAdapter.isEdge(5)) {
                        MettanLogger.logDebugWithTag("sc", "est sur une bordure, on switch page");
                        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    } else {
                        MettanLogger.logDebugWithTag("sc", "est pas sur une bordure, on scroll");
                        pageAdapter.toggleRightClickScroll(getSelectedView());
                    }
                }
            }

        } else if (actualMode == 1) {
            clickPending = false;

            if (event.x >= leftZoneStart && event.x <= leftZoneEnd) {
                if (thumbAdapter.rewind() == true)
                    onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            } else if (event.x >= centerZoneStart && event.x <= centerZoneEnd) {
                toggleControls();
            } else if ((event.x >= rightZoneStart) && (event.x <= rightZoneEnd)) {
                if (thumbAdapter.advance() == true) {
                    onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }
        }
        topX = null;
    }

    public void setPageAdapter(PageAdapter adapter) {
        this.pageAdapter = adapter;
        swipeThreshold = ScreenInfo.toPx(10);
    }


    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (released) {
            return false;
        }

        boolean draw = super.drawChild(canvas, child, drawingTime);
        // Only when a child sits at the left edge does the selection count as settled. The index
        // is pushed to the active adapter once per change, by checking it against reportedIndex.
        if (child.getLeft() == 0) {
            final int selIndex = actualIndex;
            if (selIndex != reportedIndex) {
                reportedIndex = selIndex;

                // A failure in setActualIndex or preload is printed, and the adapter is still
                // notified afterward.
                try {
                    if (actualMode == 0) {
                        pageAdapter.setActualIndex(selIndex);
                    } else if (actualMode == 1) {
                        thumbAdapter.preload(selIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (actualMode == 0) {
                    pageAdapter.notifyDataSetChanged();
                } else if (actualMode == 1) {
                    thumbAdapter.notifyDataSetChanged();
                }
            }
        }
        return draw;
    }


    public void release() {

        // Setting the flag before the bitmaps are recycled keeps drawChild from drawing them.
        released = true;

        if (playerState != null) {
            playerState.activity = null;
            if (playerState.items != null) {
                playerState.items.clear();
            }
            playerState.items = null;
            playerState.folder = null;

            if (playerState.cache != null) {
                // Cache entries are treated as BitmapMargins. Each non-null bitmap is recycled
                // before the list is cleared and dropped.
                for (int i = 0; i != playerState.cache.size(); i++) {
                    if (playerState.cache.get(i) != null && ((BitmapMargins) playerState.cache.get(i)).bitmap != null) {
                        ((BitmapMargins) playerState.cache.get(i)).bitmap.recycle();
                    }
                }
                playerState.cache.clear();
                playerState.cache = null;
            }

            playerState.bounds = null;
        }
        playerState = null;
        controlsLayout = null;
    }


    public void handleTouchUp(MotionEvent evt) {
        // Check position of double click and handle touch mode
        float criticalRange = 15;
        // A second lift within 15px of the previous one on both axes counts as a double-tap. It
        // toggles zoom, stops any running timer and clears the pending click, so handleTap does
        // nothing for it.
        if ((topX != null) && (topX.x - criticalRange < evt.getX()) && (topX.x + criticalRange > evt.getX()) && (topX.y - criticalRange < evt.getY()) && (topX.y + criticalRange > evt.getY())) {
            pageAdapter.toggleZoom(getSelectedView(), topX, evt);
            if (touchTimer.getState() != Thread.State.NEW) {
                touchTimer.interrupt();
            }
            topX = null;
            clickPending = false;
        } else {
            // A first tap records its point and restarts the timer. Any earlier thread is
            // interrupted, and a fresh one is created because a Thread object cannot be started
            // twice.
            topX = new PointF();
            topX.x = evt.getX();
            topX.y = evt.getY();
            if (touchTimer.getState() != Thread.State.NEW) {
                touchTimer.interrupt();
            }
            touchTimer = new DelayedRedrawThread(this);

            if (touchTimer.getState() == Thread.State.NEW) {

                touchTimer.start();
            }
        }
    }

    public void setActualIndex(int index) {
        MettanLogger.logInfoWithTag("sc", "MettanPlayer.setActualIndex");
        // drawChild reads this on its next pass and forwards it to the adapter only when it
        // differs from reportedIndex.
        actualIndex = index;
    }


    public void setSideLayouts(LinearLayout linearLayout1, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4) {
        sideLayout1 = linearLayout1;
        sideLayout2 = linearLayout2;
        sideLayout3 = linearLayout3;
        sideLayout4 = linearLayout4;
    }

    public void setControlsLayout(RelativeLayout relativeLayout) {
        controlsLayout = relativeLayout;
    }

    // Splits the screen width into left, center and right tap zones
    public void setMode(int newMode) {
        mode = newMode;
        int w = 0;
        // Thumbnail mode splits the shorter screen side, and other modes split the longer side.
        // With w = 1080, the left zone is 0–360, the centre 361–720 and the right 721–1080.
        if (newMode == 1) {
            w = Math.min(ScreenInfo.primaryWidth, ScreenInfo.primaryHeight);
        } else {
            w = Math.max(ScreenInfo.primaryWidth, ScreenInfo.primaryHeight);
        }
        leftZoneStart = 0;
        leftZoneEnd = w / 3;
        centerZoneStart = leftZoneEnd + 1;
        centerZoneEnd = (w / 3) * 2;
        rightZoneStart = centerZoneEnd + 1;
        rightZoneEnd = w;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }


    public void switchMode(int newMode) {
        // Any mode switch hides the controls first.
        controlsLayout.setVisibility(View.GONE);

        if (newMode != actualMode) {
            if (newMode == 1) {
                BitmapMargins.setMode(1);
                // A new CellAdapter is built on each switch into thumbnail mode, using the shared
                // state and the four side layouts. It is preloaded at the current position before
                // the selection is restored.
                thumbAdapter = new CellAdapter(playerState, sideLayout1, sideLayout2, sideLayout3, sideLayout4);
                this.setAdapter(thumbAdapter);
                try {
                    thumbAdapter.preload(playerState.position);
                    player.setAdapters(pageAdapter, thumbAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setSelection(playerState.position);
            } else if (newMode == 0) {
                // Returning to page mode collapses the four side layouts to zero width.
                // requestLayout is needed for the new widths to take effect, and the thumbnail
                // adapter's views are then released.
                BitmapMargins.setMode(2);
                ((LinearLayout.LayoutParams) sideLayout1.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) sideLayout2.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) sideLayout3.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) sideLayout4.getLayoutParams()).width = 0;

                sideLayout1.requestLayout();
                sideLayout2.requestLayout();
                sideLayout3.requestLayout();
                sideLayout4.requestLayout();

                this.setAdapter(pageAdapter);
                thumbAdapter.releaseView();
                try {
                    pageAdapter.setActualIndex(playerState.position);
                    player.setAdapters(pageAdapter, thumbAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setSelection(playerState.position);
            }
            // actualMode changes only when the requested mode differs. A repeated request only
            // hides the controls, except for mode 2.
            actualMode = newMode;
        }

        // Mode 2 collapses the side layouts and detaches the Gallery adapter. After this,
        // actualMode is 2, so the touch handlers no longer act on touches.
        if (newMode == 2) {
            ((LinearLayout.LayoutParams) sideLayout1.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) sideLayout2.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) sideLayout3.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) sideLayout4.getLayoutParams()).width = 0;

            sideLayout1.requestLayout();
            sideLayout2.requestLayout();
            sideLayout3.requestLayout();
            sideLayout4.requestLayout();

            this.setAdapter(null);
            pageAdapter = null;
            this.setAdapter(null);
            try {
                pageAdapter.setActualIndex(playerState.position);
                player.setAdapters(null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setSelection(playerState.position);
        }
    }


    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
    }


    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
    }


    @Override
    public boolean onDown(MotionEvent arg0) {
        return super.onDown(arg0);
    }

    @Override
    public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
        // A rightward fling maps to DPAD_LEFT (previous item), and a leftward one to DPAD_RIGHT
        // (next item). The events are swapped for leftward flings so the distance check sees a
        // positive value.
        boolean right = to.getX() > from.getX();

        // -219 serves as a "no direction" marker. A fling shorter than swipeThreshold keeps it, so
        // no key is sent, but the fling is still reported as consumed.
        int direction = -219;
        if (right) {
            if (isSwipeDistanceEnough(from, to)) {
                direction = KeyEvent.KEYCODE_DPAD_LEFT;
            }
        } else {
            if (isSwipeDistanceEnough(to, from)) {
                direction = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
        }

        if (direction != -219) {
            onKeyDown(direction, null);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Interception happens only in page mode with the controls hidden. Otherwise child views
        // get every touch.
        if ((controlsLayout.getVisibility() == View.VISIBLE || actualMode != 0)) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                if (pageAdapter.getTouchMode() == 2) {
                    return false;
                }

                // When a vertical drag ends, the Gallery still receives the lift so its own
                // tracking resets, and children keep the event.
                if (gestureState == 1) {
                    super.onTouchEvent(ev);
                    gestureState = 0;
                    return false;
                }

                clickPending = true;

                // When zoomed, the lift goes straight to double-tap detection and is not
                // intercepted, so the zoomed page keeps handling it.
                if (pageAdapter.isZoomed()) {
                    handleTouchUp(ev);
                    return false;
                }

                gestureState = 0;
                // When not zoomed, onTouchEvent runs here directly. On ACTION_UP it calls
                // handleTouchUp, and the break then returns true to intercept the lift.
                onTouchEvent(ev);
                break;
            }

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                gestureState = 0;
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                // The Gallery is fed the down event so it can start a fling or scroll later.
                // Returning false lets the child see it too.
                super.onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (gestureState == 1) {
                    if (!pageAdapter.isEdge(9)) {
                        return false;
                    }
                    break;
                }

                float distance = ev.getX() - downX;
                // Vertical movement past touchSlop marks the gesture as vertical before any
                // horizontal check. A diagonal drag is therefore left to the child.
                if ((Math.abs(ev.getY() - downY)) > touchSlop) {
                    gestureState = 1;
                    return false;
                }


                if (Math.abs(distance) > touchSlop) {

                    // Determine the swipe direction
                    if (downPoint.x > ev.getX()) {
                        swipeDirection = 2;

                        // Intercepting a leftward swipe needs horizontal edge 2 or 3, and a
                        // rightward swipe needs 1 or 3. Away from those edges, the page itself
                        // keeps the drag.
                        if ((pageAdapter.getHorizontalEdge() != 2) && (pageAdapter.getHorizontalEdge() != 3)) {
                            MettanLogger.logInfoWithTag("playerF", "4");
                            return false;
                        }
                    } else {
                        swipeDirection = 1;

                        if ((pageAdapter.getHorizontalEdge() != 1) && (pageAdapter.getHorizontalEdge() != 3)) {
                            return false;
                        }
                    }

                    // Once the swipe is intercepted, the Gallery takes over the movement, unless
                    // the page adapter reports touch mode 2.
                    gestureState = 2;

                    if (pageAdapter.getTouchMode() == 2) {
                        return false;
                    }
                    break;

                }
                return false;
            }
            default:
                return false;
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (controlsLayout.getVisibility() == View.GONE)
                controlsLayout.setVisibility(View.VISIBLE);
            else
                controlsLayout.setVisibility(View.GONE);
        }

        // The player is flagged for reload before the Gallery moves the selection. This also
        // covers key events sent with a null event from taps and flings.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            player.setReloadFlag();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onScrollChanged(int arg0, int arg1, int arg2, int arg3) {
        super.onScrollChanged(arg0, arg1, arg2, arg3);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (actualMode == 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handleTouchUp(event);
            }


            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                // During an intercepted swipe, moves back past the down point are dropped, so the
                // Gallery never scrolls against the swipe direction.
                if (swipeDirection == 2) { //next
                    if (downPoint.x <= event.getX()) {
                        return false;
                    }
                } else if (swipeDirection == 1) { //prev
                    if (downPoint.x >= event.getX()) {
                        return false;
                    }
                }
            }


            return super.onTouchEvent(event);
        } else if (actualMode == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressX = event.getX();
                    pressY = event.getY();
                    break;

                // In thumbnail mode a lift counts as a tap only inside a box of touchSlop around
                // the press point, for example within 40px each way at density 2. The tap point is
                // sent to handleTap right away, with no double-tap wait.
                case MotionEvent.ACTION_UP:
                    //Check if it's the same position
                    if (event.getX() < pressX + touchSlop && event.getX() > pressX - touchSlop && event.getY() < pressY + touchSlop && event.getY() > pressY - touchSlop) {
                        topX = new PointF();
                        topX.x = event.getX();
                        topX.y = event.getY();
                        handleTap(topX);
                    }
                    break;
            }
        }
        return true;

    }

}
