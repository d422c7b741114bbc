/*
 * Field annotation kept at run time, holding a required selected string and an optional noSelected
 * string that defaults to empty.
 */
package com.norvifen.mseelive.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Select{

    String selected();

    String noSelected() default "";
}
