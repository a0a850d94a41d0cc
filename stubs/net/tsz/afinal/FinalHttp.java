// Stand-in for afinal's FinalHttp, which is not served on Maven Central: a small working replacement.
// HTTP through Apache HttpClient's DefaultHttpClient (with its cookie store), each request on a
// background thread, the AjaxCallBack answered on the main thread.
package net.tsz.afinal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors
			.newCachedThreadPool(new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger();

				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalHttp #" + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				}
			});

	private final DefaultHttpClient httpClient;
	private final Map<String, String> clientHeaderMap = new LinkedHashMap<String, String>();

	public FinalHttp() {
		// A pooled manager: several requests of this client may run at the same time.
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(10);
		httpClient = new DefaultHttpClient(manager);
		configTimeout(10 * 1000);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void configUserAgent(String userAgent) {
		HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
	}

	/** Sent with every later request of this FinalHttp. */
	public void addHeader(String header, String value) {
		synchronized (clientHeaderMap) {
			clientHeaderMap.put(header, value);
		}
	}

	/** Connect, read and connection-wait timeout, in ms. */
	public void configTimeout(int timeout) {
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		params.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, timeout);
	}

	/** How often a request that failed on I/O is tried again (a sent POST/PUT is not). */
	public void configRequestExecutionRetryCount(int count) {
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, false));
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send(new HttpGet(url), callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(withBody(new HttpPost(url), params), callBack);
	}

	public void put(String url, AjaxCallBack<? extends Object> callBack) {
		send(new HttpPut(url), callBack);
	}

	public void put(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(withBody(new HttpPut(url), params), callBack);
	}

	public void delete(String url, AjaxCallBack<? extends Object> callBack) {
		send(new HttpDelete(url), callBack);
	}

	/**
	 * Saves url to the file target. With isResume and a non-empty target, asks for the rest only
	 * (Range) and appends it; a server that has nothing more answers 416, given to onFailure.
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume,
			AjaxCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(httpClient, withHeaders(new HttpGet(url)),
				callBack, target, isResume);
		EXECUTOR.execute(handler);
		return handler;
	}

	private HttpUriRequest withBody(HttpEntityEnclosingRequestBase request, AjaxParams params) {
		if (params != null) {
			request.setEntity(params.getEntity());
		}
		return request;
	}

	private HttpUriRequest withHeaders(HttpUriRequest request) {
		synchronized (clientHeaderMap) {
			for (Map.Entry<String, String> e : clientHeaderMap.entrySet()) {
				request.addHeader(e.getKey(), e.getValue());
			}
		}
		return request;
	}

	@SuppressWarnings("unchecked")
	private void send(HttpUriRequest request, AjaxCallBack<? extends Object> callBack) {
		EXECUTOR.execute(new HttpHandler<Object>(httpClient, withHeaders(request),
				(AjaxCallBack<Object>) callBack, null, false));
	}
}
