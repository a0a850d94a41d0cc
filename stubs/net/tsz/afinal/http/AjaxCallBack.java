// Stand-in for afinal's AjaxCallBack, which is not served on Maven Central: a small working replacement.
// FinalHttp calls these on the main thread: onStart, then onLoading while a download runs, then
// onSuccess (the body as a String, or the File of a download) or onFailure.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: the whole length in bytes; current: the bytes there so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status when the server answered with one, else 0. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
