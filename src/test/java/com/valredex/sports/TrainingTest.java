package com.valredex.sports;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TrainingTest extends AppTest {
	static void dump(View v, String ind) {
		String n = "";
		try { n = v.getId() > 0 ? v.getResources().getResourceName(v.getId()) : ""; } catch (Exception e) { n = "?"; }
		System.out.println("PROBE " + ind + v.getClass().getSimpleName() + " 0x" + Integer.toHexString(v.getId()) + " " + n);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	public static class T extends TabActivity {
		@Override
		public void onCreate(Bundle b) {
			super.onCreate(b);
			setContentView(R.layout.odersmanager);
			System.out.println("PROBE found " + findViewById(android.R.id.tabhost));
			TabHost h = getTabHost();
			System.out.println("PROBE host " + h + " tabs " + h.findViewById(android.R.id.tabs));
			try { h.setup(getLocalActivityManager()); System.out.println("PROBE setup ok"); } catch (Throwable t) { System.out.println("PROBE " + t); }
			net.tsz.afinal.FinalActivity.initInjectedView(this);
			try { h.setup(getLocalActivityManager()); System.out.println("PROBE setup2 ok"); } catch (Throwable t) { System.out.println("PROBE " + t); }
			TrainingTest.dump(getWindow().getDecorView(), "");
		}
		@Override
		public void onContentChanged() {
			System.out.println("PROBE onContentChanged");
			super.onContentChanged();
		}
	}
	@Test
	public void probe() throws Exception {
		Robolectric.buildActivity(T.class, new Intent()).create();
	}
}
