/*
 * Serializable purchase option. AreaFragment opens the ticket screen for Type "0" and otherwise
 * starts a card order.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class TicketRegInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String ID;
	public String Type;// 0 电子票， 2会员卡
	public String OriginalPrice;
	public String DiscountPrice;
	public String Name;
	public String MemberCardExplain;
}
