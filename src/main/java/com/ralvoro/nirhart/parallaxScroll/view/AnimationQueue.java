/*
 * Pairs one view, held only weakly, with a list of pending animations; applyAnimations plays the
 * non-null ones on it together and empties the list. The listener passed to the constructor is not
 * kept.
 */
package com.ralvoro.nirhart.parallaxScroll.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AnimationQueue {

	protected WeakReference viewRef;
	protected List animations = new ArrayList();	
	public AnimationQueue(ParallaxScrollListener sl, View v) {
		viewRef = new WeakReference(v);
	}
	
	protected synchronized void applyAnimations()
	{
		View v = (View)viewRef.get();
		if (v != null) {
			AnimationSet animations = new AnimationSet(true);
			for (Animation a: (List<Animation>) this.animations)
				if (a != null)
					animations.addAnimation(a);
			// Zero duration with fill-after applies the combined end state at once and keeps it.
			animations.setDuration(0);
			animations.setFillAfter(true);
			v.setAnimation(animations);
			animations.start();
			this.animations.clear();
		}
	}

}
