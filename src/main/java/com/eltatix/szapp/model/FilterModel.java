/*
 * Holds the options of a product filter: brand and category choices, child lists for norms and
 * properties, a category name and three flags. Its getters never return null. A missing list comes
 * back as a fresh empty ArrayList, and a missing name comes back as an empty string.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterModel implements Serializable {

    private List<KeyValueModel> brands;
    private List<KeyValueModel> categories;
    private boolean sex;
    private boolean age;
    private boolean moreBrands;
    private List<FilterChildModel> norms;
    private List<FilterChildModel> properties;
    private String productCategoryName;

    /**
     * The empty list returned for a null field is new on every call and is not stored, so items
     * added to it are lost; setBrands is needed to keep a list. getCategories, getNorms and
     * getProperties behave the same way.
     */
    public List<KeyValueModel> getBrands() {
        return brands == null ? new ArrayList<KeyValueModel>() : brands;
    }

    public void setBrands(List<KeyValueModel> brands) {
        this.brands = brands;
    }

    public List<KeyValueModel> getCategories() {
        return categories == null ? new ArrayList<KeyValueModel>() : categories;
    }

    public void setCategories(List<KeyValueModel> categories) {
        this.categories = categories;
    }

    /**
     * The boolean flags use get rather than is prefixes, as do getAge and getMoreBrands.
     */
    public boolean getSex() {
        return sex;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public boolean getAge() {
        return age;
    }

    public void setAge(boolean age) {
        this.age = age;
    }

    public boolean getMoreBrands() {
        return moreBrands;
    }

    public void setMoreBrands(boolean moreBrands) {
        this.moreBrands = moreBrands;
    }

    public List<FilterChildModel> getNorms() {
        return norms == null ? new ArrayList<FilterChildModel>() : norms;
    }

    public void setNorms(List<FilterChildModel> norms) {
        this.norms = norms;
    }

    public List<FilterChildModel> getProperties() {
        return properties == null ? new ArrayList<FilterChildModel>() : properties;
    }

    public void setProperties(List<FilterChildModel> properties) {
        this.properties = properties;
    }

    public String getProductCategoryName() {
        return productCategoryName == null ? "" : productCategoryName;
    }

    public void setProductCategoryName(String productCategoryName) {
        this.productCategoryName = productCategoryName;
    }
}
