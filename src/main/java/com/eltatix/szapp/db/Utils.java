/*
 * Maps model classes to SQLite through reflection. getColumns collects each @Column field of a
 * class and its superclasses into ColumnField entries, cached per class, and each entry pairs the
 * field with the serializer chosen by its Java type. getContentValues packs a model's fields for
 * Model.save, getKey finds the column that identifies a row, and getResultFromCursor builds a new
 * instance from a row for the query classes.
 */
package com.eltatix.szapp.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.eltatix.szapp.db.annotations.AutoIncrementPrimaryKey;
import com.eltatix.szapp.db.annotations.Column;
import com.eltatix.szapp.db.annotations.PrimaryKey;
import com.eltatix.szapp.db.annotations.Table;
import com.eltatix.szapp.db.typeserializers.DateSerializer;
import com.eltatix.szapp.db.typeserializers.IntSerializer;
import com.eltatix.szapp.db.typeserializers.LongSerializer;
import com.eltatix.szapp.db.typeserializers.StringSerializer;
import com.eltatix.szapp.db.typeserializers.TypeSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection over the @Table/@Column annotations: which columns a model has, how a field is
 * written to ContentValues and read back from a cursor row.
 */
class Utils {

    private static final Map<Class<?>, TypeSerializer<?>> SERIALIZERS = new HashMap<>();
    /**
     * Column lists by class, filled on first use by getColumns under its lock.
     */
    private static final Map<Class<?>, List<ColumnField>> COLUMNS = new HashMap<>();

    static {
        SERIALIZERS.put(long.class, new LongSerializer());
        SERIALIZERS.put(Long.class, new LongSerializer());
        SERIALIZERS.put(int.class, new IntSerializer());
        SERIALIZERS.put(Integer.class, new IntSerializer());
        SERIALIZERS.put(String.class, new StringSerializer());
        SERIALIZERS.put(Date.class, new DateSerializer());
    }

    /** One @Column field of a model class. */
    static class ColumnField {
        final Field field;
        final String name;
        final boolean key;
        final boolean autoIncrement;
        final TypeSerializer<Object> serializer;

        @SuppressWarnings("unchecked")
        ColumnField(Field field) {
            this.field = field;
            this.name = field.getAnnotation(Column.class).value();
            this.autoIncrement = field.isAnnotationPresent(AutoIncrementPrimaryKey.class);
            // An auto-increment key counts as a primary key even without @PrimaryKey.
            this.key = autoIncrement || field.isAnnotationPresent(PrimaryKey.class);
            this.serializer = (TypeSerializer<Object>) SERIALIZERS.get(field.getType());
            if (serializer == null) {
                throw new IllegalStateException("No type serializer for " + field);
            }
            // Lets get and set reach private fields.
            field.setAccessible(true);
        }

        Object get(Object target) {
            try {
                return field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object target, Object value) {
            try {
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static String getTableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalStateException(type + " has no @Table annotation");
        }
        return table.value();
    }

    static synchronized List<ColumnField> getColumns(Class<?> type) {
        List<ColumnField> columns = COLUMNS.get(type);
        if (columns == null) {
            columns = new ArrayList<>();
            // Walks from the class up through its superclasses, so the subclass's fields come
            // first and inherited columns follow.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        columns.add(new ColumnField(field));
                    }
                }
            }
            COLUMNS.put(type, columns);
        }
        return columns;
    }

    static ColumnField getKey(Class<?> type) {
        for (ColumnField column : getColumns(type)) {
            if (column.key) {
                return column;
            }
        }
        // The first key column found wins; a class without one fails here, and so do save and
        // delete for it.
        throw new IllegalStateException(type + " has no primary key column");
    }

    /** The model's column values; an auto-increment key still 0 is left out so SQLite assigns it. */
    static ContentValues getContentValues(Model model) {
        ContentValues values = new ContentValues();
        for (ColumnField column : getColumns(model.getClass())) {
            Object value = column.get(model);
            // For example a new model whose int id is 0 sends no id column, so SQLite assigns the
            // rowid and save writes it back; a nonzero id is sent and replaces that row.
            if (column.autoIncrement && ((Number) value).longValue() == 0) {
                continue;
            }
            // A null field is stored as NULL instead of going to its serializer, which calls
            // methods on the value.
            if (value == null) {
                values.putNull(column.name);
            } else {
                column.serializer.pack(value, values, column.name);
            }
        }
        return values;
    }

    /** Builds one T from the cursor's current row; columns the row lacks keep their defaults. */
    static <T> T getResultFromCursor(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // A no-argument constructor is required, though it may be private.
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (ColumnField column : getColumns(type)) {
                int index = cursor.getColumnIndex(column.name);
                // A missing column keeps the field's default, and a NULL value is skipped for
                // primitive fields because setting null on them throws.
                if (index < 0 || (cursor.isNull(index) && column.field.getType().isPrimitive())) {
                    continue;
                }
                // Non-null values are read through the serializer, which looks the column up again
                // by name.
                column.set(result, cursor.isNull(index) ? null : column.serializer.unpack(cursor, column.name));
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type, e);
        }
    }
}
