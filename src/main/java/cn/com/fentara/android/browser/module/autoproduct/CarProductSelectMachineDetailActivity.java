/*
 * Shows the options of one vehicle-search attribute and lets the user tick several of them before
 * confirming. initView reads the attribute name, product id and category from the launching
 * Intent, finds that attribute's option list in CarProductSelectMachineActivity.productSelectMap,
 * and seeds the working selection from the static recordSelected map. Taps come from a raw touch
 * listener rather than item clicks; each tap edits selectedItems and refreshes the adapter, which
 * marks rows whose names match a selected option. The confirm button writes the selection back
 * into recordSelected and finishes with result code 2.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.onlineproduct.ProductSelectAttribute;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarProductSelectMachineDetailActivity extends BaseActivity {

	private ListView selectMachineDetailListview;
	private List<ProductSelectAttribute> lists = null;
	private Button rightButton;
	private TextView titleView;
	private TextView selectItemView;
	private String selectKey = null;
	private String productId;
	private LayoutInflater inflater;
	/**
	 * Static, so selections outlive this activity and are shared by every instance; it is keyed by
	 * attribute, and a value is null when nothing was chosen for that attribute.
	 */
	public static HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> recordSelected = new HashMap<ProductSelectAttribute, List<ProductSelectAttribute>>();
	/**
	 * The working selection for this screen; it is edited by taps and stored into recordSelected
	 * only on confirm.
	 */
	private List<ProductSelectAttribute> selectedItems = null;
	private ProductSelectAttribute productSelectAttribute;
	private ListViewAdapter adapter = null;
	/**
	 * downY and upY hold the y coordinates of the last press and release, which the touch listener
	 * compares to tell a tap from a scroll.
	 */
	private int downY;
	private int upY;
	private String productCategory = null;
	private FrameLayout app_banner_background;

	/**
	 * 
	 * 属性选项列表的适配器，已选中的选项显示选中标记
	 */
	private class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter(Context context) {
		}

		@Override
		public int getCount() {

			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(
								R.layout.car_selectmachine_detail_listviewrow,
								null);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.product_selectmachine_list_id);
				holder.prodcutSelectionName = (TextView) convertView
						.findViewById(R.id.product_selection_name);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.product_select_detail_indicator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first row gets a rounded top, the last a rounded bottom and the rest a flat
			// middle; a one-row list hits the first branch and so gets the top shape.
			if (position == 0) {
				holder.layout.setBackgroundResource(R.drawable.app_list_corner_round_top);
			} else if (position == lists.size() - 1) {
				holder.layout.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
			} else {
				holder.layout.setBackgroundResource(R.drawable.app_list_corner_round_center);
			}
			// The default marker is set first because recycled rows may still show the selected
			// marker from an earlier position.
			holder.imageView
					.setBackgroundResource(R.drawable.car_favorite_item_tag_default);

			if (lists.size() > 0) {
				holder.prodcutSelectionName.setText(lists.get(position)
						.getName());
			}

			if (selectedItems != null && !selectedItems.isEmpty()) {
				if (selectedItems.size() > 0) {
					if (ifSelected(position)) {
						holder.imageView
								.setBackgroundResource(R.drawable.car_favorite_item_tag_selected);

					} else {
						holder.imageView
								.setBackgroundResource(R.drawable.car_favorite_item_tag_default);

					}
				}

			} else {
				holder.imageView
						.setBackgroundResource(R.drawable.car_favorite_item_tag_default);

			}

			return convertView;

		}

	}

	/**
	 * Matches by option name, so a selected item counts even when it is a different object with
	 * the same name.
	 */
	private boolean ifSelected(int position) {
		boolean isSelected = false;
		String selectedItem = lists.get(position).getName();
		for (int i = 0; i < selectedItems.size(); i++) {
			if (selectedItems.get(i).getName().equals(selectedItem)) {
				isSelected = true;
				break;
			}
		}
		return isSelected;
	}

	class ViewHolder {
		TextView prodcutSelectionName;
		ImageView imageView;
		RelativeLayout layout;
	}

	private void initView() {
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		selectKey = (String) bundle.get("selectItem");
		productId = bundle.getString("productId");
		productCategory = bundle.getString("category");
		selectMachineDetailListview = (ListView) findViewById(R.id.product_selectmachine_detail_listview);
		rightButton = (Button) findViewById(R.id.app_banner_right_button);
		titleView = (TextView) findViewById(R.id.app_banner_title);
		selectItemView = (TextView) findViewById(R.id.online_select_machine_select_item);
		rightButton.setText("确认");
		titleView.setText("车型搜索");
		selectItemView.setText("请选择" + selectKey);
		// The loop has no break, so if two keys share the name, the last one visited wins; with no
		// match, lists stays null and the adapter reports zero rows.
		Map<ProductSelectAttribute, List<ProductSelectAttribute>> tempMap = CarProductSelectMachineActivity.productSelectMap;
		Set<Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>>> tempSet = tempMap
				.entrySet();
		for (Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>> entry : tempSet) {
			if (selectKey.equals(entry.getKey().getName())) {
				productSelectAttribute = entry.getKey();
				lists = tempMap.get(entry.getKey());

			}
		}
		// 显示该属性已经点击过的选项。
		selectedItems = new ArrayList<ProductSelectAttribute>();
		for (Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>> entry : recordSelected
				.entrySet()) {
			if (productSelectAttribute.equals(entry.getKey())) {
				if (!"取消选择".equals(entry.getKey().getName())) {
					if (null != entry.getValue()) {
						List<ProductSelectAttribute> tempItemLists = entry
								.getValue();
						int tempSize = tempItemLists.size();
						for (int i = 0; i < tempSize; i++) {
							selectedItems.add(tempItemLists.get(i));
						}
					}
				}
			}
		}

		adapter = new ListViewAdapter(this);
		selectMachineDetailListview.setAdapter(adapter);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty selection is stored as null, matching the null check made when the
				// selection is read back in initView.
				if (selectedItems.size() == 0) {
					selectedItems = null;
				}
				recordSelected.put(productSelectAttribute, selectedItems);
				Intent data = new Intent(CarProductSelectMachineDetailActivity.this,
						CarProductSelectMachineActivity.class);
				data.putExtra("selectKey", selectKey);
				data.putExtra("productId", productId);
				// Result code 2 with selectKey and productId tells the caller which attribute was
				// edited.
				setResult(2, data);
				CarProductSelectMachineDetailActivity.this.finish();
			}

		});
		selectMachineDetailListview
				.setOnTouchListener(new OnListViewOnTouchListener());
	}

	/**
	 * Works out the row under the finger from the event coordinates; a tap counts only when press
	 * and release land over a real row.
	 */
	class OnListViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			ListView list = (ListView) view;
			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = list.pointToPosition(x, y);
			if (position >= 0 && position < list.getAdapter().getCount()) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = y;
					break;
				case MotionEvent.ACTION_UP:
					upY = y;
					int difY = Math.abs(upY - downY);
					// Example: press at y=100, release at y=150 gives 50, which is at most 60, so
					// it is treated as a tap; a release at y=170 gives 70 and is ignored as a
					// scroll.
					if (difY <= 60) { // 当滑动距离大于一定值时，认为是滑动，而非点击。
						// Tapping the first row empties the selection.
						if (position == 0) {
							selectedItems.clear();
						} else if (position != 0) {
							if (!"取消选择".equals(lists.get(position))) {
								selectedItems.remove(lists.get(0));
							}
							// Tapping any other row toggles that option; contains and remove rely
							// on the option type's equals, while the adapter's marker matches by
							// name.
							if (!selectedItems
									.contains(lists.get(position))) {
								selectedItems.add(lists.get(position));
							} else {
								selectedItems.remove(lists.get(position));
							}
						}
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
			// Returning false leaves the event unconsumed, so the ListView still scrolls and shows
			// its normal press feedback.
			return false;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_product_selectmachine_detail_activity);
		// The inflater must be set before initView, because attaching the adapter can trigger
		// getView, which uses it.
		inflater = getLayoutInflater();
		initView();
		// 动态加载banner背景图片
		app_banner_background = (FrameLayout) findViewById(R.id.app_banner_background);
		// The banner and confirm button are reskinned after initView, so rightButton has already
		// been looked up.
		SkinUtils.setSkin(this, app_banner_background, "app_banner_background.png");
		SkinUtils.setSkin(this, rightButton, "app_button_background.png");
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		Mofang.onPause(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports the page resume together with a fixed page label; onPause reports the matching
		// pause.
		Mofang.onResume(this,  "车型库-车型搜索2");
	}
}
