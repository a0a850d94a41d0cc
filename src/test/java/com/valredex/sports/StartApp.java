package com.valredex.sports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.SelectCity;
import com.valredex.sports.splash.SplashActivity;

/**
 * The start command (README): launches SplashActivity under Robolectric against the backend
 * replacement, as on a fresh install, and saves pictures of the screens it reaches in the build
 * folder: start-guide.png (the guide), start-main.png (MainActivity's home tab with the server's data).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		SplashActivity splash = launch(SplashActivity.class);
		save(splash, "start-guide.png");
		click(splash.findViewById(R.id.now));
		final MainActivity main = follow(splash, MainActivity.class);
		Intent chooseCity = nextStarted(main);
		SelectCity select = launch(SelectCity.class, chooseCity);
		select.onBackPressed();
		receiveResult(main, chooseCity, select);
		waitFor("the home tab's data", new Cond() {
			public boolean ok() {
				View list = main.findViewById(R.id.main_sports_list);
				return list instanceof android.widget.AdapterView
						&& ((android.widget.AdapterView<?>) list).getCount() > 0;
			}
		});
		save(main, "start-main.png");
	}

	private static void save(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = 720, h = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File(System.getProperty("buildDir", "target"), name);
		FileOutputStream os = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("saved " + out.getAbsolutePath());
	}
}
