package com.EvriTia.BdBuzz;

import android.view.MotionEvent;

public class MotionEventWrapper{
	/** The actual event */
	protected MotionEvent event;

	/**
	 * Protected constructor, instances are obtained through create()
	 * @param ev the wrapped event
	 */
	protected MotionEventWrapper(MotionEvent ev){
		event = ev;
	}

	/**
	 * Rejects any pointer index above 0, as only one pointer is supported here
	 * 
	 * @param index the pointer index
	 * @throws IllegalArgumentException if an index above 0 is given
	 */
	private void checkPointerIndex(int index){
		if(index > 0)
			throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
	}

	/**
	 * Create a motion event wrapper for the phone's OS
	 * @param ev the event
	 * @return the wrapper
	 */
	public static MotionEventWrapper create(MotionEvent ev){
		try{
			return new MultiTouchEvent(ev);
		}catch(VerifyError e){
			return new MotionEventWrapper(ev);
		}
	}

	public int getAction(){
		return event.getAction();
	}

	/**
	 * Only one pointer is supported here, so the index can only be 0
	 * @param index the pointer index
	 * @return 0
	 */
	public int getPointerIdAt(int index){
		checkPointerIndex(index);
		return 0;
	}

	public float getX(){
		return event.getX();
	}

	public float getXAt(int index){
		checkPointerIndex(index);
		return getX();
	}

	public float getY(){
		return event.getY();
	}

	public float getYAt(int index){
		checkPointerIndex(index);
		return getY();
	}

	public int getPointerCount(){
		return 1;
	}
}
