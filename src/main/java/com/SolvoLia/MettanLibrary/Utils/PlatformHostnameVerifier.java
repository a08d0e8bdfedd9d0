/*
 * Checks a host name by asking HttpsURLConnection's current default verifier on every call, so
 * later changes to that default take effect.
 */
package com.SolvoLia.MettanLibrary.Utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier 
{
	public boolean verify(String s, SSLSession sslSession) 
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
