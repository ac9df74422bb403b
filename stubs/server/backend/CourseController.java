/*
 * Replacement of the app's backend: courseController, the knowledge (course) articles, newest first,
 * and each member's favourites of them (tables courseArticles, courseFavorites).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class CourseController {

    private CourseController() {
    }

    static void register(Backend backend) {
        backend.on("courseController/find", call ->
                views(backend, Backend.pageOf(newestFirst(backend), call.integer(1), call.integer(0))));
        backend.on("courseController/getPreviousAndNext", call -> {
            List<JsonObject> all = newestFirst(backend);
            int at = all.indexOf(backend.need("courseArticles", call.id(0), "文章"));
            JsonObject reply = new JsonObject();
            if (at > 0) {
                reply.add("previousArticle", view(backend, all.get(at - 1)));
            }
            if (at + 1 < all.size()) {
                reply.add("nextArticle", view(backend, all.get(at + 1)));
            }
            return reply;
        });
        backend.on("courseController/isAttened", call -> favorite(backend, call) != null);
        backend.on("courseController/attentionAdd", call -> {
            if (favorite(backend, call) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("memberId", call.memberId());
                row.addProperty("articleId", Backend.r(backend.need("courseArticles", call.id(0), "文章"), "id"));
                row.addProperty("createTime", System.currentTimeMillis());
                backend.insert("courseFavorites", row);
            }
            return true;
        });
        backend.on("courseController/attentionDelete", call -> {
            int memberId = call.memberId();
            long articleId = call.id(0);
            return backend.delete("courseFavorites",
                    f -> Backend.r(f, "memberId") == memberId && Backend.r(f, "articleId") == articleId);
        });
        backend.on("courseController/attentionList", call -> {
            int memberId = call.memberId();
            List<JsonObject> articles = new ArrayList<>();
            for (JsonObject f : Backend.olderThan(backend.rows("courseFavorites",
                    r -> Backend.r(r, "memberId") == memberId), "createTime", 0, Integer.MAX_VALUE)) {
                articles.add(backend.row("courseArticles", Backend.r(f, "articleId")));
            }
            return views(backend, Backend.pageOf(articles, call.integer(1), call.integer(0)));
        });
        backend.page("/mobile/course/", rest -> {
            JsonObject article = backend.row("courseArticles", Long.parseLong(rest.replaceAll("\\D", "0")));
            if (article == null) {
                return null;
            }
            article.addProperty("readNum", Backend.r(article, "readNum") + 1);
            return ArticlePages.html(Backend.s(article, "title"), Backend.s(article, "content"));
        });
    }

    private static JsonObject favorite(Backend backend, Call call) {
        int memberId = call.memberId();
        long articleId = call.id(0);
        List<JsonObject> rows = backend.rows("courseFavorites",
                f -> Backend.r(f, "memberId") == memberId && Backend.r(f, "articleId") == articleId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<JsonObject> newestFirst(Backend backend) {
        List<JsonObject> all = backend.rows("courseArticles", a -> true);
        all.sort(Comparator.comparingLong((JsonObject a) -> Backend.r(a, "effectiveTime")).reversed());
        return all;
    }

    private static JsonArray views(Backend backend, List<JsonObject> articles) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject article : articles) {
            views.add(view(backend, article));
        }
        return Backend.array(views);
    }

    /** The CourseArticleModel: its date as display text, its url the page this server serves. */
    private static JsonObject view(Backend backend, JsonObject article) {
        JsonObject view = Backend.pick(article, "id", "title", "content", "authorName", "coverImageUrl", "readNum");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        view.addProperty("effectiveDate", day.format(new Date(Backend.r(article, "effectiveTime"))));
        view.addProperty("url", backend.url() + "/mobile/course/" + Backend.r(article, "id"));
        return view;
    }
}
