/*
 * Persists cart lines in the cart table, one row per product id and combination of up to three
 * norm items. formatEntity copies a CartProductModel into a row, and findSameProduct queries with
 * the same kind of model. Both turn null norm items into empty strings, so a model with null norms
 * still finds the row it produced; a stored NULL would never pass the SQL equality test.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.db.ManyQuery;
import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.OneQuery;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.db.annotations.AutoIncrementPrimaryKey;
import com.eltatix.szapp.db.annotations.Column;
import com.eltatix.szapp.db.annotations.Table;

import java.util.List;

@Table("cart")
public class Cart extends Model {

    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("product_no")
    public String productNo;

    @Column("product_id")
    public long productId;

    @Column("product_norm0_item")
    public String norm0Item;

    @Column("product_norm1_item")
    public String norm1Item;

    @Column("product_norm2_item")
    public String norm2Item;

    @Column("number")
    public int number;

    @Column("agent_no")
    public String agentNo;

    /**
     * productId unboxes from a Long, so a null model.productId throws; id and agentSymbolWay are
     * not copied.
     */
    public void formatEntity(CartProductModel model) {
        productNo = model.productNo;
        productId = model.productId;
        norm0Item = model.norm0Item == null ? "" : model.norm0Item;
        norm1Item = model.norm1Item == null ? "" : model.norm1Item;
        norm2Item = model.norm2Item == null ? "" : model.norm2Item;
        agentNo = model.agentSymbol;
        number = model.number;
    }

    public static List<Cart> findAll() {
        // There is no ORDER BY, so row order is whatever the database returns.
        ManyQuery<Cart> query = Query.many(Cart.class, " SELECT * FROM cart ");
        return query.get().asList();
    }

    public static Cart findSameProduct(CartProductModel productModel) {
        OneQuery<Cart> query = Query.one(Cart.class,
                "SELECT * FROM cart where product_id = ? and product_norm0_item = ? and product_norm1_item = ? and product_norm2_item = ?",
                productModel.productId,
                productModel.norm0Item == null ? "" : productModel.norm0Item,
                productModel.norm1Item == null ? "" : productModel.norm1Item,
                productModel.norm2Item == null ? "" : productModel.norm2Item);
        return query.get();
    }

    /**
     * Matches on product id only, so rows that differ only in norm items all qualify.
     */
    public static Cart findByProductId(long productId) {
        OneQuery<Cart> query = Query.one(Cart.class,
                "SELECT * FROM cart where product_id = ?",
                productId);
        return query.get();
    }
}
