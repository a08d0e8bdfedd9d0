/*
 * Callbacks for opening selected albums, opening or showing a URL, and relaying a message;
 * PubDialog implements them.
 */
package com.EvriTia.BdBuzz;

import java.util.ArrayList;

public interface PubActionListener
{
    void onAlbumsSelected(ArrayList albums);
    void onOpenUrl(String url);
    void onShowPage(String url);
    void onMessage(String msg);
}
