/*
 * Keeps one process-wide list of activities, newest first, and finishes activities by class or
 * position. Activities join through registerActivity and leave through unRegisterActivity. Only
 * remove(Class) and remove() take the activities they finish out of the list; moveFirst,
 * returnToMain and finishActivity leave their entries in place, and release clears the list
 * without finishing anything.
 */
package com.valredex.sports;

import android.app.Activity;

import com.valredex.sports.activity.MainActivity;

import java.util.Iterator;
import java.util.LinkedList;

public class ActivityStack {

	private static LinkedList<Activity> activities = new LinkedList<Activity>();

	public static void registerActivity(Activity act) {
		// Duplicates are ignored, and new entries go to the front, so index 0 is the most recently
		// registered activity.
		if (!activities.contains(act)) {
			activities.addFirst(act);
		}
	}

	/**
	 * Finishes every activity registered after the newest instance of this class, which leaves
	 * that instance on top; e.g. for [C, B, A], moveFirst(A.class) finishes C and B.
	 */
	public static void moveFirst(Class activityclass) {
		if (activities != null) {
			Iterator<Activity> it = activities.iterator();
			while (it.hasNext()) {
				Activity act = it.next();
				if (act.getClass().equals(activityclass)) {
					int index = activities.indexOf(act);
					for (int i = 0; i < index; i++) {
						activities.get(i).finish();
					}
					return;
				}
			}
		}
	}

	public static void remove(Class activityClass) {
		if (activities != null) {
			Iterator<Activity> it = activities.iterator();
			while (it.hasNext()) {
				Activity act = it.next();
				// Matches the exact class, not subclasses, and only the newest match is finished
				// and removed.
				if (act.getClass().equals(activityClass)) {
					int index = activities.indexOf(act);
					activities.get(index).finish();
					activities.remove(index);
					return;
				}
			}
		}
	}

	public static boolean contain(Class activityclass) {
		boolean iscon = false;
		if (activities != null) {
			Iterator<Activity> it = activities.iterator();
			while (it.hasNext()) {
				Activity act = it.next();
				if (act.getClass().equals(activityclass)) {
					iscon = true;
					break;
				}
			}
		}
		return iscon;
	}

	/**
	 * Keeps index 0 and finishes and drops the entries after it until a MainActivity is reached;
	 * e.g. [D, C, B, Main, A] becomes [D, Main, A].
	 */
	public static void remove() {
		if (activities != null) {
			// removing at index i shifts the next activity into place, so i stays 1
			for (int i = 1; i < activities.size()
					&& !activities.get(i).getClass()
							.equals(com.valredex.sports.activity.MainActivity.class);) {
				activities.get(i).finish();
				activities.remove(i);
			}
		}
	}

	public static void unRegisterActivity(Activity act) {
		if (activities.contains(act)) {
			activities.remove(act);
		}
	}

	public static void release() {
		if (activities != null) {
			activities.clear();
		}
	}

	public static void returnToMain() {
		if (activities != null) {
			Iterator<Activity> iterator = activities.iterator();
			while (iterator.hasNext()) {
				Activity act = iterator.next();
				// Because instanceof is used here, MainActivity subclasses are also kept alive.
				if (!(act instanceof MainActivity)) {
					act.finish();
				}
			}
		}
	}

	public static void finishActivity() {
		try {
			for (Activity activity : activities) {
				if (null != activity) {
					activity.finish();
				}
			}
		} catch (Exception e) {
		}
		// The process is killed once every listed activity has been asked to finish.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
