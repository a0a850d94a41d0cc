/*
 * Unit checks of the app's shared helpers, run under Robolectric without screens: phone and
 * password rules, MD5 digests, JsonParser result codes with their toasts, and SettingUtil values
 * stored in SharedPreferences. The parser checks read toasts, so each check is placed right after
 * the call that should raise its toast.
 */
package com.valredex.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.util.EditTextCheck;
import com.valredex.sports.util.MD5;
import com.valredex.sports.util.SettingUtil;

/** The shared rules the jobs rest on: input checks, MD5, the parsers' result codes, the settings. */
public class RulesTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void phoneAndPasswordChecks() {
		assertTrue(EditTextCheck.checkPhone("13800000001"));
		assertTrue(EditTextCheck.checkPhone("15912345678"));
		assertTrue(EditTextCheck.checkPhone("18612345678"));
		// A phone number that has 11 digits can still fail on its prefix, as 154 and 170 do here.
		assertFalse(EditTextCheck.checkPhone("15412345678"));
		assertFalse(EditTextCheck.checkPhone("17012345678"));
		// Ten or twelve digits fail the phone check.
		assertFalse(EditTextCheck.checkPhone("1380000000"));
		assertFalse(EditTextCheck.checkPhone("138000000012"));
		assertFalse(EditTextCheck.checkPhone(""));
		assertTrue(EditTextCheck.checkPwd("123456"));
		// Passwords from 6 to 16 characters pass; 5 or 17 fail.
		assertTrue(EditTextCheck.checkPwd("abcdefghij123456"));
		assertFalse(EditTextCheck.checkPwd("12345"));
		assertFalse(EditTextCheck.checkPwd("abcdefghij1234567"));
		// Non-ASCII characters fail the password check even when the length is allowed.
		assertFalse(EditTextCheck.checkPwd("密码123456"));
	}

	@Test
	public void md5IsLowerCaseHexOfUtf8() throws Exception {
		// The digest of "123456" as 32 lowercase hex characters.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getMD5("123456"));
		assertEquals(32, MD5.getMD5("运动").length());
	}

	@Test
	public void parsersTellSuccessFrozenAndFailure() {
		JsonParser p = JsonParser.getInstance(app);
		assertEquals("0", p.returnMember("{\"Response\":{\"ResultCode\":\"0\",\"ResultMessage\":\"\"}}"));
		// For code 5, returnMember gives the code followed by the server's message.
		assertEquals("5账户已冻结", p.returnMember("{\"Response\":{\"ResultCode\":\"5\",\"ResultMessage\":\"账户已冻结\"}}"));
		// For other failure codes it returns "1" and shows the server's message in a toast.
		assertEquals("1", p.returnMember("{\"Response\":{\"ResultCode\":\"2\",\"ResultMessage\":\"密码错误\"}}"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(p.parseSuccess("{\"Response\":{\"ResultCode\":\"3\",\"ResultMessage\":\"\"}}"));
		// Code 3 shows 没有数据 and counts as failure.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		// Text that is not JSON also yields "1".
		assertEquals("1", p.returnMember("not json"));
		assertTrue(p.parseSuccess("{\"Response\":{\"ResultCode\":\"0\"}}"));
		// Codes 0 and 100 both count as success.
		assertTrue(p.parseSuccess("{\"Response\":{\"ResultCode\":\"100\"}}"));
		// The Reversable field is only passed on when the code is 100; otherwise "0" comes back,
		// and empty input gives "".
		assertEquals("1", p.getReversable("{\"Response\":{\"ResultCode\":\"100\"},\"Reversable\":\"1\"}"));
		assertEquals("0", p.getReversable("{\"Response\":{\"ResultCode\":\"0\"},\"Reversable\":\"1\"}"));
		assertEquals("", p.getReversable(""));
	}

	@Test
	public void settingsRoundTripThroughSharedPreferences() {
		SettingUtil s = SettingUtil.getInstance(app);
		assertEquals("", s.getCity());
		assertEquals(0, s.isShowedUserGuide());
		s.saveCity("{\"Name\":\"杭州\",\"ID\":12177}");
		s.saveShowedUserGuideState(3);
		s.saveUserName("13800000001");
		// The saved name must reach the "setting" preferences file, whichever key it is stored
		// under.
		assertTrue(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getAll().containsValue("13800000001"));
		CityEntity city = JsonParser.getInstance(app).jsonToObject(s.getCity(), CityEntity.class);
		assertEquals("杭州", city.Name);
		assertEquals(3, s.isShowedUserGuide());
		// An empty string parses to null rather than throwing.
		assertNull(JsonParser.getInstance(app).jsonToObject("", CityEntity.class));
	}
}
