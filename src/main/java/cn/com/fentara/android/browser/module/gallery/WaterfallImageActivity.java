/*
 * Shows a gallery's thumbnails in three equal-width columns in a staggered waterfall layout.
 * onCreate sets each column to a third of the screen width and requests the image-list JSON from
 * the URL copied from GalleryPhotoShowActivity. The success callback parses that JSON and creates
 * one ImageView per entry, and each image is then downloaded asynchronously. When a bitmap
 * arrives, controlImageLocation places it: list positions 0, 1 and 2 go left, center and right,
 * and later ones go to the column whose tracked bitmap heights sum lowest, taking turns on ties.
 * The column layouts, weak bitmap lists and ImageView list are static so clearBitmapAndView can
 * reset them, and tapping a thumbnail reports its id back as the gallery position and closes the
 * screen.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.ImageUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import com.velrelin.android.basic.Mofang;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 *图片瀑布流的效果实现
 */
public class WaterfallImageActivity extends BaseActivity{

	/**
	 * Static so clearBitmapAndView can reach them without an instance; initView rebinds them to
	 * the current layout on every onCreate.
	 */
	public static LinearLayout linearLayoutLeft, linearLayoutCenter, linearLayoutRight;
	/**
	 * One weak reference per bitmap placed in the matching column (1 left, 2 center, 3 right);
	 * calculateImageHeight counts only references not yet cleared, so collected bitmaps drop out
	 * of the height comparison.
	 */
	public static ArrayList<WeakReference<Bitmap>> bitmaps1 = new ArrayList<WeakReference<Bitmap>>();//存放每列的Bitmap
	public static ArrayList<WeakReference<Bitmap>> bitmaps2 = new ArrayList<WeakReference<Bitmap>>();
	public static ArrayList<WeakReference<Bitmap>> bitmaps3 = new ArrayList<WeakReference<Bitmap>>();

	/**
	 * Return codes of getLeastHeight; 0 means no single column is strictly the shortest.
	 */
	private int ALL_HEIGHT_EQUAL_MARK = 0, LEAST_LEFT_HEIGHT_MARK = 1, LEAST_CENTER_HEIGHT_MARK = 2, LEAST_RIGHT_HEIGHT_MARK = 3;
	public static String jsonUrl;
	public static ArrayList<ImageView> imageViews = null;
	private List<Image> imagesInfo = null;
	private final int bottom = 5;//每个图片之间保留的像素值
	private Display display = null;
	private int waterfallWidth;
	/**
	 * Starts at 0 and rises with each created view in list order, so with one response per
	 * activity instance a view's id equals its entry's list position, which the click listener
	 * relies on.
	 */
	private int index = 0;//用于设定ImageView的id
	/**
	 * Round-robin cursor in 0..2, used only when getLeastHeight finds no unique minimum.
	 */
	private int nextColumn = 0;
	private ImageButton backButton;
	private ArrayList<Integer> imageHeight = new ArrayList<Integer>();

	/**
	 * 图片列表数据请求的回调
	 */
	private JsonHttpResponseHandler httpResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObj) {
			if(jsonObj != null) {
				// addImage ignores a null or empty result, and parse problems are reported through
				// HandlerJson's toast callbacks.
				imagesInfo = (new HandlerJson()).parseWaterfallJson(jsonObj);
				addImage(imagesInfo);
			}
		}

		@Override
		public void onFailure(Throwable ex, String strMsg) {
			// A failed list request leaves the columns empty and only shows a network toast.
			SimpleToast.showNetworkException(getApplicationContext());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_waterfall_activity);
		imageViews = new ArrayList<ImageView>();
		// Must be set before initView runs, because that method issues the request with this URL.
		jsonUrl = GalleryPhotoShowActivity.jsonUrl;
		// waterfallWidth is a third of this width after integer division; a 720-pixel display
		// gives 240-pixel columns, and the preset heights below become 480, 320, 240 and 160.
		display = getWindowManager().getDefaultDisplay();
		//计算出每个LinearLayout的宽度
		waterfallWidth = display.getWidth() / 3;
		//预设的图片高度值
		imageHeight.add(waterfallWidth * 2);
		imageHeight.add(waterfallWidth * 4 / 3);
		imageHeight.add(waterfallWidth * 1);
		imageHeight.add(waterfallWidth * 2 / 3);

		backButton = (ImageButton) findViewById(R.id.back_photo);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WaterfallImageActivity.this.finish();
			}
		});
		// Runs last because it needs waterfallWidth and jsonUrl to be set already.
		initView();
	}

	/**
	 * 将bitmap的弱引用添加到对应列的集合中,已存在则回收该bitmap
	 * @param bitmaps
	 * @param bitmap
	 */
	private void addBitmap(ArrayList<WeakReference<Bitmap>> bitmaps, Bitmap bitmap) {
		// A null list or null bitmap leaves everything unchanged.
		if(bitmaps != null && bitmap != null) {
			if(!bitmaps.contains(bitmap)) {
				bitmaps.add(new WeakReference<Bitmap>(bitmap));
			}else {
				bitmap.recycle();
			}
		}

	}
	/**
	 * 添加显示区域为固定正方形的图片
	 * @param imageUrl
	 * @param position
	 */
	private void addEqualWaterfallImage(String imageUrl, int position) {
		//创建ImageView
		ImageView imageView = new ImageView(getApplicationContext());
		// The id also serves as the position reported on click, and the tag lets loadImage's
		// callback confirm that the view still belongs to this URL.
		imageView.setId(index);
		++index;
		imageView.setTag(imageUrl);
		imageView.setOnClickListener(listener);
		//将这两个属性设置图片的显示区域为一个特定的值
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A fixed square one column wide; CENTER_CROP fills it by cropping the longer side of the
		// bitmap.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(waterfallWidth, waterfallWidth));
		loadImage(imageUrl, position, imageView);
	}
	/**
	 * 将imagesInfo对象中的图片地址取出,然后选择一个LinearLayout添加
	 * @param imagesInfo
	 */
	private void addImage(List<Image> imagesInfo) {
		// Each entry uses its thumbUrl at natural height when present and otherwise its thumb in a
		// square cell; position is the list index on either path, so placement stays correct even
		// when downloads finish out of order.
		if(imagesInfo != null && !imagesInfo.isEmpty()) {
			int count = 0, position = 0;
			for(int i = 0; i < imagesInfo.size(); i++) {
				String imageUrl = imagesInfo.get(i).getThumbUrl();
				if(imageUrl != null && !"".equals(imageUrl)) {
					addWaterfallImage(imageUrl, position);
				}else {
					addEqualWaterfallImage(imagesInfo.get(i).getThumb(), position);
				}
				++count;
				// Every fourth entry re-sorts the preset heights in descending order.
				if(count > 3) {
					sortImageHeight(imageHeight);
					count = 0;
				}
				//图片加载的顺序，用来表示图片在这个集合中的位置
				++position;
			}
		}
	}
	/**
	 * 添加宽度为列宽、高度自适应的图片
	 * @param imageUrl
	 * @param position
	 */
	private void addWaterfallImage(String imageUrl, int position) {
		//创建ImageView
		ImageView imageView = new ImageView(getApplicationContext());
		imageView.setId(index);
		++index;
		imageView.setTag(imageUrl);
		imageView.setOnClickListener(listener);
		//将这两个属性设置图片的显示区域为一个特定的值
		imageView.setLayoutParams(new LinearLayout.LayoutParams(waterfallWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		loadImage(imageUrl, position, imageView);
	}
	/**
	 * 创建点击事件的监听器
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Depends on the add methods having assigned ids in list order, so the id equals the
			// entry's position.
			GalleryPhotoShowActivity.gridPhotoPosition = v.getId();//将被点击图片的id作为位置返回给上一个Activity
			onBackPressed();
		}
	};

	/**
	 * 清除所有列的Bitmap记录和视图
	 */
	public static void  clearBitmapAndView() {
		// Drops only the weak references and the views; the bitmaps themselves are not recycled
		// here.
		if(bitmaps1 != null) {
			bitmaps1.clear();
		}
		if(bitmaps2 != null) {
			bitmaps2.clear();
		}
		if(bitmaps3 != null) {
			bitmaps3.clear();
		}
		if(linearLayoutLeft != null) {
			linearLayoutLeft.removeAllViews();
		}
		if(linearLayoutCenter != null) {
			linearLayoutCenter.removeAllViews();
		}
		if(linearLayoutRight != null) {
			linearLayoutRight.removeAllViews();
		}
		if(imageViews != null && !imageViews.isEmpty()) {
			imageViews.clear();
		}
	}
	/**
	 * 控制图片的排版,主要用于管理图片和bitmap,使它们对应起来
	 * @param position
	 * @param bitmap
	 * @param imageView
	 */
	private void controlImageLocation(int position, Bitmap bitmap, ImageView imageView) {
		//每个ImageView后添加一个间隔布局
		LinearLayout layout = new LinearLayout(getApplicationContext());
		// A spacer of height bottom follows each image, and both go into the same column so the
		// gap stays with its image.
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, bottom));

		// Stops the same view from being placed twice if its callback fires more than once.
		if(!imageViews.contains(imageView)) {//避免重复添加同一个ImageView
			imageViews.add(imageView);
			//前三张图片依次放入三列,之后的图片放入高度最小的列
			if(position == 0) {
				linearLayoutLeft.addView(imageView);
				linearLayoutLeft.addView(layout);
				addBitmap(bitmaps1, bitmap);
			}else if(position == 1) {
				linearLayoutCenter.addView(imageView);
				linearLayoutCenter.addView(layout);
				addBitmap(bitmaps2, bitmap);
			}else if(position == 2) {
				linearLayoutRight.addView(imageView);
				linearLayoutRight.addView(layout);
				addBitmap(bitmaps3, bitmap);
			}else {
				// Later positions are placed by current content; for example, summed heights of
				// 522, 400 and 400 have no unique minimum, so the round-robin branch picks the
				// column.
				int leastRecord = getLeastHeight(calculateImageHeight(bitmaps1), calculateImageHeight(bitmaps2), calculateImageHeight(bitmaps3));

				if(LEAST_LEFT_HEIGHT_MARK == leastRecord) {
					linearLayoutLeft.addView(imageView);
					linearLayoutLeft.addView(layout);
					addBitmap(bitmaps1, bitmap);
				}else if(LEAST_CENTER_HEIGHT_MARK == leastRecord) {
					linearLayoutCenter.addView(imageView);
					linearLayoutCenter.addView(layout);
					addBitmap(bitmaps2, bitmap);
				}else if(LEAST_RIGHT_HEIGHT_MARK == leastRecord) {
					linearLayoutRight.addView(imageView);
					linearLayoutRight.addView(layout);
					addBitmap(bitmaps3, bitmap);
				}else  {
					//没有唯一最小高度时按顺序轮流放入各列
					if(nextColumn == 0) {
						linearLayoutLeft.addView(imageView);
						linearLayoutLeft.addView(layout);
						addBitmap(bitmaps1, bitmap);
					}else if(nextColumn == 1) {
						linearLayoutCenter.addView(imageView);
						linearLayoutCenter.addView(layout);
						addBitmap(bitmaps2, bitmap);
					}else if(nextColumn == 2) {
						linearLayoutRight.addView(imageView);
						linearLayoutRight.addView(layout);
						addBitmap(bitmaps3, bitmap);
					}
					// Advances only on tie placements, so placements into the shortest column
					// leave the cursor unchanged.
					++nextColumn;
					if(nextColumn >= 3) {
						nextColumn = 0;
					}
				}
			}
		}
	}
	/**
	 * 初始化界面的控件
	 */
	private void initView() {
		linearLayoutLeft = (LinearLayout) findViewById(R.id.waterfall_layout1);
		linearLayoutCenter = (LinearLayout) findViewById(R.id.waterfall_layout2);
		linearLayoutRight = (LinearLayout) findViewById(R.id.waterfall_layout3);
		//定义好各个LinearLayout的属性
		ViewGroup.LayoutParams params = linearLayoutLeft.getLayoutParams();
		// Reuses the params object from the XML layout so its other attributes are kept; only the
		// width is forced to one third of the display.
		params.width = waterfallWidth;
		linearLayoutLeft.setLayoutParams(params);
		params = linearLayoutCenter.getLayoutParams();
		params.width = waterfallWidth;
		linearLayoutCenter.setLayoutParams(params);
		params = linearLayoutRight.getLayoutParams();
		params.width = waterfallWidth;
		linearLayoutRight.setLayoutParams(params);
		//请求图片列表数据
		CacheParams cacheParams = new CacheParams(1, 3600, false);
		// The request is asynchronous, and its result arrives in httpResponseHandler, which builds
		// the views.
		AsyncHttpClient.getHttpClientInstance().get(this, jsonUrl, cacheParams, httpResponseHandler);
	}
	/**
	 * Starts an asynchronous download whose callback decodes the stream, shows the bitmap, and
	 * passes it to controlImageLocation; a view joins a column only after its bitmap decodes, so
	 * failed loads never appear.
	 */
	private void loadImage(final String imageUrl, final int position, final ImageView imageView) {
		AsynLoadImageUtils.getInstance().loadAndFillBigImg(getApplicationContext(), imageView, imageUrl, 
				position, new AsynLoadImageUtils.DownloadImgListener() {

					@Override
					public void success(int loadedPosition, InputStream inputStream) {
						if(inputStream != null) {
							Bitmap bitmap = ImageUtils.getBitmap(inputStream, 400, 
										600);
							// On an ImageView, findViewWithTag returns the view itself when its
							// tag equals imageUrl and null otherwise, so a view whose tag has
							// changed is skipped.
							ImageView imageView1 = (ImageView) imageView.findViewWithTag(imageUrl);
							if(bitmap != null && imageView1 != null) {
								imageView1.setImageBitmap(bitmap);
								controlImageLocation(position, bitmap, imageView1);
							}
						}						
					}

					@Override
					public void failure(Throwable ex, String strMsg) {
						// Each failed image download shows its own network toast.
						SimpleToast.showNetworkException(getApplicationContext());						
					}
				});
	}
	/**
	 * 返回显示这个集合中全部图片所占的高度,已被回收的图片不计入
	 * @param bitmaps
	 * @return
	 */
	public int calculateImageHeight(ArrayList<WeakReference<Bitmap>> bitmaps) {
		int sumHeight = 0;
		if(bitmaps != null && !bitmaps.isEmpty()) {
			int size = bitmaps.size();
			for(int i = 0; i< size; i++) {
				WeakReference<Bitmap> weakReference = bitmaps.get(i);
				if(weakReference != null && weakReference.get() != null) {
					// Each live bitmap adds its height plus size*bottom+1, where size also counts
					// cleared references; two bitmaps of 300 and 200 give 300+11 + 200+11 = 522.
					sumHeight += weakReference.get().getHeight() + size * bottom + 1;//加上图片之间间隔的高度
				}
			}
		}
		return sumHeight;
	}
	/**
	 * 得到高度最小的列的标记,没有唯一最小值时返回ALL_HEIGHT_EQUAL_MARK
	 * @param leftHeight
	 * @param centerHeight
	 * @param rightHeight
	 * @return
	 */
	public int getLeastHeight(int leftHeight, int centerHeight, int rightHeight) {
		// The comparisons are strict, so any tie for the smallest value falls through; for
		// example, 400, 400 and 500 return ALL_HEIGHT_EQUAL_MARK.
		if(leftHeight < centerHeight && leftHeight < rightHeight) {//判断出某个高度最小
			return LEAST_LEFT_HEIGHT_MARK;
		}
		if(centerHeight < leftHeight && centerHeight < rightHeight) {
			return LEAST_CENTER_HEIGHT_MARK;
		}
		if(rightHeight < leftHeight && rightHeight < centerHeight) {
			return LEAST_RIGHT_HEIGHT_MARK;
		}
		return ALL_HEIGHT_EQUAL_MARK;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the Mofang.onResume call below, with this activity passed to both.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "图库-图片列表");
	}

	/**
	 * Supplies the error callbacks used by parseWaterfallJson: malformed JSON and empty data each
	 * show their own toast.
	 */
	private class HandlerJson extends GalleryJsonParseService.ImageHanlder {

		@Override
		protected void jsonException() {
			SimpleToast.showJsonException(getApplicationContext());
		}

		@Override
		protected void jsonIsNull() {
			SimpleToast.getDataFailure(getApplicationContext());
		}
	}
	/**
	 * 对图片集合中的图片的高度进行一个由大到小的排序
	 * @param imageHeight
	 */
	public ArrayList<Integer> sortImageHeight(ArrayList<Integer> imageHeight) {
		// Sorts in place and returns the same list; for example, [160, 480] becomes [480, 160].
		Collections.sort(imageHeight, Collections.reverseOrder());
		return imageHeight;
	}
}
