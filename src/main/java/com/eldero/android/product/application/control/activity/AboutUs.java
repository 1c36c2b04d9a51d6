package com.eldero.android.product.application.control.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.product.BaseActivity;

/**
 * 关于我们：应用名称和版本号（取自 PackageManager）。
 */
public class AboutUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        ((TextView) findViewById(R.id.app_screens_title_txt)).setText(R.string.app_screens_about_title);
        findViewById(R.id.app_screens_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PackageManager packageManager = getPackageManager();
        TextView nameText = (TextView) findViewById(R.id.about_us_name);
        TextView versionText = (TextView) findViewById(R.id.about_us_version);
        nameText.setText(getApplicationInfo().loadLabel(packageManager));
        String versionName = "";
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText("版本号：V" + versionName);
    }
}
