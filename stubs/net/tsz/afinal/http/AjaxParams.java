// Stand-in for afinal's AjaxParams, which is not served on Maven Central: a small working replacement.
// Request parameters: only strings make a UTF-8 form body, any file makes a multipart/form-data body.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public class AjaxParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/** A null key or value is left out. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(file == null ? "null" : file.getPath());
		}
		if (key != null) {
			fileParams.put(key, file);
		}
	}

	/** The request body FinalHttp sends. */
	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			return new UrlEncodedFormEntity(pairs, UTF_8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.RFC6532);
		builder.setCharset(UTF_8);
		ContentType text = ContentType.create("text/plain", UTF_8);
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), text);
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			File file = e.getValue();
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			builder.addBinaryBody(e.getKey(), file, mime == null ? ContentType.DEFAULT_BINARY
					: ContentType.create(mime), file.getName());
		}
		return builder.build();
	}
}
