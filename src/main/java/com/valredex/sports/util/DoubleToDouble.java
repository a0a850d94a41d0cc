/*
 * Turns a numeric distance string into a short label in "m" or "km": convertToDouble takes metres
 * and convertDis takes kilometres. Null or empty input gives "0m", and a non-numeric string makes
 * Double.valueOf throw.
 */
package com.valredex.sports.util;

import java.text.DecimalFormat;

public class DoubleToDouble {
	public static String convertToDouble(String distance) {
		String result;
		if (distance == null || distance.equals("")) {
			result = "0m";
		}else{
		double disdouble = Double.valueOf(distance);
		// Below 1000 the value is rounded to whole metres, so "850.6" gives "851m"; otherwise it
		// is divided by 1000 with one decimal, so "1234" gives "1.2km".
		if (disdouble < 1000) {
			DecimalFormat format = new DecimalFormat("0");
			String db = String.valueOf(format.format(disdouble));
			result = new StringBuilder(db).append("m").toString();
		} else {
			disdouble = disdouble / 1000;
			DecimalFormat format = new DecimalFormat("0.0");
			String db = String.valueOf(format.format(disdouble));
			result = new StringBuilder(db).append("km").toString();
		}
		}
		return result;
	}

	/**
	 * 转化距离，距离超过1千米显示公里
	 */
	public static String convertDis(String distance) {
		String result;
		if (distance == null || distance.equals("")) {
			result = "0m";
		}else{
		double disdouble = Double.valueOf(distance);
		// Below 1 km the value is scaled to whole metres, so "0.4567" gives "457m"; otherwise two
		// decimals are kept, so "3.14159" gives "3.14km".
		if (disdouble < 1) {
			DecimalFormat format = new DecimalFormat("0");
			disdouble = disdouble * 1000;
			String db = String.valueOf(format.format(disdouble));
			result = new StringBuilder(db).append("m").toString();
		} else {
			DecimalFormat format = new DecimalFormat("0.00");
			String db = String.valueOf(format.format(disdouble));
			result = new StringBuilder(db).append("km").toString();
		}
		}
		return result;
	}
}
