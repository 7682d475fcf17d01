/*
 * Abstract touch handler that passes only ACTION_UP events on to dispatchUpEvent, an overridable
 * hook that does nothing by default.
 */
package com.po.bdb.activity.handler;

import android.view.MotionEvent;

public abstract class TouchHandler {
	public abstract void show();
	
	public void dispatchTouchEvent(MotionEvent ev) {
		if( ev.getAction() == MotionEvent.ACTION_UP ){
			dispatchUpEvent(ev);
		}
	}
	
	public void dispatchUpEvent(MotionEvent ev) {
	}
}
