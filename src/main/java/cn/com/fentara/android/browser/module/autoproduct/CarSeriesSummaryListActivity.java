/*
 * Shows one car series: a header with its photo, price range, brand, specs, forum button and phone
 * button, above a list of the series' models with their status and price. onCreate builds the
 * header and banner, attaches an empty adapter, then starts a background thread that fetches the
 * series by the id from the intent. The handler's success path copies the model list into the
 * shared field, fills the header, loads the photo and refreshes the adapter. The static
 * AutoApiService.isContrast flag picks the mode: in comparison mode the banner replaces the header
 * and tapping a model adds it to the comparison list and opens the comparison screen, while
 * otherwise a tap opens that model's detail screen. setSerialInfo also leaves a favourite builder
 * in a static field of CarSeriesTerminalMainActivity.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.browser.model.CarSerialInfo;
import cn.com.fentara.android.browser.model.CarSerialModel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.bbs.BbsTopicListActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineApiService;
import cn.com.fentara.android.browser.module.onlineproduct.ProductVsActivity;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.velrelin.android.basic.Mofang;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * carSerialInfo and carSerialModels stay null until the fetch returns; the click handlers and the
 * adapter check for null before reading them.
 */
public class CarSeriesSummaryListActivity extends BaseActivity {

    private ProgressBar progressBar = null;
    private MyHander hander = null;
    private ListView listView = null;
    private LinearLayout headerHeader = null;
    private CarSerialInfo carSerialInfo = null;
    private List<CarSerialModel> carSerialModels = null;
    private ImageView carSerialPhoto = null;
    private GalleryAsyncImageLoader imageLoader = new GalleryAsyncImageLoader();
    private TextView carName = null;
    /**
     * Placeholder text for a missing price, read from resources in onCreate. Because the field is
     * static, all instances share it and each onCreate replaces it.
     */
    private static String productNodata = null;
    private TextView priceRange = null;
    private TextView brand = null;
    private TextView displacement = null;
    private TextView level = null;
    private TextView structure = null;
    private TextView gearbox = null;
    private Button bbsButton = null;
    private LinearLayout telButton = null;
    private TextView telNum = null;
    /**
     * Comes from config in setSerialInfo. While it is null or empty, tapping the phone button does
     * nothing.
     */
    private String telNumber = null;
    private TextView imgCount = null;
    private TextView carNum = null;

    private String bbsId = null;
    private String carSerialId = null;
    private String brandId = null;
    private String carSerialName = null;

    private String serialPhoto = null;
    private String[] carBrandIds = null;
    private View headView = null;
    private FrameLayout bannerLayout = null;
    private TextView bannerTittle = null;
    private Button bannerButton = null;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_serial_summary_list_activity);
        productNodata = getString( R.string.product_no_data );
        listView = (ListView) findViewById( R.id.car_serials_summary_list );
        progressBar = (ProgressBar) findViewById( R.id.car_serials_summary_loadprogress );
        progressBar.setVisibility( View.VISIBLE );
        hander = new MyHander( CarSeriesSummaryListActivity.this, progressBar );
        // The header must exist first: initBannerLayout shows or hides headerHeader, and the
        // visibility and listener calls below reach buttons that live in the header.
        initListViewHeader();
        initBannerLayout();
        // getExtras() is read without a check, so the starting intent must carry a bundle holding
        // carSerialId.
        carSerialId = getIntent().getExtras().getString( "carSerialId" );
        // The adapter starts with no models, so the list shows only the header until the fetch
        // succeeds and notifyDataSetChanged runs.
        adapter = new ListViewAdapter();
        listView.setAdapter( adapter );
        new CarSerialInfoThread().start();
        // Both header buttons start hidden. The forum button is shown once info arrives, and the
        // phone button only for brands listed in config.
        telButton.setVisibility( View.INVISIBLE );
        bbsButton.setVisibility( View.INVISIBLE );
        SetAutoShowViewGone(bbsButton);
        bbsButton.setOnClickListener( listener );
        telButton.setOnClickListener( listener );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view,
                    int position, long id ) {
                // This rejects a missing or empty model list, the header row and positions past
                // the end. Position equal to size() passes and maps to the last model through the
                // one-row header offset.
                if (carSerialModels == null  || carSerialModels.isEmpty() ||
                       position < 1 || position > carSerialModels.size()){
                    return;
                }
                // position 0 is the list header, so models are offset by one
                if (AutoApiService.isContrast) {
                    OnlineApiService apiService = OnlineApiService.getInstance(CarSeriesSummaryListActivity.this);
                    List<String> ids = apiService.getContrastProductId();
                    int len = ids.size();
                    // Compares every stored comparison id with the tapped model's id; any match
                    // shows a toast, logs a duplicate event and returns without adding.
                    for (int i = 0; i < len; i ++) {
                        // The list header takes position 0, so each model sits at position - 1.
                        // The guard above keeps position 0 out, so index -1 is never read.
                        if (ids.get(i).equals(carSerialModels.get(position - 1).getId())) {
                            SimpleToast.show(getApplicationContext(), "不能重复添加相同车型", Toast.LENGTH_SHORT);
                            
                            Mofang.onEvent(CarSeriesSummaryListActivity.this, "对比添加按钮点击", "重复添加");
                            
                            return;
                        }
                    }
                    
                    String productId = carSerialModels.get(position - 1).getId();
                    String productName = carSerialModels.get(position - 1).getTitle();
                    String photoUrl = carSerialModels.get(position - 1).getPhtoto();
                    // No sell price is passed, so the comparison entry is stored with an empty
                    // price.
                    String sellPrice = "";
                    apiService.addContrastProduct(productId,
                            productName, sellPrice, photoUrl);
                    
                    Mofang.onEvent(CarSeriesSummaryListActivity.this, "对比添加按钮点击", "添加");
                    
                    Intent intent = new Intent(CarSeriesSummaryListActivity.this,
                            ProductVsActivity.class);
                    intent.putExtra("typeId", "-1");
                    intent.putExtra("productName", carSerialModels.get(position - 1).getTitle());
                    startActivity(intent);
                } else {
                    // The guard above already ensures position is at least 1, so this branch
                    // always opens the detail screen for the model at position - 1.
                    if ( position >= 1 ) {
                        CarSerialModel model = carSerialModels.get( position - 1 );
                        String modelId = model.getId();
                        String name = model.getTitle();
                        String photo = model.getPhtoto();
                        Intent intent = new Intent( CarSeriesSummaryListActivity.this, CarTypeActivity.class );
                        intent.putExtra( "id", modelId );
                        intent.putExtra( "name", name );
                        intent.putExtra( "photo", photo );
                        startActivity( intent );
                    }
                }
            }
        } );
    }
    
    /**
     * Chooses between the plain banner and the rich list header. It must run after
     * initListViewHeader because it changes headerHeader's visibility.
     */
    private void initBannerLayout() {
        bannerLayout = (FrameLayout) findViewById(R.id.app_banner_background);
        bannerTittle = (TextView) findViewById(R.id.app_banner_title);
        bannerButton = (Button) findViewById(R.id.app_banner_right_button);
        bannerButton.setVisibility(View.GONE);
        if (AutoApiService.isContrast) {
            bannerLayout.setVisibility(View.VISIBLE);
            // The series name is an optional intent extra; without it the banner title keeps the
            // text from the layout.
            carSerialName = getIntent().getStringExtra("carSerialName");
            if (carSerialName != null) {
                bannerTittle.setText(carSerialName);
            }
            headerHeader.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.GONE);
            headerHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves the forum button, the phone button and the photo area, and tells them
     * apart by view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( v.getId() == bbsButton.getId() ) {
            	// bbsId is refreshed from the loaded info on each tap. Before the fetch completes
            	// it stays null, so the tap only shows the forum-not-found toast.
            	if ( carSerialInfo != null ) {
            		bbsId = carSerialInfo.getBbsId();
            	}
                // A null id, an empty id or a numeric id of zero or less all count as no forum.
                // For example, "0" or "-5" gives the toast, and "123" opens the topic list.
                if ( bbsId == null || "".equals( bbsId ) || Integer.valueOf(bbsId) <= 0) {
                    SimpleToast.show( getApplicationContext(), "未找到相应论坛", Toast.LENGTH_SHORT );
                } else {
                    Intent intent = new Intent( CarSeriesSummaryListActivity.this, BbsTopicListActivity.class );
                    intent.putExtra( "id", bbsId );
                    intent.putExtra( "forumLogoUrl", serialPhoto );
                    startActivity( intent );
                }
            } else if ( v.getId() == telButton.getId() ) {
                if ( telNumber != null && !"".equals( telNumber ) ) {
                    // ACTION_CALL dials the number directly, built as "tel:" followed by the
                    // configured number.
                    Intent callIntent = new Intent( Intent.ACTION_CALL, Uri.parse( "tel:" + telNumber ) );
                    startActivity( callIntent );
                }
            } else if (v.getId() == R.id.img_layer){
                // With no info loaded yet, or a photo total of 0, the tap shows the no-photos
                // toast. Otherwise the photo screen opens for the same carSerialId.
                if (carSerialInfo != null && carSerialInfo.getPhotoTotal() == 0) {
                    SimpleToast.show( getApplicationContext(), "抱歉，该车型暂无图片数据", Toast.LENGTH_SHORT );
                } else if (carSerialInfo == null) {
                    SimpleToast.show( getApplicationContext(), "抱歉，该车型暂无图片数据", Toast.LENGTH_SHORT );
                } else {
                    Intent intent = new Intent(CarSeriesSummaryListActivity.this, CarSeriesPhotoActivity.class);
                    intent.putExtra("carSerialId", carSerialId);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Inflates the header layout, keeps references to its views and adds it as the list's first
     * row, which shifts every model row down by one position. addHeaderView runs here, before
     * setAdapter in onCreate, which older Android versions require.
     */
    private void initListViewHeader() {
        headView = LayoutInflater.from( this ).inflate( R.layout.car_serial_summary_list_header, null );
        headerHeader = (LinearLayout) headView.findViewById( R.id.car_serial_header );
        FrameLayout imgLayer = (FrameLayout) headView.findViewById(R.id.img_layer);
        // The photo area shares the activity listener and is matched there by R.id.img_layer.
        imgLayer.setOnClickListener(listener);
        carSerialPhoto = (ImageView) headView.findViewById( R.id.car_serial_summary_phtoto );
        carName = (TextView) headView.findViewById( R.id.car_serial_summary_brand_name );
        imgCount = (TextView) headView.findViewById(R.id.img_count);
        priceRange = (TextView) headView.findViewById( R.id.car_serial_summary_priceRange );
        bbsButton = (Button) headView.findViewById( R.id.car_serial_summary_bbs_button );
        SetAutoShowViewGone(bbsButton);
        telNum = (TextView) headView.findViewById( R.id.tel_num );
        telButton = (LinearLayout) headView.findViewById( R.id.car_serial_summary_tel_button );
        carNum = (TextView) headView.findViewById(R.id.car_serials_num);
        brand = (TextView) headView.findViewById( R.id.car_serial_summary_brand );
        level = (TextView) headView.findViewById( R.id.car_serial_summary_level );
        displacement = (TextView) headView.findViewById( R.id.car_serial_summary_displacement );
        structure = (TextView) headView.findViewById( R.id.car_serial_summary_structure );
        gearbox = (TextView) headView.findViewById( R.id.car_serial_summary_gearbox );
        listView.addHeaderView( headView );
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Runs the network fetch off the UI thread. It writes carSerialInfo directly and then signals
     * the handler, which reads that field.
     */
    private class CarSerialInfoThread extends Thread {
        @Override
        public void run() {
            // The handler is passed into the fetch as well as being used for the result message
            // below.
            carSerialInfo = AutoApiService.getInstance( CarSeriesSummaryListActivity.this )
                    .getCarSerialInfo( carSerialId, hander );
            if ( carSerialInfo != null ) {
                // The message code depends only on whether the result is null.
                hander.sendEmptyMessage( 291 );
            } else {
                hander.sendEmptyMessage( 293 );
            }
        }
    }

    /**
     * Extends MyBaseHandler with the progress bar and overrides only the success path. The bar is
     * hidden here once the header is filled.
     */
    private class MyHander extends MyBaseHandler {
        protected MyHander( Context paramContext, ProgressBar bar ) {
            super( paramContext, bar );
        }

        @Override
        protected void handleSuccess( Message msg ) {
            // This only runs after a non-null fetch result, so carSerialInfo can be dereferenced
            // here.
            // The models are handed to the adapter here, on the UI thread, just before it is told:
            // a list laid out in between would find its count changed without notice.
            carSerialModels = carSerialInfo.getCarModels();
            setSerialInfo( carSerialInfo );
            progressBar.setVisibility( View.GONE );
            serialPhoto = carSerialInfo.getPhoto();
            // loadBitmap may return an image at once, which is set just below, or deliver it later
            // through the callback, which sets the same ImageView.
            Bitmap bitmap = imageLoader.loadBitmap( CarSeriesSummaryListActivity.class, 
                    serialPhoto, new GalleryAsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded( Bitmap imageBitmap, String imageUrl ) {
                            carSerialPhoto.setImageBitmap( imageBitmap );
                        }
                    } );
            if ( bitmap != null ) {
                carSerialPhoto.setImageBitmap( bitmap );
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits the comma-separated brand ids from config and shows the phone button when one of them
     * equals carId. For example, with config "12,34" and carId "34" the button becomes visible,
     * and with "56" nothing changes.
     */
    private void isShowTelButton( String carId ) {
        carBrandIds = Config.getAdId( "ad-car-brand-id" ).split( "," );
        if ( carBrandIds != null ) {
            if ( carId != null && !"".equals( carId ) ) {
                if ( carBrandIds != null ) {
                    // The loop can only make the button visible. On no match the button stays as
                    // onCreate left it, hidden.
                    for ( int i = 0; i < carBrandIds.length; i++ ) {
                        if ( carId.equals( carBrandIds[i] ) ) {
                            telButton.setVisibility( View.VISIBLE );
                        }
                    }
                } else {
                    telButton.setVisibility( View.INVISIBLE );
                }
            } else {
                telButton.setVisibility( View.INVISIBLE );
            }
        } else {
            telButton.setVisibility( View.INVISIBLE );
        }

    }

    /**
     * Fills the header from the fetched info, publishes the favourite builder, then reads the
     * phone number and brand id from config to decide on the phone button.
     */
    private void setSerialInfo( CarSerialInfo serialInfo ) {
        if ( serialInfo != null ) {
            bbsButton.setVisibility( View.VISIBLE );
            SetAutoShowViewGone(bbsButton);
        }
        String prodctTittle = serialInfo.getSerialGroupName();
        carName.setText( prodctTittle );
        String priceRangeStr = serialInfo.getPriceRange();
        String brandStr = serialInfo.getBrand();
        String levelStr = serialInfo.getKind();
        String displacementStr = serialInfo.getDisplacement();
        String structureStr = serialInfo.getStructure();
        String gearboxStr = serialInfo.getGearbox();
        // A null price, the literal text "null" or an empty string shows the no-data placeholder
        // instead.
        if ( priceRangeStr == null || "null".equals( priceRangeStr ) || "".equals( priceRangeStr ) ) {
            priceRangeStr = productNodata;
        }
        // Both counts are shown in a fixed Chinese sentence around the number taken from the info.
        imgCount.setText("共有"+serialInfo.getPhotoTotal()+"张图片");
        priceRange.setText( priceRangeStr );
        brand.setText( brandStr );
        level.setText( levelStr );
        displacement.setText( displacementStr );
        structure.setText( structureStr );
        gearbox.setText( gearboxStr );
        carNum.setText("共有"+serialInfo.getModelTotal()+"个车型");
        // Replaces the static favourite builder with one holding this series' id, name and photo,
        // so the last series loaded is the one that gets saved.
        CarSeriesTerminalMainActivity.favouriteListener = new MyFavourite(carSerialId, serialInfo.getSerialGroupName(), serialInfo.getPhoto());

        telNumber = Config.getAdId("ad-tel");
        telNum.setText(telNumber);
        // The numeric brand id is turned into a string so it can be compared with the string
        // entries from config.
        brandId = Integer.toString( serialInfo.getBandId() );
        isShowTelButton( brandId );
    }

    private ListViewAdapter adapter;

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "车系终端-概述");
    }

    class ViewHolder {
        TextView title;
        TextView status;
        TextView quote;
        Button contrastButton;
    }

    /**
     * Counts only the models; the ListView puts the header above them, so adapter position p
     * appears at list position p + 1.
     */
    private class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return carSerialModels == null ? 0 : carSerialModels.size();
        }

        @Override
        public Object getItem( int position ) {
            // Returns the position itself; click handling reads carSerialModels directly and never
            // calls this.
            return position;
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            ViewHolder holder = null;
            // Rows are recycled. A new row is inflated with its views cached in a ViewHolder tag,
            // and a reused row reads that tag back.
            if ( convertView == null ) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from( CarSeriesSummaryListActivity.this )
                        .inflate( R.layout.car_serial_summary_list_item, null );
                holder.title = (TextView) convertView.findViewById( R.id.car_serial_title );
                holder.status = (TextView) convertView.findViewById( R.id.car_serial_status );
                holder.quote = (TextView) convertView.findViewById( R.id.car_serial_quote );
                holder.contrastButton = (Button) convertView.findViewById( R.id.car_serial_contrast_button );
                convertView.setTag( holder );
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (AutoApiService.isContrast) {
                holder.contrastButton.setVisibility(View.GONE);
            } else {
                holder.contrastButton.setVisibility(View.GONE);
            }
            
            // getCount is 0 whenever this list is null or empty, so the list never asks for a row
            // in that case.
            if ((carSerialModels == null) 
                    || (carSerialModels.isEmpty()) 
                    || (carSerialModels.size() <= 0)) {
                
            } else {
                holder.contrastButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                    }
                });
                holder.title.setText( carSerialModels.get( position ).getTitle() );
                holder.status.setText( carSerialModels.get( position ).getStatus() );
                String priceStr = carSerialModels.get( position ).getPrice();
                // Besides null, empty and "null", a price of "0" also shows the no-data
                // placeholder.
                if ( priceStr == null || "0".equals( priceStr ) || "".equals( priceStr ) || "null".equals( priceStr ) ) {
                    priceStr = productNodata;
                    holder.quote.setText(priceStr);
                } else {
                    // Converts the raw price to units of ten thousand with two decimals, rounding
                    // half up. For example, "125800" gives 12.58 and shows "12.58 万", and "99999"
                    // gives 10.00, which doubleValue prints as "10.0 万".
                    double tempPrice = Double.valueOf( priceStr ) / 1;
                    BigDecimal bigDecimal3 = new BigDecimal( tempPrice );
                    BigDecimal bigDecimal4 = new BigDecimal( 10000 );
                    double price = (bigDecimal3.divide( bigDecimal4, 2, RoundingMode.HALF_UP )).doubleValue();
                    holder.quote.setText( String.valueOf( price ) + " 万" );
                }
            }
            return convertView;
        }
    }
    
    /**
     * Builds a favourite record when asked; setSerialInfo publishes an instance through
     * CarSeriesTerminalMainActivity.favouriteListener.
     */
    public interface FavouriteListener {
        public AutoFavorite favourite();
    }
    
    /**
     * Captures the series id, name and photo at construction, so later changes to the activity's
     * fields don't alter the record it builds.
     */
    public class MyFavourite implements FavouriteListener {
        
        String serialId;
        String carName;
        String photo;
        
        public MyFavourite(String id, String name, String photo) {
            this.serialId = id;
            this.carName = name;
            this.photo = photo;
        }

        @Override
        public AutoFavorite favourite() {
            // Each call returns a new AutoFavorite with type 2 and the captured values.
            AutoFavorite model = new AutoFavorite();
            model.setId(serialId);
            model.setTittle(carName);
            model.setImageUrl(photo);
            model.setType(2);
            return model;
        }
    }
}
