/*
 * Part of the stand-in server (stubs/): the SNS platforms' sign-in (OAuth 2 with the token sent
 * back in the redirect address) for the accounts of accounts.json, and the signed-in user's
 * lookup by token.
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
                String back = redirect + "#access_token=" + token + "&expires_in=86400&uid=" + account.getLong("userId");
                return StandInServer.html("<html><head><meta http-equiv='refresh' content='0;url=" + back + "'></head></html>");
            }
            if (action.equals("users/show")) {
                JSONObject account;
                synchronized (StandInServer.STORE) {
                    account = (JSONObject) StandInServer.STORE.get("sns:" + r.param("access_token", ""));
                }
                if (account == null) {
                    return StandInServer.text(401, "{\"error\":\"invalid_access_token\"}");
                }
                return StandInServer.json(new JSONObject().put("id", account.getLong("userId"))
                        .put("screen_name", account.getString("nickname")));
            }
            return StandInServer.text(404, "no such page");
        });
    }

    static String form(String platform, String redirect, String message) {
        return "<html><head><meta charset='utf-8'></head><body>" + message
                + "<form method='post' action='" + BASE + "sns/" + platform + "/oauth2/login'>"
                + "<input name='username'/><input name='password' type='password'/>"
                + "<input type='hidden' name='redirect_uri' value='" + redirect + "'/>"
                + "<input type='submit' value='登录'/></form></body></html>";
    }
}
