// Stand-in for afinal's SimpleDownloader, which is not served on Maven Central: a small working
// replacement. Fetches the bytes of a URL (an HTTP GET).
package net.tsz.afinal.bitmap.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SimpleDownloader {

	private static final int TIMEOUT_MS = 10 * 1000;

	/** The body, or null when the URL is bad, the server answers other than 2xx or I/O fails. */
	public byte[] download(String urlString) {
		if (urlString == null) {
			return null;
		}
		URLConnection conn = null;
		try {
			conn = new URL(urlString).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}
}
