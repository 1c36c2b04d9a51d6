/*
 * Shows the user-center menu: a header with avatar, name and logout button that reflects whether a
 * stored user exists, and rows that open other screens or web pages. After the view is created,
 * initViews wires every row to onClick and builds a ResourceManager whose Handler refills three
 * web-page URLs from channel data, and refreshUserInfo then fills the header from the stored user
 * and the saved avatar path. onClick routes by view id, and rows that need a user send a guest to
 * the login screen instead. The avatar is changed through a bottom dialog that starts the camera
 * or the gallery, and onActivityResult shows the chosen image and saves its path under
 * "productheadurl", which refreshUserInfo reads back. The static LoginRepository.loggedIn flag,
 * set on logout, asks the next onResume to rebuild the header.
 */
package com.eldero.android.product.application.control.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.utils.FileUtils;
import com.eldero.android.platform.utils.PrefsUtils;
import com.eldero.android.platform.utils.DisplayUtils;
import com.eldero.android.platform.utils.StringUtils;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.control.activity.Opinion;
import com.eldero.android.product.application.control.activity.SettingActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.base.favorite.activity.FavoriteListActivity;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.offlineDownLoad.activity.OfflineMyList;
import com.eldero.android.product.base.subscribe.model.SubscribeManager;
import com.eldero.android.product.base.user.activity.JnzwfwLoginActivity;
import com.eldero.android.product.base.user.model.LoginRepository;
import com.eldero.android.product.base.user.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * initViews uses these injected views in onViewCreated, so they must already be bound to the
 * layout by then.
 */
@ContentView(R.layout.product_right_fragment)
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.home_right_logout)
    private Button logoutButton;
    @ViewInject(R.id.home_right_user_avatar)
    private ImageView avatarImage;
    @ViewInject(R.id.user_avatar_linear)
    private LinearLayout avatarLayout;
    @ViewInject(R.id.home_right_user_name)
    private TextView userNameText;
    @ViewInject(R.id.user_avatar_rl)
    private RelativeLayout avatarContainer;
    @ViewInject(R.id.home_right_subscribe)
    private RelativeLayout subscribeLayout;
    @ViewInject(R.id.home_right_message)
    private RelativeLayout messageLayout;
    @ViewInject(R.id.home_right_myfavor)
    private RelativeLayout favorLayout;
    @ViewInject(R.id.home_right_offlinedownload)
    private RelativeLayout offlineDownloadLayout;
    @ViewInject(R.id.home_right_seeting)
    private RelativeLayout settingLayout;
    @ViewInject(R.id.home_right_feedback)
    private RelativeLayout feedbackLayout;
    @ViewInject(R.id.banshizixun_r1)
    private RelativeLayout consultLayout;
    @ViewInject(R.id.manyidu_r1)
    private RelativeLayout satisfactionLayout;
    @ViewInject(R.id.home_right_myproject)
    private RelativeLayout myAffairsLayout;

    /**
     * Static handle to the "config_info" preferences, reassigned on every refreshUserInfo call.
     */
    public static SharedPreferences configPreferences;

    private SharedPreferences userPrefs;
    /**
     * Request codes for the gallery and camera results; onActivityResult tells the two apart by
     * them, and code 3, used for login, matches neither.
     */
    public static int albumRequestCode = 0;
    public static int cameraRequestCode = 1;
    private TextView takePhotoText;
    private TextView albumText;
    private TextView cancelText;
    private ResourceManager channelManager;
    private Handler handler;
    private String consultUrl;
    private String satisfactionUrl;
    private String myAffairsUrl;
    private LoginRepository userManager;
    private UserInfo userInfo;
    /**
     * Set by refreshUserInfo from whether a stored user was found, and cleared on logout; onClick
     * uses it to choose between the login screen and the guarded action.
     */
    private boolean loggedIn;
    private String loginType;
    /**
     * Path of the custom avatar file; empty means the default drawable stays in the header.
     */
    private String headUrl;
    private File avatarFile;
    private Bitmap avatarBitmap;
    private AlertDialog photoDialog;
    private LinearLayout imageLinear;
    /**
     * Entries of channel columnId whose parent is also columnId, replaced on each query and
     * scanned by loadServiceUrls.
     */
    private List<ResourceEntity> columnList = new ArrayList<ResourceEntity>();
    private List<ResourceEntity> otherColumnList = new ArrayList<ResourceEntity>();
    /**
     * Serves both as the channel id and the parent id in the query, and as the channel to fetch.
     */
    private String columnId = "710";

    private boolean initialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run first, because it creates userManager, which refreshUserInfo reads
        // the stored user from.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        refreshUserInfo();
    }

    /**
     * Scans what is already stored for the channel, then asks ResourceManager to fetch it again.
     * If a MODE_DEFAULT message later reaches the handler built in initViews, the query and the
     * URL scan run again, so the URLs can fill in after the screen is shown.
     */
    private void loadColumns() {
        columnList = channelManager.queryResourcesByChannelAndParent(columnId, columnId);
        // With nothing stored, the scan is skipped and the URL fields keep their previous values.
        if (columnList.size() > 0) {
            loadServiceUrls();
        }
        channelManager.fetchChannelResourcesAlt(columnId);
    }

    /**
     * Runs the header refresh at most once per raised flag: the static LoginRepository.loggedIn is
     * checked, refreshUserInfo rebuilds the header, and the flag is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (LoginRepository.loggedIn == true) {
            refreshUserInfo();
            LoginRepository.loggedIn = false;
        }

    }

    private void initViews() {
        // Gives the header a 16:9 box: for a 1080-pixel-wide screen the height is 1080 * 9 / 16 =
        // 607 pixels, as integer division drops the .5.
        int wh = DisplayUtils.getScreenWidth(getActivity()) * 9 / 16;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, wh);
        avatarContainer.setLayoutParams(layoutParams);
        // Every row shares this fragment as listener, so onClick picks the action by view id.
        logoutButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        favorLayout.setOnClickListener(this);
        offlineDownloadLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        consultLayout.setOnClickListener(this);
        satisfactionLayout.setOnClickListener(this);
        myAffairsLayout.setOnClickListener(this);
        // Must exist before refreshUserInfo runs, which reads the stored user from it.
        userManager = new LoginRepository(getActivity(), null);
        initHeader();
        // Built before channelManager, which receives it in its constructor; a Handler made with
        // no Looper runs on the thread that creates it, here the main thread, so the URL fields
        // and columnList are changed there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ResourceManager.MODE_DEFAULT) {
                    columnList = channelManager.queryResourcesByChannelAndParent(columnId, columnId);
                    loadServiceUrls();
                }
            }
        };
        // loadColumns needs channelManager, so it is called only after this construction.
        channelManager = new ResourceManager(getActivity(), handler);
        loadColumns();
    }

    /**
     * Copies the web-page URL of each entry whose name matches one of three fixed names into
     * consultUrl, satisfactionUrl or myAffairsUrl. A later entry with the same name overwrites an
     * earlier one, and a name absent from the list leaves its field unchanged. Example: a list
     * holding one entry with the first name and one unrelated entry sets only consultUrl.
     */
    public void loadServiceUrls() {
        for (int i = 0; i < columnList.size(); i++) {
            if ("办事咨询".equals(columnList.get(i).getResourceName())) {
                consultUrl = columnList.get(i).getHudongUrl();
            }
            if ("满意度评价".equals(columnList.get(i).getResourceName())) {
                satisfactionUrl = columnList.get(i).getHudongUrl();
            }
            if ("我的办件".equals(columnList.get(i).getResourceName())) {
                myAffairsUrl = columnList.get(i).getHudongUrl();
            }
        }
    }

    public void initHeader() {
    }

    /**
     * Rebuilds the header from stored state: a non-null UserInfo shows the real name, the logout
     * button and, if a path was saved, the custom avatar; null restores the guest look with a
     * login prompt. The default avatar is set before any decode so that it stays when decoding
     * yields nothing.
     */
    public void refreshUserInfo() {
        configPreferences = getActivity().getSharedPreferences("config_info", Context.MODE_PRIVATE);
        loginType = configPreferences.getString("login_type", "2");
        headUrl = (String) PrefsUtils.get(getActivity(), "productheadurl", "");
        userInfo = userManager.getUserInfo();
        if (userInfo != null) {
            loggedIn = true;
            userNameText.setText(userInfo.getRealName());
            avatarImage.setImageResource(R.drawable.product_right_user_avatar);
            logoutButton.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(headUrl)) {
                BitmapFactory.Options opt = ClickUtils.getBitmapOptions(headUrl);
                avatarBitmap = BitmapFactory.decodeFile(headUrl, opt);
                // A stored file that is gone or no picture keeps the default avatar.
                if (avatarBitmap != null) {
                    avatarImage.setImageBitmap(avatarBitmap);
                }
            }
        } else {
            loggedIn = false;
            avatarImage.setImageResource(R.drawable.product_right_user_avatar);
            userNameText.setText("立即登录");
            logoutButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils judges a fast repeat are dropped before any intent is built, so one
        // tap cannot open two screens.
        if (ClickUtils.isFastDoubleClick())
            return;
        // One Intent serves whichever branch runs; branches that launch nothing leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.home_right_logout:
                // Nothing is cleared until the user confirms; the negative button only closes the
                // dialog.
                new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                        .title("退出登录")
                        .content("是否退出登录？").typeface(Typeface.DEFAULT, Typeface.DEFAULT)
                        .positiveText(R.string.sure).negativeText(R.string.cancle)
                        .positiveColor(Color.parseColor("#444344"))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                // The logout button is visible only after refreshUserInfo found a
                                // user, so userInfo is non-null here and still holds the type read
                                // at that refresh.
                                SubscribeManager subscribeManager = new SubscribeManager(getActivity(), null);
                                subscribeManager.clearSubscriptions();
                                userManager.clearUserInfo(userInfo.getType());
                                userPrefs = getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE);
                                // commit writes synchronously, so the cleared "userinfo" entry is
                                // stored before the header changes.
                                userPrefs.edit().putString("userinfo", "").commit();
                                // Raises the static flag so the next onResume reruns
                                // refreshUserInfo, which rereads the stored user.
                                LoginRepository.loggedIn = true;
                                // The header is also reset by hand so it changes at once rather
                                // than on the next resume; clearing the saved avatar path keeps an
                                // old image from reappearing for the next user.
                                avatarImage.setImageResource(R.drawable.product_right_user_avatar);
                                userNameText.setText("立即登录");
                                logoutButton.setVisibility(View.GONE);
                                loggedIn = false;
                                PrefsUtils.put(getActivity(), "productheadurl", "");
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();

                break;
            // Guests go to login; for a logged-in user this area does nothing, while the avatar
            // image itself opens the photo dialog.
            case R.id.user_avatar_linear: //头像
                if (!loggedIn) {
                    intent.setClass(getActivity(), JnzwfwLoginActivity.class);
                    // onActivityResult ignores code 3, so a successful login shows in the header
                    // only through a later refresh.
                    startActivityForResult(intent, 3);
                }
                break;

            case R.id.home_right_user_avatar:
                if (!loggedIn) {
                    intent.setClass(getActivity(), JnzwfwLoginActivity.class);
                    startActivityForResult(intent, 3);
                    return;
                }
                showPhotoDialog();
                break;

            // Opens the page only once loadServiceUrls has found its URL; until then the tap does
            // nothing.
            case R.id.banshizixun_r1://办事咨询
                if (!StringUtils.isEmpty(consultUrl)) {
                    intent.setClass(getActivity(), TitleWebview.class);
                    intent.putExtra("webviewurl", consultUrl);
                    intent.putExtra("cordovawebviewtitle", "");
                    intent.putExtra("isgoback", "9");
                    startActivity(intent);

                }
                break;

            case R.id.manyidu_r1:
                if (!StringUtils.isEmpty(satisfactionUrl)) {
                    intent.setClass(getActivity(), TitleWebview.class);
                    intent.putExtra("webviewurl", satisfactionUrl);
                    intent.putExtra("cordovawebviewtitle", "满意度评价");
                    intent.putExtra("isgoback", "9");
                    startActivity(intent);

                }
                break;
            // The "type" and "backType" values are passed through for WrapFragmentActivity to
            // read.
            case R.id.home_right_message:
                intent.setClass(getActivity(), WrapFragmentActivity.class);
                Bundle messageBundle = new Bundle();
                messageBundle.putInt("backType", 2);
                intent.putExtra("bundle", messageBundle);
                intent.putExtra("type", 7);
                startActivity(intent);
                break;

            // A guest is sent to login together with the web view's class name and page extras for
            // the login screen to use.
            case R.id.home_right_myproject:
                if (!loggedIn) {
                    intent.setClass(getActivity(), JnzwfwLoginActivity.class);
                    intent.putExtra("tragetName", "com.eldero.android.product.base.jssdk.intent.TitleWebview");
                    intent.putExtra("", myAffairsUrl);
                    intent.putExtra("cordovawebviewtitle", "");
                    intent.putExtra("isgoback", "9");
                    startActivityForResult(intent, 3);
                    return;
                }
                if (!StringUtils.isEmpty(myAffairsUrl)) {
                    // Appends the user's fields as query parameters as they are; for base page P,
                    // login name a, real name b, uuid c and type 1 the result is
                    // P?loginname=a&realname=b&uuid=c&usertype=1.
                    String myAffairsUrlLogin = myAffairsUrl + "?loginname=" + userInfo.getLoginName() + "&realname=" + userInfo.getRealName() + "&uuid="+ userInfo.getUuid()+"&usertype=" + userInfo.getType();
                    intent.setClass(getActivity(), TitleWebview.class);
                    intent.putExtra("webviewurl", myAffairsUrlLogin);
                    intent.putExtra("cordovawebviewtitle", "我的办件");
                    intent.putExtra("isgoback", "9");
                    startActivity(intent);

                }
                break;

            case R.id.home_right_myfavor:
                intent.setClass(getActivity(), FavoriteListActivity.class);
                startActivity(intent);
                break;

            case R.id.home_right_offlinedownload:
                intent.setClass(getActivity(), OfflineMyList.class);
                startActivity(intent);
                break;
            case R.id.home_right_seeting:
                if (!ClickUtils.isFastDoubleClick()) {
                    intent.setClass(getActivity(), SettingActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.home_right_feedback:
                intent.setClass(getActivity(), Opinion.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Acts only on RESULT_OK for the two photo request codes: each branch finds the image file,
     * decodes it with options from ClickUtils, shows it and stores its path. Any exception thrown
     * in either branch is caught and printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            try {
                if (requestCode == albumRequestCode) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The gallery returns a content Uri, which FileUtils turns into a File
                        // whose path is what gets stored.
                        avatarFile = FileUtils.getFileFromUri(getActivity(), uri);
                        BitmapFactory.Options opt = ClickUtils.getBitmapOptions(avatarFile.getPath());
                        avatarBitmap = BitmapFactory.decodeFile(avatarFile.getPath(), opt);
                        // refreshUserInfo decodes this stored path on its next run, so the chosen
                        // avatar comes back after the screen is rebuilt.
                        PrefsUtils.put(getActivity(), "productheadurl", avatarFile.getPath());
                        avatarImage.setImageBitmap(avatarBitmap);
                    }
                } else if (requestCode == cameraRequestCode && resultCode == getActivity().RESULT_OK) {
                    // Must name the same file the camera intent in showPhotoDialog was given,
                    // pic.jpg at the root of external storage; the camera writes the photo there,
                    // so the file is read and the result Intent is not.
                    String photoPath = Environment.getExternalStorageDirectory() + "/pic.jpg";
                    avatarFile = new File(photoPath);
                    // A missing file, as when the camera wrote nothing, leaves the header
                    // unchanged.
                    if (avatarFile.exists()) {
                        BitmapFactory.Options opt = ClickUtils.getBitmapOptions(avatarFile.getPath());
                        avatarBitmap = BitmapFactory.decodeFile(avatarFile.getPath(), opt);
                        PrefsUtils.put(getActivity(), "productheadurl", avatarFile.getPath());
                        avatarImage.setImageBitmap(avatarBitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns an AlertDialog into a bottom sheet with three choices. show() comes before
     * setContentView because an AlertDialog installs its own content when first shown and would
     * replace a layout set earlier.
     */
    public void showPhotoDialog() {
        photoDialog = new AlertDialog.Builder(getActivity()).create();
        photoDialog.setCanceledOnTouchOutside(true);
        Window window = photoDialog.getWindow();
        photoDialog.show();
        window.setContentView(R.layout.submit_choose_bottom_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager windowManager = getActivity().getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full display width plus bottom gravity makes the sheet span the screen's bottom edge;
        // the changed attributes take effect through setAttributes below.
        lp.width = windowManager.getDefaultDisplay().getWidth();
        lp.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.GeneralDialogAnimation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setAttributes(lp);
        imageLinear = (LinearLayout) window.findViewById(R.id.image_linear);
        takePhotoText = (TextView) window.findViewById(R.id.takephoto);
        albumText = (TextView) window.findViewById(R.id.album);
        cancelText = (TextView) window.findViewById(R.id.cancle);
        imageLinear.setVisibility(View.VISIBLE);
        // Closes the sheet, then asks the camera to write into pic.jpg through a FileProvider
        // content Uri; the authority, package name plus ".fileprovider", must match a provider
        // declared for the app or getUriForFile throws.
        takePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(Environment.getExternalStorageDirectory(),
                        "pic.jpg");
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(captureIntent, cameraRequestCode);
            }
        });
        // ACTION_PICK on the external images store returns the chosen image's Uri in the result
        // data, which onActivityResult reads under albumRequestCode.
        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, albumRequestCode);
            }
        });
        // Cancel only closes the sheet, and no request is started.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
    }

}
