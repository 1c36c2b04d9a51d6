/*
 * Shows the app's label and version on a screen whose title bar back arrow closes it. The name
 * comes from the application info label and the version from this package's own PackageInfo, and
 * both are read once in onCreate.
 */
package com.eldero.android.product.application.control.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.view.widget.ProductTitleBar;

/**
 * 关于我们：应用名称和版本号（取自 PackageManager）。
 */
public class AboutUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        ProductTitleBar titleBar = (ProductTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitleStyle(R.color.product_main_color, getString(R.string.app_screens_about_title), R.color.white);
        titleBar.setOnTopBackImgClickListener(new ProductTitleBar.TitleBarListener() {
            @Override
            public void onTopBackImgClick(String tag) {
                finish();
            }
        });
        PackageManager packageManager = getPackageManager();
        TextView nameText = (TextView) findViewById(R.id.about_us_name);
        TextView versionText = (TextView) findViewById(R.id.about_us_version);
        nameText.setText(getApplicationInfo().loadLabel(packageManager));
        // The version starts empty, so the text shows only the prefix when the lookup fails or the
        // package has no versionName.
        String versionName = "";
        try {
            // Flags 0 asks for the basic PackageInfo only; if the lookup fails, the catch just
            // logs and the empty version remains.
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
