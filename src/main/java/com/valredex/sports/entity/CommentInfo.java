/*
 * Plain holder for one user comment: nickname, comment text, float grade, user URL and StartNo.
 */
package com.valredex.sports.entity;

public class CommentInfo {

	public String NickName;

	public String StartNo;

	public String UserComment;

	public float UserGrade;

	public String UserURL;

}
