/*
 * Shows a vehicle's photos grouped by photo type in an expandable list, where each group holds one
 * grid of thumbnails. onCreate reads either a series id or a model id from the launching intent,
 * shows a progress bar and starts a background thread. That thread fetches the groups through
 * AutoApiService, stores them in a field and posts a message to a handler. The handler's success
 * path then builds the list adapter on the main thread and expands every group. Tapping a
 * thumbnail opens a gallery at that index, and each group's button opens a full list for that
 * type; both pass whichever id was supplied.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarSerialPhoto;
import cn.com.fentara.android.browser.model.Photo;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.onlineproduct.ImageListDisplayActivity;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.browser.module.onlineproduct.MyGridView;
import cn.com.fentara.android.browser.module.onlineproduct.ProductImageGalleryActivity;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import com.velrelin.android.basic.Mofang;

import java.util.List;

/**
 *  车系图片
 */

public class CarSeriesPhotoActivity extends BaseActivity {
	private ExpandableListAdapter adapter = null;
	private ExpandableListView expandListView;
	/**
	 * Written by the fetch thread before it posts its message, and read by the handler afterwards;
	 * null until the fetch returns.
	 */
	private List<CarSerialPhoto> carSerialPhotos = null;
	/**
	 * When carSerialId is null, the fetch and both click handlers use modelId instead, so the
	 * launching intent must carry at least one of the two.
	 */
	private String carSerialId;// 车系id
	private String modelId;// 车型id
	/**
	 * Passed to the fetch as the thumbnail count per group; the grid itself shows whatever photo
	 * list comes back.
	 */
	private int photoNum = 6;// 每组的缩略图片数量
	private MyHander hander;

	private ProgressBar progressBar;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_serial_photo_list_activity);
		((TextView) findViewById(R.id.app_banner_title)).setText("图片");
		findViewById(R.id.app_banner_right_button).setVisibility(View.GONE);
		expandListView = (ExpandableListView) findViewById(R.id.car_serial_photo_listview);
		progressBar = (ProgressBar) findViewById(R.id.car_serial_photo_loadprogress);
		hander = new MyHander(this,progressBar);
		progressBar.setVisibility(View.VISIBLE);
		// Precondition: the launching intent carries extras.
		Bundle bundle = getIntent().getExtras();
		carSerialId = bundle.getString("carSerialId");
		modelId = bundle.getString("modelId");
		expandListView.setGroupIndicator(null);// 去除默认展示的图标
		// Together with the expandGroup loop in the handler, consuming the click keeps every group
		// open.
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				// 点击事件，不可关闭
				return true;
			}
		});

		// The fetch runs off the main thread and reports back only through hander, so hander must
		// exist before the thread starts.
		new CarSerialPhotoListThread().start();// 获取数据
	}

	/**
	 * Main-thread receiver for the fetch thread's message; the base class receives the context and
	 * progress bar, and this subclass overrides only the success path.
	 */
	private class MyHander extends MyBaseHandler {

		public MyHander(Context context, ProgressBar progressBar) {
			super(context, progressBar);
		}

		@Override
		protected void handleSuccess(Message msg) {
			// Builds the adapter from the list the thread stored, then expands groups 0 to size-1;
			// with three groups, groups 0, 1 and 2 are expanded.
			progressBar.setVisibility(View.GONE);
			adapter = new ExpandableListAdapter(CarSeriesPhotoActivity.this,
					carSerialPhotos);
			expandListView.setAdapter(adapter);
			// 默认展开
			for (int i = 0; i < carSerialPhotos.size(); i++) {
				expandListView.expandGroup(i);
			}
		}

	}

	private class CarSerialPhotoListThread extends Thread {
		@Override
		public void run() {
			// Uses the model query when no series id was given, otherwise the series query.
			if (carSerialId == null) {
				carSerialPhotos = AutoApiService.getInstance(
						CarSeriesPhotoActivity.this).getCarModelPhotos(
						photoNum, modelId, hander);
			} else {
				carSerialPhotos = AutoApiService.getInstance(
						CarSeriesPhotoActivity.this).getCarSerialPhotos(
						photoNum, carSerialId, hander);
			}
			// The message value depends only on the result: a null or empty list sends 293 and any
			// non-empty list sends 291.
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				hander.sendEmptyMessage(291);
			} else {
				hander.sendEmptyMessage(293);
			}

		}

	}

	/**
	 * ExpandListView的适配器
	 * 
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter {
		/**
		 * Shadows the activity's field of the same name; it holds the list that the handler passes
		 * in.
		 */
		private List<CarSerialPhoto> carSerialPhotos = null;
		private int resourceId = R.drawable.app_thumb_default_80_60;
		/**
		 * Side length in pixels of each square thumbnail, computed once from the screen width.
		 */
		private int photoSize = 0;
		private Activity activity;
		private DisplayMetrics dm;

		public ExpandableListAdapter(Activity activity,
				List<CarSerialPhoto> carSerialPhotos) {
			this.activity = activity;
			this.carSerialPhotos = carSerialPhotos;
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Screen width minus 32 pixels, divided by three; for example, a width of 1080 gives
			// (1080 - 32) / 3 = 349 with integer division.
			photoSize = (dm.widthPixels - 32) / 3;
		}

		/**
		 * 根据组，和组内子项的位置获取子项的数据
		 */
		public Object getChild(int groupPosition, int childPosition) {
			// Each group has exactly one child, so the child object is the group's whole photo
			// list, whatever childPosition is.
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				return carSerialPhotos.get(groupPosition).getPhotos();
			}
			return null;
		}

		/**
		 * Returning the group position stays unique because every group has a single child.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition;
		}

		/**
		 * 获取子项的视图，子项的视图通过GradView来实现
		 */
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder's grid, and the listener and adapter are set again
			// below, so the grid shows the current group.
			ViewHoler1 holer = null;
			if (convertView == null) {
				holer = new ViewHoler1();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.car_serial_gridview, null);
				holer.gridView = (MyGridView) convertView
						.findViewById(R.id.car_seral_gridview);
				convertView.setTag(holer);
			} else {
				holer = (ViewHoler1) convertView.getTag();

			}
			// 为GradView设置点击事件
			holer.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View view,
						int position, long id) {
					Intent intent = new Intent(activity,
							ProductImageGalleryActivity.class);
					carSerialPhotos.get(groupPosition).getName();
					// The gallery receives the group's type id as a string, whichever id the
					// activity was launched with, and the tapped position as its starting index.
					intent.putExtra("typeId", String
							.valueOf(carSerialPhotos.get(groupPosition)
									.getTypeId()));
					if (carSerialId == null) {
						intent.putExtra("modelId", modelId);
					} else {
						intent.putExtra("carSerialId",
								carSerialId);
					}
					intent.putExtra("index",
							(int) position);
					intent.putExtra("tag", true);
					activity.startActivity(intent);
				}

			});

			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				List<Photo> photos = carSerialPhotos.get(groupPosition)
						.getPhotos();
				// A group without photos gets no new adapter, so a recycled grid keeps its
				// previous adapter.
				if (photos != null && !photos.isEmpty() && photos.size() > 0) {
					// The column width matches the square size that the grid adapter gives each
					// cell.
					holer.gridView.setColumnWidth(photoSize);
					holer.gridView.setAdapter(new CarSerialPhotoGridViewAdapter(
							activity, photos, photoSize));
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// 只需要一个gridView,所以子项的数量为1
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns null when there is no data, and getGroupCount reports 0 in that case.
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				return carSerialPhotos.get(groupPosition);
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				return carSerialPhotos.size();
			}
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.car_serial_photo_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The holder finds these views lazily, so each inflated row searches its view tree at
			// most once per view.
			TextView carName = holder.getName();
			Button moreButton = holder.getButton();
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				if (carSerialPhotos.size() > 0) {
					final CarSerialPhoto carSerialPhoto = carSerialPhotos
							.get(groupPosition);
					final String typeName = carSerialPhoto.getName();
					// The title shows the name followed by the total from the model, which can
					// differ from the number of thumbnails in the grid.
					carName.setText(carSerialPhoto.getName() + "(共"
							+ carSerialPhoto.getTotal() + "张)");
					// typeId and typeName are captured as finals, so the listener opens the list
					// for this row's group.
					final int typeId = carSerialPhoto.getTypeId();
					moreButton.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// 点击事件进入另外一个图片列表界面
							Intent intent = new Intent(
									CarSeriesPhotoActivity.this,
									ImageListDisplayActivity.class);
							intent.putExtra("typeId",
									String.valueOf(typeId));
							// The list screen receives the series id under the key "serialId",
							// while the gallery receives it under "carSerialId".
							if (carSerialId == null) {
								intent.putExtra("modelId",
										modelId);
							} else {
								intent.putExtra(
										"serialId",
										carSerialId);
							}
							intent.putExtra("typeName",
									typeName);
							startActivity(intent);
						}
					});
				}
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not declared stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Caches the group row's button and title; each getter looks its view up on first use
		 * only.
		 */
		class ViewHolder {

			View baseView;
			Button button;
			TextView name;

			public ViewHolder(View baseView) {
				super();
				this.baseView = baseView;
			}

			public Button getButton() {
				if (button == null) {
					button = (Button) baseView
							.findViewById(R.id.car_serial_photo_more);
				}
				return button;
			}

			public TextView getName() {
				if (name == null) {
					name = (TextView) baseView
							.findViewById(R.id.car_serial_photo_name);
				}
				return name;
			}

		}

		class ViewHoler1 {

			MyGridView gridView;
		}
	}
	/**
	 * GridView适配器
	 * 
	 */
	public class CarSerialPhotoGridViewAdapter extends BaseAdapter {
		/**
		 * The photo list of a single group; getCount returns 0 when it is null.
		 */
		private List<Photo> photoList = null;
		private int resourceId = R.drawable.app_thumb_default_80_60;// 默认图
		private Context context;
		int photoSize = 0;

		public CarSerialPhotoGridViewAdapter(Activity act, List<Photo> photos,
				int photoSize) {
			this.context = act;
			this.photoList = photos;
			this.photoSize = photoSize;
		}

		public int getCount() {
			return photoList != null ? photoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a Photo, so callers index photoList to get
			// the photo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.car_serial_photo_gridview_item, null);
				holder.carPhoto = (ImageView) convertView
						.findViewById(R.id.car_serial_photo_gridview_item);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.car_serial_photo_item_loadprogress);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			// Every bind resets the scale type, size, placeholder and progress bar, so a recycled
			// cell does not keep showing an earlier photo while the new one loads.
			holder.carPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.carPhoto.setLayoutParams(new FrameLayout.LayoutParams(photoSize,
					photoSize));
			holder.carPhoto.setImageResource(resourceId);
			holder.progressBar.setVisibility(View.VISIBLE);
			if (photoList != null && !photoList.isEmpty() && photoList.size() > 0) {
				String smallImage = photoList.get(position).getSmallPhoto();
				// The URL is stored as the view's tag before the asynchronous load, which receives
				// the view, the URL and the progress bar.
				holder.carPhoto.setTag(smallImage);
				AsynLoadImageUtils.getInstance().loadAndFillImg(
						getApplicationContext(), holder.carPhoto, smallImage,
						true,holder.progressBar);
			}

			return convertView;
		}

		class GridViewHolder {
			ImageView carPhoto;
			ProgressBar progressBar;
		}
	}
	
	
	
	/**
	 * Paired with onResume, which passes Mofang this screen's page label.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车系终端-图片");
	}
	
}
