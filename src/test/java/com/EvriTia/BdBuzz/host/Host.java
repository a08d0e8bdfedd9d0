package com.EvriTia.BdBuzz.host;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.EvriTia.BdBuzz.Main;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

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

	/** Runs what the main looper has queued, as the device's main thread would. */
	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while the app's workers run, until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
		assertTrue("condition not reached in 10 s", condition.getAsBoolean());
	}
}
