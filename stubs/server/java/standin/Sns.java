/*
 * Part of the stand-in server (stubs/): the SNS platforms' sign-in (OAuth 2 with the token sent
 * back in the redirect address) for the accounts of accounts.json, the signed-in user's lookup
 * by token (Sina's, QQ's and Renren's), and posting: a status (with or without a picture), a share, a repost, a follow. Posts
 * are kept per platform; an unknown token or the same text twice is refused with
 * the platform's error code.
 */
package standin;

import static standin.StandInServer.BASE;

import org.json.JSONObject;

class Sns {

    static void register() {
        StandInServer.on("sns", r -> {
            String[] path = r.rest.replaceAll("^/+", "").split("/");
            String platform = path[0];
            String action = path.length > 2 ? path[1] + "/" + path[2] : "";
            // The authorize step reads only redirect_uri and shows the login form for any value of
            // it; it ignores client_id, response_type and state, which an OAuth 2 authorization
            // endpoint checks.
            if (action.equals("oauth2/authorize")) {
                return StandInServer.html(form(platform, r.param("redirect_uri", ""), ""));
            }
            if (action.equals("oauth2/login")) {
                JSONObject account = StandInServer.object("accounts.json").optJSONObject(r.param("username", ""));
                String redirect = r.param("redirect_uri", "");
                if (account == null || !account.getString("password").equals(r.param("password", ""))) {
                    return StandInServer.html(form(platform, redirect, "<p>用户名或密码不正确</p>"));
                }
                String token = "token-" + platform + "-" + System.nanoTime();
                synchronized (StandInServer.STORE) {
                    StandInServer.STORE.put("sns:" + token, account);
                }
                // This implicit-grant answer leaves out token_type, which OAuth 2 requires, and
                // does not send back any state the app gave; expires_in of 86400 is only reported,
                // since nothing here removes a token from STORE once it is issued.
                String back = redirect + "#access_token=" + token + "&expires_in=86400&uid=" + account.getLong("userId");
                return StandInServer.html("<html><head><meta http-equiv='refresh' content='0;url=" + back + "'></head></html>");
            }
            // the user lookups, each in its platform's form: Sina's, QQ's openid then user info, Renren's
            if (java.util.Arrays.asList("users/show", "oauth2.0/me", "user/get_user_info", "users/getInfo").contains(action)) {
                JSONObject account;
                synchronized (StandInServer.STORE) {
                    account = (JSONObject) StandInServer.STORE.get("sns:" + r.param("access_token", ""));
                }
                if (account == null) {
                    return StandInServer.text(401, "{\"error\":\"invalid_access_token\"}");
                }
                String id = String.valueOf(account.getLong("userId"));
                return StandInServer.json(new JSONObject().put("id", account.getLong("userId")).put("screen_name", account.getString("nickname"))
                        .put("openid", "openid-" + id).put("nickname", account.getString("nickname")).put("uid", id)
                        .put("name", account.getString("nickname")));
            }
            if (action.length() > 0) {
                JSONObject account;
                synchronized (StandInServer.STORE) {
                    account = (JSONObject) StandInServer.STORE.get("sns:" + r.param("access_token", ""));
                }
                if (account == null) {
                    return StandInServer.json(new JSONObject().put("error_code", 21327).put("error", "expired_token"));
                }
                String text = r.param("status", r.param("content", r.param("summary", r.param("comment", ""))));
                java.util.List<String> posts = posts(platform);
                synchronized (posts) {
                    if (text.length() > 0 && posts.contains(account.getString("nickname") + "：" + text)) {
                        return StandInServer.json(new JSONObject().put("error_code", 20019).put("error", "repeated content"));
                    }
                    posts.add(account.getString("nickname") + "：" + text + (r.files.containsKey("pic") ? "（附图）" : ""));
                }
                return StandInServer.json(new JSONObject().put("error_code", 0).put("id", posts.size()));
            }
            return StandInServer.text(404, "no such page");
        });
    }

    @SuppressWarnings("unchecked")
    static java.util.List<String> posts(String platform) {
        synchronized (StandInServer.STORE) {
            return (java.util.List<String>) StandInServer.STORE.computeIfAbsent("sns-posts:" + platform, k -> new java.util.ArrayList<String>());
        }
    }

    static String form(String platform, String redirect, String message) {
        return "<html><head><meta charset='utf-8'></head><body>" + message
                + "<form method='post' action='" + BASE + "sns/" + platform + "/oauth2/login'>"
                + "<input name='username'/><input name='password' type='password'/>"
                + "<input type='hidden' name='redirect_uri' value='" + redirect + "'/>"
                + "<input type='submit' value='登录'/></form></body></html>";
    }
}
