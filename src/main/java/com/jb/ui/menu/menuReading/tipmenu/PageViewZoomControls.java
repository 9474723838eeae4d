/*
 * A linear layout that switches its own visibility with a half-second translate animation and
 * never consumes touch events.
 */
package com.jb.ui.menu.menuReading.tipmenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class PageViewZoomControls extends LinearLayout implements org.lanreren.core.events.ToggleZoomControlsListener {

	protected PageViewZoomControls() {
		super(null);
	}

	// Toggles between shown and hidden with a slide animation
	@Override
	public final void toggleZoomControls() {
		if (this.getVisibility() == View.VISIBLE) {
			// Hiding slides the view from zero to an offset equal to its width. Showing slides it
			// back from that offset to zero.
			animateSlide(View.GONE, 0f, this.getWidth());
		} else {
			animateSlide(View.VISIBLE, this.getWidth(), 0);
		}
	}

	private void animateSlide(final int visibility, float fromY, float toY) {
		Animation anim = new TranslateAnimation(0, 0, fromY, toY);
		anim.setDuration(500);
		this.startAnimation(anim);
		// Visibility changes at once, in the same call that starts the animation.
		this.setVisibility(visibility);
	}

	/**
	 * Returning false leaves every touch to the parent views.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
