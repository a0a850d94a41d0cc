/*
 * Message record: tag, phone number, date, title and content, all Strings.
 */
package com.valredex.sports.entity;

public class MessageEntity {

	public String Tag;
	
	public String PhoneNum;
	
	public String Date;
	
	public String Title;
	
	public String Content;
	
}
