/*
 * Shows the second-level entries of one product menu category as a list and, on a tap, opens the
 * brand category screen for the chosen entry. The "position" extra picks the category from
 * OnlineApiService's menu list, and its children back the adapter. The "name" extra becomes the
 * banner title. The tapped entry's URL is reduced to an alias, which is passed on with the entry's
 * title and sid.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ProductMenu;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.List;

/**
 * 产品菜单二级列表
 *
 */
public class OnlineProductItemMenuActivity extends BaseActivity{
    private ListView menuListView=null;
    private List<ProductMenu> menus=null;
    private String menuName;
    private MenuAdapter adapter=null;
    private LayoutInflater inflater=null;
    private int location;
    private TextView tittle = null;
    private Button right_button;
    private FrameLayout app_banner_background;
    
    private OnlineApiService service=null;
    
    @Override
    protected void onPause() {
        
        // The paired Mofang calls report this screen's pause and resume, the resume under a fixed
        // page label.
        Mofang.onPause(this);
        super.onPause();
    }
    @Override
    protected void onResume() {
        Mofang.onResume(this, "产品库-二级菜单");
        super.onResume();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_product_item_menu_activity);
        // initData must run first, because initView builds the adapter over menus and sets the
        // title from menuName.
        initData();
        initView();
        //产品库标题栏皮肤替换
        app_banner_background = (FrameLayout) findViewById(R.id.app_banner_background);
        SkinUtils.setSkin(this, app_banner_background, "app_banner_background.png");
    }
    private void initData(){
        menuName=getIntent().getStringExtra("name");
        // A missing position extra selects the first category, index 0.
        location = getIntent().getIntExtra("position", 0);
        
        //获取二级菜单
        service = OnlineApiService.getInstance(this);
        ProductMenu productMenu = service.getMenuList().get(location);
        // If the category entry is null, menus stays null and the adapter reports zero rows, so
        // the list is empty and the click handler never reads menus.
        if (productMenu != null) {
            menus = productMenu.getChildren();
        }
        
        inflater=getLayoutInflater();
    }
    private void initView(){
        tittle = (TextView) findViewById(R.id.app_banner_title);
        right_button = (Button) findViewById(R.id.app_banner_right_button);
        
        menuListView=(ListView) findViewById(R.id.product_item_menu_list);
        tittle.setText(menuName);
        right_button.setVisibility(View.GONE);
        adapter=new MenuAdapter();
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductMenu childMenu = menus.get(position);
                Intent intent = new Intent(OnlineProductItemMenuActivity.this, OnlineBrandCategoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", childMenu.getTittle());
                String url = childMenu.getUrl();
                String str_url = url.replace("http://product.catalog.example/", "").replace("/", "");
                // The alias is written onto the menu entry object itself as well as into the
                // bundle.
                childMenu.setAlias(str_url);
                bundle.putString("alias", str_url);
                // The entry's sid is passed under the brand_id key.
                bundle.putString("brand_id", childMenu.getSid());
                bundle.putBoolean("isUltrabookCategory", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    
    class MenuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return menus==null?0:menus.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position itself; row data is read from menus
            // directly in getView and the click handler.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the TextView cached in its ViewHolder tag, so findViewById
            // runs once per created row.
            if (convertView==null) {
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.product_menu_list_item, null);
                holder.name=(TextView) convertView.findViewById(R.id.menu_title);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            holder.name.setText(menus.get(position).getTittle());
            return convertView;
        }
        
    }
    class ViewHolder{
        TextView name;
    }
}
