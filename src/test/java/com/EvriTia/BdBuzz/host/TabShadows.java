package com.EvriTia.BdBuzz.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec are fakes that build no tab widget,
 * so the app's tab bar (MettanTabActivity) could not run. These empty shadows let the platform's
 * real code run; the LocalActivityManager one builds each tab's activity through Robolectric.
 * Registered for every run in robolectric.properties.
 */
public final class TabShadows {

	private TabShadows() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** Builds each tab's activity and moves it through the parent's lifecycle, as the real one does. */
	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {

		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		private final Set<ActivityController<? extends Activity>> shown = new HashSet<>();
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> tab = started.get(id);
			if (tab == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				tab = Robolectric.buildActivity(type, intent).create();
				started.put(id, tab);
				if (resumed) {
					show(tab);
				}
			}
			return tab.get().getWindow();
		}

		private void show(ActivityController<? extends Activity> tab) {
			if (shown.add(tab)) {
				tab.start().postCreate(null).resume();
			} else {
				tab.resume();
			}
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			for (ActivityController<? extends Activity> tab : started.values()) {
				show(tab);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			for (ActivityController<? extends Activity> tab : shown) {
				tab.pause();
			}
		}
	}
}
