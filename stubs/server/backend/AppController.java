/*
 * Replacement of the app's backend: appController/checkVersion, comparing the version the app sends
 * with the latest one the seed names (`app`: latestVersion, forced, url), and the member agreement
 * page the app shows at <baseUrl>/mobile/member/agreement, built from the seed's `agreement`.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AppController {

    private AppController() {
    }

    static void register(Backend backend) {
        backend.on("appController/checkVersion", call -> {
            JsonObject app = backend.value("app");
            boolean newer = compare(Backend.s(app, "latestVersion"), call.str(0)) > 0;
            JsonObject reply = new JsonObject();
            reply.addProperty("updatePossibility",
                    !newer ? "UNNEEDED" : Backend.b(app, "forced") ? "FORCIBLE" : "OPTIONAL");
            reply.addProperty("url", newer ? Backend.s(app, "url") : null);
            return reply;
        });
        backend.page("/mobile/member/agreement", rest -> {
            JsonObject agreement = backend.value("agreement");
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(Backend.s(agreement, "title")).append("</title></head><body><h1>")
                    .append(Backend.s(agreement, "title")).append("</h1>");
            for (JsonElement clause : agreement.getAsJsonArray("clauses")) {
                html.append("<p>").append(clause.getAsString()).append("</p>");
            }
            return html.append("</body></html>").toString();
        });
    }

    /** Compares dotted versions part by part as numbers ("2.10.0" > "2.9.1"); a missing version is oldest. */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
