package com.eltatix.szapp.db.annotations;

/**
 * The algorithm to be used in building conflict clause
 */
public enum ConflictClause {
    ROLLBACK, ABORT, FAIL, IGNORE, REPLACE,
    /**
     * DEFAULT is what Unique falls back to when no algorithm is named.
     */
    DEFAULT
}
