/*
 * Builds image URLs from relative paths or bare hosts, one at a time or over a list. Relative
 * paths get the private static scheme prefix plus a fixed "/ydsj" directory segment, while URLs
 * that start with "http" pass through unchanged. Sized variants append a width-by-height suffix
 * and the original extension.
 */
package com.valredex.sports.util;

import java.util.ArrayList;
import java.util.List;

public class Append {
	private static String imageUrl = "http://";

	public static String getUrl(String imageUrl) {
		// With width 0 the sized overload skips the suffix, so the input comes back unchanged.
		return getUrl(imageUrl, 0, 0);
	}

	/**
	 * When w is positive, "_WxH" plus the last-dot extension is appended to the whole URL, so
	 * "a/b.jpg" with 200 and 100 becomes "a/b.jpg_200x100.jpg". A URL with no dot makes
	 * substring(-1) throw.
	 */
	public static String getUrl(String imageUrl, int w, int h) {
		String str = imageUrl;
		if (w > 0) {
			str = new StringBuilder(String.valueOf(imageUrl)).append("_").append(w).append("x").append(h)
					.append(imageUrl.substring(imageUrl.lastIndexOf("."))).toString();
		}
		return str;
	}

	public static List<String> getUrl(List<String> url) {
		List<String> imageUrls = new ArrayList<String>();
		for (int i = 0; i < url.size(); i++) {
			String imageUrl = getUrl(url.get(i));
			imageUrls.add(imageUrl);
		}
		return imageUrls;
	}

	public static String getImgUrl(String imageUrl) {
		String str = "";
		if (imageUrl.startsWith("http")) {
			str = imageUrl;
			return str;
		} else if (imageUrl.startsWith("192") || imageUrl.startsWith("www")) {
			str = "http://" + imageUrl;
			return str;
		}
		return str;
	}

	public static String getImgUrlAdd(String imageUrl) {
		String str = "";
		// A leading slash is joined directly and anything else gets a slash inserted, so "a.png"
		// and "/a.png" both end in "/ydsj/a.png" after the scheme prefix.
		if (imageUrl.startsWith("/")) {
			str = new StringBuilder(String.valueOf(Append.imageUrl)).append("/ydsj").append(imageUrl).toString();
			return str;
		} else if (imageUrl.startsWith("http")) {
			str = imageUrl;
			return str;
		} else {
			str = new StringBuilder(String.valueOf(Append.imageUrl)).append("/ydsj/").append(imageUrl).toString();
			return str;
		}
	}

	/**
	 * Applies the same three rules as getImgUrlAdd to each element and keeps the input order.
	 */
	public static List<String> getImgUrlAdds(List<String> imageUrls) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < imageUrls.size(); i++) {
			String url = "";
			if (imageUrls.get(i).startsWith("/")) {
				url = new StringBuilder(String.valueOf(imageUrl)).append("/ydsj").append(imageUrls.get(i)).toString();
			} else if (imageUrls.get(i).startsWith("http")) {
				url = imageUrls.get(i);
			} else {
				url = new StringBuilder(String.valueOf(imageUrl)).append("/ydsj/").append(imageUrls.get(i)).toString();
			}
			urls.add(url);
		}
		return urls;
	}
}
