package com.valredex.sports;

import android.content.Intent;
import android.widget.EditText;
import org.junit.Test;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.classorder.ClassOrdersManager;

public class TrainingTest extends AppTest {
	static void logIn(String phone) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.log_phone)).setText(phone);
		((EditText) login.findViewById(R.id.pwd)).setText("123456");
		click(login.findViewById(R.id.login));
		waitFor("login", new Cond() { public boolean ok() { return WhApplication.isLogin; } });
	}
	@Test
	public void probe() throws Exception {
		logIn("13800000002");
		try {
			ClassOrdersManager m = launch(ClassOrdersManager.class, new Intent());
			System.out.println("PROBE ok " + m.getTabHost().getTabWidget().getChildCount() + " cur " + m.getCurrentActivity() + " " + m.getTabHost().getCurrentView());
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
	}
}
