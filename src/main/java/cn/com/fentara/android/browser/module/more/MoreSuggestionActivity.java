/*
 * Shows the feedback conversation and lets the user send new suggestions through
 * MFFeedbackService. onCreate binds the views and shows the progress bar, then initDate asks the
 * service to check for replies, and either outcome posts to updateHandler, which reloads every
 * locally stored reply into a new FeedbackBaseAdapter. sendSuggestion checks the network and the
 * input, appends the new item to that same list and submits it, and submitHandler reacts to the
 * result. The list field is shared by both handlers, so a send only adds and submits an item after
 * the first reload has filled the list.
 */
package cn.com.fentara.android.browser.module.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.NetworkUtils;

import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;
import com.velrelin.android.basic.feedback.MFFeedbackSubmitListener;

import java.util.List;

public class MoreSuggestionActivity extends BaseActivity {

    private ListView listView;

    private Button btn;

    private EditText et;

    private FeedbackBaseAdapter baseAdapter;

    private ProgressBar progressBar;

    /**
     * Filled only by updateHandler, and stays null until the first reply check finishes.
     */
    private List<MFFeedback> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatting);
        initViews();
        initDate();
    }

    private void initDate() {
        // Both callbacks ignore the replies passed in and just post an empty message, so the shown
        // list always comes from local storage and the work moves back to the main thread.
        MFFeedbackService.update(this, new MFFeedbackReplyListener() {
            @Override
            public void onDetectedNewReplies(List<MFFeedback> list) {
                updateHandler.sendEmptyMessage(0);
            }

            @Override
            public void onDetectedNothing() {
                updateHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; any message rebuilds the adapter from scratch.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            list = MFFeedbackService.getLocalAllReply(MoreSuggestionActivity.this);
            baseAdapter = new FeedbackBaseAdapter(MoreSuggestionActivity.this, list);
            listView.setAdapter(baseAdapter);
            listView.setSelection(list.size());// 滑到最底层
            progressBar.setVisibility(View.GONE);
        }
    };

    private void initViews() {
        et = (EditText) findViewById(R.id.content);
        btn = (Button) findViewById(R.id.submit);
        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSuggestion();
            }
        });
    }

    protected void sendSuggestion() {
        progressBar.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showMiniToast("未找到网络连接！");
            progressBar.setVisibility(View.GONE);
            return;
        } else {
            // Continues only when the trimmed text is non-empty; whitespace-only input falls
            // through to the empty-content toast below.
            if (et.getText() != null && (et.getText() == null || !"".equals(et.getText().toString().trim()))) {
                // The 500 limit counts the raw length, including the leading and trailing spaces
                // that the emptiness check ignored.
                if (et.getText() != null && et.getText().length() > 500) {
                    showMiniToast("意见内容请不要超过500字！");
                    progressBar.setVisibility(View.GONE);
                    return;
                } else {
                    final MFFeedback feedback = new MFFeedback(et.getText().toString());
                    feedback.setUserType(0);
                    // Timestamp is whole seconds since the epoch as a string, so 1700000000999 ms
                    // becomes "1700000000".
                    feedback.setTimestamp("" + System.currentTimeMillis() / 1000);

                    // The item is added and shown before the server answers, and stays in the list
                    // whether submission succeeds or fails.
                    if (list != null) {
                        list.add(feedback);
                        baseAdapter.notifyDataSetChanged();

                        MFFeedbackService.submit(this, feedback, new MFFeedbackSubmitListener() {
                            @Override
                            public void onSubmitFailed() {
                                submitHandler.sendEmptyMessage(-1);
                            }

                            @Override
                            public void onSubmitSucceeded(MFFeedback feedback) {
                                submitHandler.sendEmptyMessage(1);
                            }
                        });
                    }
                }
            } else {
                showMiniToast("提交内容为空,请填写内容！");
                progressBar.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * A what of 1 means success and clears the input; every other value, here -1, shows a retry
     * toast. Both paths hide the progress bar that sendSuggestion showed.
     */
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                et.setText("");
                progressBar.setVisibility(View.GONE);
            } else {
                showMiniToast("反馈未成功,请稍候再试!");
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    protected void showMiniToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }
}
