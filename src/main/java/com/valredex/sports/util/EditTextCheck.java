package com.valredex.sports.util;

import java.util.regex.Pattern;

/**
 * 输入检查
 */
public class EditTextCheck {

	// 11 digits starting 13, 18, or 15 followed by any digit but 4 (the rule of PayClassActivity).
	private static final Pattern PHONE = Pattern
			.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * 验证手机号码
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 密码格式：6-16位，不含中文 (the rule registration applies)
	 */
	public static boolean checkPwd(String pwd) {
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 16
				&& !checkPwdContainChinese(pwd);
	}

	/**
	 * 是否含有中文
	 */
	public static boolean checkPwdContainChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}
}
