/*
 * Supplies data for the offline download. getChannels reads one channel id from the local
 * database, getArticleList turns that channel's article list JSON into OfflineZip download
 * entries, and the meta helpers read string lists out of a downloaded meta JSON file.
 * offlineApiException is a shared flag: getChannels resets it to false, and both getChannels and
 * getArticleList set it on failure, so calling getChannels first and then fetching articles leaves
 * it true if any step failed.
 */
package cn.com.fentara.android.browser.module.offline;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineApiService {

    private static String articleListUrl = Config
            .getInterface("intf-mrobot-article-list");

    private static String articleDownUrl = Config
            .getInterface("intf-mrobot-article");

    /**
     * Public and static, so any caller reading it sees the outcome of the latest run that began
     * with getChannels.
     */
    public static boolean offlineApiException = false;

    public static List<String> getAdImages(String metaFilePath) throws Exception {
        return getMetaListByName(metaFilePath, "ad-img");
    }

    /**
     * Returns null when the download yields no text or the "focus" array cannot be read; an error
     * later in parsing returns the entries gathered so far.
     */
    public static List<OfflineZip> getArticleList(Long channelId) {

        List<OfflineZip> zipList = null;

        String url = articleListUrl + "/" + channelId + "?pageNo=1";
        try {
            String jsonStr = FileUtils.readTextFile(HttpUtils
                    .downloadWithCache(url, 1,
                            3600, true));
            if (null != jsonStr) {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray focus = json.getJSONArray("focus");
                zipList = new ArrayList<OfflineZip>();
                // Duplicates are skipped through List.contains, which relies on OfflineZip.equals.
                for (int i = 0; i < focus.length(); i++) {
                    OfflineZip zip = new OfflineZip();
                    zip.setId(focus.getJSONObject(i).getLong("id"));
                    zip.setUrl(articleDownUrl + "/" + zip.getId() + ".zip?articleTemplate=3.4.0");
                    zip.setImage(focus.getJSONObject(i).optString("image"));
                    if (zipList.contains(zip)) {
                        continue;
                    } else {
                        zipList.add(zip);
                    }
                }
                JSONArray articleList = json.optJSONArray("articleList");
                if (null != articleList) {
                    // "articleList" is optional, and at most Config.articleCountPerChannel of its
                    // entries are read; with a limit of 5 and 8 entries only the first 5 are
                    // considered, and ids already taken from "focus" are skipped.
                    for (int i = 0; i < Config.articleCountPerChannel && i < articleList.length(); i++) {
                        OfflineZip zip = new OfflineZip();
                        zip.setId(articleList.getJSONObject(i).getLong("id"));
                        zip.setUrl(articleDownUrl + "/" + zip.getId() + ".zip?articleTemplate=3.4.0");
                        zip.setImage(articleList.getJSONObject(i).optString("image"));
                        if(zipList.contains(zip)){
                            continue;
                        } else {
                            zipList.add(zip);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            OfflineApiService.offlineApiException = true;
        }

        return zipList;
    }

    public static List<Long> getChannels() {
        Cursor cursor = null;
        OfflineApiService.offlineApiException = false;
        List<Long> channels = new ArrayList<Long>();
        SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
        try {
            // The table and sort column depend on Env.appID; "limit 0,1" returns at most one row,
            // so the list holds zero or one id.
            if (Env.appID == 8) {
                cursor = db.rawQuery(
                        "select * from games_channel_data where channel_display='nav' and channel_type='news' "
                                + "order"
                                + " by channel_time limit 0,1", null);
            } else {
                cursor = db
                        .rawQuery(
                                "select * from channel_data where channel_display='nav' and channel_type='news' order"
                                        + " by channel_order limit 0,1", null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    channels.add(cursor.getLong(cursor
                            .getColumnIndex("channel_id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On a database error the list comes back empty, the flag is set and the message is
            // logged.
            e.printStackTrace();
            OfflineApiService.offlineApiException = true;
            LogUtils.writeLog("获取最新栏目id出错：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return channels;
    }

    public static List<String> getHtmlFiles(String metaFilePath) throws Exception {
        return getMetaListByName(metaFilePath, "html");
    }

    public static JSONObject getMetaJson(String metaFilePath) throws Exception {
        String json = FileUtils.readTextFile(new File(metaFilePath));
        return new JSONObject(json);
    }

    /**
     * Reads the whole meta file as JSON and returns the array under the given key, such as
     * "ad-img" or "html"; a missing key makes getJSONArray throw to the caller.
     */
    private static List<String> getMetaListByName(String metaFilePath, String name)
            throws Exception {
        List<String> imgList = new ArrayList<String>();
        JSONObject json = getMetaJson(metaFilePath);
        JSONArray array = json.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            String img = array.getString(i);
            imgList.add(img);
        }
        return imgList;
    }

}
