// Stand-in for afinal's FinalBitmap, which is not served on Maven Central: a small working replacement.
// An image loader: fetches a URL on a background thread, keeps the bytes in a disk cache and the
// decoded Bitmap in a memory cache, and sets it on the view on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.download.SimpleDownloader;

public class FinalBitmap {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final SimpleDownloader downloader = new SimpleDownloader();
	// the URL each view waits for (main thread only); a later display on the view replaces it
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private final LruCache<String, Bitmap> memoryCache;

	private int threadSize = 3;
	private String diskCachePath;
	private long diskCacheSize = 10 * 1024 * 1024;
	private ExecutorService executor;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
		int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getRowBytes() * value.getHeight());
			}
		};
	}

	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap(ctx);
	}

	/** How many images load at the same time (set before the first display). */
	public FinalBitmap configBitmapLoadThreadSize(int size) {
		if (size > 0) {
			threadSize = size;
		}
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	/** The disk cache drops its oldest files beyond this many bytes. */
	public FinalBitmap configDiskCacheSize(int size) {
		diskCacheSize = size;
		return this;
	}

	/** The app asks for false: a bitmap pushed out of the memory cache is never recycled here. */
	public FinalBitmap configRecycleImmediately(boolean recycleImmediately) {
		return this;
	}

	/**
	 * Shows the image of uri on the view once loaded: an ImageView gets it as its image, any other
	 * view as its background. A view whose image fails to load keeps what it shows.
	 */
	public void display(final View view, final String uri, BitmapDisplayConfig config) {
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(uri)) {
			pending.remove(view);
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null && !cached.isRecycled()) {
			pending.remove(view);
			show(view, cached);
			return;
		}
		pending.put(view, uri);
		executor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(pending.get(view))) {
							return;
						}
						pending.remove(view);
						show(view, bitmap);
					}
				});
			}
		});
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return memoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File file = diskFile(key);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void clearMemoryCache(String key) {
		memoryCache.remove(key);
	}

	public void clearDiskCache(String key) {
		diskFile(key).delete();
	}

	/** Empties the memory cache and the disk cache. */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = diskDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Drops the memory cache; the disk cache stays for a later FinalBitmap. */
	public void closeCache() {
		memoryCache.evictAll();
	}

	/** Stops the loads still waiting; their views are left as they are. */
	public void onDestroy() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		pending.clear();
	}

	private synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threadSize, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalBitmap");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return executor;
	}

	private Bitmap load(String uri) {
		try {
			Bitmap bitmap = getBitmapFromDiskCache(uri);
			if (bitmap == null) {
				byte[] data = downloader.download(uri);
				if (data == null || data.length == 0) {
					return null;
				}
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					writeDisk(uri, data);
				}
			}
			if (bitmap != null) {
				memoryCache.put(uri, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private void show(View view, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private File diskDir() {
		if (TextUtils.isEmpty(diskCachePath)) {
			return new File(context.getCacheDir(), "afinalCache");
		}
		return new File(diskCachePath);
	}

	private File diskFile(String key) {
		return new File(diskDir(), md5(key));
	}

	private synchronized void writeDisk(String key, byte[] data) throws IOException {
		File dir = diskDir();
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, md5(key)));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : d > 0 ? 1 : 0;
			}
		});
		for (int i = 0; i < files.length && total > diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
