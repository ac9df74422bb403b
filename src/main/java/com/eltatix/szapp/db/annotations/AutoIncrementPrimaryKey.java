package com.eltatix.szapp.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate your primary key column with this annotation to tell Sprinkles to automatically update
 * your primary key field with the inserted row id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface AutoIncrementPrimaryKey {
}
