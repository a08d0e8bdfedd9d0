/*
 * Sends every JavaScript console message from the web view it serves to the logger under the
 * "MT02" tag. It then lets the default chrome client handle the message as usual.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

class PapierConsoleChromeClient extends WebChromeClient {
    final Papier papier;

    PapierConsoleChromeClient(Papier papier) {
        this.papier = papier;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        MettanLogger.logInfoWithTag("MT02", consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }
}
