/*
 * Replacement of the app's backend: socialShareController, the notions (a member's share with a
 * picture and a link to a product or shop) and their comments. A member sees their own notions
 * and their friends' (the contacts table), unless they put the friend on the blacklist.
 * productShared records a share of a product and answers with the agent whose code the sharer buys
 * with: the agent that represents the product's shop (the earliest), else none ("" codes). It never
 * fails: the app calls it again at once on any error.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class SocialShareController {

    private SocialShareController() {
    }

    static void register(Backend backend) {
        backend.on("socialShareController/visibleNotions", call -> {
            int me = call.memberId();
            List<JsonObject> visible = backend.rows("notions", n -> Backend.r(n, "memberId") == me
                    || SocialContactsController.sharesWith(backend, me, (int) Backend.r(n, "memberId")));
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject notion : Backend.olderThan(visible, "createTimestamp", call.id(0), call.integer(1))) {
                views.add(view(backend, notion));
            }
            return Backend.array(views);
        });
        // Everyone's notions, newest first, older than the cursor.
        backend.on("socialShareController/findNotions", call -> {
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject notion : Backend.olderThan(backend.rows("notions", n -> true), "createTimestamp",
                    call.id(0), call.integer(1))) {
                views.add(view(backend, notion));
            }
            return Backend.array(views);
        });
        // Comments on my notions by others, and replies to me.
        backend.on("socialShareController/commentsToMe", call -> {
            int me = call.memberId();
            return toMePage(call, backend.rows("notionComments", c -> Backend.r(c, "sourceMemberId") != me
                    && (Backend.r(c, "targetMemberId") == me || authorOf(backend, Backend.r(c, "notionId")) == me)).stream()
                    .map(c -> toMe(backend, me, Backend.r(c, "notionId"), Backend.r(c, "sourceMemberId"),
                            Backend.s(c, "content"), Backend.r(c, "createTime"))));
        });
        // Others' notions that pass on one of mine.
        backend.on("socialShareController/relaysFromMe", call -> {
            int me = call.memberId();
            return toMePage(call, backend.rows("notions", n -> Backend.r(n, "memberId") != me
                    && Backend.r(n, "originId") != 0 && authorOf(backend, Backend.r(n, "originId")) == me).stream()
                    .map(n -> toMe(backend, me, Backend.r(n, "originId"), Backend.r(n, "memberId"),
                            Backend.s(n, "content"), Backend.r(n, "createTimestamp"))));
        });
        // Others' approvals of my notions (notionApprovals), each with the notion's text.
        backend.on("socialShareController/approvalsToMe", call -> {
            int me = call.memberId();
            return toMePage(call, backend.rows("notionApprovals", a -> Backend.r(a, "memberId") != me
                    && authorOf(backend, Backend.r(a, "notionId")) == me).stream()
                    .map(a -> toMe(backend, me, Backend.r(a, "notionId"), Backend.r(a, "memberId"),
                            Backend.s(backend.need("notions", Backend.r(a, "notionId"), "分享"), "content"),
                            Backend.r(a, "createTime"))));
        });
        // Sets a channel article's favourite to the opposite of what the app shows.
        backend.on("socialShareController/reverseArticleFavorite", call -> {
            int me = call.memberId();
            long articleId = Backend.r(backend.need("articles", call.id(0), "文章"), "id");
            if (call.bool(1)) {
                backend.delete("articleFavorites", f -> Backend.r(f, "memberId") == me && Backend.r(f, "articleId") == articleId);
            } else if (ArticlePages.favorite(backend, me, articleId) == null) {
                JsonObject favorite = new JsonObject();
                favorite.addProperty("memberId", me);
                favorite.addProperty("articleId", articleId);
                favorite.addProperty("favoriteTimestamp", System.currentTimeMillis());
                backend.insert("articleFavorites", favorite);
            }
            return !call.bool(1);
        });
        backend.on("socialShareController/notion",
                call -> view(backend, backend.need("notions", call.id(0), "分享")));
        backend.on("socialShareController/comments", call -> comments(backend, call.id(0)));
        backend.on("socialShareController/addComment", call -> {
            JsonObject notion = backend.need("notions", call.id(0), "分享");
            String content = call.str(1);
            if (content == null || content.trim().isEmpty()) {
                throw new Fail(400, "评论内容不能为空");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("notionId", Backend.r(notion, "id"));
            comment.addProperty("sourceMemberId", call.memberId());
            comment.add("targetMemberId", call.has(2) ? call.arg(2) : JsonNull.INSTANCE);
            comment.addProperty("content", content.trim());
            comment.addProperty("createTime", System.currentTimeMillis());
            return Backend.r(backend.insert("notionComments", comment), "id");
        });
        backend.on("socialShareController/deleteComment", call -> {
            JsonObject comment = backend.need("notionComments", call.id(0), "评论");
            if (Backend.r(comment, "sourceMemberId") != call.memberId()) {
                throw new Fail(403, "只能删除自己的评论");
            }
            return backend.delete("notionComments", c -> c == comment);
        });
        backend.on("socialShareController/deleteNotion", call -> {
            JsonObject notion = backend.need("notions", call.id(0), "分享");
            if (Backend.r(notion, "memberId") != call.memberId()) {
                throw new Fail(403, "只能删除自己的分享");
            }
            backend.delete("notionComments", c -> Backend.r(c, "notionId") == Backend.r(notion, "id"));
            return backend.delete("notions", n -> n == notion);
        });
        backend.on("socialShareController/addNotion", call -> {
            JsonObject adding = call.obj(0);
            JsonObject notion = new JsonObject();
            notion.addProperty("memberId", call.memberId());
            notion.addProperty("content", adding == null ? null : Backend.s(adding, "content"));
            JsonElement images = adding == null ? null : adding.get("imageUrls");
            notion.add("imageUrls", images == null ? new JsonArray() : images);
            for (String field : new String[] {"linkType", "linkTarget"}) {
                notion.add(field, adding == null || !adding.has(field) ? JsonNull.INSTANCE : adding.get(field));
            }
            notion.addProperty("createTimestamp", System.currentTimeMillis());
            return Backend.r(backend.insert("notions", notion), "id");
        });
        backend.on("socialShareController/productShared", call -> {
            JsonObject agent = new JsonObject();
            agent.addProperty("agentNo", "");
            agent.addProperty("nickname", "");
            JsonObject product = call.has(0) && call.arg(0).isJsonPrimitive() ? productOf(backend, call.arg(0).getAsString()) : null;
            if (product == null) {
                return agent;
            }
            product.addProperty("sharedNum", Backend.r(product, "sharedNum") + 1);
            List<JsonObject> agencies = backend.rows("agencies", a -> Backend.r(a, "shopId") == Backend.r(product, "shopId"));
            agencies.sort(Comparator.comparingLong(a -> Backend.r(a, "agencyDate")));
            for (JsonObject agency : agencies) {
                JsonObject row = backend.row("agents", Backend.r(agency, "agentId"));
                JsonObject member = row == null ? null : backend.row("members", Backend.r(row, "memberId"));
                if (member != null) {
                    agent.add("agentNo", row.get("agentNo"));
                    agent.add("nickname", member.get("nickname"));
                    break;
                }
            }
            return agent;
        });
    }

    /** A notion as NotionModel reads it: its author, pictures, link and comments. */
    static JsonObject view(Backend backend, JsonObject notion) {
        JsonObject view = Backend.pick(notion, "id", "memberId", "content", "imageUrls", "linkType", "linkTarget",
                "createTimestamp");
        JsonObject author = backend.need("members", Backend.r(notion, "memberId"), "会员");
        view.add("memberName", author.get("nickname"));
        view.add("headImageUrl", author.get("headImageUrl"));
        view.add("agentNo", SocialContactsController.agentNo(backend, Backend.r(author, "id")));
        view.add("comments", comments(backend, Backend.r(notion, "id")));
        JsonObject article = backend.row("articles", Backend.r(notion, "articleId"));
        view.add("article", article == null ? JsonNull.INSTANCE : Backend.pick(article, "id", "title", "coverImageUrl"));
        JsonObject origin = backend.row("notions", Backend.r(notion, "originId"));
        view.add("origin", origin == null ? JsonNull.INSTANCE : view(backend, origin));
        return view;
    }

    /** The notion's comments, oldest first, as NotionCommentModel reads them. */
    static JsonArray comments(Backend backend, long notionId) {
        JsonObject notion = backend.need("notions", notionId, "分享");
        JsonArray images = notion.getAsJsonArray("imageUrls");
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject comment : backend.rows("notionComments", c -> Backend.r(c, "notionId") == notionId)) {
            JsonObject view = Backend.pick(comment, "id", "notionId", "content", "createTime");
            view.add("notionImageUrl", images.size() > 0 ? images.get(0) : JsonNull.INSTANCE);
            view.add("sourceMember", card(backend, Backend.r(comment, "sourceMemberId")));
            view.add("targetMember", card(backend, Backend.r(comment, "targetMemberId")));
            views.add(view);
        }
        views.sort((a, b) -> Long.compare(Backend.r(a, "createTime"), Backend.r(b, "createTime")));
        return Backend.array(views);
    }

    private static long authorOf(Backend backend, long notionId) {
        JsonObject notion = backend.row("notions", notionId);
        return notion == null ? -1 : Backend.r(notion, "memberId");
    }

    /** The notices strictly older than the cursor, newest first, at most the page size. */
    private static JsonArray toMePage(Call call, Stream<JsonObject> notices) {
        return Backend.array(Backend.olderThan(notices.collect(Collectors.toList()), "createTime", call.id(0), call.integer(1)));
    }

    /** A notice to me (ToMeNotionModel): the member who acted is its targetMember, as the list shows it. */
    private static JsonObject toMe(Backend backend, long me, long notionId, long actor, String content, long time) {
        JsonArray images = backend.need("notions", notionId, "分享").getAsJsonArray("imageUrls");
        JsonObject notice = new JsonObject();
        notice.add("notionImageUrl", images != null && images.size() > 0 ? images.get(0) : JsonNull.INSTANCE);
        notice.addProperty("content", content);
        notice.addProperty("notionId", notionId);
        notice.add("sourceMember", card(backend, me));
        notice.add("targetMember", card(backend, actor));
        notice.addProperty("createTime", time);
        return notice;
    }

    /** A member as a comment names them (MemberModel: id, nickname, avatar), or null. */
    private static JsonElement card(Backend backend, long memberId) {
        JsonObject member = backend.row("members", memberId);
        return member == null ? JsonNull.INSTANCE : Backend.pick(member, "id", "nickname", "headImageUrl");
    }

    private static JsonObject productOf(Backend backend, String id) {
        try {
            return backend.row("products", Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
