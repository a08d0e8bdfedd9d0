/*
 * Adapts a MotionEvent to MotionEventWrapper by forwarding pointer count, pointer id and
 * per-pointer coordinates to the platform's multi-pointer methods, where i is a pointer index, not
 * a pointer id.
 */
package com.EvriTia.BdBuzz;

import android.view.MotionEvent;

// Utilisation de l'api android pour le multitouch
public class MultiTouchEvent extends MotionEventWrapper {

	protected MultiTouchEvent(MotionEvent event) {
		super(event);
	}

	@Override
	public int getPointerCount() {
		return event.getPointerCount();
	}

	@Override
	public int getPointerIdAt(int i) {
		return event.getPointerId(i);
	}

	@Override
	public float getXAt(int i) {
		return event.getX(i);
	}

	@Override
	public float getYAt(int i) {
		return event.getY(i);
	}
}
