/*
 * Checks the Facebook sign-in path in two halves. First, the account page's button starts the
 * SDK's login activity for its request code, and a cancelled result sent back through Main hides
 * the waiting dialog. Then the test calls the app's FacebookLoginCallback with a built
 * LoginResult. It captures, without running, the one Graph request the callback queues on the SDK
 * executor, and answers it by calling ProfileCallback with a "me" JSON. After that the linked
 * account's login, display name and token must be stored in AppSettings.
 */
package com.EvriTia.BdBuzz.auth;

import static org.junit.Assert.*;

import android.app.Activity;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.host.Host;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Facebook button goes through the SDK, whose answer comes back through Main. Facebook
 * can't be reached: the test hands the app's callbacks a LoginResult and a Graph "me" answer.
 */
public class FacebookLoginTest extends SettingsSteps {

	@Test
	public void facebookSignInLogsInWithTheLinkedAccount() throws Exception {
		Main main = Host.launch();
		LoginActivity dialog = openSettings(main);
		click(dialog, R.id.option_base_butCompte);
		click(dialog, R.id.option_compte_facebook_login);
		WaitingDialog waiting = shown(WaitingDialog.class);
		ShadowActivity shadowMain = Shadow.extract(main);
		ShadowActivity.IntentForResult sdk = shadowMain.getNextStartedActivityForResult();
		// The started activity carries the SDK's login request code, which is what lets the
		// cancelled result below reach the SDK's callback through Main.
		assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), sdk.requestCode);
		// The user leaves Facebook's page: the SDK's callback hears it through Main.
		shadowMain.receiveResult(sdk.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(waiting.isShowing());

		FacebookConnectHelper helper = FacebookConnectHelper.getInstance();
		Executor sdkExecutor = FacebookSdk.getExecutor();
		List<Runnable> graphRequests = new ArrayList<>();
		// The SDK executor is swapped for a list add, so the Graph request is queued but never
		// sent; finally puts the original back for later tests.
		FacebookSdk.setExecutor(graphRequests::add);
		try {
			AccessToken token = new AccessToken("fb-token-1", "app-1", "4242", Arrays.asList("public_profile", "email"),
					null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
			new FacebookLoginCallback(helper).onSuccess(
					new LoginResult(token, new HashSet<>(token.getPermissions()), Collections.<String>emptySet()));
			// The callback queues exactly one request, the profile query answered by hand below.
			assertEquals(1, graphRequests.size());
		} finally {
			FacebookSdk.setExecutor(sdkExecutor);
		}
		// The id 4242 matches the token's user id; the second argument, the Graph response, is
		// left null.
		new ProfileCallback(helper).onCompleted(new JSONObject(
				"{\"id\":\"4242\",\"email\":\"lecteur@example.com\",\"first_name\":\"Léa\",\"last_name\":\"Lecteur\"}"), null);
		waitFor(AppSettings::hasCredentials);
		assertEquals("lecteur", AppSettings.getEncodedLogin());
		assertEquals("Lecteur Test", AppSettings.getDisplayName());
		// The access token from the LoginResult is kept alongside the account credentials.
		assertEquals("fb-token-1", AppSettings.fbToken);
	}
}
