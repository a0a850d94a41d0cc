/*
 * Serializable record of one applicant: id, nickname, photo, contact, name, status and message.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class ApplyMember implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ActorID;

	public String NickName;

	public String PhotoURL;

	public String ActorContact;

	public String ActorName;

	public String ActorStatus;

	public String ActorMessage;
}
