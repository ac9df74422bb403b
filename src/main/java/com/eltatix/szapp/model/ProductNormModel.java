/*
 * Serializable model of one product spec group: its id, template type, caption, template id and
 * two lists of grid cells, the main items and the additional items. Both lists start out empty, so
 * reading them gives a non-null list unless a setter was later passed null. The setters replace
 * the list reference rather than copying its contents, so the caller and this model share the same
 * list afterwards.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.ProductNormTemplateType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductNormModel implements Serializable {
    public long id;
    public ProductNormTemplateType type;
    public List<ViewNormGrid> items = new ArrayList<>();
    public List<ViewNormGrid> additionItems = new ArrayList<>();
    public String caption;
    public int templateId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<ViewNormGrid> getItems() {
        return items;
    }

    public void setItems(List<ViewNormGrid> items) {
        this.items = items;
    }

    public List<ViewNormGrid> getAdditionItems() {
        return additionItems;
    }

    public void setAdditionItems(List<ViewNormGrid> additionItems) {
        this.additionItems = additionItems;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public ProductNormTemplateType getType() {
        return type;
    }

    public void setType(ProductNormTemplateType type) {
        this.type = type;
    }
}
