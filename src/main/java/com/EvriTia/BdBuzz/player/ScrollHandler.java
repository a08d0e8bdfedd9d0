/*
 * Runs a slow vertical scroll of the current page cell in small steps, driven by timer ticks
 * posted to this handler. The constructor estimates a step budget from the page's visible height
 * and picks the direction. Each message moves the cell's matrix by up to 10 pixels, as adjusted by
 * the owner's clampTranslation. The timer is cancelled when the owner reports the matching edge or
 * the budget runs out. Ticks that arrive after the owner stops scrolling or changes page leave the
 * matrix alone.
 */
package com.EvriTia.BdBuzz.player;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;

import java.util.Timer;

class ScrollHandler extends Handler {
    final PageAdapter owner;
    private float[] matrixValues = new float[9];
    private int offset;
    private int index;
    private Timer timer;
    private CellTag tag;
    private int loopCount;
    private int steps;

    public ScrollHandler(PageAdapter owner, Timer timer, View view, int direction) {
        this.owner = owner;
        this.timer = timer;
        // The page index at creation; ticks are ignored once the current page differs.
        this.index = owner.currentIndex;
        this.tag = (CellTag) view.getTag();
        this.tag.matrix.getValues(this.matrixValues);
        double imgSize;
        if (owner.pages.get(this.tag.position) != null) {
            BitmapMargins bm = (BitmapMargins) owner.pages.get(this.tag.position);
            float mscale_y = this.matrixValues[4];
            // Visible height is the page height at the current vertical scale minus the scaled top
            // and bottom insets.
            imgSize = (double) (((float) bm.height) * mscale_y - (((float) bm.getBottom(mscale_y)) + ((float) bm.getTop(mscale_y))));
        } else {
            imgSize = (double) this.tag.size;
        }

        // Example: imgSize 2400 and shorterSide 800 give divider 3, nbLoop 800, and a loopCount of
        // 80 + 1 = 81 ticks.
        double divider = Math.ceil(imgSize / (double) ScreenInfo.shorterSide);
        double nbLoop = Math.ceil(imgSize / divider);
        loopCount = (int) Math.ceil(nbLoop / 10.0D) + 1;
        MettanLogger.logError("img H : " + imgSize + " imgSize : " + imgSize + " divider : " + divider + " nbLoop : " + loopCount);
        // Direction 2 moves the image up by 10 per tick and stops on edge value 5; any other
        // direction moves down and stops on 4.
        if (direction == 2) {
            this.offset = -10;
            this.steps = 5;
        } else {
            this.offset = 10;
            this.steps = 4;
        }

        MettanLogger.logError("imgSize : imgSize * mscale_y : " + this.tag.size + " * " + this.matrixValues[4]);
        MettanLogger.logError("divider : ceil d'imgSize / minSide : " + imgSize + " / " + ScreenInfo.shorterSide);
        MettanLogger.logError("nbLoop : (imSize / divider) / 10 : (" + imgSize + " / " + divider + ") / 10");
        MettanLogger.logError("imgSize : " + imgSize + " divider : " + divider + " nbLoop : " + loopCount);
    }

    @Override
    public void handleMessage(Message message) {
        if (owner.scrolling && this.index == owner.currentIndex) {
            MettanLogger.logDebug("run slowScroll animation");
            this.tag.matrix.getValues(owner.matrixValues);
            float mtrans_y = owner.matrixValues[Matrix.MTRANS_Y];
            float mtrans_x = owner.matrixValues[Matrix.MTRANS_X];
            float mscale_x = owner.matrixValues[Matrix.MSCALE_X];
            float width = owner.pageWidth * mscale_x;
            float height = owner.pageHeight * mscale_x;
            RectF rect = new RectF(mtrans_x + 0.0F, mtrans_y + (float) this.offset, mtrans_x + 0.0F + width, mtrans_y + (float) this.offset + height);
            // The deltas returned by clampTranslation are applied, not the raw offset.
            float[] pos = owner.clampTranslation(rect, 0.0F, (float) this.offset, this.tag);
            float deltaX = pos[0];
            float deltaY = pos[1];
            --this.loopCount;
            this.tag.matrix.postTranslate(deltaX, deltaY);
            this.tag.imageView.setImageMatrix(this.tag.matrix);
            // Clearing owner.scrolling and cancelling the timer stops further ticks from this
            // scroll.
            if (owner.topOrBottomEdge == this.steps || this.loopCount <= 0) {
                owner.scrolling = false;
                this.timer.cancel();
            }
        }

    }
}
