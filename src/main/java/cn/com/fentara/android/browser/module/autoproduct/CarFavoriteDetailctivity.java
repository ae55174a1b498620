/*
 * Shows the stored car favorites of one kind in a list. The kind is the numeric "type" string
 * extra of the launching intent, and the rows are read from AutoFavoriteDBHelper. Each row has a
 * tag icon that ticks or unticks it, and ticked rows are kept in recordMap, keyed by "type" plus
 * their row position. On resume the screen registers an edit callback with
 * CarFavoriteMainActivity; after a confirmation it either clears every favorite of this type or
 * deletes the ticked ones. Tapping a row opens a detail screen with request code 11, and when that
 * screen returns the list is reloaded from the database.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.common.db.AutoFavoriteDBHelper;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.velrelin.android.basic.Mofang;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarFavoriteDetailctivity extends BaseActivity {
	private ListView favoriteListView = null;
	private TextView emptyTV = null;
	/**
	 * Rows backing the adapter. The adapter reads this field on every call, so reassigning it from
	 * a fresh database query and then refreshing the list is enough to show the new data.
	 */
	private List<AutoFavorite> favoriteDate;
	private FavoriteAdapter adapter;
	/**
	 * Favorite category, overwritten from the intent in onCreate and used for every database
	 * query. A value of 3 makes row taps open CarTypeActivity; any other value opens
	 * CarSeriesTerminalMainActivity.
	 */
	private int type = 2;
	private LayoutInflater inflater;
	/**
	 * Ticked rows, keyed by "type" followed by the row position, so the third row is "type2". A
	 * missing key means the row is not ticked.
	 */
	private HashMap<String, AutoFavorite> recordMap = new HashMap<String, AutoFavorite>();
	private GalleryAsyncImageLoader asyncLoaderImage = new GalleryAsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_favorite_detail_activity);
		inflater = getLayoutInflater();
		// The extra must be present and numeric. CarFavoriteMainActivity passes "3" or "2"; a
		// missing extra gives parseInt a null and it throws.
		type = Integer.parseInt(getIntent().getStringExtra("type"));
		// Loaded before initView, because the adapter and showOrHidden read favoriteDate as soon
		// as the list is set up.
		favoriteDate = AutoFavoriteDBHelper.getAutoFavorites(type);
		initView();

	}

	/**
	 * Clears the list in place after confirmation, so the same list object stays behind the
	 * adapter and the empty text appears.
	 */
	private void clean(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确认清空所有收藏？");
		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				AutoFavoriteDBHelper.deleteAll(type);
				favoriteDate.clear();
				adapter.notifyDataSetChanged();
				favoriteListView.setSelection(0);
				showOrHidden();
				Toast.makeText(CarFavoriteDetailctivity.this, "清除成功", Toast.LENGTH_SHORT).show();
			}
		});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	/**
	 * With nothing ticked, only a toast is shown. Otherwise, after confirmation, each ticked
	 * favorite is removed from the database and the list is reloaded. The selection is then
	 * cleared so no stale positions stay ticked.
	 */
	private void deleteSelected(){
		if(recordMap.isEmpty()){
			Toast.makeText(this, "没有选择任何内容", Toast.LENGTH_SHORT).show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("确认删除所选收藏？");
			builder.setTitle("提示");

			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					for(Iterator it=recordMap.entrySet().iterator();it.hasNext();){  
						Map.Entry<String,AutoFavorite> ent=(Map.Entry<String, AutoFavorite>)it.next();  
						AutoFavoriteDBHelper.deleteAutoFavorite(ent.getValue());
					}  
					// The list is refetched rather than edited locally, so positions line up with
					// the database again before recordMap is emptied.
					favoriteDate = AutoFavoriteDBHelper.getAutoFavorites(type);
					recordMap.clear();
					// Setting the same adapter again makes the ListView rebuild its rows from the
					// reassigned favoriteDate.
					favoriteListView.setAdapter(adapter);
					favoriteListView.setSelection(0);
					showOrHidden();
					Toast.makeText(CarFavoriteDetailctivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
			});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			});
			
			builder.create().show();
		}
	}
	/**
	 * Called through the parent's edit button. With no favorites it only shows a toast; otherwise
	 * menu index 0 clears all, 1 deletes the ticked rows and 2 closes the menu.
	 */
	private void editClick() {
		if(favoriteDate.isEmpty()){
			SimpleToast.show(this, "没有收藏数据可编辑", Toast.LENGTH_SHORT);
		}else{
			String[] arr={"清空","删除所选项","取消"};
			AlertDialog dialog=new AlertDialog.Builder(this)
			.setTitle("选择操作")
			.setItems(arr,new   android.content.DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						clean();
					}else if(which==1){
						deleteSelected();
					}else if(which==2){
						dialog.dismiss();
					}
				}
			})
			.create();  
			dialog.show(); 
		}
	}
	/**
	 * Needs favoriteDate already loaded, since attaching the adapter and showOrHidden read it
	 * immediately.
	 */
	private void initView(){
		favoriteListView = (ListView) findViewById(R.id.car_favorite_activity_list);
		emptyTV = (TextView) findViewById(R.id.car_favorite_activity_list_empty);
		adapter = new FavoriteAdapter();
		favoriteListView.setAdapter(adapter);
		showOrHidden();
		favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				AutoFavorite favorite = favoriteDate.get(position);
				Intent intent;
				// Type 3 sends the title under "name"; other types send it under "carName" to a
				// different screen.
				if(type==3){
					intent =  new Intent(CarFavoriteDetailctivity.this,CarTypeActivity.class);
					intent.putExtra("id",favorite.getId());
					intent.putExtra("name", favorite.getTittle());
					intent.putExtra("photo", favorite.getImageUrl());
				}else{
					intent =  new Intent(CarFavoriteDetailctivity.this,CarSeriesTerminalMainActivity.class);
					intent.putExtra("id",favorite.getId());
					intent.putExtra("carName", favorite.getTittle());
					intent.putExtra("photo", favorite.getImageUrl());
				}
				// Request code 11 is matched in onActivityResult, which reloads the list when the
				// opened screen returns.
				startActivityForResult(intent, 11);
			}
		});

	}
	/**
	 * getItem and getItemId both return the position itself; row data is always looked up by
	 * position in favoriteDate.
	 */
	class FavoriteAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			return favoriteDate.size();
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
			// A row is inflated, and its child views are cached in a ViewHolder tag, only when no
			// recycled view is offered.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.car_favorite_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.car_favorite_image);
				holder.tittle = (TextView) convertView.findViewById(R.id.car_favorite_tittle);
				holder.tag = (ImageView) convertView.findViewById(R.id.car_favorite_tag);
				convertView.setTag(holder);
			}else{ 
				holder = (ViewHolder) convertView.getTag();
			}
			String tittle =	favoriteDate.get(position).getTittle();
			if(tittle!=null){
				holder.tittle.setText(tittle);
			}else{
				holder.tittle.setText("cee");
			}
			
			// The tick icon is set on every bind, because a recycled view may still show the state
			// of another row.
			if(recordMap.get("type"+position)==null){
				holder.tag.setImageResource(R.drawable.car_favorite_item_tag_default);
			}else{
				holder.tag.setImageResource(R.drawable.car_favorite_item_tag_selected);
			}
			// A new listener is attached on each bind so the captured position matches the row now
			// shown. Tapping toggles that position in recordMap and redraws the list.
			holder.tag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(recordMap.get("type"+position)!=null){
						recordMap.remove("type"+position);
					}else{
						recordMap.put("type"+position, favoriteDate.get(position));
					}
					adapter.notifyDataSetChanged();
					favoriteListView.setSelection(0);
				}
			});

			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Reset to the placeholder first, so a recycled row does not keep showing the previous
			// item's photo while loading.
			holder.image.setImageResource(R.drawable.app_thumb_default_80_60);
			String imageUrl = favoriteDate.get(position).getImageUrl();
			if(imageUrl!=null){
				// The URL is stored as the view's tag so the async callback can check that the
				// view still belongs to this URL.
				holder.image.setTag(imageUrl);
				loadPhoto(imageUrl, holder);
			}

			return convertView;
		}
	}

	/**
	 * Sets the bitmap directly when the loader returns one at once. Otherwise the placeholder
	 * stays and the callback fills the image later.
	 */
	private void loadPhoto(final String url,final ViewHolder holder){


		Bitmap bitmap = asyncLoaderImage.loadBitmap(getClass(),url, new GalleryAsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap bitmap,String imgUrl) {
				// findViewWithTag returns the view only if its tag still equals the loaded URL. If
				// the row was recycled for another item in the meantime, it is left unchanged.
				ImageView iView = (ImageView) holder.image.findViewWithTag(imgUrl);
				if (bitmap != null && iView != null) 
					iView.setImageBitmap(bitmap);
			}
		});

		if(bitmap!=null){

			holder.image.setImageBitmap(bitmap);

		}else{

			holder.image.setImageResource(R.drawable.app_thumb_default_80_60);
		}
	}
	/**
	 * Shows the empty text instead of the list when favoriteDate has no rows, and the reverse
	 * otherwise. It runs after every change to the data.
	 */
	private void showOrHidden(){
		if(favoriteDate.size()==0){
			emptyTV.setVisibility(View.VISIBLE);
			favoriteListView.setVisibility(View.GONE);
		}else{
			emptyTV.setVisibility(View.GONE);
			favoriteListView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is refetched for request code 11 whatever resultCode the opened screen
		// returned.
		if(requestCode==11){
			favoriteDate = AutoFavoriteDBHelper.getAutoFavorites(type);
			adapter.notifyDataSetChanged();
			favoriteListView.setSelection(0);
			showOrHidden();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车型库-收藏夹");
		// The static callback is replaced on every resume, so the parent's edit button acts on
		// whichever child screen resumed last.
		CarFavoriteMainActivity.editClickListener=new CarFavoriteMainActivity.EditClickListener() {
			
			@Override
			public void onclick() {
				editClick();
				
			}
		};
	}

	class ViewHolder{
		ImageView image;
		TextView tittle;
		ImageView tag;
	}
}
