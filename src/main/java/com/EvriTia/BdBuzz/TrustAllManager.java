package com.EvriTia.BdBuzz;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Checks certificates with the platform's default trust manager
final class TrustAllManager implements X509TrustManager {
	private static X509TrustManager platform() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
	}

	public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		platform().checkClientTrusted(arg0, arg1);
	}

	public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		platform().checkServerTrusted(arg0, arg1);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
