// Stand-in for afinal's PreferencesCookieStore, which is not served on Maven Central: a small working
// replacement. A CookieStore kept in the SharedPreferences file "CookiePrefsFile", so it outlives the app.
package net.tsz.afinal.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class PreferencesCookieStore implements CookieStore {

	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String NAMES_KEY = "names";
	private static final String COOKIE_PREFIX = "cookie_";

	private final SharedPreferences prefs;
	// key: name@domain, so a cookie replaces the one of the same name and domain
	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String names = prefs.getString(NAMES_KEY, "");
		for (String key : TextUtils.split(names, ",")) {
			Cookie cookie = decode(prefs.getString(COOKIE_PREFIX + key, null));
			if (cookie != null) {
				cookies.put(key, cookie);
			}
		}
		clearExpired(new Date());
	}

	/** An expired cookie removes the stored one of that name and domain. */
	@Override
	public synchronized void addCookie(Cookie cookie) {
		String key = cookie.getName() + "@" + cookie.getDomain();
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
		} else {
			cookies.put(key, cookie);
		}
		save();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		for (Iterator<Cookie> it = cookies.values().iterator(); it.hasNext();) {
			if (it.next().isExpired(date)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			save();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		save();
	}

	private void save() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.putString(NAMES_KEY, TextUtils.join(",", cookies.keySet()));
		for (Map.Entry<String, Cookie> e : cookies.entrySet()) {
			editor.putString(COOKIE_PREFIX + e.getKey(), encode(e.getValue()));
		}
		editor.commit();
	}

	private static String encode(Cookie cookie) {
		BasicClientCookie copy = new BasicClientCookie(cookie.getName(), cookie.getValue());
		copy.setComment(cookie.getComment());
		copy.setDomain(cookie.getDomain());
		copy.setExpiryDate(cookie.getExpiryDate());
		copy.setPath(cookie.getPath());
		copy.setSecure(cookie.isSecure());
		copy.setVersion(cookie.getVersion());
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(copy);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("cannot store cookie " + cookie.getName(), e);
		}
	}

	private static Cookie decode(String text) {
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(
					text, Base64.NO_WRAP)));
			try {
				return (Cookie) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// an unreadable entry is dropped
			return null;
		}
	}
}
