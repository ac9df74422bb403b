/*
 * Column storage types that a TypeSerializer reports through getSqlType.
 */
package com.eltatix.szapp.db.typeserializers;

public enum SqlType {
    INTEGER, REAL, TEXT
}
