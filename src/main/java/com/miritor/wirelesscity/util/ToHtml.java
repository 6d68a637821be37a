/*
 * Wraps an HTML fragment in a full UTF-8 page with a device-width viewport and saves it to a file.
 */
package com.miritor.wirelesscity.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ToHtml {
	/**
	 * Writes the html fragment as a UTF-8 page to the file at path (replacing it), for a WebView
	 * to load.
	 */
	public static void convert(String path, String html) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			// The fragment is inserted unchanged; a failed open or write is only printed.
			writer.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
					+ "<meta name=\"viewport\" content=\"width=device-width\"/></head><body>"
					+ html + "</body></html>");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
