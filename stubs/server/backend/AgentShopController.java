/*
 * Replacement of the app's backend: agentShopController, an agent representing shops (table
 * agencies: agentId, shopId, agencyDate). A shop has agentQuota places for agents; an agent may
 * represent agentQuota shops (its own row's field).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;

final class AgentShopController {

    /** The one error message the app matches literally: the shop has no agent place left. */
    static final String SHOP_QUOTA = "error.agent.shop_agent_quota_not_enough";

    private AgentShopController() {
    }

    static void register(Backend backend) {
        backend.on("agentShopController/getShopDetail", call -> {
            JsonObject shop = backend.need("shops", call.id(0), "店铺");
            long shopId = Backend.r(shop, "id");
            JsonObject member = call.member();
            JsonObject agent = member == null ? null : AgentController.agentOf(backend, Backend.r(member, "id"));
            List<JsonObject> products = backend.rows("products", p -> Backend.r(p, "shopId") == shopId);
            products.sort(Comparator.comparingLong((JsonObject p) -> Backend.r(p, "saleNum")).reversed());
            JsonObject detail = Backend.pick(shop, "name", "logoUrl", "deliveryDay", "refundRate");
            detail.addProperty("shopId", shopId);
            detail.add("productScore", shop.get("descriptionScore"));
            detail.add("shopScore", shop.get("attitudeScore"));
            detail.addProperty("countProductNum", products.size());
            detail.addProperty("saleNum", products.stream().mapToLong(p -> Backend.r(p, "saleNum")).sum());
            detail.addProperty("overplusAgentNum", placesLeft(backend, shop));
            detail.addProperty("agented", agent != null && agency(backend, agent, shopId) != null);
            JsonArray top = new JsonArray();
            for (JsonObject product : Backend.pageOf(products, 1, 5)) {
                JsonObject view = Backend.pick(product, "price");
                view.add("mainImageUrl", product.get("imageUrl"));
                view.addProperty("maxDiscountPrice", money(product, "price").multiply(money(product, "agentDiscountRate"))
                        .setScale(2, RoundingMode.HALF_UP));
                top.add(view);
            }
            detail.add("product", top);
            return detail;
        });
        backend.on("agentShopController/addAgentShop", call -> {
            JsonObject agent = AgentController.needAgent(call);
            JsonObject shop = backend.need("shops", call.id(0), "店铺");
            checkRoom(backend, agent, shop);
            if (AgentController.agencies(backend, agent).size() >= Backend.r(agent, "agentQuota")) {
                throw new Fail(409, "您最多可代言" + Backend.r(agent, "agentQuota") + "家店铺，名额已满");
            }
            represent(backend, agent, shop);
            return Backend.s(agent, "agentNo");
        });
        // [oldShopId, newShopId]: the agent gives up one shop for another.
        backend.on("agentShopController/replace", call -> {
            JsonObject agent = AgentController.needAgent(call);
            JsonObject old = agency(backend, agent, call.id(0));
            if (old == null) {
                throw new Fail(404, "您未代言该店铺");
            }
            JsonObject shop = backend.need("shops", call.id(1), "店铺");
            checkRoom(backend, agent, shop);
            backend.delete("agencies", a -> a == old);
            represent(backend, agent, shop);
            return true;
        });
        backend.on("agentShopController/replaceShopList", call -> {
            JsonObject agent = AgentController.needAgent(call);
            List<JsonObject> agencies = AgentController.agencies(backend, agent);
            agencies.sort(Comparator.comparingLong(a -> Backend.r(a, "agencyDate")));
            JsonArray list = new JsonArray();
            for (JsonObject agency : agencies) {
                JsonObject shop = backend.need("shops", Backend.r(agency, "shopId"), "店铺");
                JsonObject row = Backend.pick(shop, "name", "logoUrl");
                row.addProperty("shopId", Backend.r(shop, "id"));
                row.add("sumAgentPrice", agency.get("agentCommission"));
                row.addProperty("statusFlag", statusOf(shop));
                list.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("agentQuota", agent.get("agentQuota"));
            reply.add("replaceList", list);
            return reply;
        });
    }

    /** The agent's agency of this shop, or null. */
    static JsonObject agency(Backend backend, JsonObject agent, long shopId) {
        for (JsonObject agency : AgentController.agencies(backend, agent)) {
            if (Backend.r(agency, "shopId") == shopId) {
                return agency;
            }
        }
        return null;
    }

    static String statusOf(JsonObject shop) {
        return shop.has("statusFlag") ? Backend.s(shop, "statusFlag") : "OPEN";
    }

    private static long placesLeft(Backend backend, JsonObject shop) {
        long taken = backend.rows("agencies", a -> Backend.r(a, "shopId") == Backend.r(shop, "id")).size();
        return Math.max(0, Backend.r(shop, "agentQuota") - taken);
    }

    private static void checkRoom(Backend backend, JsonObject agent, JsonObject shop) {
        if (agency(backend, agent, Backend.r(shop, "id")) != null) {
            throw new Fail(409, "您已代言过该店铺，不能重复代言");
        }
        if (placesLeft(backend, shop) == 0) {
            throw new Fail(409, SHOP_QUOTA);
        }
    }

    private static void represent(Backend backend, JsonObject agent, JsonObject shop) {
        JsonObject agency = new JsonObject();
        agency.addProperty("agentId", Backend.r(agent, "id"));
        agency.addProperty("shopId", Backend.r(shop, "id"));
        agency.addProperty("agencyDate", System.currentTimeMillis());
        for (String figure : new String[] {"saleNum", "latestSaleNum", "agentCommission", "latestAgentCommission"}) {
            agency.addProperty(figure, 0);
        }
        backend.insert("agencies", agency);
    }

    static BigDecimal money(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsBigDecimal() : BigDecimal.ZERO;
    }
}
