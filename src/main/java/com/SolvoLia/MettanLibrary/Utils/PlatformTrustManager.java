/*
 * An X509TrustManager that passes every check to the system's default X.509 trust manager, which
 * each instance looks up once. If none is found, the certificate checks throw CertificateException
 * and the accepted issuer list is empty.
 */
package com.SolvoLia.MettanLibrary.Utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PlatformTrustManager implements X509TrustManager 
{
	private final X509TrustManager platform = findPlatformTrustManager();

	// Looks up the system's default X.509 trust manager.
	private static X509TrustManager findPlatformTrustManager()
	{
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (GeneralSecurityException e) {
		}
		// Reached when the factory fails or offers no X509TrustManager; the methods below treat
		// null as no trust manager.
		return null;
	}

	public void checkClientTrusted(X509Certificate[] arg0, String certificateType) throws CertificateException {
		// Without a delegate, every chain is refused.
		if (platform == null)
			throw new CertificateException("No trust manager available");
		platform.checkClientTrusted(arg0, certificateType);
	}

	public void checkServerTrusted(X509Certificate[] arg0, String certificateType) throws CertificateException {
		if (platform == null)
			throw new CertificateException("No trust manager available");
		platform.checkServerTrusted(arg0, certificateType);
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		if (platform == null)
			return new X509Certificate[0];
		return platform.getAcceptedIssuers();
	}
}
