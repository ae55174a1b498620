/*
 * Reads the name and password, runs AccoutUtils.login on a new thread, and posts its result code
 * to a Handler that reacts on the thread that built the activity. The button stays disabled from
 * the tap until a result arrives, so a second tap cannot start another sign-in while one runs.
 */
package cn.com.fentara.android.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.AccoutUtils;

/**
 * Passport sign-in. A successful sign-in ends the screen with result code 99, which the screens
 * that start it wait for.
 */
public class LoginActivity extends BaseActivity {

    public static final int RESULT_LOGIN = 99;

    private EditText username;
    private EditText password;
    private Button loginButton;

    /**
     * Every result code re-enables the button first; success sets RESULT_LOGIN and finishes, the
     * empty, wrong and network codes each show their own message, and any other code shows a
     * general failure message.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loginButton.setEnabled(true);
            switch (msg.what) {
            case AccoutUtils.LOGIN_SUCCESS:
                setResult(RESULT_LOGIN);
                finish();
                break;
            case AccoutUtils.LOGIN_WRONG:
                toast("用户名或密码不正确!");
                break;
            case AccoutUtils.LOGIN_EMPTY:
                toast("用户名或密码不能为空!");
                break;
            case AccoutUtils.LOGIN_NETWORK_ERROR:
                toast(getString(R.string.hit_network_failure));
                break;
            default:
                toast("登录失败，请稍后再试!");
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_login_activity);
        username = (EditText) findViewById(R.id.common_login_username);
        password = (EditText) findViewById(R.id.common_login_password);
        loginButton = (Button) findViewById(R.id.common_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginButton.setEnabled(false);
                // Both texts are read here on the UI thread before the worker starts, so the
                // worker never touches the views.
                final String name = username.getText().toString();
                final String pass = password.getText().toString();
                new Thread() {
                    public void run() {
                        // login returns one of the AccoutUtils codes, which sendEmptyMessage
                        // carries to the handler as msg.what.
                        handler.sendEmptyMessage(AccoutUtils.login(name, pass));
                    }
                }.start();
            }
        });
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
