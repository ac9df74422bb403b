/*
 * Spec-template kinds, general or color, each storing a one-letter code.
 */
package com.eltatix.szapp.enums;

/**
 * @description 选规格模板类型
 */

public enum ProductNormTemplateType {

    GENERAL("G"),

    COLOR("C");

    private String name = null;

    ProductNormTemplateType(String name) {
        this.name = name;
    }


}
