// Stand-in for afinal's ViewInject, which is not served on Maven Central: a small working replacement.
// Marks a field to be filled by FinalActivity.initInjectedView with findViewById(id); click names a
// public method taking the View, called when the view is clicked.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

	int id();

	String click() default "";
}
