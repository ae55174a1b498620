/*
 * Expandable-list adapter in which each group is a top-level Channel and its children are that
 * Channel's child channels. Group rows show the name plus an indicator: the default image when the
 * group has children, the down image when it is also expanded, and no image when it has no
 * children. Child rows show only the child's name. Views are recycled through a ViewHolder stored
 * in each row's tag, and ids are plain positions.
 */
package cn.com.fentara.android.browser.module.information;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;

import java.util.List;

/**
 * List adapter for Games Information Module
 */

public class GamesNaviMoreAdapter extends BaseExpandableListAdapter {

	private LayoutInflater layoutInflater;
	private List<Channel> gamesChannels = null;

	public GamesNaviMoreAdapter(Activity activity, List<Channel> channels) {

		this.gamesChannels = channels;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reads the child list directly, so the group must have a non-null child list holding this
	 * index.
	 */
	public Object getChild(int groupPosition, int childPosition) {

		return gamesChannels.get(groupPosition).getChildChannels()
				.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	/**
	 * The holder here fills only textView, since child rows have no image.
	 */
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder vh = null;

		if (convertView == null) {

			vh = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.games_more_child_list_item, null);

			vh.textView = (TextView) convertView
					.findViewById(R.id.games_child_list_text);

			convertView.setTag(vh);

		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		// Binds text only when the group has a non-empty child list that covers childPosition;
		// otherwise the recycled view keeps its old text.
		if (gamesChannels.get(groupPosition).getChildChannels() != null
				&& groupPosition < gamesChannels.size()
				&& gamesChannels.get(groupPosition).getChildChannels().size() > 0
				&& childPosition < gamesChannels.get(groupPosition)
						.getChildChannels().size()) {

			Channel child = (Channel) gamesChannels.get(groupPosition).getChildChannels()
					.get(childPosition);

			vh.textView.setText(child.getChannelName());

		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {

		// A null or empty child list gives 0, so such a group expands to nothing.
		return (gamesChannels.get(groupPosition).getChildChannels() == null || gamesChannels
				.get(groupPosition).getChildChannels().size() == 0) ? 0
				: gamesChannels.get(groupPosition).getChildChannels().size();
	}

	public Object getGroup(int groupPosition) {

		return gamesChannels == null || gamesChannels.isEmpty() ? null
				: gamesChannels.get(groupPosition);
	}

	public int getGroupCount() {

		// A null or empty list gives zero groups.
		return gamesChannels == null || gamesChannels.size() == 0 ? 0
				: gamesChannels.size();
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder vh = null;

		if (convertView == null) {

			vh = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.games_more_group_list_item, null);

			vh.imageView = (ImageView) convertView
					.findViewById(R.id.games_more_group_list_image);
			vh.textView = (TextView) convertView
					.findViewById(R.id.games_more_group_list_text);

			convertView.setTag(vh);

		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		if (gamesChannels.size() > 0 && groupPosition < gamesChannels.size()) {

			Channel group = gamesChannels.get(groupPosition);

			vh.textView.setText(group.getChannelName());

			if (gamesChannels.get(groupPosition).getChildChannels() != null
					&& gamesChannels.get(groupPosition).getChildChannels()
							.size() != 0) {

				vh.imageView
						.setBackgroundResource(R.drawable.games_morenav_group_default);
			} else {

				// Resource 0 clears the background, so a recycled row does not keep an arrow from
				// another group.
				vh.imageView.setBackgroundResource(0);
			}

			// Checked after the default image is set, so an expanded group with children ends up
			// showing the down image.
			if (isExpanded
					&& gamesChannels.get(groupPosition).getChildChannels() != null
					&& group.getChildChannels().size() > 0) {

				vh.imageView
						.setBackgroundResource(R.drawable.games_morenav_group_down);
			}
		}

		return convertView;
	}

	/**
	 * Ids are positions, so they are not kept stable across data changes.
	 */
	public boolean hasStableIds() {

		return false;
	}

	/**
	 * Every child can be selected, so child-click callbacks fire for all rows.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/** view holder */
	class ViewHolder {

		TextView textView;
		ImageView imageView;
	}
}
