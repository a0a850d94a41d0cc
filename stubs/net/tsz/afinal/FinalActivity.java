// Stand-in for afinal's FinalActivity, which is not served on Maven Central: a small working replacement.
// Fills @ViewInject fields from the view tree and wires their click methods (the app calls
// initInjectedView itself; no screen extends this class).
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Every @ViewInject field of the target (its own class and its app superclasses) gets
	 * sourceView.findViewById(id); a non-empty click gets an OnClickListener calling that public
	 * method of the target with the clicked View. A field whose view is not found stays as it is.
	 */
	public static void initInjectedView(final Object injectedSource, View sourceView) {
		for (Class<?> c = injectedSource.getClass(); c != null && !isFrameworkClass(c); c = c
				.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = sourceView.findViewById(inject.id());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(injectedSource, view);
				} catch (Exception e) {
					throw new RuntimeException("cannot inject " + view.getClass().getName()
							+ " into " + c.getName() + "." + field.getName(), e);
				}
				final String click = inject.click();
				if (click.length() > 0) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invokeClickMethod(injectedSource, click, v);
						}
					});
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return c == Object.class || name.startsWith("android.") || name.startsWith("java.");
	}

	private static void invokeClickMethod(Object target, String methodName, View view) {
		try {
			Method method = target.getClass().getMethod(methodName, View.class);
			method.setAccessible(true);
			method.invoke(target, view);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (Exception e) {
			throw new RuntimeException("no public method " + methodName + "(View) on "
					+ target.getClass().getName(), e);
		}
	}
}
