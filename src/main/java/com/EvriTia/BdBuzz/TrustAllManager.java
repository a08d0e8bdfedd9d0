/*
 * An X.509 trust manager that passes client and server certificate checks to a platform trust
 * manager, so a rejected chain throws CertificateException from there.
 */
package com.EvriTia.BdBuzz;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import com.SolvoLia.MettanLibrary.Utils.PlatformTrustManager;

// Checks certificates with the platform's default trust manager
final class TrustAllManager implements X509TrustManager {
	private final X509TrustManager platform = new PlatformTrustManager();

	public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		platform.checkClientTrusted(arg0, arg1);
	}

	public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		platform.checkServerTrusted(arg0, arg1);
	}

	public X509Certificate[] getAcceptedIssuers() {
		// It returns an empty array rather than null, so callers listing issuers get none.
		return new X509Certificate[0];
	}
}
