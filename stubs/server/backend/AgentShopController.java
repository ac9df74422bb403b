/*
 * Replacement of the app's backend: agentShopController, a shop as an agent sees it before
 * representing it (its products' prices and the discount an agent's code gives: price x the
 * product's agentDiscountRate), and whether the member represents it already.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

final class AgentShopController {

    private AgentShopController() {
    }

    static void register(Backend backend) {
        backend.on("agentShopController/getShopDetail", call -> {
            JsonObject shop = backend.need("shops", call.id(0), "店铺");
            JsonObject agent = AgentController.agentOf(backend, call.memberId());
            List<JsonObject> products = backend.rows("products", p -> Backend.r(p, "shopId") == call.id(0));
            JsonObject detail = Backend.pick(shop, "name", "logoUrl", "deliveryDay", "refundRate");
            detail.addProperty("shopId", call.id(0));
            detail.add("productScore", shop.get("descriptionScore"));
            detail.addProperty("shopScore", (shop.get("descriptionScore").getAsDouble() + shop.get("attitudeScore").getAsDouble()
                    + shop.get("deliveryScore").getAsDouble()) / 3);
            detail.addProperty("agented", AgentController.represents(backend, agent, call.id(0)));
            detail.addProperty("overplusAgentNum", agent == null ? 0 : Backend.r(agent, "agentQuota")
                    - backend.rows("agencies", a -> Backend.r(a, "agentId") == Backend.r(agent, "id")).size());
            detail.addProperty("countProductNum", products.size());
            JsonArray views = new JsonArray();
            BigDecimal minPrice = null;
            BigDecimal minDiscount = null;
            BigDecimal maxDiscount = null;
            long saleNum = 0;
            for (JsonObject product : products) {
                BigDecimal price = product.get("price").getAsBigDecimal();
                BigDecimal discount = price.multiply(product.get("agentDiscountRate").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP);
                JsonObject view = new JsonObject();
                view.add("mainImageUrl", product.get("imageUrl"));
                view.addProperty("price", price);
                view.addProperty("maxDiscountPrice", discount);
                views.add(view);
                minPrice = minPrice == null || price.compareTo(minPrice) < 0 ? price : minPrice;
                minDiscount = minDiscount == null || discount.compareTo(minDiscount) < 0 ? discount : minDiscount;
                maxDiscount = maxDiscount == null || discount.compareTo(maxDiscount) > 0 ? discount : maxDiscount;
                saleNum += Backend.r(product, "saleNum");
            }
            detail.add("product", views);
            detail.addProperty("saleNum", saleNum);
            detail.addProperty("price", minPrice);
            detail.addProperty("minDiscountPrice", minDiscount);
            detail.addProperty("maxDiscountPrice", maxDiscount);
            detail.addProperty("minCommissionPrice", minDiscount);
            detail.addProperty("maxCommissionPrice", maxDiscount);
            return detail;
        });
    }
}
