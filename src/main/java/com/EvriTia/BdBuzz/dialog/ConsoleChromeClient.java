/*
 * Forwards every JavaScript console message of a WebView to MettanLogger at error level, prefixed
 * with "msg : ", then returns the base client's result. The parent WebDialog is kept in a field.
 */
package com.EvriTia.BdBuzz.dialog;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

// Journalise les messages de la console JavaScript
class ConsoleChromeClient extends WebChromeClient {
    final WebDialog dialog;

    ConsoleChromeClient(WebDialog parentDialog)
    {
        super();
        this.dialog = parentDialog;
    }

    @Override
    public boolean onConsoleMessage (ConsoleMessage consoleMessage) {
        MettanLogger.logError("msg : " + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }
}
