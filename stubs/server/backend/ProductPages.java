/*
 * Replacement of the app's backend: the product and shop web pages under baseUrl, plain HTML built
 * from the store. Their links call the JS interfaces the app's WebViews add: `product_detail`
 * (DetailJsInterFace) on /mobile/product/{id}, `shop` (ShopJsInterFace) on /mobile/shop/{id}.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Registers two page handlers that build HTML from stored rows. /mobile/product/ takes a numeric
 * id and an optional second path part: detail gives the properties and images, desc the title and
 * images, anything else the main page with images, price, review count and javascript links.
 * /mobile/shop/ lists the shop's undeleted products by sales, most first. A missing or non-numeric
 * id returns null. Stored text goes through esc, which escapes &, <, > and double quotes and turns
 * null into an empty string.
 */
final class ProductPages {

    private ProductPages() {
    }

    static void register(Backend backend) {
        // {id} (also {id}/{agentNo}, the shared link), {id}/detail, {id}/desc
        backend.page("/mobile/product/", rest -> {
            String[] parts = rest.split("/");
            JsonObject product = parts[0].matches("\\d+") ? backend.row("products", Long.parseLong(parts[0])) : null;
            if (product == null) {
                return null;
            }
            String part = parts.length > 1 ? parts[1] : "";
            return part.equals("detail") ? detail(product) : part.equals("desc") ? desc(product) : product(backend, product);
        });
        backend.page("/mobile/shop/", rest -> {
            JsonObject shop = rest.matches("\\d+") ? backend.row("shops", Long.parseLong(rest)) : null;
            return shop == null ? null : shop(backend, shop);
        });
    }

    private static String product(Backend backend, JsonObject product) {
        JsonObject shop = backend.need("shops", Backend.r(product, "shopId"), "店铺");
        List<JsonObject> reviews = backend.rows("evaluations", e -> Backend.r(e, "productId") == Backend.r(product, "id"));
        StringBuilder html = head(Backend.s(product, "name"));
        int index = 0;
        for (String url : images(product)) {
            html.append("<img src=\"").append(esc(url)).append("\" onclick=\"product_detail.showImageMax(")
                    .append(index++).append(")\">\n");
        }
        html.append("<h1>").append(esc(Backend.s(product, "name"))).append("</h1>\n<p class=\"price\">￥")
                .append(product.get("price").getAsBigDecimal().toPlainString()).append("</p>\n")
                .append(link("product_detail.showDetailOther()", "图文详情"))
                .append(link("product_detail.showEvaluation()", "商品评价（" + reviews.size() + "）"))
                .append(link("product_detail.showShop()", Backend.s(shop, "name")))
                .append(link("product_detail.showCustomerService()", "联系客服"));
        return html.append("</body></html>").toString();
    }

    /** The part of the product page ProductDetails shows when pulled up: its properties and images. */
    private static String detail(JsonObject product) {
        StringBuilder html = head(Backend.s(product, "name")).append("<table>\n");
        for (JsonElement property : product.getAsJsonArray("properties")) {
            html.append("<tr><th>").append(esc(Backend.s(property.getAsJsonObject(), "key"))).append("</th><td>")
                    .append(esc(Backend.s(property.getAsJsonObject(), "value"))).append("</td></tr>\n");
        }
        html.append("</table>\n");
        return images(html, product).append("</body></html>").toString();
    }

    private static String desc(JsonObject product) {
        StringBuilder html = head(Backend.s(product, "name")).append("<h1>").append(esc(Backend.s(product, "name")))
                .append("</h1>\n");
        return images(html, product).append("</body></html>").toString();
    }

    private static String shop(Backend backend, JsonObject shop) {
        List<JsonObject> products = backend.rows("products", p -> Backend.r(p, "shopId") == Backend.r(shop, "id")
                && !"DELETED".equals(Backend.s(p, "status")));
        products.sort(Comparator.comparingLong((JsonObject p) -> Backend.r(p, "saleNum")).reversed());
        StringBuilder html = head(Backend.s(shop, "name")).append("<img src=\"").append(esc(Backend.s(shop, "logoUrl")))
                .append("\">\n<h1>").append(esc(Backend.s(shop, "name"))).append("</h1>\n<ul>\n");
        for (JsonObject product : products) {
            html.append("<li>").append(link("shop.showProductDetail('" + Backend.r(product, "id") + "')",
                    Backend.s(product, "name") + " ￥" + product.get("price").getAsBigDecimal().toPlainString())).append("</li>\n");
        }
        html.append("</ul>\n").append(link("shop.showProductMore()", "查看全部商品"));
        return html.append("</body></html>").toString();
    }

    private static String[] images(JsonObject product) {
        List<String> urls = new java.util.ArrayList<>();
        urls.add(Backend.s(product, "imageUrl"));
        if (product.has("secondaryImageUrls") && product.get("secondaryImageUrls").isJsonArray()) {
            for (JsonElement url : product.getAsJsonArray("secondaryImageUrls")) {
                urls.add(url.getAsString());
            }
        }
        return urls.toArray(new String[0]);
    }

    private static StringBuilder images(StringBuilder html, JsonObject product) {
        for (String url : images(product)) {
            html.append("<img src=\"").append(esc(url)).append("\">\n");
        }
        return html;
    }

    private static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body>\n");
    }

    private static String link(String script, String text) {
        return "<a href=\"javascript:" + esc(script) + "\">" + esc(text) + "</a>\n";
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
