/*
 * Shows an input field and two buttons. Confirm passes the typed brand or model to
 * ProductListViewActivity as an ultrabook search with a fixed type id, and the other button opens
 * UltrabookWebViewActivity. Entering the screen and each button tap start a
 * ProductUltrabookRequestCount, each with its own URL constant. The alias from the launching
 * intent is stored in onCreate and sent with every search.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

public class UltrabookIdentifyActivity extends BaseActivity {

    private EditText ultrabookInput;
    private Button confirmButton;
    private Toast toast;
    private String category;
    private Button ultrabookIsWhat;
    /**
     * Sent as typeId with every search started from this screen.
     */
    private static final String ULTRA_BOOK_TYPE_ID = "95585";
    private String inputUltrabookContent;

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The count request starts before the input is checked, so empty submissions are
            // counted too.
            if (id == confirmButton.getId()) {
                ProductUltrabookRequestCount requestCount = new ProductUltrabookRequestCount(
                        ProductUltrabookRequestCount.BUTTON_REQUEST_URL);
                requestCount.start();
                inputUltrabookContent = ultrabookInput.getText().toString();
                // Only a fully empty input is rejected with a toast; the text is not trimmed, so
                // input made only of spaces goes through as the keyword.
                if (inputUltrabookContent == null || "".equals(inputUltrabookContent)) {
                    toast.makeText(getApplicationContext(), "品牌或型号不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent ultrabookIntent = new Intent(UltrabookIdentifyActivity.this,
                            ProductListViewActivity.class);

                    ultrabookIntent.putExtra("alias", category);
                    ultrabookIntent.putExtra("keyword", inputUltrabookContent);
                    ultrabookIntent.putExtra("typeId", ULTRA_BOOK_TYPE_ID);
                    // searchUltrabook is set together with the fixed type id and the stored alias.
                    ultrabookIntent.putExtra("searchUltrabook", true);
                    startActivity(ultrabookIntent);
                }

            } else if (id == ultrabookIsWhat.getId()) {
                ProductUltrabookRequestCount requestCount = new ProductUltrabookRequestCount(
                        ProductUltrabookRequestCount.ULTRABOOK_ISWHAT_UTL);
                requestCount.start();
                Intent intent = new Intent(UltrabookIdentifyActivity.this, UltrabookWebViewActivity.class);
                startActivity(intent);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_ultrabook_identify_activity);
        toast = new Toast(this);
        ultrabookInput = (EditText) findViewById(R.id.product_ultrabook_text_input);
        confirmButton = (Button) findViewById(R.id.product_ultrabook_enter_button);
        ultrabookIsWhat = (Button) findViewById(R.id.product_whatis_ultrabook);
        LinearLayout title_background = (LinearLayout) findViewById(R.id.product_banner_image);
        SkinUtils.setSkin(getApplicationContext(), title_background, "app_banner_background.png");

        confirmButton.setOnClickListener(listener);
        ultrabookIsWhat.setOnClickListener(listener);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; the alias read here is kept for the confirm
        // button.
        category = extras.getString("alias");
        ProductUltrabookRequestCount requestCount = new ProductUltrabookRequestCount(
                ProductUltrabookRequestCount.INTO_IDENTIFIER_URL);
        requestCount.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "产品库-超级本识别器");
    }
}
