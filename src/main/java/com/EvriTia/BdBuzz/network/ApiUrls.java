/*
 * Builds full URLs by joining a base address with an endpoint path. When the JVM system property
 * bdbuzz.backend is set, it replaces the base for every kind of URL, API and site alike.
 */
package com.EvriTia.BdBuzz.network;

import android.util.Log;

public class ApiUrls {

    private static String joinUrl(String firstChunk, String secondChunk) {
        firstChunk = System.getProperty("bdbuzz.backend", firstChunk);

        // Adds a slash only when neither part has one; for example, base "h" and endpoint "x.php"
        // give "h/x.php". An empty base or endpoint makes charAt throw.
        if (firstChunk.charAt(firstChunk.length() - 1) != '/' && secondChunk.charAt(0) != '/') {

            firstChunk = firstChunk + "/";
        }

        String result = firstChunk + secondChunk;
        Log.w("MTconcat", result);

        return result;
    }

    public static String getApiUrl(String pEndpoint) {

        // The plain variant always uses the non-SSL API base.
        return getApiUrlBySecurity(pEndpoint, Boolean.FALSE);
    }

    public static String getApiUrlBySecurity(String pEndpoint, Boolean useSSL) {

        if(useSSL) {

            return joinUrl("https://api.alpha.example", pEndpoint);
        }

        return joinUrl("http://api.beta.example", pEndpoint);
    }

    public static String getSiteUrl(String pEndpoint) {

        return joinUrl("https://beta.example", pEndpoint);
    }

    /**
     * When pNoSSL is true the http site base is used, otherwise the https one.
     */
    public static String getWebUrl(String pEndpoint, boolean pNoSSL) {

        String url;

        if(pNoSSL) {

            url = joinUrl("http://beta.example", pEndpoint);

        }  else {

            url = joinUrl("https://beta.example", pEndpoint);
        }

        return url;
    }
}
