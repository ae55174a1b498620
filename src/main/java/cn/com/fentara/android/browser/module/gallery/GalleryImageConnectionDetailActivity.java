/*
 * Shows a grid of gallery albums loaded from a JSON feed whose URL and tab label arrive as intent
 * extras, and opens a photo viewer for the tapped album. onCreate wires up the views, starts an
 * asynchronous GET and registers a static refresh listener in the parent tab screen. The shared
 * response handler parses the reply through HandlerJson, whose callbacks show error text, then
 * stores the list in imagesInfo and redraws the grid. ImageAdapter builds each cell from
 * imagesInfo and loads its cover with a busy flag that the scroll listener raises during flings.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;

import java.util.List;

import org.json.JSONObject;

public class GalleryImageConnectionDetailActivity extends BaseActivity{
	private GridView gridView;
	private ProgressBar progressBar;
	private TextView exceptionText;
	private volatile List<Image> imagesInfo = null;
	private ImageAdapter adapter = null;
	private boolean isRefresh = false;
	private String jsonUrl = null;
	private String tabName;
	/**
	 * Both the first load and reFresh use this handler, so both end in the same UI updates;
	 * isRefresh tells them apart only for hiding the spinner.
	 */
	private JsonHttpResponseHandler httpResponseHandler = new JsonHttpResponseHandler(){

		// A network failure leaves the grid as it was and puts the failure message in place of the
		// spinner.
		@Override
		public void onFailure(Throwable e, String errorResponse) {
		    progressBar.setVisibility(View.GONE);
            exceptionText.setText(getString(R.string.hit_network_failure));
            exceptionText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			// The parse result replaces imagesInfo even when it is null, which happens for an
			// empty groups array or a JSON error; getCount then reports zero, and the parser's
			// callback has already shown the matching message.
			if(response != null){
				List<Image> images = new HandlerJson().parseGridJson(response);
				// Only a refresh hides the spinner here; on the first load, ImageAdapter.getView
				// hides it when a cell is drawn, or a parser callback hides it.
				if(isRefresh){
					progressBar.setVisibility(View.GONE);
					isRefresh = false;
				}
				imagesInfo = images;
				gridView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Binds the parser's error callbacks to this screen: each hides the spinner and shows a
	 * message in exceptionText, without touching the grid.
	 */
	private class HandlerJson extends GalleryJsonParseService.ImageHanlder{
		@Override
		protected void jsonException() {
			progressBar.setVisibility(View.GONE);
			exceptionText.setText(getString(R.string.hit_prase_json_failure));
			exceptionText.setVisibility(View.VISIBLE);
		}

		@Override
		protected void jsonIsNull() {
			progressBar.setVisibility(View.GONE);
			exceptionText.setText(getString(R.string.hit_no_data));
			exceptionText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		((FentaraBrowser)getApplication()).exit(getParent());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_image_connection_detail_activity);
		// Expects a url extra holding the JSON feed and a tabName extra, which is passed on to the
		// photo viewer; GalleryImageConnectionMainActivity.setContainerView supplies both.
		Bundle bundle = this.getIntent().getExtras();
		jsonUrl = bundle.getString("url");
		tabName = bundle.getString("tabName");
		exceptionText = (TextView)findViewById(R.id.gallery_image_exceptionText);
		gridView = (GridView) findViewById(R.id.gallery_image_connection_grid);
		progressBar =(ProgressBar)findViewById(R.id.gallery_image_connection_loadprogress);
		adapter = new ImageAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){// 给gridview绑定事件
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Only positions inside the current list open the viewer, which receives
						// the album's url and name plus this tab's label.
						if(imagesInfo.size() > 0){
							if(position < imagesInfo.size()){
								Intent gridWaterfallIntent = new Intent(GalleryImageConnectionDetailActivity.this, GalleryPhotoShowActivity.class);
								gridWaterfallIntent.putExtra("url", imagesInfo.get(position).getUrl());
								gridWaterfallIntent.putExtra("photoName", imagesInfo.get(position).getName());
								gridWaterfallIntent.putExtra("tabName", tabName);
								startActivity(gridWaterfallIntent);
							}
						}
					}
				});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling marks the adapter busy without redrawing; touching or stopping clears
				// the flag and calls notifyDataSetChanged, so visible cells run getView again with
				// busy off.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					adapter.setBusy(false);
					adapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.setBusy(false);
					adapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					adapter.setBusy(true);
					break;
				}
			}
		});
		CacheParams params = new CacheParams(1, 60*60, false);
		AsyncHttpClient.getHttpClientInstance().get(this, jsonUrl, params, httpResponseHandler);
		// Registers this instance as the target of the parent's refresh button; the static field
		// keeps only the latest registration, which onResume renews.
		GalleryImageConnectionMainActivity.refreshListener =new GalleryImageConnectionMainActivity.RefreshListener(){
			@Override
			public void refresh() {
				reFresh();
			}
		};
	}
	
	/**
	 * Hides the grid and any old message and shows the spinner before requesting again; onSuccess
	 * hides the spinner only because isRefresh is set, and on failure onFailure hides it.
	 */
	private void reFresh(){
		exceptionText.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		isRefresh = true;
		// Same request as in onCreate, except that the third CacheParams argument is true.
		CacheParams params = new CacheParams(1, 60*60, true);
		AsyncHttpClient.getHttpClientInstance().get(this, jsonUrl, params, httpResponseHandler);
	}
	
	/**
	 * Cells come from imagesInfo, which the response handler replaces; getItem and getItemId both
	 * return the position itself, so data is looked up in imagesInfo.
	 */
	public class ImageAdapter extends BaseAdapter {
		private boolean isBusy = false;
		private DisplayMetrics dm = new DisplayMetrics();
		
		public ImageAdapter(Context context) {
			// Screen metrics are read once here and reused to size every cell.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}

		public int getCount() {
		    return imagesInfo == null ? 0 :imagesInfo.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
            String url = null;
            ViewHolder vh = null;
			// A new cell is inflated only when no recycled view is offered; a recycled view
			// carries its ViewHolder in the tag, so child lookups are not repeated.
			if(convertView==null){
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gallery_image_connection_item, null);
                vh = new ViewHolder(view);
                view.setTag(vh);
			}else{
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
		    ImageView imageView = vh.getImageView();
		    TextView phonoNum = vh.getTextNum();
            ProgressBar childProgressBar = vh.getLoadProgressBar();
			// The cell side is a third of the screen width after subtracting 32 pixels, using
			// integer division: a 720-pixel-wide screen gives (720 - 32) / 3 = 229. The same value
			// becomes the grid's column width and both image dimensions, so cells are square.
			int wigth = (dm.widthPixels - 16*2)/3;
			gridView.setColumnWidth(wigth);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(wigth, wigth));
			// Resets a recycled view to the default thumbnail and shows its spinner before
			// loading, so the previous row's cover does not linger while the new one arrives.
			imageView.setImageResource(R.drawable.app_thumb_default_80_60);
			// Hides the activity's main spinner, which ends the first-load indicator as soon as
			// any cell is drawn.
			progressBar.setVisibility(View.GONE);
			childProgressBar.setVisibility(View.VISIBLE);
			if(!imagesInfo.isEmpty()){
                if(imagesInfo.size() > 0 && position < imagesInfo.size()){
                    url = imagesInfo.get(position).getCover();
                    // The view is tagged with the cover URL of the row it now shows before view
                    // and URL go to the loader.
                    imageView.setTag(url);
                    AsynLoadImageUtils.getInstance().loadAndFillImg(getApplicationContext(),
                            imageView, url, true, isBusy, childProgressBar);
                    phonoNum.setText(String.valueOf(imagesInfo.get(position)
                            .getPhotoCount()));
                }
            }
			return view;
		}

		public void setBusy(boolean isBusy) {
			this.isBusy = isBusy;
		}
	}

	/**
	 * Caches a cell's three child views; each getter looks its view up on first call and returns
	 * the kept reference on later getView calls for the recycled view.
	 */
	class ViewHolder{
	    ImageView imageView;
	    TextView phonoNum;
	    ProgressBar childProgressBar;
	    
	    View baseView;
	    public ViewHolder(View view){
	        baseView = view;
	    }
	    public ImageView getImageView(){
	        if(imageView == null){
	            imageView = (ImageView) baseView.findViewById(R.id.gallery_grid_image);
	        }
	        return imageView;
	    }
	    public ProgressBar getLoadProgressBar(){
            if (childProgressBar == null) {
                childProgressBar = (ProgressBar) baseView
                        .findViewById(R.id.gallery_connection_loadprogress);
            }
            return childProgressBar;
	    }
	    public TextView getTextNum(){
            if (phonoNum == null) {
                phonoNum = (TextView) baseView
                        .findViewById(R.id.gallery_image_number);
            }
            return phonoNum;
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		// Clears WaterfallImageActivity's state, then registers the refresh listener again,
		// because another detail instance may have replaced the static field while this one was in
		// the background.
		WaterfallImageActivity.clearBitmapAndView();
		GalleryImageConnectionMainActivity.refreshListener =new GalleryImageConnectionMainActivity.RefreshListener(){
			public void refresh() {
				reFresh();
			}
		};
		super.onResume();
		Mofang.onResume(this, "图库-图集列表");
	}
	
}
