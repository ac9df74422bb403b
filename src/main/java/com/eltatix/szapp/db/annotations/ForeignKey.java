package com.eltatix.szapp.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to declare a field as a foreign key.
 *
 * Annotate all the fields that point to an item in another POJO.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ForeignKey {
    // Names what the foreign key points to. It is required, as no default is given.
    String value();
}
