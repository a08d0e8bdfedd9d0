/*
 * Declares the callbacks a hosting web view provides: loading pages, connectivity and login
 * checks, messages, error codes and looking up a vitrine callback by URL.
 */
package com.EvriTia.BdBuzz.web;

import com.EvriTia.BdBuzz.vitrine.VitrineCallback;

public interface BuzzView {

	void loadUrl(String endUrl);

	boolean isOnline();

	void navigateTo(String page);

	void openPage(String page);

	void showMessage(String string);

	void onPasswordChecked(String url);

	boolean isLoggedIn();

	void reload();

	void onError(int erroCode);

	public VitrineCallback findVitrine(String url);

}
