/*
 * Shows the car series of one brand. It reads the brand id and name from the launching intent,
 * fetches that brand's series list on a background thread and renders it through BrandAdapter.
 * onCreate must run initView before getData, because the worker reads brandId and the handler
 * touches the progress bar, title and adapter that initView sets up. The worker thread sends the
 * list to handdler in a message, and handleSuccess stores msg.obj in carBrandInsides, refreshes
 * the adapter and fills the title from the service's brand name when the intent supplied none.
 * Rows flagged by isTag are drawn as section headers and ignore clicks; other rows open a series
 * page whose target depends on AutoApiService.isContrast.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrandInside;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 品牌内页
 * @ClassName: CarBrandInsideActivity
 */
public class CarBrandInsideActivity extends BaseActivity {
	
	private ListView listView;
	private BrandAdapter adapter;
	private LayoutInflater inflater;
	private AutoApiService autoApiService; 
	/**
	 * Brand id from the intent extra "id", read on the worker thread when getCarBrandInsideList is
	 * called.
	 */
	private String brandId;
	/**
	 * Starts as the intent's brandName, which may be null, and is then overwritten by the worker
	 * thread with the service's brand name.
	 */
	private String brandName = "";
	/**
	 * Null until the first load completes. getCount treats null as zero rows, and both getView and
	 * the click listener index into this list by ListView position.
	 */
	private List<CarBrandInside> carBrandInsides = null;
	private ProgressBar progressBar = null;
	private TextView tittle;
	private FrameLayout app_banner_background;
	private Button rightBtn;
	private GalleryAsyncImageLoader asyncLoaderImage = new GalleryAsyncImageLoader(); 
	/**
	 * Receives the worker thread's result message on the main thread; handleSuccess uses views
	 * created in initView, so it must not run before onCreate has called initView.
	 */
	private MyBaseHandler handdler = new MyBaseHandler(this,progressBar) {

		@Override
		protected void handleSuccess(Message msg) {
			progressBar.setVisibility(View.GONE);
			// The title is filled here only if initView left it empty, meaning the intent carried
			// no brand name; by now brandName holds the value the worker read from the service.
			if ((tittle.getText() == null || tittle.getText().equals("")) && brandName != null && !brandName.equals("")) {
				tittle.setText(brandName);
			}
			// The list fetched on the worker thread is handed over here, on the main thread, so
			// the adapter's count only changes together with notifyDataSetChanged.
			carBrandInsides = (List<CarBrandInside>) msg.obj;
			adapter.notifyDataSetChanged();
			// The list opens with a manufacturer header row, so a single entry holds no series and
			// shows the "no series" toast.
			if (carBrandInsides == null || carBrandInsides.size() <= 1) {
				SimpleToast.show(CarBrandInsideActivity.this, "抱歉，暂无该品牌相关车系信息", Toast.LENGTH_SHORT);
			}
		}
		
	};
	
	/**
	 * The network calls run on a plain background thread so they stay off the main thread; the
	 * handler is passed to the service as well as used for the result.
	 */
	private void getData() {
		autoApiService = AutoApiService.getInstance(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This runs on a worker thread. The fetched list travels in the message, and the
				// handler assigns it to the adapter's list on the main thread.
				List<CarBrandInside> loaded = autoApiService.getCarBrandInsideList(brandId, handdler);
				// Assigned before sendMessage, so handleSuccess reads the service's name and not
				// the intent's.
				brandName = autoApiService.getCarBrandName();
				Message message = new Message();
				message.what = 291;
				message.obj = loaded;
				handdler.sendMessage(message);
			}
		}).start();
	}
	
	
	private void initView() {
		// CarBrandListActivity sends the id as a string along with the brand's display name.
		brandId = getIntent().getStringExtra("id");
		brandName = getIntent().getStringExtra("brandName");
		
		tittle = (TextView) findViewById(R.id.app_banner_title);
		if (brandName != null && !brandName.equals("")) {
			tittle.setText(brandName);
		}
		
		rightBtn = (Button) findViewById(R.id.app_banner_right_button);
		rightBtn.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.car_brand_inside_list);
		progressBar = (ProgressBar) findViewById(R.id.car_brand_inside_progress);
		adapter = new BrandAdapter();
		listView.setAdapter(adapter);
		
		// position indexes carBrandInsides directly, because getCount mirrors that list and the
		// ListView has no header views.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CarBrandInside carBrandInside = carBrandInsides.get(position);
				// Header rows are not navigation targets, so a click on one does nothing.
				if (!carBrandInside.isTag()) {
					Intent intent = null;
					// In comparison mode the series goes to CarSeriesSummaryListActivity under
					// carSerialId and carSerialName; otherwise CarSeriesTerminalMainActivity
					// receives id, carName and photo.
					if (AutoApiService.isContrast) {
						intent = new Intent(CarBrandInsideActivity.this,CarSeriesSummaryListActivity.class);
						intent.putExtra("carSerialId", carBrandInside.getId());
						intent.putExtra("carSerialName", carBrandInside.getName());
					}else {
						intent = new Intent(CarBrandInsideActivity.this,CarSeriesTerminalMainActivity.class);
						intent.putExtra("id", carBrandInside.getId());
						intent.putExtra("carName", carBrandInside.getName());
						intent.putExtra("photo", carBrandInside.getPhoto());
					}
					startActivity(intent);
				}
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_inside_activity);
		inflater = getLayoutInflater();
		
		initView();
		app_banner_background=(FrameLayout) findViewById(R.id.app_banner_background);
		SkinUtils.setSkin(this, app_banner_background,"app_banner_background.png");
		// getData only starts the thread, so onCreate returns without waiting for the list; the
		// progress bar stays up until handleSuccess hides it.
		getData();
	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private ImageView image;
		private TextView name;
		private TextView kind;
		private TextView price;
		private TextView priceTag;
	}
	
	class BrandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return carBrandInsides == null ? 0 : carBrandInsides.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry; code that needs the CarBrandInside reads
			// carBrandInsides itself, as the click listener does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Header and series rows share one layout and one view type, so a recycled view may
			// come from either kind; each branch below therefore resets visibility, text colour,
			// padding and background explicitly.
			CarBrandInside carBrandInside = carBrandInsides.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.car_brand_inside_item, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.car_brand_image);
				viewHolder.name = (TextView) convertView.findViewById(R.id.car_brand_name);
				viewHolder.kind = (TextView) convertView.findViewById(R.id.car_brand_kind);
				viewHolder.price = (TextView) convertView.findViewById(R.id.car_brand_pricerange);
				viewHolder.priceTag = (TextView) convertView.findViewById(R.id.car_price_tag);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (carBrandInside.isTag()) {
				viewHolder.image.setVisibility(View.GONE);
				viewHolder.kind.setVisibility(View.GONE);
				viewHolder.price.setVisibility(View.GONE);
				viewHolder.priceTag.setVisibility(View.GONE);
				viewHolder.name.setText(carBrandInside.getName());
				viewHolder.name.setTextColor(Color.parseColor("#FFFFFF"));
				// Header text is indented by 20 pixels; the series branch sets the padding back to
				// 0 when it reuses the view.
				viewHolder.name.setPadding(20, 0, 0, 0);
				
				
				convertView.setBackgroundResource(R.drawable.drag_list_item_tag_bg);
				
			}else {
				viewHolder.name.setText(carBrandInside.getName());
				// The colour state list is parsed from the XML resource again on every bind of a
				// series row.
				XmlResourceParser parser = getResources().getXml(R.drawable.text_item_black_white_color); 
				ColorStateList csl = null;
				try {
					csl = ColorStateList.createFromXml(getResources(), parser);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				viewHolder.kind.setText("级别：" + carBrandInside.getKind());
				String priceRange = carBrandInside.getPriceRange();
				// Null, empty and the literal string "null" all count as a missing price and show
				// product_no_data instead.
				if (priceRange != null && !priceRange.equals("null") && !priceRange.equals("")) {
					viewHolder.price.setText(priceRange);
				}else {
					viewHolder.price.setText(getString(R.string.product_no_data));
				}
				viewHolder.name.setTextColor(csl);
				viewHolder.name.setPadding(0, 0, 0, 0);
				viewHolder.image.setVisibility(View.VISIBLE);
				viewHolder.kind.setVisibility(View.VISIBLE);
				viewHolder.price.setVisibility(View.VISIBLE);
				viewHolder.priceTag.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.car_list_item_background);
				// The placeholder is set first so a reused row never keeps the previous entry's
				// photo; when the entry has no photo URL, the placeholder stays.
				viewHolder.image.setImageResource(R.drawable.app_thumb_default_80_60);
				if (carBrandInside.getPhoto() != null) {
					// The photo URL is stored as the image view's tag before the asynchronous load
					// is started with the same URL.
					viewHolder.image.setTag(carBrandInside.getPhoto());
					
					AsynLoadImageUtils.getInstance().loadAndFillImg(CarBrandInsideActivity.this.getApplicationContext(), viewHolder.image, carBrandInside.getPhoto(), true);
				}
			}
			
			
			return convertView;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the Mofang.onResume call below, which passes this page's label.
		Mofang.onPause(this);
	};
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车型库-品牌内页");
		
	}

}
