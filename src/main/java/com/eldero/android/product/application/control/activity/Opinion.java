/*
 * Runs the feedback screen: it checks the typed text, submits it with the contact and login name
 * through FeedbackApi, and lists the user's earlier entries. Both calls answer as Messages to the
 * one handler given to FeedbackApi, keyed by what. A submit success clears the input and reloads
 * the list, a list result replaces the adapter data, and failures show toasts. The login name is
 * read once in onCreate and used for both calls.
 */
package com.eldero.android.product.application.control.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.application.feedback.FeedbackApi;
import com.eldero.android.product.application.opinion.OpinionEntity;
import com.eldero.android.product.base.user.model.LoginRepository;
import com.eldero.android.product.base.user.model.UserInfo;
import com.eldero.android.product.config.AppConstants;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈：填写意见和联系方式后提交（FeedbackApi.submitOpinion），下方列出用户以前的意见
 * 及其时间（FeedbackApi.fetchOpinionList），提交成功后刷新列表。
 */
public class Opinion extends BaseActivity {

    /**
     * This is the page size of the single first-page request that loadOpinions makes.
     */
    private static final int PAGE_SIZE = 20;

    private EditText contentEdit;
    private EditText contactEdit;
    private Button sendButton;
    private TextView emptyView;
    private OpinionAdapter adapter;
    /**
     * This is the adapter's backing list; the handler refills it in place so the adapter keeps the
     * same reference.
     */
    private List<OpinionEntity> opinions = new ArrayList<OpinionEntity>();
    private FeedbackApi feedbackApi;
    /**
     * The name stays empty when no user info or login name exists, and that empty name is then
     * sent with both requests.
     */
    private String loginName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinion_activity);
        ProductTitleBar titleBar = (ProductTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitleStyle(R.color.product_main_color, getString(R.string.app_screens_opinion_title), R.color.white);
        titleBar.setOnTopBackImgClickListener(new ProductTitleBar.TitleBarListener() {
            @Override
            public void onTopBackImgClick(String tag) {
                finish();
            }
        });
        contentEdit = (EditText) findViewById(R.id.opinion_content);
        contactEdit = (EditText) findViewById(R.id.opinion_contact);
        sendButton = (Button) findViewById(R.id.opinion_send);
        emptyView = (TextView) findViewById(R.id.opinion_empty);
        ListView listView = (ListView) findViewById(R.id.opinion_list);
        adapter = new OpinionAdapter();
        listView.setAdapter(adapter);

        UserInfo userInfo = new LoginRepository(this, null).getUserInfo();
        if (userInfo != null && userInfo.getLoginName() != null) {
            loginName = userInfo.getLoginName();
        }
        // The handler field already exists here because field initializers run before onCreate,
        // and the API must be built before the first load uses it.
        feedbackApi = new FeedbackApi(this, handler);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // The first load starts at once; the empty view is updated only when a list result or
        // error message arrives.
        loadOpinions();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Answers that arrive after the screen began finishing are dropped, so no views or
            // toasts are touched then.
            if (isFinishing()) {
                return;
            }
            if (msg.what == FeedbackApi.SUBMIT_TYPE) {
                // Only the content is cleared, so the contact stays filled for a later entry, and
                // the reload brings in the new entry.
                contentEdit.setText("");
                ToastManager.getInstance().showToast("提交成功，感谢您的反馈", Opinion.this);
                loadOpinions();
            } else if (msg.what == FeedbackApi.LIST_TYPE) {
                opinions.clear();
                // The cast is unchecked, so a LIST_TYPE message must carry a List of
                // OpinionEntity.
                opinions.addAll((List<OpinionEntity>) msg.obj);
                adapter.notifyDataSetChanged();
                // The empty view shows exactly when the refreshed list has no rows.
                emptyView.setVisibility(opinions.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (msg.what == AppConstants.MSG_ERROR) {
                // MSG_ERROR is reported to the user as a failed submit.
                ToastManager.getInstance().showToast("提交失败，请稍后重试", Opinion.this);
            } else if (msg.what == 444) {
                // For this code the old rows stay on screen, the empty view reflects them, and a
                // load-failure toast appears.
                emptyView.setVisibility(opinions.isEmpty() ? View.VISIBLE : View.GONE);
                ToastManager.getInstance().showToast("反馈记录加载失败", Opinion.this);
            }
        }
    };

    private void send() {
        // The text is trimmed, so whitespace-only input counts as empty and is refused before any
        // request.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastManager.getInstance().showToast("请输入反馈内容", this);
            return;
        }
        // The contact is optional and is sent trimmed, possibly as an empty string.
        feedbackApi.submitOpinion(content, contactEdit.getText().toString().trim(), loginName);
    }

    private void loadOpinions() {
        // The request always asks for page "1" with PAGE_SIZE, so each reload replaces the rows
        // rather than appending to them.
        feedbackApi.fetchOpinionList(loginName, PAGE_SIZE, "1");
    }

    private class OpinionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return opinions.size();
        }

        @Override
        public Object getItem(int position) {
            return opinions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because entries carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both texts are rewritten on every bind so a row never
            // shows another entry's data.
            if (convertView == null) {
                convertView = LayoutInflater.from(Opinion.this).inflate(R.layout.opinion_item, parent, false);
            }
            OpinionEntity item = opinions.get(position);
            ((TextView) convertView.findViewById(R.id.opinion_item_content)).setText(item.getFeedback());
            ((TextView) convertView.findViewById(R.id.opinion_item_time)).setText(item.getCreateTimeText());
            return convertView;
        }
    }
}
