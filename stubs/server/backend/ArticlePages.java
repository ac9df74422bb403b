/*
 * Replacement of the app's backend: the channel articles' web page `<baseUrl>/mobile/article/<id>`
 * (opened by LetterArticleActivity) and the article as the app's ListArticleModel reads it.
 */
package backend;

import com.google.gson.JsonObject;

final class ArticlePages {

    private ArticlePages() {
    }

    static void register(Backend backend) {
        backend.page("/mobile/article/", rest -> {
            JsonObject article = backend.row("articles", Long.parseLong(rest.replaceAll("\\D", "0")));
            return article == null ? null : html(Backend.s(article, "title"), Backend.s(article, "content"));
        });
    }

    /** The favourite row of this member for this article, or null. */
    static JsonObject favorite(Backend backend, long memberId, long articleId) {
        for (JsonObject f : backend.rows("articleFavorites",
                r -> Backend.r(r, "memberId") == memberId && Backend.r(r, "articleId") == articleId)) {
            return f;
        }
        return null;
    }

    /** ListArticleModel {id, title, coverImageUrl, favorite, favoriteTimestamp} for this member. */
    static JsonObject view(Backend backend, JsonObject article, long memberId) {
        JsonObject view = Backend.pick(article, "id", "title", "coverImageUrl");
        JsonObject favorite = favorite(backend, memberId, Backend.r(article, "id"));
        view.addProperty("favorite", favorite != null);
        view.addProperty("favoriteTimestamp", favorite == null ? 0 : Backend.r(favorite, "favoriteTimestamp"));
        return view;
    }

    static String html(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + ProductPages.esc(title) + "</title></head>"
                + "<body><h1>" + ProductPages.esc(title) + "</h1><p>" + ProductPages.esc(content) + "</p></body></html>";
    }
}
