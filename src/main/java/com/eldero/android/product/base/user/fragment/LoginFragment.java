/*
 * Login form shared by both tabs: the tab position passed through newInstance picks the account
 * hint and the user type, 1 or 2, that is sent to the server. Pressing login checks both inputs,
 * shows a non-cancelable progress dialog and calls LoginRepository.login, which reports back to
 * the Handler built in initHandler. When a parsed user arrives, the handler saves it to the
 * database and to SharedPreferences and sets the static loggedIn flag. It then may open the target
 * activity named in the host Intent, and finishes the host activity. The forget-password and
 * register links open TitleWebview pages instead.
 */
package com.eldero.android.product.base.user.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.widget.EditTextWithDelete;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.user.model.LoginRepository;
import com.eldero.android.product.base.user.model.UserInfo;

/**
 * 用户登录页面
 * 个人用户与法人用户页面共用
 */

public class LoginFragment extends BaseFragment {
    /**
     * Kept across view re-creation, so onCreateView inflates the layout only once per fragment
     * instance; initViews finds every child through it.
     */
    private View rootView;
    private EditTextWithDelete accountInput;
    private EditTextWithDelete passwordInput;
    private TextView forgetPasswordView;
    private TextView registerView;
    private Button loginButton;
    private TextView opinionView;

    // 区分登录的类型，1表示公民用户，2表示法人用户
    private String userType = "1";
    private Handler handler;
    private MaterialDialog loadingDialog;
    private LoginRepository repository;
    private SharedPreferences prefs;
    /**
     * Read from the tabpos argument in initViews: 0 means citizen, and any other value means legal
     * person.
     */
    private int tabPosition = 0;
    /**
     * Replaced by whatever the response Bundle carries, which can be null when the server refuses
     * the login.
     */
    private UserInfo userInfo = new UserInfo();

    // 登陆后跳转的页面信息
    private Bundle targetBundle;
    /**
     * Filled by readIntentExtras from the host Intent; a non-empty targetName makes the handler
     * open that activity after login.
     */
    private String targetName;
    private String targetUrl;
    private String webviewTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // attachToRoot is false, so the ViewPager's container attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.jnzwfw_fragment_login, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because bindListeners attaches to the views it finds.
        // initHandler creates the repository that the login button uses, so it must also run
        // before the listeners can fire.
        initViews();
        initHandler();
        bindListeners();
        readIntentExtras();
    }

    private void initHandler() {
        // A Handler built with no Looper binds to the creating thread, here the main thread, so
        // handleMessage can touch the dialog and the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each reply follows a login call that showed loadingDialog, so the dialog is
                // closed before any branch runs.
                loadingDialog.dismiss();
                // A reply that comes after the user left the screen has no page to act on.
                if (getActivity() == null) {
                    return;
                }
                // Message 11 comes from the repository's onError, and message 12 carries the
                // parser's Bundle from a successful response.
                switch (msg.what) {
                    case 11:
                        ToastManager.getInstance().showToast((String) msg.obj, getActivity());
                        break;
                    case 12:
                        Bundle bundle = (Bundle) msg.obj;
                        // A null Bundle means the parser hit an exception; the else branch shows a
                        // toast and leaves the user on the form.
                        if (bundle != null) {
                            String loginMessage = bundle.getString("message", "");
                            userInfo = (UserInfo) bundle.getSerializable("userInfoEntity");
                            if (loginMessage != null && !"".equals(loginMessage)) {
                                ToastManager.getInstance().showToast(loginMessage, getActivity());
                            }
                            // A null userInfo means the server refused the login: only its message
                            // is shown and the screen stays open.
                            if (userInfo != null) {
                                repository.saveUserInfo(userInfo);
                                prefs = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                // commit writes synchronously, so the JSON text is stored before
                                // the activity finishes.
                                prefs.edit().putString("userinfo", userInfo.toJsonString()).commit();
                                LoginRepository.loggedIn = true;
                                new ClickUtils().addClick(getActivity());
                                if (targetName != null && !"".equals(targetName)) {
                                    // 登录成功后跳转到目标页面，并附带用户信息参数
                                    targetUrl = targetUrl + "?loginname=" + userInfo.getLoginName()
                                            + "&realname=" + userInfo.getRealName() + "&uuid=" + userInfo.getUuid()
                                            + "&usertype=" + userInfo.getType();
                                    // Example: for target URL u, login name abc and type 1, the
                                    // URL becomes u?loginname=abc&realname=…&uuid=…&usertype=1.
                                    Intent it = new Intent();
                                    // The class named in tragetName is looked up inside this app's
                                    // own package, and the extras go out under the same keys they
                                    // were read with.
                                    it.setComponent(new ComponentName(getActivity().getPackageName(), new String(targetName)));
                                    it.putExtra("tragetBundle", targetBundle);
                                    it.putExtra("", targetUrl);
                                    it.putExtra("cordovawebviewtitle", webviewTitle);
                                    startActivity(it);
                                }
                                // The host finishes whether or not a target was opened, so with no
                                // target the user returns to the previous screen.
                                getActivity().finish();
                            }
                        } else {
                            ToastManager.getInstance().showToast("", getActivity());
                        }
                        break;
                    case 500:
                        ToastManager.getInstance().showToast("", getActivity());
                        break;
                }
            }
        };
        // The repository keeps this handler for its replies, so it can only be built once the
        // Handler exists.
        repository = new LoginRepository(getActivity(), handler);
    }

    private void bindListeners() {
        // 账号更改后，清空密码框
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the account, typed or cleared, empties the password, so a password
                // entered for one account is not kept for another.
                passwordInput.setText("");
            }
        });
        // 忘记密码
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickUtils.isFastDoubleClick reports as repeats are ignored, so a
                // quick double tap opens one page.
                if (!ClickUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TitleWebview.class);
                    // The current userType is sent as the type query parameter, so the page
                    // matches the tab's kind of user.
                    intent.putExtra("", "https://service.example/jis/client/app/mobileverify.do?type=" + userType);
                    intent.putExtra("title", "");
                    intent.putExtra("isgoback", "9");
                    startActivity(intent);
                }
            }
        });
        // 用户注册
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TitleWebview.class);
                    intent.putExtra("", "https://service.example/jis/client/app/perregister.do");
                    intent.putExtra("title", "");
                    intent.putExtra("isgoback", "9");
                    startActivity(intent);
                }
            }
        });
        // 立即登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastDoubleClick()) {
                    String username = accountInput.getText().toString();
                    String pwd = passwordInput.getText().toString();
                    // The username is checked before the password, and each toast reuses the
                    // field's hint to say what is missing.
                    if ("".equals(username)) {
                        ToastManager.getInstance().showToast(accountInput.getHint() + "", getActivity());
                    } else if ("".equals(pwd)) {
                        ToastManager.getInstance().showToast(passwordInput.getHint() + "", getActivity());
                    } else {
                        // The dialog cannot be cancelled, so the form stays blocked until a
                        // handler message dismisses it.
                        loadingDialog = new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).content("正在登录，请稍后...").progress(true, 0).cancelable(false).show();
                        // userType is recomputed from the tab here, so the request matches the
                        // page it was sent from.
                        userType = tabPosition == 0 ? "1" : "2";
                        repository.login(username, pwd, userType);
                    }
                }
            }
        });
    }

    /**
     * 登录来源
     */
    public void readIntentExtras() {
        try {
            // Reads the hosting activity's Intent, so both tab fragments see the same target. Any
            // exception, such as a missing activity, is printed and leaves the target fields null.
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                targetName = intent.getStringExtra("tragetName");
                targetBundle = intent.getBundleExtra("tragetBundle");
                targetUrl = intent.getStringExtra("");
                webviewTitle = intent.getStringExtra("cordovawebviewtitle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        accountInput = (EditTextWithDelete) rootView.findViewById(R.id.et_username);
        passwordInput = (EditTextWithDelete) rootView.findViewById(R.id.et_password);
        forgetPasswordView = (TextView) rootView.findViewById(R.id.tv_forgetpassword);
        registerView = (TextView) rootView.findViewById(R.id.tv_register);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        opinionView = (TextView) rootView.findViewById(R.id.tv_opinion);
        opinionView.setText(highlightText(getResources().getString(R.string.loginopinion), ""));
        // Requires the arguments set by newInstance.
        tabPosition = getArguments().getInt("tabpos");
        if (tabPosition == 0) {
            accountInput.setHint("公民用户账号");
            userType = "1";
        } else {
            accountInput.setHint("法人/其他组织账号");
            userType = "2";
        }
    }

    // 将字符串中指定的文字高亮显示
    public static SpannableString highlightText(String fullText, String highlightText) {
        // Only the first match is styled: for full text abcdcd and highlight cd, indexOf gives 2
        // and the span covers 2 to 4. If either string is empty or nothing matches, the text comes
        // back unstyled.
        SpannableString ss = new SpannableString(fullText);
        if (!TextUtils.isEmpty(fullText) && !TextUtils.isEmpty(highlightText)) {
            if (fullText.contains(highlightText)) {
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.rgb(0, 133, 195));
                ss.setSpan(highlightSpan, fullText.indexOf(highlightText), fullText.indexOf(highlightText)
                        + highlightText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * 赋值-工厂方法（适用于多个Fragment）
     */
    public static BaseFragment newInstance(int tabpos) {
        // Arguments are restored when the system re-creates the fragment, unlike constructor
        // values, and initViews reads tabpos from them.
        Bundle args = new Bundle();
        args.putInt("tabpos", tabpos);
        BaseFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
