/*
 * Lists the options of one selection condition and lets the user pick several of them before
 * returning. initView reads the condition name from the intent, finds its options in
 * OnlineProductSelectMachineActivity.productSelectMap, and copies earlier picks from the static
 * recordSelected map into selectedItems. A touch listener on the list treats short vertical
 * movements as taps that change selectedItems, and ListViewAdapter redraws each row from lists and
 * selectedItems. The right banner button writes selectedItems back into recordSelected, sets
 * result code 2 and finishes.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 选机-->某一选机条件的可选项列表
 */
public class OnlineProductSelectMachineDetailActivity  extends BaseActivity{

	/**
	 * Options of the current condition, taken from productSelectMap; it stays null when no
	 * condition name matches selectKey, and then the adapter shows no rows.
	 */
	private List<ProductSelectAttribute> lists = null;
	private String selectKey = null;
	private String productId = null;
	private ListView selectMachineDetailListview;
	private Button rightButton;
	private LayoutInflater inflater;
	private String productCategory = null;
	/**
	 * Working copy of the picks for this screen, written to recordSelected only when the right
	 * button is pressed.
	 */
	private List<ProductSelectAttribute> selectedItems = null;
	private ListViewAdapter adapter = null;
	private TextView selectItemView;
	private TextView titleView;
	private ProductSelectAttribute productSelectAttribute;
	/**
	 * Static, so picks outlive this activity and are shared by every instance; maps a condition
	 * attribute to its chosen options, or to null when nothing was chosen.
	 */
	public static HashMap<ProductSelectAttribute,List<ProductSelectAttribute>> recordSelected = new HashMap<ProductSelectAttribute,List<ProductSelectAttribute>>();
	
	/**
	 * Y coordinate of the last ACTION_DOWN that landed on a row; it is compared with upY to tell a
	 * tap from a scroll.
	 */
	private int downY;
	private int upY;
	private FrameLayout app_banner_background;
	/**
	 * Matches by name rather than by equals, so a row shows as selected whenever any picked option
	 * has the same name as lists.get(index).
	 */
	private boolean ifSelected(int index){
		boolean isSelect = false;
		String str = lists.get(index).getName();
		for(int i=0;i<selectedItems.size();i++){
			if(selectedItems.get(i).getName().equals(str)){
				isSelect = true;
				break;
			}
		}
		return isSelect;
	}
	
	private void initView(){
		Intent intent = null;
		Bundle bundle = new Bundle();
		intent = getIntent();
		bundle = intent.getExtras();
		// The caller must supply extras, where selectItem names the condition whose options are
		// listed.
		selectKey = (String)bundle.get("selectItem");
		productId = bundle.getString("productId");
		productCategory = bundle.getString("category");
		selectMachineDetailListview = (ListView)findViewById(R.id.product_selectmachine_detail_listview);
		rightButton = (Button)findViewById(R.id.app_banner_right_button);
		titleView = (TextView)findViewById(R.id.app_banner_title);
		selectItemView = (TextView)findViewById(R.id.online_select_machine_select_item);
		rightButton.setText("完成");
		titleView.setText("选机");
		selectItemView.setText(selectKey);
		//从productSelectMap中获取选机条件 
		Map<ProductSelectAttribute,List<ProductSelectAttribute>> map = OnlineProductSelectMachineActivity.productSelectMap;
		Set<Entry<ProductSelectAttribute,List<ProductSelectAttribute>>> entrySet = map.entrySet();
		Iterator<Entry<ProductSelectAttribute,List<ProductSelectAttribute>>> it = entrySet.iterator();
		// If several keys share the name, the last one met in the map's iteration order wins.
		while(it.hasNext()){
			Entry<ProductSelectAttribute,List<ProductSelectAttribute>> entry = it.next();
			if(selectKey.equals(entry.getKey().getName())){
				productSelectAttribute = entry.getKey();
				lists = map.get(entry.getKey());
			}
		}
		// A new list each time, so edits here leave the list held in recordSelected untouched
		// until the button replaces it.
		selectedItems = new ArrayList<ProductSelectAttribute>();
		Set<Entry<ProductSelectAttribute,List<ProductSelectAttribute>>> selectedSet = recordSelected.entrySet();
		Iterator<Entry<ProductSelectAttribute, List<ProductSelectAttribute>>> itSelected = selectedSet.iterator();
		while(itSelected.hasNext()){
			Entry<ProductSelectAttribute,List<ProductSelectAttribute>> selectedItem = itSelected.next();
			// Only the entry for this screen's condition is copied; nothing is copied when no
			// condition matched.
			if(productSelectAttribute != null && productSelectAttribute.equals(selectedItem.getKey())){
				if("取消选择".equals(selectedItem.getKey().getName())){
					continue;
				}
				List<ProductSelectAttribute> list = selectedItem.getValue();
				if(list!=null){
					int size = list.size();
					for(int i=0;i<size;i++){
						selectedItems.add(list.get(i));
					}
				}
			}
		}
		adapter = new ListViewAdapter(this);
		selectMachineDetailListview.setAdapter(adapter);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//解决当选择的机型为空时
				if(selectedItems.size()==0){
					// An empty pick is stored in recordSelected as null rather than as an empty
					// list.
					selectedItems = null;
				}
				recordSelected.put(productSelectAttribute, selectedItems);
				Intent intent = new Intent(OnlineProductSelectMachineDetailActivity.this,OnlineProductSelectMachineActivity.class);
				intent.putExtra("selectKey",selectKey);
				intent.putExtra("productId", productId);
				// Returns result code 2, with the selectKey and productId extras, to the activity
				// that started this one.
				OnlineProductSelectMachineDetailActivity.this.setResult(2, intent);
				OnlineProductSelectMachineDetailActivity.this.finish();
			}
		});
		
		 // Taps are detected here rather than through an item click listener. Only events over an
		 // existing row count, and returning false lets the ListView still scroll and handle the
		 // touch.
		 selectMachineDetailListview.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int startX,startY,position;
	                ListView listView = (ListView) v;
	                startX = (int) event.getX();
	                startY = (int) event.getY();
	                position = listView.pointToPosition(startX, startY);
			        if (position >= 0 && position < listView.getAdapter().getCount()) {
			        	switch (event.getAction()) {
	                        case MotionEvent.ACTION_DOWN:
	                        	downY = startY;
	                            break;
	                        case MotionEvent.ACTION_UP:
	                        	upY = startY;
	                            // Example: down at y=100 and up at y=150 gives d=50, which is at
	                            // most 60, so it counts as a tap; up at y=170 gives 70 and is
	                            // treated as a scroll.
	                            int d = Math.abs(upY - downY);
	                            if(d>60){
	                            	//纵向移动视为滑动
	                            }else{
	                            	//没有动视为点击
	                            	if(position==0){
	    								selectedItems.clear();
	    							}else{
	    								if(!"取消选择".equals(lists.get(position))){
	    									selectedItems.remove(lists.get(0));
	    								}
	    								// Tapping an option toggles it. contains and remove
	    								// compare with equals, while ifSelected compares names.
	    								if(!selectedItems.contains(lists.get(position))){
	    									selectedItems.add(lists.get(position));
	    								}else{
	    									selectedItems.remove(lists.get(position));
	    								}
	    							}
	    							// Redraws the list so each row's highlight follows the new
	    							// selectedItems.
	    							adapter.notifyDataSetChanged();
	                            }
	                            break;
	                        default:
	                            break;
			        	}


					}
					return false; }
			});
		
	}

	
	/**
	 * 筛选机型的适配器
	 */
	private  class ListViewAdapter extends BaseAdapter{
		public ListViewAdapter(Context context){
			
		}
		public int getCount() {
			return lists == null ? 0 : lists.size();
		}

		/**
		 * Returns the index itself, not the option; options are read from lists directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				// Uses the activity's inflater field, which onCreate sets before initView.
				convertView = inflater.inflate(R.layout.online_product_selectmachine_detail_listviewrow, null);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.product_selectmachine_list_id);
				holder.prodcutSelectionName = (TextView)convertView.findViewById(R.id.product_selection_name);
				holder.prodcutSelectionNumber = (TextView)convertView.findViewById(R.id.product_selection_detailnum);
				holder.imageView = (ImageView)convertView.findViewById(R.id.product_select_detail_indicator);
				holder.productSelectionShen = (TextView)convertView.findViewById(R.id.online_product_select_quote);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The indicator is reset first because convertView may be a recycled row that was
			// drawn as selected.
			holder.imageView.setBackgroundResource(R.drawable.online_product_select_detail_unselected);
			holder.imageView.setVisibility(View.INVISIBLE);
			// Rows whose name ends with 取消选择 get no dotted filler.
			if(lists.get(position).getName().endsWith("取消选择")){
				holder.productSelectionShen.setText("");
			}else{
				holder.productSelectionShen.setText("................................................");
			}
			if(lists.size()>0){
				holder.prodcutSelectionName.setText(lists.get(position).getName()); 
				if(!"ultrabook".equals(productCategory)){
					// Example: a count of 12 shows as (12款符合条件), and a null or empty count shows
					// nothing; rows of the ultrabook category skip this text.
					holder.prodcutSelectionNumber.setText(lists.get(position).getCount()!=null&&!"".equals(lists.get(position).getCount()) ? "("+lists.get(position).getCount()+"款符合条件)":"");
				}
			}
			
			// With no picks, every row is drawn in the default colours.
			if(selectedItems==null||selectedItems.isEmpty()){
				holder.prodcutSelectionName.setTextColor(Color.parseColor("#000000"));
				holder.prodcutSelectionNumber.setTextColor(Color.parseColor("#A9A9A9"));
				holder.productSelectionShen.setTextColor(Color.parseColor("#7D7D7D"));
				holder.layout.setBackgroundResource(R.drawable.online_product_select_detail_item_default);
				holder.imageView.setBackgroundResource(R.drawable.online_product_select_detail_unselected);
			}else if(selectedItems!=null&&!selectedItems.isEmpty()&&selectedItems.size()>0){
				// Picked rows get white text, the highlighted background and a visible indicator.
				if(ifSelected(position)){
					holder.imageView.setBackgroundResource(R.drawable.online_product_select_detail_selected);
					holder.layout.setBackgroundResource(R.drawable.online_product_select_detail_item_background);
					holder.prodcutSelectionName.setTextColor(Color.parseColor("#ffffff"));
					holder.prodcutSelectionNumber.setTextColor( Color.parseColor("#ffffff"));
					holder.productSelectionShen.setTextColor( Color.parseColor("#ffffff"));
					holder.imageView.setVisibility(View.VISIBLE);
				}
				else{
					 holder.prodcutSelectionName.setTextColor(Color.parseColor("#000000"));
					 holder.prodcutSelectionNumber.setTextColor(Color.parseColor("#A9A9A9"));
					 holder.productSelectionShen.setTextColor(Color.parseColor("#7D7D7D"));
					 holder.layout.setBackgroundResource(R.drawable.online_product_select_detail_item_default);
					 holder.imageView.setBackgroundResource(R.drawable.online_product_select_detail_unselected);
				}
			}
			return convertView;
		}
	}
	
	// item中包含的组件
	class ViewHolder {
		RelativeLayout layout;
		TextView prodcutSelectionName;
		TextView prodcutSelectionNumber;
		ImageView imageView;
		TextView productSelectionShen;
	}


	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_selectmachine_detail_activity);
		// Set before initView, whose adapter inflates rows with it.
		inflater = getLayoutInflater();
		initView();
		// Skins are applied after initView because rightButton is only assigned there.
		app_banner_background = (FrameLayout)findViewById(R.id.app_banner_background);
		SkinUtils.setSkin(this, app_banner_background, "app_banner_background.png");
		SkinUtils.setSkin(this, rightButton, "app_button_background.png");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause and resume of this page to Mofang, with the page label given on
		// resume.
		Mofang.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品库-选机条件");
	}
	
}
