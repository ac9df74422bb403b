/*
 * Flattens one merchant's cart section into indexed rows for a list view: position 0 is the
 * merchant name and the following positions are the purchases. Purchases are appended with addAll,
 * and getItemCount and getItem use the same one-row offset. For example, with 3 purchases the
 * count is 4 and position 2 returns the purchase at index 1.
 */
package com.eltatix.szapp.model;

import java.util.ArrayList;
import java.util.List;

public class ViewCartModel {
    private String merchantName;
    private List<ViewPurchaseModel> list = new ArrayList<>();


    public ViewCartModel(String merchantName) {
        this.merchantName = merchantName;
    }

    public void addAll(List<ViewPurchaseModel> purchaseModels) {
        list.addAll(purchaseModels);
    }

    /**
     * Returns a String for position 0 and a ViewPurchaseModel otherwise, so callers must check the
     * type. A position past the end makes list.get throw.
     */
    public Object getItem(int position) {
        return position == 0 ? merchantName : list.get(position - 1);
    }

    public int getItemCount() {
        // The extra 1 is the merchant header row, so an empty cart still counts one row.
        return list.size() + 1;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public List<ViewPurchaseModel> getList() {
        return list;
    }
}
