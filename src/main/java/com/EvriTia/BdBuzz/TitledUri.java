/*
 * Pairs a display title with a Uri; only the title has a getter.
 */
package com.EvriTia.BdBuzz;

import android.net.Uri;

public class TitledUri {
	String title;
	Uri uri;
	
	public TitledUri(String title, Uri uri) {
		super();
		this.title = title;
		this.uri = uri;
	}
	
	public String getTitle() {
		return title;
	}

}
