/*
 * Screen that hosts one fragment in R.id.main_fram, chosen from the launching intent's extras. A
 * non-empty "from" extra goes through FragmentFactory: "home" reads a BaseFrameEntity from the
 * "bundle" extra, and "classify" reads a ResourceEntity extra. Otherwise a non-zero "type" picks a
 * fragment by "lightname" when it is 88, or from a fixed id table. The handler built in onCreate
 * adds a ContentRouter fragment on MSG_SUCCESS and finishes the activity on any other message.
 * Back presses go to the last attached fragment that implements BackPressListener, then to the
 * fragment reported through onSelected, then to finish.
 */
package com.eldero.android.product.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.eldero.android.R;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.classify.fragment.BackHandledFragment;
import com.eldero.android.product.base.classify.fragment.ColumnLevelFragment;
import com.eldero.android.product.base.classify.fragment.ColumnManageFragment;
import com.eldero.android.product.base.classify.fragment.ColumnMultiFragment;
import com.eldero.android.product.base.classify.listener.ResourceListener;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.detail.ResourceDetailFragment;
import com.eldero.android.product.base.indexFrame.model.BaseFrameEntity;
import com.eldero.android.product.base.indexFrame.slidingMenu.DefaultFragment;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.info.list.InfoListFragment;
import com.eldero.android.product.base.jssdk.CordovaTitleFragment;
import com.eldero.android.product.base.map.location.LocationFragment;
import com.eldero.android.product.base.map.view.MapFragment;
import com.eldero.android.product.base.media.fragment.ResourceListFragment;
import com.eldero.android.product.base.content.fragment.VideoFragment;
import com.eldero.android.product.base.module.fragment.ModuleFragment;
import com.eldero.android.product.base.reader.control.fragment.ReaderControl;

@SuppressLint("HandlerLeak")
public class WrapFragmentActivity extends FragmentActivity implements ResourceListener {

    private Handler handler;
    private FragmentFactory fragmentFactory;
    private WrapFragmentActivity.BackPressListener backListener;
    // 当前callback
    private BackHandledFragment currentCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidingmenu_frame_center);
        BaseActivity.currentActivity = this;

        // The handler is created before the factory because FragmentFactory's constructor takes
        // it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AttachmentRequester.MSG_SUCCESS) {
                    InfoItem entity = (InfoItem) msg.obj;
                    Fragment fragment = ContentRouter.createFragment(WrapFragmentActivity.this, entity, "", "");
                    if (fragment != null) {
                        getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();
                    }
                } else {
                    finish();
                }
            }
        };
        fragmentFactory = new FragmentFactory(WrapFragmentActivity.this, handler);
        // Any exception from reading extras or building the fragment is logged, and the screen
        // stays empty. A recreated activity gets its fragment back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(R.id.main_fram) != null) {
            return;
        }
        try {
            String from = getIntent().getStringExtra("from");
            String showtopbar = getIntent().getStringExtra("showtopbar");
            String lightname = getIntent().getStringExtra("lightname");
            int type = getIntent().getIntExtra("type", 0);
            Bundle bundle = getIntent().getBundleExtra("bundle");
            // "from" takes priority over "type". With neither present, or with type 0, nothing is
            // added and the container stays empty.
            if (from != null && !"".equals(from)) {
                showFragmentByType(from, bundle, showtopbar);
            } else if (type != 0) {
                if (type == 88) {
                    showFragmentByName(lightname, bundle);
                } else {
                    showFragmentById(type, bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     *
     * @param from classify：分类频道
     *             home：首页模块+频道
     */
    private void showFragmentByType(String from, Bundle bundle, String showtopbar) {
        try {
            Fragment fragment = null;
            if ("home".equals(from)) {
                // The "home" route needs the "bundle" extra. A missing bundle throws
                // NullPointerException, which the catch below only logs.
                BaseFrameEntity baseEntity = (BaseFrameEntity) bundle.getSerializable("baseFrameEntity");
                fragment = fragmentFactory.createFragment(baseEntity, showtopbar, from);
            } else if ("classify".equals(from)) {
                ResourceEntity classifyEntity = (ResourceEntity) getIntent().getSerializableExtra("classifyEntity");
                fragment = fragmentFactory.createClassifyFragment(classifyEntity, showtopbar, from);
            }
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFragmentById(int type, Bundle bundle) {
        Fragment fragment = null;
        // Ids with no case, such as 6, 8, 12 or anything above 14, fall to DefaultFragment below.
        // Every fragment gets the intent's bundle as arguments, even when it is null.
        switch (type) {
            case 1:
                fragment = new ColumnManageFragment();
                break;
            case 2:
                fragment = new ColumnMultiFragment();
                break;
            case 3:
                fragment = new ColumnLevelFragment();
                break;
            case 4:
                fragment = new InfoListFragment();
                break;
            case 5:
                fragment = new ResourceListFragment();
                break;
            case 7:
                fragment = new ModuleFragment();
                break;
            case 9:
                fragment = new CordovaTitleFragment();
                // Case 9 writes into the bundle, so a null bundle throws here and the exception
                // reaches onCreate's catch. A missing "hudongurl" falls back to a fixed default
                // address.
                String url = bundle.getString("hudongurl", "www.baidu.com");
                bundle.putString("webviewurl", url);
                break;
            case 10:
                fragment = new LocationFragment();
                break;
            case 11:
                fragment = new MapFragment();
                break;
            case 13:
                fragment = new ResourceDetailFragment();
                break;
            case 14:
                fragment = new VideoFragment();
                break;
            default:
                break;
        }
        if (fragment == null) {
            fragment = new DefaultFragment();
        }
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();
    }

    private void showFragmentByName(String lightname, Bundle bundle) {
        Fragment fragment = null;
        // A switch on a null String throws NullPointerException, which onCreate catches. Only the
        // one listed name opens ReaderControl, and any other name gives DefaultFragment.
        switch (lightname) {
            case "期刊":
                fragment = new ReaderControl();
                break;
            default:
                fragment = new DefaultFragment();
                break;
        }
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            // Fragments that do not implement BackPressListener throw ClassCastException, which is
            // swallowed. backListener then keeps the last attached fragment that does implement
            // it.
            backListener = (BackPressListener) fragment;
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // With a listener set, back is fully delegated and super is never called, so the fragment
        // must finish the activity itself when needed. Otherwise a column screen may take it first
        // (to close its column editor).
        if (backListener != null) {
            backListener.onBackPressed2();
        } else if (currentCallback == null || !currentCallback.onBackPressed()) {
            finish();
        }
    }

    public interface BackPressListener {
        public void onBackPressed2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSelected(BackHandledFragment selectedFragment) {
        // onChanged and onRemoved leave this unchanged, so the callback stays set until the next
        // onSelected, even after that fragment is removed.
        this.currentCallback = selectedFragment;
    }

    @Override
    public void onChanged(BackHandledFragment currentFragment) {
    }

    @Override
    public void onRemoved(BackHandledFragment removeFragment) {
    }
}
