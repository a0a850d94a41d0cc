/*
 * Drives the Me tab screens through Robolectric against the in-process backend Store and checks
 * each change both on screen and in the Store's records: profile fields, the avatar, hobbies, the
 * bound email, the cache, feedback and messages. Each test logs in its own account, opens
 * MainActivity, taps the Me tab entry and builds the started screen from its intent. Child screens
 * are followed the same way, and the parent controller goes through comesBack before its views are
 * read again. Server writes arrive asynchronously, so tests poll Store.Account fields with
 * waitFor, and they lock the Store while adding or removing records.
 */
package com.valredex.sports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.valredex.sports.activity.EditInfoActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.MessageActivity;
import com.valredex.sports.activity.ModifyMessage;
import com.valredex.sports.activity.SelectSportActivity;
import com.valredex.sports.activity.SettingActivity;
import com.valredex.sports.activity.SuggestActivity;
import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.entity.Member;
import com.valredex.sports.util.CompressPic;

import backend.Store;

/** The Me tab, editing the profile, hobbies, email, cache, feedback, messages. */
public class ProfileTest extends AppTest {

	/**
	 * Set by screenFromTheMeTab and read again by tests that return to the Me tab after a child
	 * screen closes; null until that helper has run.
	 */
	private ActivityController<MainActivity> mainScreen;
	private MainActivity main;

	@Before
	public void freshStart() {
		// Called before every test, so each test starts from what newProcess sets up rather than
		// from the screens and login left by the previous one.
		newProcess();
	}

	@Test
	public void profileEditsShowOnTheMeTabAndAfterTheNextLogin() {
		// Every test uses a different phone number, which keeps its account, feedback and messages
		// apart from those of the other tests in the Store.
		final Store.Account account = loggedIn("13911120001", "新用户");
		ActivityController<EditInfoActivity> editScreen = editFromTheMeTab();
		EditInfoActivity edit = editScreen.get();
		// A newly made account shows 男 before any edit.
		assertEquals("男", text(edit, R.id.gendertype));

		tap(edit.findViewById(R.id.edit_nickname));
		// saveText first checks the edit screen's title, so tapping the wrong row fails here
		// rather than saving into another field.
		saveText(follow(edit, ModifyMessage.class), "昵称", "周末跑者");
		comesBack(editScreen);
		assertEquals("周末跑者", text(edit, R.id.name_nick));
		tap(edit.findViewById(R.id.edit_charicter));
		saveText(follow(edit, ModifyMessage.class), "个性签名", "每天五公里");
		comesBack(editScreen);
		assertEquals("每天五公里", text(edit, R.id.charicterstr));

		tap(edit.findViewById(R.id.edit_gender));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.female));
		// The gender is saved asynchronously, so the test polls the account record; 女 is stored
		// there as "0".
		waitFor("gender saved", new Cond() {
			public boolean ok() {
				return account.Gender.equals("0");
			}
		});
		tap(edit.findViewById(R.id.edit_birth));
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.edit_date_picker)).updateDate(1990, 4, 20);
		click(date.findViewById(R.id.btSure));
		waitFor("birthday saved", new Cond() {
			public boolean ok() {
				return account.Birthday.equals("1990-05-20");
			}
		});
		// The screen shows the birthday with slashes, while the account stores it with dashes.
		assertEquals("1990/05/20", text(edit, R.id.birthstr));
		tap(edit.findViewById(R.id.returnback));
		assertTrue(edit.isFinishing());

		comesBack(mainScreen);
		assertEquals("周末跑者", text(main, R.id.user_name_menu));
		assertEquals("每天五公里", text(main, R.id.user_phone_menu));

		// the next login reads them back from the server
		WhApplication.isLogin = false;
		// Clearing isLogin and the saved user makes logIn fetch the profile from the server again,
		// so the checks below read server-side values and not what the screen kept.
		setting().saveUser("");
		logIn("13911120001", "pass1234");
		EditInfoActivity again = launch(EditInfoActivity.class);
		assertEquals("周末跑者", text(again, R.id.name_nick));
		assertEquals("每天五公里", text(again, R.id.charicterstr));
		// The "0" stored by the gender edit comes back as 女.
		assertEquals("女", text(again, R.id.gendertype));
		assertEquals("1990/05/20", text(again, R.id.birthstr));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		// The birthday is set before login so that, after the avatar round trip, the edit screen
		// can be shown to still display it.
		final Store.Account account = account("13911120002", "pass1234", "换头像");
		account.Birthday = "1991-01-02";
		loggedIn("13911120002", "换头像");
		ActivityController<EditInfoActivity> editScreen = editFromTheMeTab();
		EditInfoActivity edit = editScreen.get();
		tap(edit.findViewById(R.id.my_head));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser dialog is the local gallery; idleFor lets the pick intent start.
		shadowOf(choose).clickOnItem(0); // 选择本地图片
		idleFor(0);

		// the gallery answers with a picture file, the crop app with its 300x300 bitmap
		Intent pick = nextStarted(edit);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = picture(640, 480);
		// Answering the pick with the file's Uri makes the screen start a crop intent for that
		// same file.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextStarted(edit);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop is asked for 300 pixels across; the scaled bitmap below matches that size.
		assertEquals(300, crop.getIntExtra("outputX", 0));
		// Scaling the 640x480 photo to 300x300 gives the bitmap that the crop result carries in
		// its "data" extra.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo.getPath()), 300, 300, true);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor("the avatar saved", new Cond() {
			public boolean ok() {
				// A non-empty URL that equals the logged-in member's PhotoURL shows that both the
				// server account and the local Member got the new picture.
				return account.PhotoURL.length() > 0 && account.PhotoURL.equals(member().PhotoURL);
			}
		});

		// the server keeps the saved picture and serves it at the URL the member now has
		File saved = new File(CompressPic.saveSuc);
		// CompressPic.saveSuc holds the path of the file the app wrote before uploading; its bytes
		// are compared with what the Store received and with what it serves.
		byte[] sent = Files.readAllBytes(saved.toPath());
		saved.delete();
		// The Store keys uploads by the path part of the picture URL.
		assertArrayEquals(sent, server().store().uploads.get(new URL(account.PhotoURL).getPath()));
		assertArrayEquals(sent, readAll(new URL(account.PhotoURL).openStream()));

		comesBack(editScreen);
		assertEquals("1991/01/02", text(edit, R.id.birthstr));
		tap(edit.findViewById(R.id.returnback));
		comesBack(mainScreen);
		final ImageView head = (ImageView) main.findViewById(R.id.img_head_menu);
		waitFor("the avatar on the Me tab", new Cond() {
			public boolean ok() {
				// A width of 300 proves the cropped picture is shown, not a placeholder drawable.
				return head.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 300;
			}
		});
	}

	@Test
	public void hobbiesStartFromTheDefaultsAndAreSavedOnLeaving() {
		final Store.Account account = loggedIn("13911120003", "爱运动");
		ActivityController<EditInfoActivity> editScreen = editFromTheMeTab();
		EditInfoActivity edit = editScreen.get();
		// With no hobbies chosen, the row shows 未填写.
		assertEquals("未填写", text(edit, R.id.hobbystr));
		tap(edit.findViewById(R.id.edit_hobby));
		SelectSportActivity hobbies = follow(edit, SelectSportActivity.class);
		final AdapterView<?> mine = (AdapterView<?>) hobbies.findViewById(R.id.userGridView);
		final AdapterView<?> others = (AdapterView<?>) hobbies.findViewById(R.id.otherGridView);
		// no hobbies chosen yet: the first ten sports are offered
		waitFor("the sports", new Cond() {
			public boolean ok() {
				// The user grid is filled asynchronously, so the test waits for its ten default
				// sports.
				return mine.getAdapter().getCount() == 10;
			}
		});
		// Only one other sport remains in the catalogue to offer.
		assertEquals(1, others.getAdapter().getCount());
		pick(others, 0); // 射箭 joins
		assertEquals(11, mine.getAdapter().getCount());
		pick(mine, 0); // 篮球 leaves
		assertEquals(10, mine.getAdapter().getCount());
		assertEquals(1, others.getAdapter().getCount());
		tap(hobbies.findViewById(R.id.returnback));
		finished(hobbies);
		// Ten IDs after one sport was added and one removed, in grid order; they reach the account
		// only when the screen is left.
		assertEquals(Arrays.asList("2", "96", "97", "98", "95", "133", "115", "119", "140", "150"), account.Sports);
		comesBack(editScreen);
		// The hobby row shows the first three names joined by tabs, followed by "...".
		assertEquals("足球\t羽毛球\t乒乓球...", text(edit, R.id.hobbystr));
	}

	@Test
	public void emailIsBoundInSettings() {
		Store.Account account = loggedIn("13911120004", "绑邮箱");
		ActivityController<SettingActivity> settingsScreen = screenFromTheMeTab(R.id.settings, SettingActivity.class);
		SettingActivity settings = settingsScreen.get();
		// With no email bound yet, the row shows 未填写.
		assertEquals("未填写", text(settings, R.id.bindedmail));
		tap(settings.findViewById(R.id.bindmail));
		saveText(follow(settings, ModifyMessage.class), "绑定邮箱", "runner@mail.cn");
		comesBack(settingsScreen);
		assertEquals("runner@mail.cn", text(settings, R.id.bindedmail));
		// The email also reaches the server account, not only the screen.
		assertEquals("runner@mail.cn", account.Email);
	}

	@Test
	public void clearingTheCacheEmptiesItsFoldersAndShowsTheNewSize() throws Exception {
		File cached = new File(app().getCacheDir(), "page.cache");
		File image = new File(CacheFileUtils.getCacheImagePath("images"), "venue.jpg");
		// 20 KB in the app cache and 30 KB in the image folder make about 50 KB together.
		write(cached, 20 * 1024);
		write(image, 30 * 1024);
		SettingActivity settings = screenFromTheMeTab(R.id.settings, SettingActivity.class).get();
		// the two files, and the image loader's few bytes
		String before = text(settings, R.id.cashsize);
		assertTrue(before.endsWith("K"));
		// The size is shown in K; the 0.1 tolerance allows for the image loader's few extra bytes.
		assertEquals(50.0, Double.parseDouble(before.replace("K", "")), 0.1);
		tap(settings.findViewById(R.id.clearcash));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否删除缓存", text(confirm, R.id.comm_dialog_content));
		click(confirm.findViewById(R.id.comm_dialog_sure));
		// Confirming deletes both files and refreshes the size to 0K right away, without waiting.
		assertEquals("0K", text(settings, R.id.cashsize));
		assertFalse(cached.exists());
		assertFalse(image.exists());
	}

	@Test
	public void feedbackIsSentWithTheContactAndTheDevice() {
		loggedIn("13911120005", "提意见");
		SuggestActivity suggest = screenFromTheMeTab(R.id.user_feedback, SuggestActivity.class).get();
		// The contact field is prefilled with the logged-in phone number.
		assertEquals("13911120005", text(suggest, R.id.contract_way));
		type(suggest, R.id.message_suggest, "希望增加夜场");
		tap(suggest.findViewById(R.id.commit_suggest));
		finished(suggest);
		assertEquals("感谢您的宝贵意见，回复结果请关注您留下的联系方式", lastToast());
		// The newest feedback record is the one this test sent.
		JsonObject sent = server().store().feedback.get(server().store().feedback.size() - 1);
		assertEquals("希望增加夜场", sent.get("Suggest").getAsString());
		assertEquals("13911120005", sent.get("ContactWay").getAsString());
		assertEquals("13911120005", sent.get("PhoneNum").getAsString());
		// The device model and Android release are sent along with the feedback text.
		assertEquals(Build.MODEL, sent.get("PhoneType").getAsString());
		assertEquals("Android" + Build.VERSION.RELEASE, sent.get("DeviceVer").getAsString());
	}

	@Test
	public void messagesAreReadTwentyAtATimeAndCleared() {
		final String phone = "13911120006";
		loggedIn(phone, "收消息");
		Store store = server().store();
		// The Store is locked while it is filled, so the backend never reads a half-built message
		// list.
		synchronized (store) {
			// 25 messages are one more than a full page of 20, leaving 5 for the second page.
			for (int i = 1; i <= 25; i++) {
				Store.Message m = new Store.Message();
				m.PhoneNum = phone;
				m.Tag = "0";
				m.Title = "通知" + i;
				m.Content = "第" + i + "条";
				m.Date = "2015-08-01 10:00";
				store.Messages.add(m);
			}
		}
		final MessageActivity messages = screenFromTheMeTab(R.id.my_msg, MessageActivity.class).get();
		final ListView list = (ListView) messages.findViewById(R.id.msg_list);
		waitFor("the first page", new Cond() {
			public boolean ok() {
				return count(list) == 20;
			}
		});
		// The newest message comes first, so row 0 shows the 25th one.
		assertEquals("通知25", title(list, 0));
		// Tapping the footer loads the next page: 20 + 5 = 25 rows.
		tap(messages.findViewById(R.id.footer_loading));
		waitFor("the next page", new Cond() {
			public boolean ok() {
				return count(list) == 25;
			}
		});

		tap(messages.findViewById(R.id.clear_msg));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定清空全部通知吗？", text(confirm, R.id.comm_dialog_content));
		click(confirm.findViewById(R.id.comm_dialog_sure));
		waitFor("cleared", new Cond() {
			public boolean ok() {
				return count(list) == 0;
			}
		});
		// After clearing, no message for this phone remains on the server.
		synchronized (store) {
			for (Store.Message m : store.Messages) {
				assertFalse(m.PhoneNum.equals(phone));
			}
		}
	}

	@Test
	public void mistakesShowTheirMessagesAndSendNothing() {
		Store.Account account = loggedIn("13911120007", "手滑");
		Store store = server().store();

		SuggestActivity suggest = launch(SuggestActivity.class);
		// The current feedback count is kept so that the end of the test can show nothing was
		// sent.
		int feedback = store.feedback.size();
		tap(suggest.findViewById(R.id.commit_suggest));
		assertEquals("尚未填写反馈意见", lastToast());

		ModifyMessage email = launch(ModifyMessage.class, new Intent().putExtra("message", "email"));
		// "runner@" fails the email check, so the screen stays open and only shows a toast.
		type(email, R.id.mo_edittext1, "runner@");
		tap(email.findViewById(R.id.clear_msg));
		assertEquals("请输入正确的邮箱", lastToast());
		assertFalse(email.isFinishing());

		// at most 16 hobbies (the catalogue gets six more sports for this)
		Store.Group more = new Store.Group();
		// Six more sports let the user grid grow from its 10 defaults to the cap of 16 and still
		// leave one sport to try.
		more.PName = "更多";
		for (int i = 1; i <= 6; i++) {
			Store.Sport s = new Store.Sport();
			s.ID = 9900 + i;
			s.Name = "运动" + i;
			more.Sports.add(s);
		}
		synchronized (store) {
			store.Sports.add(more);
		}
		// The extra group is removed in finally, so later tests see the usual catalogue even if an
		// assertion fails.
		try {
			SelectSportActivity hobbies = launch(SelectSportActivity.class);
			final AdapterView<?> mine = (AdapterView<?>) hobbies.findViewById(R.id.userGridView);
			AdapterView<?> others = (AdapterView<?>) hobbies.findViewById(R.id.otherGridView);
			waitFor("the sports", new Cond() {
				public boolean ok() {
					return mine.getAdapter().getCount() == 10;
				}
			});
			for (int i = 0; i < 6; i++) {
				pick(others, 0);
			}
			assertEquals(16, mine.getAdapter().getCount());
			pick(others, 0);
			// The 17th pick is refused with a toast, and the sport stays in the other grid.
			assertEquals("最多只能添加16个", lastToast());
			assertEquals(16, mine.getAdapter().getCount());
			assertEquals(1, others.getAdapter().getCount());
		} finally {
			synchronized (store) {
				store.Sports.remove(more);
			}
		}
		// Idling a second gives any stray request time to reach the Store before the counts are
		// checked.
		idleFor(1000);
		assertEquals(feedback, store.feedback.size());
		// The refused email never reached the account.
		assertEquals("", account.Email);
	}

	// ---------------------------------------------------------------- helpers

	/** A backend account (password pass1234), logged in on the login screen. */
	private static Store.Account loggedIn(String phone, String nick) {
		// Creates the account on the backend first, so logIn can find it.
		Store.Account a = account(phone, "pass1234", nick);
		logIn(phone, "pass1234");
		return a;
	}

	private static Member member() {
		// The Member the app holds for the logged-in user.
		return WhApplication.getUserInfo();
	}

	/** MainActivity on the Me tab, then the screen its entry opens. */
	private <T extends Activity> ActivityController<T> screenFromTheMeTab(int entry, Class<T> type) {
		// Also stores the controller and activity in the fields, so the caller can return to the
		// Me tab later.
		mainScreen = openMain();
		main = mainScreen.get();
		// The Me tab has to be selected before its entries can be tapped.
		tap(main.findViewById(R.id.rl_find_center));
		tap(main.findViewById(entry));
		Intent i = nextStarted(main);
		// Fails early if the entry started some other screen.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	private ActivityController<EditInfoActivity> editFromTheMeTab() {
		// The nickname row on the Me tab is what opens the profile editor.
		return screenFromTheMeTab(R.id.user_name_menu, EditInfoActivity.class);
	}

	/** Types into ModifyMessage (opened for the field titled title) and saves. */
	private static void saveText(ModifyMessage screen, String title, String value) {
		assertEquals(title, text(screen, R.id.text));
		type(screen, R.id.mo_edittext1, value);
		// The save button on ModifyMessage has the id clear_msg.
		tap(screen.findViewById(R.id.clear_msg));
		finished(screen);
	}

	/** Taps a sport in a hobby grid; it moves after 50 ms. */
	private static void pick(AdapterView<?> grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, 0);
		// Each grid moves its sport after 50 ms, so waiting 100 ms lets the move finish before
		// counts are read.
		idleFor(100);
	}

	/** The title the row shows. */
	private static String title(ListView list, int row) {
		// The ListView adapter is header-wrapped, so rows are taken from the wrapped adapter.
		return text(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list)
				.findViewById(R.id.title));
	}

	private static void write(File f, int size) throws Exception {
		// The image folder may not exist yet, so parent directories are created first.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// The file is filled with zero bytes to give it an exact size for the cache figure.
		out.write(new byte[size]);
		out.close();
	}
}
