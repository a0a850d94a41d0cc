package com.valredex.sports.citypicker;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * 读取 assets 下的文本文件 (UTF-8)
	 */
	public static String readAssets(Context context, String fileName) throws IOException {
		return read(context.getAssets().open(fileName));
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
