/*
 * Shows a list in which the user moves game-news channels between a "nav" section and a "more"
 * section. onCreate starts a CustomChannelThread, which rebuilds a flat list (header row, nav
 * channels, header row, more channels) while holding the activity's lock. The thread posts that
 * list to myMessageHandler, which binds it to the ListView on the main thread. Tapping a row's
 * icon calls UpdateCustomChannelListener, which flips the channel's display value, saves it
 * through GamesChannelUtils and starts another load. On back, a caller-supplied flag of 1 or 2 is
 * copied into Config.backFlag.
 */
package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.GamesChannelUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

/**
 * Games custom channel page
 */

public class GameCustomChannelActivity extends BaseActivity {

	private ListView listView;
	private GamesCustomChannelAdapter adapter;
	private Button commitButton;

	/**
	 * Read from the intent extras; only the values 1 and 2 reach Config.backFlag.
	 */
	private int backFlag;

	/**
	 * Each load replaces this list with a new one, so an adapter keeps the list it was built from.
	 */
	private ArrayList<Channel> gamesChannels = null;
	private ArrayList<Channel> navGamesChannels = null;
	private ArrayList<Channel> moreGamesChannels = null;
	private ArrayList<String> groupKey = null;
	/**
	 * Passed to every GamesChannelUtils call, so loads and saves act on the same channel type.
	 */
	private String channelType;

	// first into this page
	private boolean isFirstIn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_customchannel_listview);
		SkinUtils.setSkin(this, findViewById(R.id.games_customchannel_bg),"app_banner_background.png");

		isFirstIn = true;

		// type
		channelType = "news";

		listView = (ListView) findViewById(R.id.games_customchannel_listview);
		commitButton = (Button) findViewById(R.id.games_customchannel_back);

		// Loading runs off the main thread; its result reaches the UI only through
		// myMessageHandler.
		new CustomChannelThread().start();

		Bundle bd = getIntent().getExtras();
		// Bundle.getInt gives 0 for a missing key, and onBackPressed ignores 0.
		backFlag = bd.getInt("backFlag");

		commitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GameCustomChannelActivity.this.onBackPressed();
			}
		});
		Mofang.onEvent(this, "channel_custom", "栏目定制");
	}

	/** propagates the back flag passed in by the caller */
	@Override
	public void onBackPressed() {
		// Example: a caller that passes backFlag 2 leaves Config.backFlag at 2 after back; a
		// caller that passes 5 leaves it unchanged.
		switch (backFlag) {
		case 1:
			Config.backFlag = 1;
			break;
		case 2:
			Config.backFlag = 2;
			break;
		default:
			break;
		}
		// The flag is set before super finishes the activity, so it is already in place when the
		// previous screen resumes.
		super.onBackPressed();
	}

	/** builds the list: a "current" header, nav channels, a "more" header, more channels */
	private void initData() {
		// Fresh lists on every call, so a message from an earlier load still holds that load's
		// lists.
		groupKey = new ArrayList<String>();
		gamesChannels = new ArrayList<Channel>();

		groupKey.add("现有栏目");
		groupKey.add("更多栏目");

		navGamesChannels = GamesChannelUtils.getNavChannel("nav", channelType);
		moreGamesChannels = GamesChannelUtils
				.getMoreChannel("more", channelType);

		// remove topNav "最新" component
		if (navGamesChannels != null && !navGamesChannels.isEmpty()) {
			// Removes nav entries named "最新" before they are copied into the display list.
			for (int i = 0; i < navGamesChannels.size(); i++) {

				String channelName = navGamesChannels.get(i).getChannelName();

				if ("最新".equals(channelName)) {
					navGamesChannels.remove(i);
				}
			}
		}

		// main nav
		gamesChannels.add(new Channel("现有栏目","tag"));

		// The header rows are plain Channels whose names also appear in groupKey; the adapter uses
		// those names to style the headers and to disable them.
		if (navGamesChannels != null && !navGamesChannels.isEmpty()) {

			gamesChannels.addAll(navGamesChannels);
		}

		// more nav
		gamesChannels.add(new Channel("更多栏目","tag"));

		if (moreGamesChannels != null && !moreGamesChannels.isEmpty()) {

			gamesChannels.addAll(moreGamesChannels);
		}
	}

	/** custom channel handler */
	private Handler myMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// what is chosen by CustomChannelThread: 0 when the built list has entries, 1
			// otherwise.
			switch (msg.what) {

			case 0:

				if (isFirstIn) {

					// lists[0] holds the channel rows and lists[1] the header names, in the order
					// run() packs them.
					Object[] lists = (Object[]) msg.obj;
					adapter = new GamesCustomChannelAdapter(
							getApplicationContext(), (ArrayList<Channel>) lists[0],
							(ArrayList<String>) lists[1], new UpdateCustomChannelListener());
					listView.setAdapter(adapter);
				} else {

					adapter.notifyDataSetChanged();
				}

				break;

			case 1:
				Log.v(GameCustomChannelActivity.this.getClass().getSimpleName(),"Games custom channel data is null...");
				break;
			}

			super.handleMessage(msg);
		}

	};

	/** interface for update custom channel */
	interface UpdateChannel {

		public void updateCustomChannel(Channel channel);
	}

	/** moves a channel between nav and more, then reloads the list */
	public class UpdateCustomChannelListener implements UpdateChannel {

		/**
		 * Flips the display value, e.g. "nav" becomes "more" and "more" becomes "nav". Any other
		 * value is saved unchanged. The channel keeps its id and order, and the current time goes
		 * with the save.
		 */
		public void updateCustomChannel(Channel channel) {

			String display = channel.getChannelDisplay();
			float order = channel.getChannelOrder();
			long id = channel.getId();

			if ("nav".equals(display)) {

				display = "more";
			} else if ("more".equals(display)) {

				display = "nav";
			}

			long currentTime = System.currentTimeMillis();

			GamesChannelUtils.operateClinetChannel(id, order, channelType,
					display, currentTime);

			// Reloads from GamesChannelUtils so the list shows the saved move.
			new CustomChannelThread().start();
		}
	}

	/** loads the channel data in the background and notifies the handler */
	private class CustomChannelThread extends Thread {

		@Override
		public void run() {

			// Whichever branch runs below, the same message is reused with only what changed.
			Message msg = myMessageHandler.obtainMessage();

			// One load at a time; each message carries the lists built by its own load.
			synchronized (GameCustomChannelActivity.this) {
				initData();
				msg.obj = new Object[] { gamesChannels, groupKey };
			}

			// Size is read after the lock is released.
			if (gamesChannels.size() > 0) {

				msg.what = 0;
				myMessageHandler.sendMessage(msg);
			} else {

				msg.what = 1;
				myMessageHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();		
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "游戏网资讯-栏目定制");
	}
	
}
