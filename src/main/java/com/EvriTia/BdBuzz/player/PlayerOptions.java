/*
 * Persists the trim-margin player option as a single XML element in a private app file. The
 * constructor writes a default of 0 when the file is missing, then parses the file into a map.
 * setTrimMargin rewrites the whole file on each call.
 */
package com.EvriTia.BdBuzz.player;

import android.content.Context;
import android.util.Xml;

import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.XmlElementMapHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class PlayerOptions {
    private Context context;
    private File file;
    private boolean trimMargin;

    public PlayerOptions(Context context) {
        this.context = context;
        this.file = new File(this.context.getDir("BdBuzz", Context.MODE_PRIVATE), "playerOptions");
        if (!this.file.exists()) {
            AppUtils.writeText(this.file, "<TrimMargin>0</TrimMargin>");
        }

        XmlElementMapHandler handler = new XmlElementMapHandler();

        // Parse and read errors are only printed; the map may then lack the key, and the checks
        // below fall back to false.
        try {
            InputStream inputStream = new FileInputStream(this.file);
            Xml.parse(inputStream, Xml.Encoding.UTF_8, handler);
            inputStream.close();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HashMap result = handler.getResult();
        if (result != null && result.containsKey("TrimMargin")) {
            // Only a value of exactly 1 enables trimming; any other text reads as off.
            if (((String) result.get("TrimMargin")).compareTo("1") == 0) {
                this.trimMargin = true;
            } else {
                this.trimMargin = false;
            }
        } else {
            this.trimMargin = false;
        }
    }

    public boolean isTrimMargin() {
        return this.trimMargin;
    }

    public void setTrimMargin(boolean trimMargin) {
        this.trimMargin = trimMargin;
        // The file holds nothing but this element, so writing it replaces everything stored
        // before.
        StringBuffer buffer = new StringBuffer("");
        if (this.trimMargin) {
            buffer.append("<TrimMargin>1</TrimMargin>");
        } else {
            buffer.append("<TrimMargin>0</TrimMargin>");
        }

        AppUtils.writeText(this.file, buffer.toString());
    }
}
