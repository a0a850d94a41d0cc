/*
 * Serializable user profile with public fields, most of which also have accessors that only assign
 * and return. LoginPwd has two getter/setter pairs, getLoginpwd/setLoginpwd and
 * getLoginPwd/setLoginPwd, which reach the same field, while Passwd is a separate field with its
 * own pair. Age and Birthday are Strings, and the sports list is stored and returned by reference.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

public class Member implements Serializable {
	/**
	 * An explicit serialVersionUID keeps stored profiles readable; changing it makes earlier
	 * copies fail to deserialize.
	 */
	private static final long serialVersionUID = -7620435178023928252L;

	public String PhoneNum;

	public String LoginPwd;

	public String Passwd;

	public String NickName;

	public String PhotoURL;

	public String Gender;

	public String PersonalDescription;

	public String Email;

	public String Birthday;

	/**
	 * Returns the same field as getLoginPwd below; the two differ only in case.
	 */
	public String getLoginpwd() {
		return LoginPwd;
	}

	/**
	 * MID is public like its neighbours; getMID and setMID read and write the same field.
	 */
	public String MID;

	public String getMID() {
		return MID;
	}

	public void setMID(String mID) {
		MID = mID;
	}

	/**
	 * Kept as a String, so it must be parsed before any numeric comparison.
	 */
	public String Age;

	public String getAge() {
		return Age;
	}

	public void setAge(String age) {
		Age = age;
	}

	/**
	 * The getter returns this same list, so changes made by a caller alter the member's sports.
	 */
	public List<SportsCategory> SportsEventsInfo;

	public List<SportsCategory> getSportsEventsInfo() {
		return SportsEventsInfo;
	}

	public void setSportsEventsInfo(List<SportsCategory> sportsEventsInfo) {
		SportsEventsInfo = sportsEventsInfo;
	}

	/**
	 * Writes the same field as setLoginPwd; either one overwrites the other's value.
	 */
	public void setLoginpwd(String loginpwd) {
		LoginPwd = loginpwd;
	}

	public String getPhoneNum() {
		return PhoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		PhoneNum = phoneNum;
	}

	public String getLoginPwd() {
		return LoginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		LoginPwd = loginPwd;
	}

	public String getPasswd() {
		return Passwd;
	}

	public void setPasswd(String passwd) {
		Passwd = passwd;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getPhotoURL() {
		return PhotoURL;
	}

	public void setPhotoURL(String photoURL) {
		PhotoURL = photoURL;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getPersonalDescription() {
		return PersonalDescription;
	}

	public void setPersonalDescription(String personalDescription) {
		PersonalDescription = personalDescription;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

}
