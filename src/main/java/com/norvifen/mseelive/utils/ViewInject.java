package com.norvifen.mseelive.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds an activity field to the view with the given id; BaseActivity.onCreate reads it at run
 * time. click names a method taking a View that handles the view's clicks.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();

    String click() default "";

    Select select() default @Select(selected = "");
}
