/*
 * Runs a settings screen with two checkboxes backed by the "config_info" preferences. The
 * save-flow box writes its key on every change. The push box writes its key and then has
 * PushRegistrar register or unregister. PushRegistrar reports back to pushHandler, which stores
 * the reported state and sets the box to it with the listener detached, so that correction starts
 * no new round.
 */
package com.eldero.android.product.application.control.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.eldero.android.R;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.application.control.receiver.PushRegistrar;
import com.eldero.android.product.view.widget.ProductTitleBar;

/**
 * 设置：推送开关（"issetting_pushopen"，通过 PushRegistrar 注册或反注册）和省流量开关
 * （"issetting_saveflowopen"，列表与轮播图读取后不加载图片）。两者都存在 "config_info" 中。
 */
public class SettingActivity extends BaseActivity {

    private static final String PREFS_NAME = "config_info";
    private static final String KEY_PUSH = "issetting_pushopen";
    private static final String KEY_SAVE_FLOW = "issetting_saveflowopen";

    private SharedPreferences preferences;
    private CheckBox pushSwitch;
    private CheckBox saveFlowSwitch;
    private Handler pushHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        initTitle();
        initSwitches();
    }

    private void initTitle() {
        ProductTitleBar titleBar = (ProductTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitleStyle(R.color.product_main_color, getString(R.string.app_screens_setting_title), R.color.white);
        titleBar.setOnTopBackImgClickListener(new ProductTitleBar.TitleBarListener() {
            @Override
            public void onTopBackImgClick(String tag) {
                finish();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void initSwitches() {
        pushSwitch = (CheckBox) findViewById(R.id.setting_push_switch);
        saveFlowSwitch = (CheckBox) findViewById(R.id.setting_saveflow_switch);
        // When the keys were never written, push defaults to on and save-flow to off.
        pushSwitch.setChecked(preferences.getBoolean(KEY_PUSH, true));
        saveFlowSwitch.setChecked(preferences.getBoolean(KEY_SAVE_FLOW, false));

        // PushRegistrar 报告注册后的状态：0 已注册，其他为未注册
        pushHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean open = msg.what == 0;
                // The reported state overrides what the user ticked; for example, a report with
                // what not 0 turns both the key and the box back to off.
                preferences.edit().putBoolean(KEY_PUSH, open).commit();
                // The listener is detached first, because setChecked would otherwise call
                // pushListener and start another register or unregister round.
                pushSwitch.setOnCheckedChangeListener(null);
                pushSwitch.setChecked(open);
                pushSwitch.setOnCheckedChangeListener(pushListener);
            }
        };
        pushSwitch.setOnCheckedChangeListener(pushListener);
        saveFlowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the new value is stored before this call
                // returns.
                preferences.edit().putBoolean(KEY_SAVE_FLOW, isChecked).commit();
            }
        });
    }

    /**
     * The listener is created by a field initializer before onCreate, but it reads pushHandler
     * only on a change, after initSwitches has assigned it.
     */
    private final CompoundButton.OnCheckedChangeListener pushListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The user's choice is stored at once, and pushHandler may later overwrite it with the
            // state PushRegistrar reports.
            preferences.edit().putBoolean(KEY_PUSH, isChecked).commit();
            // PushRegistrar 使用最近一次构造时传入的 handler 和 context
            new PushRegistrar(pushHandler, getApplicationContext());
            // register and unregister are static calls that use whatever the construction just
            // above supplied.
            if (isChecked) {
                PushRegistrar.register();
            } else {
                PushRegistrar.unregister();
            }
        }
    };
}
