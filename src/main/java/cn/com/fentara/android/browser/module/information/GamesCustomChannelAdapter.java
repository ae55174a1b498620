/*
 * Renders GameCustomChannelActivity's flat channel list, picking each row's look from its name and
 * parentId. Rows whose name is one of the two header strings get a tag background and no icon.
 * Rows with parentId -1 or a positive value show a cancel icon when displayed in "nav" and an add
 * icon otherwise. Rows with parentId -2 hide the icon. Tapping the icon passes the row's Channel
 * to the activity's listener, which saves the move and reloads. isEnabled uses the groupKey names
 * to make header rows unclickable.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;

import java.util.ArrayList;

/**
 * Games custom channel adapter
 */

public class GamesCustomChannelAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Channel> gamesChannels = null;
	private ArrayList<String> groupKey = null;
	private GameCustomChannelActivity.UpdateCustomChannelListener updateListener;

	/**
	 * Left padding in pixels, as View.setPadding takes.
	 */
	private int parentPaddingLeft = 15;
	private int childPaddingleft = 15;

	public GamesCustomChannelAdapter(Context context,
			ArrayList<Channel> channels, ArrayList<String> groupKey,
			GameCustomChannelActivity.UpdateCustomChannelListener updateListener) {
		this.context = context;
		this.gamesChannels = channels;
		this.groupKey = groupKey;
		this.updateListener = updateListener;
	}

	
	public int getCount() {

		// A null list counts as zero rows.
		return gamesChannels == null ? 0 : gamesChannels.size();
	}

	
	public Object getItem(int position) {

		// Returns null on a null or empty list instead of indexing it.
		return gamesChannels == null || gamesChannels.isEmpty() ? null
				: gamesChannels.get(position);
	}

	
	public long getItemId(int position) {

		// Ids are list positions, so an id no longer matches the same channel after a reload moves
		// rows.
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		// Recycled rows reuse their ViewHolder from the view tag, so every style set below must be
		// set again on each bind.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.games_customchannel_listview_item, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		FrameLayout layout = vh.getFrameLayout();
		TextView textView = vh.getTextView();
		ImageView imageView = vh.getImageView();

		if (gamesChannels != null && gamesChannels.size() > 0) {

			final Channel gamesChannel = gamesChannels.get(position);

			String channelName = gamesChannel.getChannelName();
			String channelDisplay = gamesChannel.getChannelDisplay();
			long parentId = gamesChannel.getParentId();

			// The listener is replaced on each bind, so a recycled row acts on the channel now at
			// this position, not the one it showed before.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

					updateListener.updateCustomChannel(gamesChannel);
				}
			});

			// group header rows
			if ("现有栏目".equals(channelName) || "更多栏目".equals(channelName)) {

				// Hiding the icon keeps header rows from sending a move through the listener.
				imageView
						.setVisibility(View.GONE);
				layout.setBackgroundResource(R.drawable.drag_list_item_tag_bg);
				textView.setTextSize(20);
				textView.setTextColor(Color.WHITE);
				textView.setPadding(parentPaddingLeft, 0, 0, 0);

			} else {

				// "添加--->All parent"
				if (parentId == -1) {

					// The icon shows the action a tap will take: a channel in "nav" can be
					// removed, and any other channel can be added.
					if ("nav".equals(channelDisplay)) {
						imageView
								.setImageResource(R.drawable.games_customchanel_cancle_image);
					} else {
						imageView
								.setImageResource(R.drawable.games_customchanel_add_image);
					}

					imageView
							.setVisibility(View.VISIBLE);
					layout.setBackgroundResource(R.drawable.games_channel_parent_bg);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(15);
					textView.setPadding(parentPaddingLeft, 0, 0, 0);

					// grouping of the MoreChannel.class
				} else if (parentId == -2) {

					imageView
							.setVisibility(View.GONE);
					layout.setBackgroundResource(R.drawable.games_channel_parent_bg);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(15);
					textView.setPadding(parentPaddingLeft, 0, 0, 0);

					// All child item
				} else if (parentId > 0) {

					// Child rows also vary in background by section, unlike parentId -1 rows,
					// which always use the parent background.
					if ("nav".equals(channelDisplay)) {
						imageView
								.setImageResource(R.drawable.games_customchanel_cancle_image);
						layout.setBackgroundResource(R.drawable.games_channel_parent_bg);
					} else {
						imageView
								.setImageResource(R.drawable.games_customchanel_add_image);
						layout.setBackgroundResource(R.drawable.games_customchannel_child_bg);
					}

					imageView
							.setVisibility(View.VISIBLE);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(15);
					textView.setPadding(childPaddingleft, 0, 0, 0);

				}
			}

			// The name is set for every row type, headers included.
			textView.setText(channelName);
		}

		return convertView;
	}

	// group header rows are not clickable
	
	public boolean isEnabled(int position) {

		// Example: a row named "更多栏目" is found in groupKey, so it returns false; a normal channel
		// name falls through to BaseAdapter, which returns true.
		if (groupKey.contains(gamesChannels.get(position).getChannelName())) {
			return false;
		}
		
		return super.isEnabled(position);
	}

	/** view holder */
	class ViewHolder {

		/**
		 * Holds the row's root view and looks up child views from it on demand; the FrameLayout is
		 * cached after its first lookup.
		 */
		private View baseView;
		private FrameLayout layout;
		private TextView textView;
		private ImageView imageView;

		public ViewHolder(View convertView) {

			baseView = convertView;
		}

		public FrameLayout getFrameLayout() {

			if (layout == null)

				layout = (FrameLayout) baseView
						.findViewById(R.id.games_customchannel_layout);

			return layout;
		}

		public TextView getTextView() {

			if (textView == null)

				return (TextView) baseView
						.findViewById(R.id.games_customchanel_text_listitem);

			return textView;
		}

		public ImageView getImageView() {

			if (imageView == null)

				return (ImageView) baseView
						.findViewById(R.id.games_customchanel_image_listitem);

			return imageView;
		}
	}
}
