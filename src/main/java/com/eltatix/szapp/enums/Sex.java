/*
 * Sex values, each tied to a string code such as "9" for UNKNOWN.
 */
package com.eltatix.szapp.enums;

/**
 * @description 性别
 */
public enum Sex {

    FEMALE("0"),

    MALE("1"),

    UNKNOWN("9");

    private String name = null;

    Sex(String name) {
        this.name = name;
    }

    /**
     * Returns the constant whose code equals name, or null if none does.
     */
    private static Sex getValue(String name) {
        for (Sex sex : Sex.values()) {
            if (sex.getName().equals(name)) {
                return sex;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Enum constants are shared, so this changes the code seen by every user of the constant.
     */
    public void setName(String name) {
        this.name = name;
    }
}
