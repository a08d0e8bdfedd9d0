/*
 * A HostnameVerifier whose verdict is always that of the platform's default verifier, read once
 * from HttpsURLConnection when the class is loaded.
 */
package com.EvriTia.BdBuzz;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	// Checks the host name with the platform's verifier
	@Override
	public boolean verify(String hostname, SSLSession sslSession) {
		return PLATFORM_VERIFIER.verify(hostname, sslSession);
	}
}
