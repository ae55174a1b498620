/*
 * Part of the stand-in server (stubs/): the news interfaces — the article lists of the channels,
 * the articles in pages, search, the area tree — and the comments of the articles, which keep
 * what is posted and supported.
 */
package standin;

import static standin.StandInServer.BASE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class News {

    static final int PAGES_PER_ARTICLE = 3;

    static JSONObject data() throws Exception {
        return StandInServer.object("news.json");
    }

    static String channelName(long channel) throws Exception {
        return data().getJSONObject("channels").optString(String.valueOf(channel), "频道" + channel);
    }

    static String title(long id) throws Exception {
        JSONArray headlines = data().getJSONArray("headlines");
        long channel = id / 1000;
        int k = (int) (id % 1000);
        return channelName(channel) + "：" + headlines.getString(k % headlines.length()) + "（" + k + "）";
    }

    static JSONObject item(long id) throws Exception {
        return new JSONObject().put("id", String.valueOf(id)).put("title", title(id))
                .put("image", BASE + "image/article-" + id + ".png").put("pubDate", "2012-11-" + (10 + id % 18) + " 08:00:00")
                .put("cmtCount", comments(id).size()).put("preView", "摘要：" + title(id)).put("tags", channelName(id / 1000))
                .put("vc-uri", BASE + "counter/?channel=article-vc-" + id).put("cc-uri", BASE + "counter/?channel=article-cc-" + id);
    }

    static void register() {
        StandInServer.on("mrobot-article-list", r -> {
            long channel = Long.parseLong(r.id().isEmpty() ? "1" : r.id());
            int count = data().getInt("perChannel");
            JSONArray all = new JSONArray();
            for (int k = 1; k <= count; k++) {
                all.put(item(channel * 1000 + k));
            }
            int pageNo = r.intParam("pageNo", 1);
            JSONObject page = StandInServer.page(all, pageNo, data().getInt("pageSize"), "articleList");
            if (pageNo == 1) {
                JSONArray focus = new JSONArray();
                for (int k = 1; k <= 3; k++) {
                    focus.put(item(channel * 1000 + k).put("to-uri", "fentara://information-article/" + (channel * 1000 + k)));
                }
                page.put("focus", focus);
            }
            return StandInServer.json(page);
        });
        StandInServer.on("market", r -> {
            JSONArray all = new JSONArray();
            long channel = "phone".equals(r.id()) ? 102 : "camera".equals(r.id()) ? 103 : 101;
            for (int k = 1; k <= 25; k++) {
                all.put(item(channel * 1000 + k).put("url", "http://www.fentara.example/article/" + (channel * 1000 + k) + ".html"));
            }
            return StandInServer.json(StandInServer.page(all, r.intParam("pageNo", 1), 20, "articleList"));
        });
        StandInServer.on("mrobot-article", r -> {
            if (!r.id().endsWith(".zip")) {
                return StandInServer.html(article(Long.parseLong(r.id()), r.intParam("pageNo", 1), r.intParam("picRule", 1), r.intParam("size", 18)));
            }
            // the offline package: the pages and meta.json naming them; sent at a mobile network's pace
            long id = Long.parseLong(r.id().replace(".zip", ""));
            Thread.sleep(400);
            JSONArray names = new JSONArray();
            List<String> files = new ArrayList<String>();
            for (int p = 1; p <= PAGES_PER_ARTICLE; p++) {
                names.put(p + ".html");
                files.add(p + ".html");
                files.add(article(id, p, 1, 18));
            }
            files.add(0, "meta.json");
            files.add(1, new JSONObject().put("html", names).put("ad-img", new JSONArray()).toString());
            return new StandInServer.Response(200, "application/zip", Zips.files(files.toArray(new String[0])));
        });
        StandInServer.on("mrobot-article-search", r -> {
            String q = r.param("q", "");
            String cluster = r.param("clusterQuery", "");
            JSONArray list = new JSONArray();
            java.util.Map<String, Integer> byChannel = new java.util.LinkedHashMap<String, Integer>();
            java.util.Iterator<String> channels = data().getJSONObject("channels").keys();
            while (channels.hasNext()) {
                String channel = channels.next();
                for (int k = 1; k <= data().getInt("perChannel"); k++) {
                    long id = Long.parseLong(channel) * 1000 + k;
                    String title = title(id);
                    if (q.length() == 0 || !title.contains(q)) {
                        continue;
                    }
                    String name = channelName(id / 1000);
                    byChannel.put(name, byChannel.containsKey(name) ? byChannel.get(name) + 1 : 1);
                    if (cluster.length() == 0 || cluster.contains(":" + name + ")")) {
                        list.put(new JSONObject().put("id", String.valueOf(id)).put("title", title)
                                .put("url", "http://www.fentara.example/article/" + id + ".html"));
                    }
                }
            }
            JSONArray clusters = new JSONArray();
            for (java.util.Map.Entry<String, Integer> e : byChannel.entrySet()) {
                clusters.put(e.getKey() + "_" + e.getValue());
            }
            return StandInServer.json(new JSONObject().put("articleList", list)
                    .put("statistic", new JSONObject().put("cluster_channel", clusters)));
        });
        StandInServer.on("mrobot-area-tree", r -> StandInServer.json(new JSONObject().put("areas", data().getJSONArray("areas"))));
        // comments
        StandInServer.on("comment-setting", r -> StandInServer.json(new JSONObject().put("inForbidTime", "0")
                .put("commentAnonymous", "1").put("commentLogin", "0").put("briefLimit", "50").put("contentLimit", "500")));
        StandInServer.on("comment-info", r -> {
            long id = articleOf(r.param("url", ""));
            return StandInServer.json(new JSONObject().put("id", String.valueOf(id)).put("floor", String.valueOf(comments(id).size()))
                    .put("url43g", "http://3g.fentara.example/comment/" + id + ".html"));
        });
        StandInServer.on("comment-topics", r -> {
            long id = Long.parseLong(r.id());
            List<JSONObject> all = comments(id);
            JSONArray list = new JSONArray();
            for (JSONObject c : all) {
                list.put(new JSONObject().put("current", 1).put("support", c.getInt("support")).put("expand", false).put("1", c));
            }
            if (r.intParam("reverse", 1) == 0) {
                JSONArray reversed = new JSONArray();
                for (int i = list.length() - 1; i >= 0; i--) {
                    reversed.put(list.get(i));
                }
                list = reversed;
            }
            JSONObject page = StandInServer.page(list, r.intParam("pageNo", 1), 10, "comments");
            return StandInServer.json(page.put("hot-comments", new JSONArray()));
        });
        StandInServer.on("comment-supports", r -> {
            String commentId = r.param("cid", r.param("id", r.id()));
            JSONObject answer = new JSONObject().put("status", -3);
            synchronized (StandInServer.STORE) {
                for (Object key : StandInServer.STORE.keySet().toArray()) {
                    if (String.valueOf(key).startsWith("comments:")) {
                        for (JSONObject c : comments(Long.parseLong(String.valueOf(key).substring(9)))) {
                            if (c.getString("id").equals(commentId) && !voters(commentId).add(r.param("_client", ""))) {
                                answer.put("status", -1); // this client has voted for the comment already
                            } else if (c.getString("id").equals(commentId)) {
                                c.put("support", c.getInt("support") + 1);
                                answer.put("status", 0).put("support", c.getInt("support")).put("floor", c.getString("floor"));
                            }
                        }
                    }
                }
            }
            return StandInServer.json(answer);
        });
        StandInServer.on("comment-submit", r -> {
            String content = r.param("content", "");
            if (content.trim().length() == 0) {
                return StandInServer.json(new JSONObject().put("resultCode", "-5"));
            }
            long id = articleOf(r.param("url", r.param("topicUrl", "")));
            if (id == 0) {
                id = Long.parseLong(r.param("articleId", r.param("id", "0")));
            }
            List<JSONObject> list = comments(id);
            synchronized (StandInServer.STORE) {
                list.add(0, comment(id, list.size() + 1, r.param("username", r.param("name", "风塔拉网友")), content));
            }
            return StandInServer.json(new JSONObject().put("resultCode", "0"));
        });
    }

    /** The clients that have voted for the comment. */
    @SuppressWarnings("unchecked")
    static java.util.Set<String> voters(String commentId) {
        synchronized (StandInServer.STORE) {
            java.util.Set<String> voters = (java.util.Set<String>) StandInServer.STORE.get("voters:" + commentId);
            if (voters == null) {
                voters = new java.util.HashSet<String>();
                StandInServer.STORE.put("voters:" + commentId, voters);
            }
            return voters;
        }
    }

    static long articleOf(String url) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4,})").matcher(url);
        long id = 0;
        while (m.find()) {
            id = Long.parseLong(m.group(1));
        }
        return id;
    }

    static JSONObject comment(long article, int floor, String name, String content) throws Exception {
        return new JSONObject().put("id", article + "-" + floor).put("name", name).put("time", "2012-11-20 10:" + (10 + floor % 50))
                .put("content", content).put("floor", String.valueOf(floor)).put("support", 0);
    }

    /** The comments of an article, newest first: a few to start with, then what was posted. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> comments(long article) throws Exception {
        synchronized (StandInServer.STORE) {
            List<JSONObject> list = (List<JSONObject>) StandInServer.STORE.get("comments:" + article);
            if (list == null) {
                list = new ArrayList<JSONObject>();
                int count = (int) (article % 13);
                for (int floor = count; floor >= 1; floor--) {
                    list.add(comment(article, floor, "网友" + floor, "第" + floor + "楼：说得好，" + title(article)));
                }
                StandInServer.STORE.put("comments:" + article, list);
            }
            return list;
        }
    }

    /**
     * One page of an article at the font size, with the metadata the app reads and the functions
     * the article screen calls (first picture, font zoom, environment); picRule 0 leaves the pictures out.
     */
    static String article(long id, int pageNo, int picRule, int size) throws Exception {
        JSONArray pages = new JSONArray();
        for (int p = 1; p <= PAGES_PER_ARTICLE; p++) {
            pages.put("第" + p + "页");
        }
        JSONObject meta = new JSONObject().put("pageCount", PAGES_PER_ARTICLE).put("title", title(id))
                .put("url", "http://www.fentara.example/article/" + id + ".html").put("preView", "摘要：" + title(id))
                .put("topicUrl", "http://www.fentara.example/article/" + id + ".html")
                .put("wap_url", "http://3g.fentara.example/article/" + id + ".html").put("pages", pages);
        String script = "var fontSize=" + size + ";function setSize(s){fontSize=Math.max(16,Math.min(20,s));"
                + "document.body.style.fontSize=fontSize+'px';return fontSize;}"
                + "function zoomInFontSize(){return setSize(fontSize+2);}function zoomOutFontSize(){return setSize(fontSize-2);}"
                + "function firstPic(){var p=document.getElementsByTagName('img');return p.length>0?p[0].src:'null';}"
                + "var APP={env:{},setEnv:function(e){APP.env=e;}};";
        return "<html><head><meta charset='utf-8'><script type='text/metadata'>" + meta + "</script><script>" + script
                + "</script></head><body style='font-size:" + size + "px'>"
                + "<h1>" + title(id) + "</h1><div class='ad_btxwz' style='display:none;'></div>"
                + (picRule == 0 ? "" : "<img src='" + BASE + "image/article-" + id + "-" + pageNo + ".png'/>")
                + "<p>第" + pageNo + "页，共" + PAGES_PER_ARTICLE + "页。" + title(id) + "的正文。</p>"
                + (pageNo == 1 ? "<p><a href='" + BASE + "video/" + id + ".mp4'>观看视频</a></p>" : "") + "</body></html>";
    }
}
