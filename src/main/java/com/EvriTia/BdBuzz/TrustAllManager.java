package com.EvriTia.BdBuzz;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Just accept everything
final class TrustAllManager implements X509TrustManager {
	public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
	}

	public void checkServerTrusted(X509Certificate[] arg0, String arg1) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
