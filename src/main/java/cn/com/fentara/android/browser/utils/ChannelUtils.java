package cn.com.fentara.android.browser.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The news channels of the app (table channel_data): seeded from the asset channel.config, a
 * JSON object with an array a channel type (R.array.main_channel_items), each channel
 * [id, name, counter id, parent id, display]; the parent id is for GamesChannelUtils, and
 * display "nav" puts the channel in the channel strip, "more" in the more list.
 */
public class ChannelUtils {

    /** Fills channel_data from channel.config when it is empty. */
    public static void initClinetChannel(Context context) {
        try {
            // Env.dbHelper is the lock the db helpers share, so the count check and the inserts
            // are not interleaved with another seeding.
            synchronized (Env.dbHelper) {
                SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery("select count(*) from channel_data", null);
                // An empty cursor counts as no rows.
                int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                cursor.close();
                // Any row at all skips seeding, so channel.config is read only into an empty
                // table.
                if (count > 0) {
                    return;
                }
                JSONObject json = new JSONObject(FileUtils.readTextInputStream(context.getAssets().open("channel.config")));
                // One transaction: if an entry lacks an id or name, or is not an array, every
                // insert rolls back. The table then stays empty and the next call seeds it again.
                db.beginTransaction();
                try {
                    Iterator<String> types = json.keys();
                    while (types.hasNext()) {
                        String type = types.next();
                        JSONArray channels = json.getJSONArray(type);
                        for (int i = 0; i < channels.length(); i++) {
                            JSONArray channel = channels.getJSONArray(i);
                            ContentValues values = new ContentValues();
                            // Id and name are required. A missing counter id becomes 0 and a
                            // missing display becomes "nav". The parent id at index 3 is not
                            // stored here.
                            values.put("channel_id", channel.getLong(0));
                            values.put("channel_name", channel.getString(1));
                            values.put("channel_advert", channel.optLong(2));
                            values.put("channel_display", channel.optString(4, "nav"));
                            // Order is 1-based per type and follows the array position, e.g. the
                            // third channel of a type gets 3.
                            values.put("channel_order", i + 1);
                            values.put("channel_type", type);
                            db.insert("channel_data", null, values);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The channels of the type, strip and more list alike, in their order; null for no such type. */
    public static List<Channel> getNavAndEventChannel(Context context, int channelTypeIndex) {
        // The display column is not filtered, so strip and more-list channels both come back.
        return getClientChannelByIndex(context, channelTypeIndex);
    }

    /** The channels of the type in their order; null for no such type. */
    public static List<Channel> getClientChannelByIndex(Context context, int channelTypeIndex) {
        String[] types = context.getResources().getStringArray(R.array.main_channel_items);
        // An index past the resource array gives null. A known type with no rows gives an empty
        // list.
        if (channelTypeIndex >= types.length) {
            return null;
        }
        List<Channel> channels = new ArrayList<Channel>();
        synchronized (Env.dbHelper) {
            Cursor cursor = Env.dbHelper.getReadableDatabase().rawQuery(
                    "select id, channel_id, channel_name, channel_order, channel_display, channel_advert from channel_data"
                            + " where channel_type=? order by channel_order", new String[] { types[channelTypeIndex] });
            try {
                while (cursor.moveToNext()) {
                    Channel channel = new Channel();
                    channel.setId(cursor.getLong(0));
                    channel.setChannelId(cursor.getLong(1));
                    channel.setChannelName(cursor.getString(2));
                    channel.setChannelOrder(cursor.getLong(3));
                    channel.setChannelDisplay(cursor.getString(4));
                    channel.setChannelAdvert(cursor.getLong(5));
                    // The type comes from the resource array, not from the row.
                    channel.setChannelType(types[channelTypeIndex]);
                    channels.add(channel);
                }
            } finally {
                cursor.close();
            }
        }
        return channels;
    }

    /** The city of the local channel, as GamesChannelUtils keeps it. */
    public static String getCacheCity() {
        return GamesChannelUtils.getCacheCity();
    }
}
