/*
 * Part of the stand-in server (stubs/): the forum — the forum tree, hot topics, a forum's topics
 * in pages (精 and 图 flags), a topic's posts in pages, search by all of its words, and posting, replying and
 * picture upload for a signed-in session; what is posted is kept and listed first.
 */
package standin;

import static standin.StandInServer.BASE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Forum {

    static final int POSTS_PAGE = 10;

    static JSONObject data() throws Exception {
        return StandInServer.object("forums.json");
    }

    static String forumName(long forumId) throws Exception {
        String name = find(data().getJSONObject("tree"), forumId);
        return name == null ? "论坛" + forumId : name;
    }

    private static String find(JSONObject node, long forumId) throws Exception {
        JSONObject found = node(node, forumId);
        return found == null ? null : found.getJSONArray("me").getString(1);
    }

    /** The node of the forum (or category) in the tree under node, or null. */
    private static JSONObject node(JSONObject node, long forumId) throws Exception {
        if (node.getJSONArray("me").getLong(0) == forumId) {
            return node;
        }
        JSONArray children = node.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject found = node(children.getJSONObject(i), forumId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String webUrl(long topicId) {
        return BASE + "bbs-web-posts/" + topicId + ".html";
    }

    /** A forum's topics: the posted ones first, then the forum's own. */
    static List<JSONObject> topics(long forumId) throws Exception {
        List<JSONObject> topics = new ArrayList<JSONObject>(posted(forumId));
        JSONArray subjects = data().getJSONArray("subjects");
        JSONArray users = data().getJSONArray("users");
        for (int k = 1; k <= data().getInt("topicsPerForum"); k++) {
            long id = forumId * 100 + k;
            JSONArray user = users.getJSONArray(k % users.length());
            topics.add(topic(id, forumName(forumId) + "：" + subjects.getString(k % subjects.length()) + "（" + k + "）",
                    user.getString(0), user.getLong(1), k % 5 == 0 ? "精" : k % 3 == 0 ? "图" : "", (k * 7) % 40));
        }
        return topics;
    }

    static JSONObject topic(long id, String title, String user, long userId, String flag, int replies) throws Exception {
        return new JSONObject().put("topicId", id).put("title", title).put("flag", flag).put("replyCount", replies)
                .put("view", replies * 13 + 5).put("createAt", 1353300000000L + id * 1000).put("uri", webUrl(id))
                .put("author", new JSONObject().put("name", user).put("nickname", user).put("userId", userId));
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> posted(long forumId) {
        synchronized (StandInServer.STORE) {
            List<JSONObject> list = (List<JSONObject>) StandInServer.STORE.get("topics:" + forumId);
            if (list == null) {
                list = new ArrayList<JSONObject>();
                StandInServer.STORE.put("topics:" + forumId, list);
            }
            return list;
        }
    }

    @SuppressWarnings("unchecked")
    static List<String> replies(long topicId) {
        synchronized (StandInServer.STORE) {
            List<String> list = (List<String>) StandInServer.STORE.get("replies:" + topicId);
            if (list == null) {
                list = new ArrayList<String>();
                StandInServer.STORE.put("replies:" + topicId, list);
            }
            return list;
        }
    }

    static JSONObject findTopic(long topicId) throws Exception {
        for (JSONObject t : topics(topicId / 100)) {
            if (t.getLong("topicId") == topicId) {
                return t;
            }
        }
        return null;
    }

    static void register() {
        StandInServer.on("bbs-get-all-forums", r -> StandInServer.json(data().getJSONObject("tree")));
        StandInServer.on("bbs-get-hot-topics", r -> {
            JSONArray hot = new JSONArray();
            List<JSONObject> chosen = new ArrayList<JSONObject>();
            JSONObject asked = r.id().length() == 0 ? null : node(data().getJSONObject("tree"), Long.parseLong(r.id()));
            if (asked == null) {
                JSONArray forums = data().getJSONObject("tree").getJSONArray("hot");
                for (int i = 0; i < forums.length(); i++) {
                    chosen.add(topics(forums.getJSONArray(i).getLong(0)).get(0));
                }
            } else { // the forum's (or the category's forums') most replied topics
                JSONArray forums = new JSONArray();
                collect(asked, forums);
                for (int i = 0; i < forums.length(); i++) {
                    chosen.addAll(topics(forums.getLong(i)));
                }
                chosen.sort((a, b) -> b.optInt("replyCount") - a.optInt("replyCount"));
                chosen = chosen.subList(0, Math.min(10, chosen.size()));
            }
            for (JSONObject t : chosen) {
                hot.put(new JSONObject().put("userName", t.getJSONObject("author").getString("name"))
                        .put("userId", t.getJSONObject("author").getLong("userId")).put("type", t.getString("flag"))
                        .put("replyCount", t.getInt("replyCount")).put("title", t.getString("title"))
                        .put("topicId", t.getLong("topicId")).put("forumUrl", t.getString("uri")).put("viewCount", t.getInt("view")));
            }
            return StandInServer.json(new JSONObject().put("topics", hot));
        });
        StandInServer.on("bbs-get-topics", r -> {
            long forumId = Long.parseLong(r.id());
            JSONArray all = new JSONArray();
            for (JSONObject t : topics(forumId)) {
                if (!"pick".equals(r.param("filter", "")) || "精".equals(t.getString("flag"))) {
                    all.put(t);
                }
            }
            JSONObject page = StandInServer.page(all, r.intParam("pageNo", 1), r.intParam("pageSize", 20), "topicList");
            return StandInServer.json(page.put("forum", new JSONObject().put("id", forumId).put("name", forumName(forumId))));
        });
        StandInServer.on("bbs-get-posts", r -> StandInServer.html(posts(Long.parseLong(r.id()), r.intParam("pageNo", 1),
                r.param("authorId", null))));
        StandInServer.on("bbs-web-posts", r -> StandInServer.html(posts(Long.parseLong(r.id().replace(".html", "")), 1, null)));
        StandInServer.on("bbs-search-topics", r -> {
            String q = r.param("q", "");
            long forumId = Long.parseLong(r.param("forumId", "0"));
            JSONArray found = new JSONArray();
            JSONArray forums = new JSONArray();
            collect(data().getJSONObject("tree"), forums);
            for (int i = 0; i < forums.length(); i++) {
                if (forumId > 0 && forums.getLong(i) != forumId) {
                    continue;
                }
                for (JSONObject t : topics(forums.getLong(i))) {
                    if (q.trim().length() > 0 && containsAll(t.getString("title"), q.trim().split("\\s+"))) {
                        found.put(new JSONObject().put("userName", t.getJSONObject("author").getString("name"))
                                .put("authorId", t.getJSONObject("author").getLong("userId")).put("replycount", t.getInt("replyCount"))
                                .put("title", t.getString("title")).put("topicId", t.getLong("topicId")).put("access", t.getInt("view")));
                    }
                }
            }
            return StandInServer.json(StandInServer.page(found, r.intParam("pageNo", 1), r.intParam("pageSize", 20), "topicList"));
        });
        StandInServer.on("bbs-post", r -> {
            String user = Sites.sessionUser(r);
            if (user == null) {
                return StandInServer.text(401, "not signed in");
            }
            long forumId = Long.parseLong(r.id());
            long id;
            synchronized (StandInServer.STORE) {
                id = forumId * 100 + data().getInt("topicsPerForum") + 1 + posted(forumId).size();
                if (id >= forumId * 100 + 100) {
                    return StandInServer.text(507, "the forum is full"); // ids stay within their forum
                }
                long userId = StandInServer.object("accounts.json").getJSONObject(user).getLong("userId");
                posted(forumId).add(0, topic(id, r.param("title", ""), user, userId, r.param("message", "").contains("[img]") ? "图" : "", 0)
                        .put("message", r.param("message", "")));
            }
            return new StandInServer.Response(201, "application/json; charset=utf-8",
                    StandInServer.bytes(new JSONObject().put("Location", webUrl(id)).toString()));
        });
        StandInServer.on("bbs-reply", r -> {
            if (Sites.sessionUser(r) == null) {
                return StandInServer.text(401, "not signed in");
            }
            replies(Long.parseLong(r.id())).add(Sites.sessionUser(r) + "：" + r.param("message", ""));
            return StandInServer.json(new JSONObject().put("status", 0));
        });
        StandInServer.on("bbs-upload-image", r -> {
            if (Sites.sessionUser(r) == null || r.files.isEmpty()) {
                return StandInServer.text(400, "no picture");
            }
            String name = "upload-" + System.nanoTime() + ".jpg";
            synchronized (StandInServer.STORE) {
                StandInServer.STORE.put("upload:" + name, r.files.values().iterator().next());
            }
            return StandInServer.json(new JSONObject().put("files", new JSONArray().put(new JSONObject().put("url", BASE + "bbs-upload/" + name))));
        });
        StandInServer.on("bbs-upload", r -> {
            byte[] picture;
            synchronized (StandInServer.STORE) {
                picture = (byte[]) StandInServer.STORE.get("upload:" + r.id());
            }
            return picture == null ? StandInServer.text(404, "no picture " + r.id()) : new StandInServer.Response(200, "image/jpeg", picture);
        });
    }

    /** Whether the text holds every word of a search. */
    private static boolean containsAll(String text, String[] words) {
        for (String word : words) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static void collect(JSONObject node, JSONArray ids) throws Exception {
        JSONArray children = node.optJSONArray("children");
        if (children == null) {
            ids.put(node.getJSONArray("me").getLong(0));
            return;
        }
        for (int i = 0; i < children.length(); i++) {
            collect(children.getJSONObject(i), ids);
        }
    }

    /** A page of a topic's posts (all, or the author's only), with the metadata the app reads. */
    static String posts(long topicId, int pageNo, String authorId) throws Exception {
        JSONObject topic = findTopic(topicId);
        String title = topic == null ? "帖子" + topicId : topic.getString("title");
        long userId = topic == null ? 0 : topic.getJSONObject("author").getLong("userId");
        List<String> posts = new ArrayList<String>();
        posts.add(topic != null && topic.has("message") ? topic.getString("message") : "楼主：" + title);
        JSONArray users = data().getJSONArray("users");
        for (int k = 2; k <= data().getInt("postsPerTopic"); k++) {
            JSONArray user = users.getJSONArray(k % users.length());
            if (authorId == null || authorId.equals(String.valueOf(user.getLong(1)))) {
                posts.add(user.getString(0) + "：第" + k + "楼回复");
            }
        }
        posts.addAll(replies(topicId));
        int pageCount = Math.max(1, (posts.size() + POSTS_PAGE - 1) / POSTS_PAGE);
        StringBuilder body = new StringBuilder();
        for (int i = (pageNo - 1) * POSTS_PAGE; i < Math.min(posts.size(), pageNo * POSTS_PAGE); i++) {
            body.append("<div class='post'>").append(i + 1).append("楼 ").append(posts.get(i)).append("</div>");
        }
        JSONObject meta = new JSONObject().put("pageCount", pageCount).put("title", title).put("webUrl", webUrl(topicId))
                .put("userId", userId);
        return "<html><head><meta charset='utf-8'><script type='text/metadata'>" + meta + "</script></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
