/*
 * Backend replacement (the app's server can't be had): accounts (BaseFunction). Identity is the
 * phone number in the body. Passwords are kept as the app sends them: MD5 hex for register, reset,
 * change and login alike (WHBaseActivity.login hashes as RegisterActivity2 does), compared exactly.
 * Logging in signs the account in on the device it names (PushID, UDID); logging out ends that.
 * An account that never chose its sports has none (null): the app then offers defaults.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

class AccountApi implements Server.Api {
	private final Store st;

	AccountApi(Server s, Store st) {
		this.st = st;
		s.route(this, "/BaseFunction/GetAuthCode.do", "/BaseFunction/Register.do", "/BaseFunction/Login.do",
				"/BaseFunction/Logout.do", "/BaseFunction/ResetPasswd.do", "/BaseFunction/ChangePasswd.do",
				"/BaseFunction/EditUserData.do");
	}

	@Override
	public Object call(String path, Req r) {
		String phone = r.phone();
		Store.Account a = st.account(phone);
		if (path.endsWith("/GetAuthCode.do")) {
			String tid = r.s("TID");
			if (!phone.matches("1\\d{10}")) {
				return Server.fail("请输入正确的手机号");
			} else if (tid.equals("1") && a != null) {
				return Server.fail("该手机号已注册");
			} else if (tid.equals("4") && a == null) {
				return Server.fail("该手机号尚未注册");
			} else if (!tid.equals("1") && !tid.equals("4")) {
				return Server.fail("未知的验证码用途");
			}
			// Sent by SMS in the real service; here it waits in codes for Server.authCode(phone, tid),
			// and a run on its own prints it.
			String code = String.format("%06d", st.random.nextInt(1000000));
			st.codes.put(phone + "#" + tid, code);
			System.out.println("[backend] SMS code for " + phone + " (purpose " + tid + "): " + code);
			return Server.res("0", "验证码已发送");
		} else if (path.endsWith("/Register.do")) {
			if (a != null) {
				return Server.fail("该手机号已注册");
			} else if (!checkCode(phone, "1", r.s("AuthCode"))) {
				return Server.fail("验证码不正确");
			} else if (r.s("Passwd").length() == 0 || r.s("NickName").length() == 0) {
				return Server.fail("请填写昵称和密码");
			}
			a = new Store.Account();
			a.PhoneNum = phone;
			a.NickName = r.s("NickName");
			a.Passwd = r.s("Passwd");
			a.Sports = null;
			st.Accounts.add(a);
			return Server.res("0", "注册成功");
		} else if (path.endsWith("/Login.do")) {
			String pwd = r.s("Passwd");
			if (a == null || pwd.length() == 0 || !pwd.equals(a.Passwd)) {
				return Server.fail("手机号或密码错误");
			}
			return signedIn(a, r);
		} else if (path.endsWith("/Logout.do")) {
			if (a == null) {
				return Server.fail("用户不存在");
			}
			a.PushID = null;
			a.UDID = null;
			return Server.res("0", "已退出");
		} else if (path.endsWith("/ResetPasswd.do")) {
			if (a == null) {
				return Server.fail("该手机号尚未注册");
			} else if (!checkCode(phone, "4", r.s("DynamicPasswd"))) {
				return Server.fail("验证码不正确");
			} else if (r.s("NewPasswd").length() == 0) {
				return Server.fail("请输入新密码");
			}
			a.Passwd = r.s("NewPasswd");
			return signedIn(a, r);
		} else if (path.endsWith("/ChangePasswd.do")) {
			if (a == null) {
				return Server.fail("用户不存在");
			} else if (!r.s("OldPasswd").equals(a.Passwd)) {
				return Server.fail("原密码不正确");
			} else if (r.s("NewPasswd").length() == 0) {
				return Server.fail("请输入新密码");
			}
			a.Passwd = r.s("NewPasswd");
			return Server.res("0", "修改成功");
		}
		// EditUserData.do: only the keys sent change
		if (a == null) {
			return Server.fail("用户不存在");
		}
		String nick = r.s("NickName");
		if (r.get("NickName") != null && (nick.length() < 2 || nick.length() > 20)) {
			return Server.fail("请输入2~20位的昵称");
		}
		a.NickName = r.get("NickName") != null ? nick : a.NickName;
		a.Gender = r.get("Gender") != null ? r.s("Gender") : a.Gender;
		a.PersonalDescription = r.get("PersonalDescription") != null ? r.s("PersonalDescription")
				: a.PersonalDescription;
		a.Email = r.get("Email") != null ? r.s("Email") : a.Email;
		a.Birthday = r.get("Birthday") != null ? r.s("Birthday") : a.Birthday;
		if (r.get("SportsEventsID") != null) {
			a.Sports = new ArrayList<String>();
			for (JsonElement e : r.arr("SportsEventsID")) {
				a.Sports.add(e.getAsString());
			}
		}
		if (r.arr("ImgURL").size() > 0) {
			a.PhotoURL = r.arr("ImgURL").get(0).getAsString();
		}
		return Server.res("0", "保存成功");
	}

	/** The code must be the one last issued for phone and purpose; it is used up on success. */
	private boolean checkCode(String phone, String purpose, String code) {
		String want = st.codes.get(phone + "#" + purpose);
		if (want == null || !want.equals(code)) {
			return false;
		}
		st.codes.remove(phone + "#" + purpose);
		return true;
	}

	/** Login and reset answer alike: "5" for a frozen account, else "0" with the member. */
	private JsonObject signedIn(Store.Account a, Req r) {
		if (a.Frozen) {
			return Server.res("5", "您的账号已被冻结，请联系客服");
		}
		if (r.get("PushID") != null) {
			a.PushID = r.s("PushID");
			a.UDID = r.s("UDID");
		}
		return Server.ok("0", "AccountInfo", member(a));
	}

	/** The Member the app stores; MID is the phone number (the app copies it back into PhoneNum). */
	JsonObject member(Store.Account a) {
		JsonArray sports = null;
		if (a.Sports != null) {
			sports = new JsonArray();
			for (String id : a.Sports) {
				sports.add(Server.obj("SportsEvents", st.sportName(id), "SportsEventsID", id));
			}
		}
		String age = "";
		if (Store.day(a.Birthday) > 0) {
			Calendar born = Calendar.getInstance();
			born.setTimeInMillis(Store.day(a.Birthday));
			Calendar now = Calendar.getInstance();
			int y = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			age = "" + (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? y - 1 : y);
		}
		return Server.obj("PhoneNum", a.PhoneNum, "MID", a.PhoneNum, "NickName", a.NickName, "PhotoURL",
				a.PhotoURL, "Gender", a.Gender, "PersonalDescription", a.PersonalDescription, "Email", a.Email,
				"Birthday", a.Birthday, "Age", age, "SportsEventsInfo", sports);
	}
}
