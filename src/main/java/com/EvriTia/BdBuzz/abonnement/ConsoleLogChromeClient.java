/*
 * Web chrome client that writes each JavaScript console message of its web view to the warning
 * log, prefixed with consolMsg, then defers to default handling.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

/**
 * Chrome client logging the console messages of the web view
 */
public class ConsoleLogChromeClient extends WebChromeClient{
    public ConsoleLogChromeClient(SubscribeDialog subscribeDialog) {
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        MettanLogger.logWarning(new StringBuilder("consolMsg : ").append(consoleMessage.message()).toString());
        return super.onConsoleMessage(consoleMessage);
    }
}
