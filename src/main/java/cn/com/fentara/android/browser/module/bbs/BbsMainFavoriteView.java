/*
 * Draws a grid of favorite forums, three per row and at most six rows, and turns taps on it into
 * navigation, additions and deletions. On the first draw, prepare loads the rows of
 * bbs_favorite_data and puts a fixed add tile at index 0. It then computes the cell corners into x
 * and y, gives them to each logo through setFavoriteLocation, and starts a background thread that
 * downloads missing logos and asks for a redraw. onMeasure must run before prepare, because every
 * size is derived from bitmapWidth and bitmapHeight. Adding or deleting writes the table and then
 * reloads the host activity's layout instead of editing the list in place.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.BbsFavorite;
import cn.com.fentara.android.browser.model.BbsFavoriteLogo;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.BitmapUtils;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BbsMainFavoriteView extends View {
	public static final int REQUEST_CODE = 100;
	public static final int RESULT_CODE = 200;
	private static final int GRID_COLUMNS = 3;// 3列
	public static float forumTextSize = 17;
	private static final int GRID_MARGIN = 5;// 间隔5
	private static final int GRID_MAX_ROWS = 6;
	/**
	 * 18 cells in all; the draw loop, the download loop and setFavoriteLocation stop there, so
	 * favorites past the eighteenth stay in the list but get no cell.
	 */
	private static final int GRID_COUNT = GRID_COLUMNS * GRID_MAX_ROWS;
	/**
	 * Bitmaps are scaled to the cell size minus 6 and drawn 3 px inside the cell, which leaves a 3
	 * px border on every side; a 153 px cell holds a 147 px bitmap.
	 */
	private static final int LOGO_BACKGROUND_PADDING = 3;// 图片离附近的格式的距离
	private static final int GRID_SPACE = 5;// 空隙5
	/**
	 * The close icon is pulled up and left of the cell corner by 15% of its own size; a 40 px icon
	 * is shifted by 6 px.
	 */
	private static final float CLOSE_OUT_LOGO = 0.15f;// 画叉离论坛logo的位置

	/**
	 * Stays -1 until resetGridShowRows reads the table; onMeasure uses it for the view height.
	 */
	private int gridShowRows = -1;// 需要显示的行数,至少有一行
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	/** 记录每个格子的坐标 */
	private int[] x = new int[18];
	/**
	 * x and y hold the top-left corner of each cell, indexed row * 3 + column, and are sized to
	 * match GRID_COUNT.
	 */
	private int[] y = new int[18];

	/**
	 * 是否是添加操作,如果是添加操作,跳到该页面时进行添加
	 */
	public boolean actionAdd = false;
	/** 新添加的收藏的数据,如果是跳转添加过来收藏的 */
	public long forumId = -1;
	/**
	 * forumId, forumName and forumLogoUrl are only read by prepare, and only while actionAdd is
	 * set.
	 */
	public String forumName = null;
	public String forumLogoUrl = null;
	/** 收藏的logo */
	private BbsFavoriteLogo favoriteLogo = null;
	/** 收藏logo集合 */
	public List<BbsFavoriteLogo> favoriteLogos = null;
	private Paint paint = null;
	private boolean isPrepared = false;
	/** 是否是编辑状态 */
	public boolean isEdit = false;

	/**
	 * Scratch reference shared by draw and onTouchEvent for the tile being handled.
	 */
	private BbsFavoriteLogo tempFavoriteLogo = null;
	private Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.app_close);
	/**
	 * defaultBitmap and forumNameBgBitmap are built in prepare, so they are null until the first
	 * draw.
	 */
	private Bitmap defaultBitmap = null;
	private Bitmap forumNameBgBitmap = null;

	/**
	 * Last down and up positions, written by setTouchXY before onTouchEvent hit-tests them.
	 */
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;

	/** 按住开始位置的索引 */
	private int startIndex = -1;
	/** 抬起位置的索引 */
	private int endIndex = -1;

	/**
	 * Assigned on every draw; delFavoriteByIndex reads it, so a delete relies on at least one draw
	 * having happened.
	 */
	SharePreferencesForUltrabook instance;

	/**
	 * Draws each of the first 18 tiles at its cell plus the padding. A tile shows its downloaded
	 * logo, or defaultBitmap while the logo is still missing. Every tile except the add tile then
	 * gets a translucent gray band over the bottom of the bitmap. The title follows, and in edit
	 * mode the close icon.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (!isPrepared) {// 准备Bitmap
			// prepare runs once; later draws reuse its list and coordinates, and logos filled in
			// by the download thread appear here.
			prepare();
		}
		int size = favoriteLogos.size();
		instance = SharePreferencesForUltrabook.getInstance(context);
		for (int i = 0; i < size && i < GRID_COUNT; i++) {
			tempFavoriteLogo = favoriteLogos.get(i);
			boolean isUltrabook = instance.get(tempFavoriteLogo
					.getLogoUrl());
			if (tempFavoriteLogo.getLogo() != null) {
				// When Env.appID is 5 and either the logo URL is flagged in
				// SharePreferencesForUltrabook or the title matches the fixed forum name, a
				// watermark is composited over the logo; doodle builds a new bitmap for this on
				// each draw.
				if (Env.appID == 5
						&& (isUltrabook || tempFavoriteLogo.getTitle().equals(
								"超极本论坛"))) {
					canvas.drawBitmap(
							doodle(tempFavoriteLogo.getLogo(), getWaterMark()),
							tempFavoriteLogo.getLeft() + LOGO_BACKGROUND_PADDING,
							tempFavoriteLogo.getTop() + LOGO_BACKGROUND_PADDING,
							paint);
				} else {
					canvas.drawBitmap(
							tempFavoriteLogo.getLogo(),
							tempFavoriteLogo.getLeft() + LOGO_BACKGROUND_PADDING,
							tempFavoriteLogo.getTop() + LOGO_BACKGROUND_PADDING,
							paint);
					Env.isUltrabook = false;
				}

			} else {
				canvas.drawBitmap(defaultBitmap, tempFavoriteLogo.getLeft()
						+ LOGO_BACKGROUND_PADDING, tempFavoriteLogo.getTop()
						+ LOGO_BACKGROUND_PADDING, paint);
			}
			if (i != 0) {
				// The band runs from two text heights above the bitmap bottom to 3 px above the
				// cell bottom; with text size 17 and a 153 px cell it spans top+122 to top+150, 28
				// px high, and left+3 to left+150.
				left = tempFavoriteLogo.getLeft() + LOGO_BACKGROUND_PADDING;
				top = tempFavoriteLogo.getTop() + LOGO_BACKGROUND_PADDING
						+ bitmapHeight - 2 * paint.getTextSize();
				right = tempFavoriteLogo.getLeft() + bitmapWidth
						- LOGO_BACKGROUND_PADDING;
				bottom = tempFavoriteLogo.getTop() + bitmapHeight
						- LOGO_BACKGROUND_PADDING;
				canvas.drawRect(left, top, right, bottom, paintRect);
			}
			drawFavoriteTitle(canvas, tempFavoriteLogo);
			if (i != 0 && isEdit) {// 当且仅当不是添加按钮是且处于编辑模式的时候显示删除按钮
				canvas.drawBitmap(closeBitmap, tempFavoriteLogo.getDelLeft(),
						tempFavoriteLogo.getDelTop(), paint);// 取消的按钮
			}
		}
	}

	/**
	 * Scratch edges of the title band, recomputed for each tile in draw.
	 */
	private float left = 0;
	private float top = 0;
	private float right = 0;
	private float bottom = 0;

	/**
	 * 画logo标题
	 * 
	 * @param canvas
	 * @param favoriteLogo
	 */
	public void drawFavoriteTitle(Canvas canvas, BbsFavoriteLogo favoriteLogo) {
		String text = null;// 一截
		// The width is measured before this method sets the text size, so it uses whatever size
		// paint already holds, which onMeasure sets to forumTextSize.
		float len = paint.measureText(favoriteLogo.getTitle());// 长度
		int size = favoriteLogo.getTitle().length();// 个数
		paint.setTextSize(forumTextSize);
		paint.setColor(Color.WHITE);
		// A title wider than the cell loses one trailing character per pass until it fits, then is
		// centered; a title measuring 170 px in a 153 px cell is cut until it is at most 153 px,
		// and the space left over is split evenly on both sides.
		if (len > bitmapWidth) {//
			while (len > bitmapWidth) {// 超过了logo
				text = favoriteLogo.getTitle().substring(0, size - 1);
				favoriteLogo.getTitle().substring(size - 1);
				len = paint.measureText(text);
				size = size - 1;
			}
			float delta = (bitmapWidth - paint.measureText(text)) / 2;
			canvas.drawText(text, favoriteLogo.getLeft() + delta,
					favoriteLogo.getTitleTop(), paint);

		} else {
			// A title that fits is drawn 10 px from the cell's left edge rather than centered;
			// empty titles and the text "null" are skipped.
			if (favoriteLogo.getTitle() != null
					&& !"".equals(favoriteLogo.getTitle())
					&& !"null".equals(favoriteLogo.getTitle())) {
				canvas.drawText(favoriteLogo.getTitle(),
						favoriteLogo.getLeft() + 10, favoriteLogo.getTitleTop(),
						paint);
			}

		}
	}

	/**
	 * 判断坐标落在哪个收藏上
	 * 
	 * @return 索引,没有命中时为-1
	 */

	private int getDownPostition(float x, float y) {
		// Returns the first tile whose cell rectangle, edges included, contains the point, and
		// overwrites the shared favoriteLogo field while it scans.
		for (int i = 0; i < favoriteLogos.size(); i++) {
			favoriteLogo = favoriteLogos.get(i);
			if (x >= favoriteLogo.getLeft()
					&& x <= (favoriteLogo.getLeft() + bitmapWidth)
					&& y >= favoriteLogo.getTop()
					&& y <= (favoriteLogo.getTop() + bitmapHeight)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs off the UI thread. For each of the first 18 logos with no bitmap and a non-empty URL,
	 * it downloads the image through HttpUtils' cache and scales it to the cell size minus 6. It
	 * stores the result on the logo and calls postInvalidate, which may be called from a non-UI
	 * thread. A failed download is printed and the loop moves on to the next logo.
	 */
	class DownLogoRunnable implements Runnable {

		@Override
		public void run() {
			int size = favoriteLogos.size();
			for (int i = 0; i < size && i < GRID_COUNT; i++) {
				BbsFavoriteLogo logo = favoriteLogos.get(i);
				if (logo.getLogo() == null && logo.getLogoUrl() != null
						&& !"".equals(logo.getLogoUrl())) {// 没有Logo并且有LogoURL
					try {
						File file = HttpUtils.downloadWithCache(
								logo.getLogoUrl(), 2,
								1209600, false);
						logo.setLogo(BitmapUtils
								.getScaleBitmap(
										BitmapFactory.decodeFile(file.getPath()),
										bitmapWidth - 6, bitmapHeight - 6));// 当图片下载下来就画

						BbsMainFavoriteView.this.postInvalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private Context context;

	/**
	 * Each constructor calls init, which reads the table to size the grid; context is stored
	 * afterwards and is first used by draw and getWaterMark.
	 */
	public BbsMainFavoriteView(Context context) {
		super(context);
		init();
		this.context = context;
	}

	public BbsMainFavoriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		this.context = context;
	}

	public BbsMainFavoriteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		this.context = context;
	}

	/**
	 * Sets up the title paint and the band paint, whose alpha of 140 out of 255 makes it
	 * translucent, then counts rows so onMeasure has a height.
	 */
	public void init() {
		setClickable(true);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		paintRect = new Paint();
		paintRect.setAntiAlias(true);
		paintRect.setColor(Color.rgb(127, 127, 127));
		paintRect.setAlpha(140);
		resetGridShowRows();
	}

	private Paint paintRect = null;
	private SQLiteDatabase bbsMainFavoriteDb = null;
	private Cursor bbsMainFavoriteCursor = null;

	/**
	 * 准备图片
	 */
	public void prepare() {
		// Needs bitmapWidth and bitmapHeight from onMeasure. Index 0 of the new list is always the
		// add tile with a blank title, so favorites start at index 1.
		defaultBitmap = BitmapUtils.getScaleBitmap(getContext(),
				R.drawable.app_thumb_default_80_60, bitmapWidth - 6,
				bitmapHeight - 6);
		forumNameBgBitmap = BitmapUtils.getScaleBitmap(getContext(),
				R.drawable.bbs_main_favorite_text_bg, bitmapWidth - 6,
				bitmapHeight - 6);
		favoriteLogos = new ArrayList<BbsFavoriteLogo>();
		// 加载"加"的图
		favoriteLogo = new BbsFavoriteLogo();
		favoriteLogo.setTitle(" ");
		favoriteLogo.setLogo(BitmapUtils.getScaleBitmap(getContext(),
				R.drawable.bbs_main_favorite_add, bitmapWidth - 6,
				bitmapHeight - 6));
		favoriteLogos.add(favoriteLogo);
		List<BbsFavorite> bbsFavoriteList = new ArrayList<BbsFavorite>();
		bbsMainFavoriteDb = Env.dbHelper.getWritableDatabase();
		try {
			// Ordered by forum_order ascending, then id descending. Rows are copied out before the
			// cursor is closed in finally, and a failed query leaves only the add tile.
			bbsMainFavoriteCursor = bbsMainFavoriteDb
					.rawQuery(
							"select * from bbs_favorite_data order by forum_order asc,id desc",
							null);
			if (bbsMainFavoriteCursor.getCount() > 0) {
				bbsMainFavoriteCursor.moveToFirst();
				do {
					BbsFavorite bbsFavorite = new BbsFavorite();
					bbsFavorite.parse(bbsMainFavoriteCursor);
					bbsFavoriteList.add(bbsFavorite);
				} while (bbsMainFavoriteCursor.moveToNext());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (bbsMainFavoriteCursor != null) {
				bbsMainFavoriteCursor.close();
			}
		}

		for (int i = 0; i < bbsFavoriteList.size(); i++) {
			favoriteLogo = new BbsFavoriteLogo();
			favoriteLogo.setId(bbsFavoriteList.get(i).getForumId());
			favoriteLogo.setTitle(bbsFavoriteList.get(i).getForumName());
			favoriteLogo.setLogoUrl(bbsFavoriteList.get(i).getForumLogo());
			favoriteLogos.add(favoriteLogo);
		}
		int top = 0;
		int margin = GRID_SPACE;
		// Row i gets top = i * h + 5 * (i + 1), and column j gets left = 5 * (j + 1) + j * w; with
		// w = h = 153 the columns start at 5, 163 and 321, and the second row at 163.
		for (int i = 0; i < GRID_MAX_ROWS; i++) {
			top = i * bitmapHeight + margin;// 算出top
			int left = GRID_SPACE;
			for (int j = 0; j < GRID_COLUMNS; j++) {
				x[i * GRID_COLUMNS + j] = left + j * bitmapWidth;
				y[i * GRID_COLUMNS + j] = top;
				left += GRID_SPACE;
			}
			margin += GRID_SPACE;
		}
		// The pending addition is written before the download thread starts; addNewFavorite then
		// reloads the layout.
		if (actionAdd) {
			addNewFavorite(forumId, forumName, forumLogoUrl);
		}
		new Thread(new DownLogoRunnable()).start();
		setFavoriteLocation();
		isPrepared = true;
	}

	/**
	 * 设置Top,Left,text位置
	 */
	public void setFavoriteLocation() {
		// Down and destination positions start equal to the cell, and the title baseline sits half
		// a text height above the cell bottom.
		for (int i = 0; i < favoriteLogos.size() && i < x.length; i++) {
			favoriteLogos.get(i).setLeft(x[i]);
			favoriteLogos.get(i).setTop(y[i]);
			favoriteLogos.get(i).setDownLeft(x[i]);
			favoriteLogos.get(i).setDownTop(y[i]);
			favoriteLogos.get(i).setDestLeft(x[i]);
			favoriteLogos.get(i).setDestTop(y[i]);
			favoriteLogos.get(i).setTitleLeft(
					x[i]
							+ (bitmapWidth - paint.measureText(favoriteLogos
									.get(i).getTitle())) / 2);
			favoriteLogos.get(i).setTitleTop(
					y[i] + bitmapHeight - paint.getTextSize() * 0.5f);
			favoriteLogos.get(i).setDelLeft(x[i] - CLOSE_OUT_LOGO
					* closeBitmap.getWidth());
			favoriteLogos.get(i).setDelTop(
					y[i] - CLOSE_OUT_LOGO * closeBitmap.getHeight());
			favoriteLogos.get(i).setTextBgTop(
					y[i] + bitmapHeight - paint.getTextSize() * 0.5f);
		}
	}

	/**
	 * 设置触摸时的X和Y坐标
	 * 
	 * @param event
	 */
	public void setTouchXY(MotionEvent event) {
		// Other actions, such as moves, leave both pairs unchanged.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = event.getX();
			upY = event.getY();
		}
	}

	/**
	 * Composites the watermark at 0,0 over a new ARGB_8888 bitmap the size of the logo, then
	 * recycles the watermark; the logo bitmap is left as it was.
	 */
	private Bitmap doodle(Bitmap orBmp, Bitmap waterMark) {
		Bitmap newbm = Bitmap.createBitmap(orBmp.getWidth(), orBmp.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newbm);

		canvas.drawBitmap(orBmp, 0, 0, null);
		canvas.drawBitmap(waterMark, 0, 0, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();
		waterMark.recycle();
		// 存储新合成的图片
		return newbm;
	}

	/**
	 * Decodes a new watermark on every call, and doodle recycles it after use.
	 */
	private Bitmap getWaterMark() {
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.product_ultrabook_logo);
	}

	/**
	 * Width is the full display width and cells are square: bitmapWidth = (width - 20) / 3, so 480
	 * px gives 153. Height is (rows + 1) * 5 + 10 + rows * (cell + text size), using paint's size
	 * at that moment; 2 rows at 17 give 365. The context must be an Activity.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = ((Activity) this.getContext()).getWindowManager()
				.getDefaultDisplay().getWidth();
		bitmapWidth = (width - GRID_MARGIN * 2 - GRID_SPACE * 2) / GRID_COLUMNS;
		bitmapHeight = bitmapWidth;
		int height = (int) ((gridShowRows + 1) * GRID_SPACE + 2 * GRID_SPACE
				+ gridShowRows * (bitmapHeight + paint.getTextSize()));
		paint.setTextSize(forumTextSize);
		setMeasuredDimension(width, height);
	}

	/**
	 * 添加一个新的收藏
	 * 
	 * @param forumId
	 *            论坛ID
	 * @param forumName
	 *            论坛名称
	 * @param logoUrl
	 *            论坛logo地址
	 */
	public void addNewFavorite(long forumId, String forumName, String logoUrl) {
		// A forum already stored under its forum_id only shows a toast. Otherwise it is inserted
		// with forum_order 0, and String.valueOf turns a null name or URL into "null", which
		// drawFavoriteTitle skips. Either way actionAdd is cleared and the layout is reloaded.
		bbsMainFavoriteDb = Env.dbHelper.getWritableDatabase();
		try {
			bbsMainFavoriteCursor = bbsMainFavoriteDb.rawQuery(
					"select * from bbs_favorite_data where forum_id='"
							+ forumId + "'", null);
			if (bbsMainFavoriteCursor.getCount() > 0) {// 已经存在
				Toast.makeText(getContext(), "此收藏已经存在!", Toast.LENGTH_SHORT)
						.show();
			} else {
				bbsMainFavoriteDb
						.execSQL("insert into bbs_favorite_data(forum_id,forum_name,forum_logo,forum_order) values(?,?,?,0)",
								new Object[] { forumId,
										String.valueOf(forumName),
										String.valueOf(logoUrl) });

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bbsMainFavoriteCursor != null) {
				bbsMainFavoriteCursor.close();
			}
		}

		actionAdd = false;
		resetView(false);
	}

	public void delFavoriteByIndex(int index) {
		// Deletes by the id of the tile at index and drops its URL from the ultrabook preferences;
		// the layout is reloaded even if this fails.
		bbsMainFavoriteDb = Env.dbHelper.getWritableDatabase();
		try {
			bbsMainFavoriteDb
					.delete("bbs_favorite_data",
							"forum_id=" + favoriteLogos.get(index).getId(),
							null);
			instance.remove(favoriteLogos.get(index).getLogoUrl());// 删除UltraBookSP

		} catch (Exception e) {
			e.printStackTrace();
		}
		resetView(true);
	}

	/**
	 * The host must be a BbsMainFavoriteActivity, or the casts throw.
	 */
	protected void resetView(boolean isDeleteBtn) {
		((Activity) this.getContext()).setContentView(R.layout.bbs_main_favorite_activity);// 刷新
		((BbsMainFavoriteActivity) this.getContext())
				.resetEditButton(isDeleteBtn);
	}

	public void resetGridShowRows() {
		// Rows are the ceiling of (favorites + 1) / 3, counting the add tile: 4 favorites give 5
		// tiles and 2 rows, 5 give 6 tiles and still 2 rows. The result is not limited to
		// GRID_MAX_ROWS here.
		bbsMainFavoriteDb = Env.dbHelper.getWritableDatabase();
		try {
			bbsMainFavoriteCursor = bbsMainFavoriteDb.rawQuery(
					"select * from bbs_favorite_data order by forum_order asc",
					null);
			int size = bbsMainFavoriteCursor.getCount() + 1;// 需要显示的个数
			if (size % 3 == 0) {
				gridShowRows = size / 3;
			} else {
				gridShowRows = size / 3 + 1;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (bbsMainFavoriteCursor != null) {
				bbsMainFavoriteCursor.close();
			}
		}
	}

	/**
	 * 在按住的时候,挪动前面的元素,向前
	 */
	public void moveToPre(int start, int end) {

	}

	/**
	 * A tap acts only when down and up land on the same tile. In edit mode a down inside the close
	 * icon deletes at once; because the tile hit-test runs first, only the part of the icon that
	 * overlaps the cell responds.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setTouchXY(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startIndex = getDownPostition(downX, downY);
			if (startIndex < 0)
				return super.onTouchEvent(event);
			tempFavoriteLogo = favoriteLogos.get(startIndex);
			if (isEdit && startIndex != 0) {
				if (downX > tempFavoriteLogo.getDelLeft()
						&& downX < (tempFavoriteLogo.getDelLeft() + closeBitmap
								.getWidth())
						&& downY > tempFavoriteLogo.getDelTop()
						&& downY < (tempFavoriteLogo.getDelTop() + closeBitmap
								.getHeight())) {// 按住并且处于编辑状态,返回删除这个收藏的索引
					delFavoriteByIndex(startIndex);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			endIndex = getDownPostition(upX, upY);
			if (endIndex < 0)
				return super.onTouchEvent(event);
			tempFavoriteLogo = favoriteLogos.get(endIndex);
			// Outside edit mode, tile 0 opens BbsMainFavoriteOptionsActivity and any other tile
			// opens BbsTopicListActivity with the forum id as a string extra.
			if (!isEdit && startIndex == endIndex) {
				if (startIndex == 0) {// 添加论坛
					Intent intent = new Intent(getContext(),
							BbsMainFavoriteOptionsActivity.class);
					((Activity) getContext()).startActivity(intent);
				}
			}
			if (!isEdit && startIndex == endIndex && startIndex != 0) {
				Intent intent = new Intent(getContext(),
						BbsTopicListActivity.class);
				intent.putExtra("id", Long.toString(tempFavoriteLogo.getId()));
				((Activity) getContext()).startActivity(intent);

			}
		}
		// Every event that reaches here triggers a redraw before the default View handling.
		invalidate();
		return super.onTouchEvent(event);
	}

}
