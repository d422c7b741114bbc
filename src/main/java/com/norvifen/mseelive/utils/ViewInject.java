package com.norvifen.mseelive.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds an activity field to the view with the given id; BaseActivity.onCreate reads it at run
 * time. A click ("onClick") makes the activity's onClick handle the view's clicks.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /**
     * An R.id value from the activity's layout.
     */
    int id();

    /**
     * The default "" leaves the view's clicks unbound.
     */
    String click() default "";
}
