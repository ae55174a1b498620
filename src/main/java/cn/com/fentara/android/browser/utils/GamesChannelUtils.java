/*
 * Keeps the games channel lists in the local games_channel_data table in step with a JSON channel
 * description, and reads them back for display. checkClientChannel parses the JSON with
 * getServerChannel and loads the stored rows with getClientChannel. For each type in the
 * main_channel_items resource, it either inserts all server channels or applies the difference
 * through updateClientChannel. Rows carry a display value of "nav" or "more" and a parent_id that
 * links child channels to a parent whose parent_id is parentCustom. The read methods turn rows
 * into Channel objects, grouped by type, display or parent. All work goes through the shared
 * Env.dbHelper database, and the city cache methods use its app_info table.
 */
package cn.com.fentara.android.browser.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.ListUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesChannelUtils {

	/**
	 * Marks a top-level channel with no children in parent_id; getMoreChannel and
	 * getNavAndEventChannel list such rows as they are.
	 */
	public static final int aloneCustom=-1;
	/**
	 * Marks a top-level channel in parent_id whose children store its channel_id as their
	 * parent_id. The read methods drop such a parent when no child row matches.
	 */
	public static final long parentCustom=-2;
	/**
	 * Channel names that getServerChannel gives the display value "nav"; every other name gets
	 * "more".
	 */
	private static String[] defaultChannels={"最新","新游","评测","网游"};
	
	/**
	 * Synchronized on the class, so two syncs cannot interleave their reads and writes. A type
	 * whose lists already match per ListUtils.isListEquals is left alone. A type with no stored
	 * rows gets a plain insert of the server list, and otherwise the stored rows are diffed
	 * against it. A JSONException from parsing propagates before any write.
	 */
	public static synchronized void checkClientChannel(Context context,String jsonChannels) throws JSONException {

		HashMap<String, List<Channel>> serverChannel=getServerChannel(context,jsonChannels);
		HashMap<String, List<Channel>> clientChannel=getClientChannel(context);
		String[] channel_types=context.getResources().getStringArray(R.array.main_channel_items);
		ListUtils<Channel> channelListUtils=new ListUtils<Channel>();
		for(String channel_type:channel_types){
			if(!channelListUtils.isListEquals(serverChannel.get(channel_type),clientChannel.get(channel_type))){
				if(clientChannel.get(channel_type)==null||clientChannel.get(channel_type).size()==0){
					insertClientChannel(serverChannel.get(channel_type));
				}else{
					updateClientChannel(clientChannel.get(channel_type),serverChannel.get(channel_type));
				}
			}
		}
		
	}
	/**
	 * Seeds the table from the bundled channel.config asset, but only when getClientChannel finds
	 * no rows of any configured type, so stored data is not replaced here. Any failure, including
	 * a missing asset, is printed and ignored.
	 */
	public static void initClinetChannel(Context context){
		try {
			HashMap<String, List<Channel>> clientChannel=getClientChannel(context);
			if(clientChannel==null||clientChannel.size()<=0){
					InputStream in=context.getAssets().open("channel.config");
					String channelsStr=FileUtils.readTextInputStream(in);
					// Cuts the text from the first { to the last }, so text around the JSON object
					// in the asset is dropped. With no braces, indexOf gives -1, substring throws
					// and control ends in the catch.
					checkClientChannel(context,channelsStr.substring(channelsStr.indexOf("{"),channelsStr.lastIndexOf("}")+1));
		   }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Makes the stored rows of one type match the server list. Rows whose Channel is not contained
	 * in serverChannels are deleted by channel_id and type, then server channels not contained in
	 * dbChannels are inserted; membership uses Channel.equals through List.contains. The steps run
	 * without a transaction, so an exception stops the remaining steps and leaves earlier ones
	 * applied.
	 */
	public static void updateClientChannel(List<Channel> dbChannels,
			List<Channel> serverChannels) {
		SQLiteDatabase db=Env.dbHelper.getWritableDatabase();
		try {
			for(Channel dbChannel:dbChannels){
				if(!serverChannels.contains(dbChannel)){
					String delSql="delete from games_channel_data where channel_id="+dbChannel.getChannelId()+" and channel_type='"+dbChannel.getChannelType()+"'";
					db.execSQL(delSql);
				}
			}
			for(Channel serverChannel:serverChannels){
				if(!dbChannels.contains(serverChannel)){
					// insertClientSingleChannel also skips a channel whose id, advert and name are
					// already stored.
					insertClientSingleChannel(serverChannel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the value column of the app_info row named cityname, or null when no such row
	 * exists.
	 */
	public static String getCacheCity() {

		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
		String sql = "select * from app_info where name='" + "cityname" + "'";
		Cursor cur = db.rawQuery(sql, null);
		String value = null;
		if (cur.moveToNext() && cur.getCount() > 0) {
			value = cur.getString(cur.getColumnIndex("value"));
		}
		if (cur != null) {
			cur.close();
		}
		return value;
	}
	
	/**
	 * Upserts the cityname row of app_info. It updates value and time when the row exists, and
	 * otherwise inserts it with the name added; time is the current epoch milliseconds.
	 */
	public static void upateCacheCity(String city) {

		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("time", System.currentTimeMillis());
		values.put("value", city);
		String sql = "select * from app_info where name=?";
		Cursor cur = db.rawQuery(sql, new String[] { "cityname" });
		if (cur.moveToNext() && cur.getCount() > 0) {
			db.update("app_info", values, "name=?", new String[] { "cityname" });
		} else {
			values.put("name", "cityname");
			db.insert("app_info", null, values);
		}
		if (cur != null) {
			cur.close();
		}

	}
	
	/**
	 * Inserts each channel unless a row with the same channel_id, channel_advert and channel_name
	 * already exists, so rerunning with the same list adds no duplicates. Name, display and type
	 * are bound as String.valueOf results, while the numeric fields are concatenated into the SQL.
	 * An exception ends the loop, so later channels in the list are not inserted.
	 */
	public static void insertClientChannel(List<Channel> channelList) {
		Cursor cursor=null;
		SQLiteDatabase db=Env.dbHelper.getWritableDatabase();
		try {
			for(Channel channel:channelList){
				String sql="select * from games_channel_data where channel_id="+channel.getChannelId()+" and channel_advert="+channel.getChannelAdvert()
				+" and channel_name=?";
				cursor=db.rawQuery(sql, new String[]{String.valueOf(channel.getChannelName())});
				if(cursor!=null&&cursor.getCount()>0){
					cursor.close();
				}else{
				     if(cursor!=null){
				    	 cursor.close();
				     }
				     String insertSql="insert into games_channel_data(channel_id,channel_name,channel_order,channel_display,channel_advert,channel_type,channel_time,parent_id) values("+
				                     channel.getChannelId()+",?,"+channel.getChannelOrder()+",?,"+channel.getChannelAdvert()+",?,"+channel.getTime()+","+channel.getParentId()+")";
				     db.execSQL(insertSql,new Object[]{String.valueOf(channel.getChannelName()),String.valueOf(channel.getChannelDisplay()),String.valueOf(channel.getChannelType())}); 
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	/**
	 * Single-channel form of insertClientChannel, with the same duplicate check on channel_id,
	 * channel_advert and channel_name.
	 */
	public static void insertClientSingleChannel(Channel channel) {
		Cursor cursor=null;
		SQLiteDatabase db=Env.dbHelper.getWritableDatabase();
		try {
				String sql="select * from games_channel_data where channel_id="+channel.getChannelId()+" and channel_advert="+channel.getChannelAdvert()
				+" and channel_name=?";
				cursor=db.rawQuery(sql, new String[]{String.valueOf(channel.getChannelName())});
				if(cursor!=null&&cursor.getCount()>0){
					cursor.close();
				}else{
				     if(cursor!=null){
				    	 cursor.close();
				     }
				     String insertSql="insert into games_channel_data(channel_id,channel_name,channel_order,channel_display,channel_advert,channel_type,channel_time,parent_id) values("+
				                     channel.getChannelId()+",?,"+channel.getChannelOrder()+",?,"+channel.getChannelAdvert()+",?,"+channel.getTime()+","+channel.getParentId()+")";
				     db.execSQL(insertSql,new Object[]{String.valueOf(channel.getChannelName()),String.valueOf(channel.getChannelDisplay()),String.valueOf(channel.getChannelType())}); 
				}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	 /**
	 * 操作数据库中游戏频道数据
	 */
	public static boolean operateClinetChannel(long id,float order,String type,String display,long channel_time){
			// Updates order, display and time of the row with the given id and type inside a
			// transaction. Returns false only when execSQL throws, in which case endTransaction
			// rolls back; an id with no matching row still returns true.
			SQLiteDatabase db=Env.dbHelper.getWritableDatabase();
			boolean flag=true;
			try {
				db.beginTransaction();
				String optSql="update games_channel_data set channel_order=?,channel_display=?,channel_time=? where channel_type=? and id=?";
				db.execSQL(optSql,new Object[]{order,display,channel_time,type,id});
				db.setTransactionSuccessful();
		    } catch (Exception e1) {
			     flag=false;
			     e1.printStackTrace();
		    }finally{
				db.endTransaction();
			}
			return flag;
	}
	/**
	 * Parses a JSON object whose keys are channel types and whose values are arrays of [channelId,
	 * name, advert, parentId] arrays. Only keys listed in main_channel_items are read, and a type
	 * missing from the JSON gets no map entry, so get returns null for it. Each Channel gets a
	 * 1-based order among kept entries, the current time, and a display chosen from
	 * defaultChannels.
	 */
	public static HashMap<String, List<Channel>> getServerChannel(
			Context context,String jsonChannels) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonChannels);
		String[] channelTypes = context.getResources().getStringArray(
				R.array.main_channel_items);
		HashMap<String, List<Channel>> channelLists = new HashMap<String, List<Channel>>();
		for (int i = 0; i < channelTypes.length; i++) {
			String key = channelTypes[i];
			JSONArray jsonArray = jsonObject.optJSONArray(key);
			if (jsonArray != null) {
				List<Channel> mhannelList = new ArrayList<Channel>();
				int order = 0;
				for (int j = 0; j < jsonArray.length(); j++) {
					// For one download reference value, entries with id 6 are skipped before the
					// order is bumped, so later entries close the gap: ids 1, 6, 9 get orders 1
					// and 2. This check uses getLong, which throws on a non-numeric id, while the
					// fields below use opt getters that fall back to 0 or an empty string.
					if(Env.DOWNLOAD_REFERENCE.equals("samsung")&&jsonArray.getJSONArray(j).getLong(0)==6){
						continue;
					}
					long time = System.currentTimeMillis();
					order = order + 1;
					Channel channel = new Channel();
					channel.setChannelId(jsonArray.getJSONArray(j).optLong(0));
					String channelName=jsonArray.getJSONArray(j).optString(1);
					channel.setChannelName(channelName);
					channel.setChannelOrder(order);
					channel.setChannelAdvert(jsonArray.getJSONArray(j).optLong(2));
					channel.setTime(time);
					channel.setParentId(jsonArray.getJSONArray(j).optLong(3));
					channel.setChannelType(key);
					// The loop sets "more" on each miss and stops with "nav" on the first match,
					// so the final value is "nav" exactly when the name equals one of
					// defaultChannels.
					for(String defaultChannel:defaultChannels){
						if(defaultChannel.equals(channelName)){
							channel.setChannelDisplay("nav");
							break;
						}else{
							channel.setChannelDisplay("more");
						}
					}
					mhannelList.add(channel);
				}
				channelLists.put(key, mhannelList);
			}
		}
		return channelLists;
	}

	/**
	 * Builds a map from channel type to the stored channels of that type. A type with no rows gets
	 * no entry, so an empty map means no stored channels at all. The row id is not read. An
	 * exception is printed and the map built so far is returned.
	 */
	public static HashMap<String, List<Channel>> getClientChannel(Context context) throws JSONException {
		Cursor cursor=null;
		String[] channel_types=context.getResources().getStringArray(R.array.main_channel_items);
		HashMap<String, List<Channel>> clientChannels=new HashMap<String, List<Channel>>();
		SQLiteDatabase db=Env.dbHelper.getReadableDatabase();
		try {
			for(String channel_type:channel_types){
				String sql="select * from games_channel_data where channel_type='"+channel_type+"'";
				cursor=	db.rawQuery(sql, null);
				List<Channel> channels=new ArrayList<Channel>();
				if (cursor != null && cursor.getCount() > 0) {
					while(cursor.moveToNext()){
						Channel channel=new Channel();
						channel.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
						channel.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
						channel.setChannelOrder(cursor.getLong(cursor.getColumnIndex("channel_order")));
						channel.setChannelDisplay(cursor.getString(cursor.getColumnIndex("channel_display")));
						channel.setChannelAdvert(cursor.getLong(cursor.getColumnIndex("channel_advert")));
						channel.setTime(cursor.getLong(cursor.getColumnIndex("channel_time")));
						channel.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
						channel.setChannelType(channel_type);
						channels.add(channel);
					}
					clientChannels.put(channel_type, channels);
				}
				if(cursor!=null){
					cursor.close();
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return clientChannels;
		
	}
	/**
	 * Returns rows with the given display and type, oldest channel_time first, including the row
	 * id that operateClinetChannel needs. The list is empty when none match or the query fails.
	 */
	public static ArrayList<Channel> getNavChannel(String channelDisplay,String channelType) {
		Cursor cursor=null;
		SQLiteDatabase db=Env.dbHelper.getReadableDatabase();
		ArrayList<Channel> channels=new ArrayList<Channel>();
		try {
			String sql="select * from games_channel_data where channel_display='"+channelDisplay+"' and channel_type='"+channelType+"'"
			+" order by channel_time";
			cursor=db.rawQuery(sql, null);
			while(cursor!=null&&cursor.moveToNext()){
				Channel channel=new Channel();
				channel.setId(cursor.getLong(cursor.getColumnIndex("id")));
				channel.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
				channel.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
				channel.setChannelOrder(cursor.getLong(cursor.getColumnIndex("channel_order")));
				channel.setChannelType(channelType);
				channel.setChannelAdvert(cursor.getLong(cursor.getColumnIndex("channel_advert")));
				channel.setChannelDisplay(cursor.getString(cursor.getColumnIndex("channel_display")));
				channel.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
				channels.add(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return channels;
	}
	/**
	 * Adds the channel to removeList only when its display is not "nav"; addList is left
	 * untouched.
	 */
	public static void addChannel(Channel channel,List<Channel> addList,List<Channel> removeList) {
		if(!"nav".equals(channel.getChannelDisplay())){
			removeList.add(channel);
		}
	}
	
	/**
	 * Builds a flat list of "more" channels. Each row whose parent_id is aloneCustom or
	 * parentCustom is added, and a parentCustom row is followed by its child rows of the given
	 * display; rows with other parent_id values appear only as children. For example, rows A
	 * (parent -1), B (parent -2, channel_id 10) and C (parent 10) give [A, B, C] when C's display
	 * matches.
	 */
	public static ArrayList<Channel> getMoreChannel(String channelDisplay,String channelType) {
		SQLiteDatabase db=Env.dbHelper.getReadableDatabase();	
		Cursor cursor=null;
		Cursor childCursor=null;
		ArrayList<Channel> channels=new ArrayList<Channel>();
		List<Channel> childChannels=null;
		try {
			// The top-level query always uses display 'more'; channelDisplay only filters the
			// child query.
			String sql="select * from games_channel_data where channel_display='more' and channel_type='"+channelType+"'";
			cursor=db.rawQuery(sql, null);
			while(cursor!=null&&cursor.moveToNext()){
				   long parentId = cursor.getLong(cursor.getColumnIndex("parent_id"));
				   long channelId=cursor.getLong(cursor.getColumnIndex("channel_id"));
				   if(parentId==aloneCustom||parentId==parentCustom){
					    Channel channel=new Channel();
					    channel.setId(cursor.getLong(cursor.getColumnIndex("id")));
					    channel.setChannelId(channelId);
						channel.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
						channel.setChannelOrder(cursor.getLong(cursor.getColumnIndex("channel_order")));
                        channel.setChannelType(channelType);
                        channel.setChannelDisplay(cursor.getString(cursor.getColumnIndex("channel_display")));
                        channel.setChannelAdvert(cursor.getLong(cursor.getColumnIndex("channel_advert")));
                        channel.setParentId(parentId);
                        if(parentId==parentCustom){
						    sql="select * from games_channel_data where channel_display='"+channelDisplay+"' and channel_type='"+channelType
								+"'and parent_id="+channelId;
				            childCursor = db.rawQuery(sql, null);
				            if(childCursor!=null&&childCursor.getCount()>0){
				            	childChannels=new ArrayList<Channel>();
					            while(childCursor.moveToNext()){
							            Channel childChannel=new Channel();
							            childChannel.setId(childCursor.getLong(childCursor.getColumnIndex("id")));
							            childChannel.setChannelId(childCursor.getLong(childCursor.getColumnIndex("channel_id")));
							            childChannel.setChannelName(childCursor.getString(childCursor.getColumnIndex("channel_name")));
							            childChannel.setChannelType(channelType);
							            childChannel.setChannelOrder(childCursor.getLong(childCursor.getColumnIndex("channel_order")));
							            childChannel.setChannelDisplay(childCursor.getString(childCursor.getColumnIndex("channel_display")));
							            childChannel.setChannelAdvert(childCursor.getLong(childCursor.getColumnIndex("channel_advert")));
							            childChannel.setParentId(childCursor.getLong(childCursor.getColumnIndex("parent_id")));
							            childChannels.add(childChannel);
				               }
				            }else{
				            	// a parent channel without children is skipped
				            	continue;
				            }
				             if(childCursor!=null){
				            	 childCursor.close();
						     }
						   }
						channels.add(channel);
						if(childChannels!=null&&!childChannels.isEmpty()){
							channels.addAll(childChannels);
					   }
						// Cleared so that the next alone channel does not re-add this parent's
						// children.
						childChannels=null;
			      }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(childCursor!=null){
				childCursor.close();
			}
		}
		
		return channels;
	}
	
	/**
	 * For the type at channelTypeIndex, returns top-level channels (parent_id below zero) with
	 * children attached through setChildChannels rather than flattened, then splices in the events
	 * rows. A null channelDisplay drops the display filter from both queries. Returns null when
	 * the index is past the end of main_channel_items.
	 */
	public static List<Channel> getNavAndEventChannel(Context context,String channelDisplay,int channelTypeIndex) {
		SQLiteDatabase db=Env.dbHelper.getReadableDatabase();
		Cursor cursor=null;
		Cursor childCursor=null;
		String[] channelTypes=context.getResources().getStringArray(R.array.main_channel_items);
		List<Channel> channels=null;
		if(channelTypeIndex<=channelTypes.length-1){
			try {
				String sql=null;
				if(channelDisplay!=null){
					sql="select * from games_channel_data where channel_display='"+channelDisplay+"' and parent_id<"+0+" and channel_type='"+channelTypes[channelTypeIndex]+"'";
				}else{
					sql="select * from games_channel_data where parent_id<"+0+" and channel_type='"+channelTypes[channelTypeIndex]+"'";
				}
				cursor=db.rawQuery(sql, null);
				channels=new ArrayList<Channel>();
				List<Channel> childChannels=null;
				if(cursor!=null&&cursor.getCount()>0){
				   Channel channel=null;
				   while(cursor.moveToNext()){
					   long parentId = cursor.getLong(cursor.getColumnIndex("parent_id"));
					   long channelId=cursor.getLong(cursor.getColumnIndex("channel_id"));
					   if(parentId==aloneCustom||parentId==parentCustom){
						    channel=new Channel();
						    channel.setId(cursor.getLong(cursor.getColumnIndex("id")));
						    channel.setChannelId(channelId);
							channel.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
								channel.setChannelOrder(cursor.getLong(cursor.getColumnIndex("channel_order")));
								channel.setChannelType(channelTypes[channelTypeIndex]);
								channel.setChannelDisplay(cursor.getString(cursor.getColumnIndex("channel_display")));
								channel.setChannelAdvert(cursor.getLong(cursor.getColumnIndex("channel_advert")));
								channel.setParentId(parentId);
								if(parentId==parentCustom){
							       if(channelDisplay!=null){
							    	   sql="select * from games_channel_data where channel_display='"+channelDisplay+"' and parent_id="+channelId
									   +" and channel_type='"+channelTypes[channelTypeIndex]+"'";
								   }else{
									    sql="select * from games_channel_data where parent_id="+channelId+" and channel_type='"+channelTypes[channelTypeIndex]+"'";
									}
								   childCursor=db.rawQuery(sql, null);
								   if(childCursor!=null&&childCursor.getCount()>0){
								    childChannels=new ArrayList<Channel>();
									while(childCursor.moveToNext()){
											Channel childChannel=new Channel();
											childChannel.setId(childCursor.getLong(childCursor.getColumnIndex("id")));
											childChannel.setChannelId(childCursor.getLong(childCursor.getColumnIndex("channel_id")));
											childChannel.setChannelName(childCursor.getString(childCursor.getColumnIndex("channel_name")));
												childChannel.setChannelOrder(childCursor.getLong(childCursor.getColumnIndex("channel_order")));
												childChannel.setChannelType(channelTypes[channelTypeIndex]);
												childChannel.setChannelDisplay(childCursor.getString(childCursor.getColumnIndex("channel_display")));
												childChannel.setChannelAdvert(childCursor.getLong(childCursor.getColumnIndex("channel_advert")));
												childChannel.setParentId(childCursor.getLong(childCursor.getColumnIndex("parent_id")));
												childChannels.add(childChannel);
									}
								   }else{
									   // a parent channel without children is skipped
									   continue;
								   }
								    if(childCursor!=null){
								    	childCursor.close();
								    }
								   
								   if(childChannels!=null&&!childChannels.isEmpty()){
									   channel.setChildChannels(childChannels);
								   }
								}
					   }
						channels.add(channel);
				   }
				}
				
				if(cursor!=null){
					cursor.close();
				}
				// Event rows keep the requested type on their Channel, not 'events'.
				sql="select * from games_channel_data where channel_type='events' order by channel_order";
				cursor=db.rawQuery(sql, null);
				// Event k (counting from 0) goes to index 4 - count + k, so the events end just
				// before index 4: with 2 events they land at 2 and 3. The index must lie within
				// the list, so this works only when count is at most 4 and the list already holds
				// at least 4 - count channels. Otherwise add throws, and the catch leaves the list
				// as built so far.
				int i=4;
				while(cursor!=null&&cursor.getCount()>0&&cursor.moveToNext()){
					Channel channel=new Channel();
					channel.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
					channel.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
					channel.setChannelOrder(cursor.getLong(cursor.getColumnIndex("channel_order")));
					channel.setChannelType(channelTypes[channelTypeIndex]);
					channel.setChannelDisplay(cursor.getString(cursor.getColumnIndex("channel_display")));
					channel.setChannelAdvert(cursor.getLong(cursor.getColumnIndex("channel_advert")));
					channel.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
					channels.add(i-cursor.getCount(),channel);
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
				if(childCursor!=null){
					childCursor.close();
				}
				
			}
		}
		
		return channels;
	}
	/**
	 * Returns all stored channels of the type at channelTypeIndex sorted by channel_order. The
	 * result is an empty list when there are none, or null when the index is past the end of
	 * main_channel_items.
	 */
	public static List<Channel> getClientChannelByIndex(Context context,int channelTypeIndex) {
		Cursor cursor=null;
		List<Channel> cusChannels=null;
		SQLiteDatabase db=Env.dbHelper.getReadableDatabase();
		String[] channelTypes=context.getResources().getStringArray(R.array.main_channel_items);
			if(channelTypeIndex<=channelTypes.length-1){
			try {
				String sql="select * from games_channel_data where channel_type='"+channelTypes[channelTypeIndex]+"' order by channel_order";
				cursor=db.rawQuery(sql, null);
				cusChannels=new ArrayList<Channel>();
				if (cursor != null && cursor.getCount() > 0) {
					while(cursor.moveToNext()){
						Channel channel=new Channel();
						channel.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
						channel.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
						channel.setChannelOrder(cursor.getLong(cursor.getColumnIndex("channel_order")));
						channel.setChannelType(channelTypes[channelTypeIndex]);
						channel.setChannelDisplay(cursor.getString(cursor.getColumnIndex("channel_display")));
						channel.setChannelAdvert(cursor.getLong(cursor.getColumnIndex("channel_advert")));
						channel.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
						cusChannels.add(channel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}
		
		return cusChannels;
	}
	
}
