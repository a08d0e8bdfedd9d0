package com.EvriTia.BdBuzz.host;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.EvriTia.BdBuzz.Main;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

/** Starts the app as the platform would: the backend stand-in, the manifest's providers, then Main. */
public final class Host {

	private Host() {
	}

	public static Main launch() throws Exception {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		ProviderInfo[] providers = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
		Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
		for (ProviderInfo provider : providers) {
			ContentProvider instance = Class.forName(provider.name).asSubclass(ContentProvider.class).getConstructor().newInstance();
			instance.attachInfo(app, provider);
			ShadowContentResolver.registerProviderInternal(provider.authority, instance);
		}
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
