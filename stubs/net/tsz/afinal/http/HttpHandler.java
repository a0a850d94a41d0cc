// Stand-in for afinal's HttpHandler, which is not served on Maven Central: a small working replacement.
// One request of FinalHttp, run on a background thread; its callbacks are posted to the main thread.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class HttpHandler<T> implements Runnable {

	// A running download reports its progress at most once a second, and once at the end.
	private static final long PROGRESS_INTERVAL_MS = 1000;

	private final HttpClient client;
	private final HttpUriRequest request;
	private final AjaxCallBack<T> callBack;
	private final File target;
	private final boolean isResume;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** target null: the body is delivered as a String; else it is saved to that file. */
	public HttpHandler(HttpClient client, HttpUriRequest request, AjaxCallBack<T> callBack,
			String target, boolean isResume) {
		this.client = client;
		this.request = request;
		this.callBack = callBack;
		this.target = target == null ? null : new File(target);
		this.isResume = isResume;
	}

	@Override
	public void run() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		try {
			long start = 0;
			if (target != null && isResume && target.isFile()) {
				start = target.length();
				if (start > 0) {
					request.setHeader("Range", "bytes=" + start + "-");
				}
			}
			HttpResponse response = client.execute(request);
			StatusLine status = response.getStatusLine();
			int code = status.getStatusCode();
			HttpEntity entity = response.getEntity();
			if (code >= 300) {
				EntityUtils.consumeQuietly(entity);
				String reason = (code + " " + status.getReasonPhrase()).trim();
				failure(new HttpResponseException(code, reason), code, reason);
				return;
			}
			Object result;
			if (target == null) {
				result = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			} else {
				// 206: the server sent the rest from start on; anything else is the whole file.
				result = save(entity, code == 206 ? start : 0);
			}
			success(result);
		} catch (Throwable e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			failure(e, 0, msg);
		}
	}

	private File save(HttpEntity entity, long start) throws IOException {
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		long length = entity == null ? -1 : entity.getContentLength();
		long total = length < 0 ? -1 : start + length;
		long current = start;
		OutputStream out = new FileOutputStream(target, start > 0);
		try {
			if (entity != null) {
				InputStream in = entity.getContent();
				try {
					byte[] buffer = new byte[8192];
					long lastReport = SystemClock.uptimeMillis();
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						long now = SystemClock.uptimeMillis();
						if (now - lastReport >= PROGRESS_INTERVAL_MS) {
							lastReport = now;
							loading(total, current);
						}
					}
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
		loading(total < 0 ? current : total, current);
		return target;
	}

	private void loading(final long count, final long current) {
		// An unknown length (or an empty file) is not reported: callers divide by count.
		if (count <= 0) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void success(final Object result) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess((T) result);
			}
		});
	}

	private void failure(final Throwable t, final int errorNo, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, msg);
			}
		});
	}

	private void post(Runnable r) {
		if (callBack != null) {
			mainHandler.post(r);
		}
	}
}
