/*
 * Part of the stand-in server (stubs/): the site-wide interfaces (skins, ads, counters, the more
 * page, passport) and the maker's SDK servers (feedback, push, update).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class Sites {

    /** How many times each counter was counted; one map for the JVM, as the server is one. */
    @SuppressWarnings("unchecked")
    static final java.util.Map<String, AtomicInteger> COUNTS = (java.util.Map<String, AtomicInteger>) System.getProperties()
            .computeIfAbsent("standin.counts", k -> new java.util.concurrent.ConcurrentHashMap<String, AtomicInteger>());

    static void register() {
        // skins by app version: none newer than the app's
        StandInServer.on("skin-config", r -> StandInServer.json(StandInServer.object("skins.json")));
        StandInServer.on("counter", r -> {
            COUNTS.computeIfAbsent(r.param("channel", r.rest), k -> new AtomicInteger()).incrementAndGet();
            return StandInServer.text(200, "ok");
        });
        StandInServer.on("ad-cms", r -> StandInServer.json(StandInServer.object("ad-cms.json")));
        StandInServer.on("ad", r -> {
            JSONObject ads = StandInServer.object("ads.json");
            JSONObject ad = ads.optJSONObject(r.id());
            return ad == null ? StandInServer.text(404, "no ad " + r.id()) : StandInServer.json(ad);
        });
        StandInServer.on("ad-material", r -> r.rest.endsWith(".zip") ? new StandInServer.Response(200,
                "application/zip", Zips.page("<html><body><a href='pcaction://close'>关闭</a> <a href='"
                        + StandInServer.BASE + "page/ad'>看看</a></body></html>"))
                : StandInServer.image(r.rest));
        StandInServer.on("image", r -> StandInServer.image(r.rest));
        StandInServer.on("page", r -> StandInServer.html("<html><body><h1>" + r.rest + "</h1></body></html>"));
        StandInServer.on("more-page", r -> StandInServer.html(StandInServer.readData("more-page.html")));
        StandInServer.on("passport-login", r -> {
            JSONObject accounts = StandInServer.object("accounts.json");
            JSONObject account = accounts.optJSONObject(r.param("username", ""));
            if (account == null || !account.getString("password").equals(r.param("password", ""))) {
                return StandInServer.json(new JSONObject().put("status", 1).put("message", "用户名或密码不正确"));
            }
            String session = "session-" + java.util.UUID.randomUUID();
            synchronized (StandInServer.STORE) {
                StandInServer.STORE.put("session:" + session, r.param("username", ""));
            }
            return StandInServer.json(new JSONObject().put("status", 0).put("userId", account.getLong("userId"))
                    .put("nickname", account.optString("nickname")).put("session", session));
        });
        // the maker's SDK servers
        StandInServer.on("feedback", Sites::feedback);
        StandInServer.on("push", r -> {
            long since = Long.parseLong(r.param("since", "0"));
            JSONArray all = StandInServer.object("push.json").getJSONArray("messages");
            JSONArray messages = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getLong("timeStamp") > since) {
                    messages.put(all.getJSONObject(i));
                }
            }
            return StandInServer.json(new JSONObject().put("messages", messages));
        });
        StandInServer.on("update", r -> StandInServer.json(StandInServer.object("update.json")));
    }

    /** The account that the request's session cookie (common_session_id) was signed in as, or null. */
    static String sessionUser(StandInServer.Request r) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("common_session_id=([^;\\s]+)").matcher(r.param("_cookie", ""));
        synchronized (StandInServer.STORE) {
            return m.find() ? (String) StandInServer.STORE.get("session:" + m.group(1)) : null;
        }
    }

    /** Each device's thread: what it sent, each followed by the site's reply. */
    private static StandInServer.Response feedback(StandInServer.Request r) throws Exception {
        String device = r.param("device", "");
        synchronized (StandInServer.STORE) {
            @SuppressWarnings("unchecked")
            List<JSONObject> thread = (List<JSONObject>) StandInServer.STORE.get("feedback:" + device);
            if (thread == null) {
                thread = new ArrayList<JSONObject>();
                StandInServer.STORE.put("feedback:" + device, thread);
            }
            if (r.rest.startsWith("/submit")) {
                String text = r.param("feedback", "");
                String time = r.param("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                thread.add(new JSONObject().put("feedback", text).put("userType", 0).put("timestamp", time));
                thread.add(new JSONObject().put("feedback", "感谢您的反馈：" + text).put("userType", 1).put("timestamp", time));
                return StandInServer.json(new JSONObject().put("status", 0));
            }
            return StandInServer.json(new JSONObject().put("thread", new JSONArray(thread)));
        }
    }
}
