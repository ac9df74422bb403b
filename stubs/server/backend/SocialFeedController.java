/*
 * Replacement of the app's backend: socialFeedController, the friends' feed. Posts are the feeds
 * table (approvals = the members who liked it, approvalTimes = when, in the same order); comments
 * and replies are feedComments (a reply has its comment as parentId and the member answered as
 * targetMemberId). A member sees its own posts, those of the members it follows and the official
 * account's; lists go by time cursor, newest first.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class SocialFeedController {

    private SocialFeedController() {
    }

    static void register(Backend backend) {
        backend.on("socialFeedController/visibleFeeds", call -> {
            int me = call.memberId();
            List<Long> followed = SocialFriendController.followed(backend, me);
            return views(backend, me, Backend.olderThan(backend.rows("feeds", f -> Backend.r(f, "memberId") == me
                    || followed.contains(Backend.r(f, "memberId")) || official(backend, f)),
                    "publishTime", call.id(0), call.integer(1)));
        });
        backend.on("socialFeedController/memberFeeds", call -> {
            long member = call.id(0);
            return views(backend, call.memberId(), Backend.olderThan(
                    backend.rows("feeds", f -> Backend.r(f, "memberId") == member), "publishTime", call.id(1), call.integer(2)));
        });
        backend.on("socialFeedController/participated", call -> {
            int me = call.memberId();
            // The app's grid shows each post's first picture: the posts it lists carry one.
            return views(backend, me, Backend.olderThan(backend.rows("feeds", f -> Backend.r(f, "memberId") != me
                    && firstImage(f) != null && (approvers(f).contains((long) me) || !backend.rows("feedComments", c -> Backend.r(c, "feedId") == Backend.r(f, "id")
                            && Backend.r(c, "memberId") == me).isEmpty())), "publishTime", call.id(0), call.integer(1)));
        });
        backend.on("socialFeedController/feed", call -> view(backend, call.memberId(), backend.need("feeds", call.id(0), "分享")));
        backend.on("socialFeedController/addFeed", call -> {
            JsonObject adding = call.obj(0);
            JsonObject feed = new JsonObject();
            feed.addProperty("memberId", call.memberId());
            feed.addProperty("content", adding == null ? null : Backend.s(adding, "content"));
            JsonElement images = adding == null ? null : adding.get("imageUrls");
            feed.add("imageUrls", images == null ? new JsonArray() : images);
            feed.addProperty("linkType", adding == null ? null : Backend.s(adding, "linkType"));
            feed.addProperty("linkTarget", adding == null ? null : Backend.s(adding, "linkTarget"));
            feed.addProperty("publishTime", System.currentTimeMillis());
            feed.add("approvals", new JsonArray());
            feed.add("approvalTimes", new JsonArray());
            return Backend.r(backend.insert("feeds", feed), "id");
        });
        backend.on("socialFeedController/deleteFeed", call -> {
            JsonObject feed = backend.need("feeds", call.id(0), "分享");
            if (Backend.r(feed, "memberId") != call.memberId()) {
                throw new Fail(403, "只能删除自己的分享");
            }
            backend.delete("feedComments", c -> Backend.r(c, "feedId") == Backend.r(feed, "id"));
            backend.delete("feeds", f -> f == feed);
            return true;
        });
        backend.on("socialFeedController/approve", call -> {
            int me = call.memberId();
            JsonObject feed = backend.need("feeds", call.id(0), "分享");
            List<Long> approvers = approvers(feed);
            int at = approvers.indexOf((long) me);
            if (call.bool(1) && at >= 0) {
                feed.getAsJsonArray("approvals").remove(at);
                feed.getAsJsonArray("approvalTimes").remove(at);
            } else if (!call.bool(1) && at < 0) {
                feed.getAsJsonArray("approvals").add(new JsonPrimitive(me));
                feed.getAsJsonArray("approvalTimes").add(new JsonPrimitive(System.currentTimeMillis()));
            }
            return approvers(feed).contains((long) me);
        });
        backend.on("socialFeedController/comments", call -> {
            long feedId = backend.need("feeds", call.id(0), "分享").get("id").getAsLong();
            int me = call.memberId();
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject comment : Backend.olderThan(backend.rows("feedComments", c -> Backend.r(c, "feedId") == feedId
                    && Backend.r(c, "parentId") == 0), "createTime", call.id(1), call.integer(2))) {
                JsonObject view = Backend.pick(comment, "id", "content", "createTime");
                view.add("member", member(backend, me, Backend.r(comment, "memberId")));
                JsonArray replies = new JsonArray();
                for (JsonObject reply : backend.rows("feedComments", c -> Backend.r(c, "parentId") == Backend.r(comment, "id"))) {
                    JsonObject replyView = Backend.pick(reply, "id", "content", "createTime");
                    replyView.add("member", member(backend, me, Backend.r(reply, "memberId")));
                    replyView.add("targetMember", member(backend, me, Backend.r(reply, "targetMemberId")));
                    replies.add(replyView);
                }
                view.add("replies", replies);
                comments.add(view);
            }
            return Backend.array(comments);
        });
        backend.on("socialFeedController/addComment", call -> {
            JsonObject feed = backend.need("feeds", call.id(0), "分享");
            return comment(backend, call, feed, 0, Backend.r(feed, "memberId"));
        });
        backend.on("socialFeedController/addCommentReply", call -> {
            JsonObject comment = backend.need("feedComments", call.id(0), "评论");
            backend.need("members", call.id(2), "用户");
            return comment(backend, call, backend.need("feeds", Backend.r(comment, "feedId"), "分享"),
                    Backend.r(comment, "id"), call.id(2));
        });
        backend.on("socialFeedController/approvalsToMe", call -> {
            int me = call.memberId();
            List<JsonObject> approvals = new ArrayList<>();
            for (JsonObject feed : backend.rows("feeds", f -> Backend.r(f, "memberId") == me)) {
                JsonArray times = feed.getAsJsonArray("approvalTimes");
                List<Long> approvers = approvers(feed);
                for (int i = 0; i < approvers.size(); i++) {
                    if (approvers.get(i) != me) {
                        JsonObject approval = new JsonObject();
                        approval.addProperty("createTime", times.get(i).getAsLong());
                        approval.addProperty("feedId", Backend.r(feed, "id"));
                        approval.addProperty("feedImageUrl", firstImage(feed));
                        approval.add("member", member(backend, me, approvers.get(i)));
                        approvals.add(approval);
                    }
                }
            }
            return Backend.array(Backend.olderThan(approvals, "createTime", call.id(0), call.integer(1)));
        });
        backend.on("socialFeedController/repliesToMe", call -> {
            int me = call.memberId();
            List<JsonObject> replies = new ArrayList<>();
            for (JsonObject comment : Backend.olderThan(backend.rows("feedComments", c -> Backend.r(c, "targetMemberId") == me
                    && Backend.r(c, "memberId") != me), "createTime", call.id(0), call.integer(1))) {
                JsonObject reply = Backend.pick(comment, "content", "feedId", "createTime");
                reply.addProperty("feedImageUrl", firstImage(backend.row("feeds", Backend.r(comment, "feedId"))));
                reply.add("member", member(backend, me, Backend.r(comment, "memberId")));
                replies.add(reply);
            }
            return Backend.array(replies);
        });
    }

    private static long comment(Backend backend, Call call, JsonObject feed, long parentId, long target) {
        String content = call.str(1);
        if (content == null || content.trim().isEmpty()) {
            throw new Fail(400, "请输入文字");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("feedId", Backend.r(feed, "id"));
        comment.addProperty("memberId", call.memberId());
        comment.addProperty("targetMemberId", target);
        comment.addProperty("parentId", parentId);
        comment.addProperty("content", content);
        comment.addProperty("createTime", System.currentTimeMillis());
        return Backend.r(backend.insert("feedComments", comment), "id");
    }

    private static boolean official(Backend backend, JsonObject feed) {
        JsonObject member = backend.row("members", Backend.r(feed, "memberId"));
        return member != null && Backend.b(member, "official");
    }

    static List<Long> approvers(JsonObject feed) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement id : feed.getAsJsonArray("approvals")) {
            ids.add(id.getAsLong());
        }
        return ids;
    }

    private static String firstImage(JsonObject feed) {
        JsonArray images = feed == null ? null : feed.getAsJsonArray("imageUrls");
        return images == null || images.size() == 0 ? null : images.get(0).getAsString();
    }

    private static JsonElement member(Backend backend, long viewer, long id) {
        JsonObject member = backend.row("members", id);
        return member == null ? JsonNull.INSTANCE : SocialFriendController.view(backend, viewer, member);
    }

    private static JsonArray views(Backend backend, long viewer, List<JsonObject> feeds) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject feed : feeds) {
            views.add(view(backend, viewer, feed));
        }
        return Backend.array(views);
    }

    /** A post as the viewer sees it (the app's FeedModel), its author named by the viewer's remark. */
    static JsonObject view(Backend backend, long viewer, JsonObject feed) {
        JsonObject view = Backend.pick(feed, "id", "memberId", "content", "imageUrls", "linkType", "linkTarget", "publishTime");
        JsonObject author = SocialFriendController.view(backend, viewer, backend.row("members", Backend.r(feed, "memberId")));
        String remark = Backend.s(author, "remarkName");
        view.addProperty("memberName", remark != null && !remark.isEmpty() ? remark : Backend.s(author, "nickname"));
        view.add("headImageUrl", author.get("headImageUrl"));
        view.add("agentNo", author.get("agentNo"));
        view.addProperty("official", official(backend, feed));
        List<Long> approvers = approvers(feed);
        view.addProperty("approvals", approvers.size());
        view.addProperty("approved", approvers.contains(viewer));
        view.addProperty("commentTotal", backend.rows("feedComments", c -> Backend.r(c, "feedId") == Backend.r(feed, "id")
                && Backend.r(c, "parentId") == 0).size());
        return view;
    }
}
