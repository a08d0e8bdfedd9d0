package com.EvriTia.BdBuzz.util;

import android.util.Log;

import app.archive.AnimationUtils;

import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.network.ApiUrls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogger {

	// Singleton
    private static ErrorLogger instance;
    private static final String errorReportUrl = ApiUrls.getSiteUrl("/api/androidErrorReport.php");
	
    private boolean enabled = false;
    private HashMap logBuffers;
    
    public static ErrorLogger getInstance() {
        if (instance == null) 
            instance = new ErrorLogger();
        
        return instance;
    }
    
    public ErrorLogger() {
        if(enabled)
            logBuffers = new HashMap<String, StringBuilder>();

    }

    /*
     * Start a new logger that collects log messages until it's sent or stopped
     */
    public boolean startLog(String logKey) {
        if (logBuffers == null) {
            return false;
        }

        // Synchronize on the HashMap since other calls update and use it.
        synchronized (logBuffers) {
            logBuffers.put(logKey, new StringBuilder(""));
        }

        return true;
    }

    /*
     * Remove a log messages buffer associated to this logKey
     */
    public void stopLog(String logKey) {
        if (logBuffers != null && logBuffers.containsKey(logKey)) {
            logBuffers.remove(logKey);
        }
    }
    
    /*
     * Send the log associated to logKey to the Error report url.
     */
    public boolean sendLog(String logKey) {
        if (logBuffers == null || !logBuffers.containsKey(logKey)) {
            return false;
        }

        JSONObject jsObject = new JSONObject();

        try {
            jsObject.put("username", AppSettings.getEncodedLogin());
            jsObject.put("logKey", logKey);
            
            synchronized (logBuffers) {
                jsObject.put("log", ((StringBuilder)logBuffers.get(logKey)).toString());
            }
            String password = AnimationUtils.md5("mold3_" + AppSettings.getEncodedLogin() + "_dd2");
            new HttpRequest(null, 1, errorReportUrl,
                    "args=" + jsObject.toString() + "&k=" + password);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /*
     * Add an exeption and it's StackTrace to the referenced log until it's sent or stopped
     */
    public boolean logException(String logKey, Exception ex) {
        if (logBuffers == null || !logBuffers.containsKey(logKey)) {
            return false;
        }

        synchronized (logBuffers) {
            String message = "<div id='ex'>" + ex.getMessage() + "<br>";
            message += Log.getStackTraceString(ex);
            ((StringBuilder)logBuffers.get(logKey)).append(message + "</div><br>");
        }
        
        return true;
    }

    /*
     * Add a message to the referenced log until it's sent or stopped
     */
    public boolean logMessage(String logKey, String message) {
        if (logBuffers == null || !logBuffers.containsKey(logKey)) {
            return false;
        }

        synchronized (logBuffers) {
            ((StringBuilder)logBuffers.get(logKey)).append("<div id='l'>" + message + "</div><br>");
        }
        
        return true;
    }

    /*
     * Add a line of text (or "nil" when null) to the referenced log until it's sent or stopped
     */
    public boolean logLine(String logKey, String s) {
        if (logBuffers == null || !logBuffers.containsKey(logKey)) {
            return false;
        }

        synchronized (logBuffers) {
            if (s == null) s = "<div id='l'>nil";
            else s = "<div id='l'>" + s;
            ((StringBuilder)logBuffers.get(logKey)).append(s + "</div><br>");
        }

        return true;
    }


}
