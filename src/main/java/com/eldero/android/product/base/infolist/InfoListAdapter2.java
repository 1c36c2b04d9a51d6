/*
 * Binds a list of InfoItem records to list rows, picking one of fifteen row types per item from
 * its list-type string and whether it has an image, and drives inline audio playback for audio
 * rows. getView first derives shared values: a formatted time, up to three image URLs split from
 * one comma-separated field, and a big-image URL. It then fills a view holder cached in the row's
 * tag, sizing image cells from screen metrics gathered by loadPreferences. Pictures go through
 * loadImage, which shows a placeholder and honours the save-flow setting. Audio rows share one
 * static MediaPlayer, per-adapter playback fields and a one-second Timer that writes progress to
 * the bound row and, when playback ends, clears every item's isPlaying flag and redraws the list.
 */
package com.eldero.android.product.base.infolist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.utils.DisplayUtils;
import com.eldero.android.platform.utils.ImageLoader;
import com.eldero.android.platform.utils.NetworkUtils;
import com.eldero.android.platform.utils.StringUtils;
import com.eldero.android.platform.utils.TimeUtils;
import com.eldero.android.platform.utils.ViewFinder;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.base.info.model.InfoItem;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;

/**
 * 栏目信息列表适配器，根据模板类型显示不同布局
 */

@SuppressLint("NewApi")
public class InfoListAdapter2 extends BaseAdapter {

    /**
     * Host activity; it supplies the inflater, resources, preferences, window metrics and toasts,
     * and the UI thread that progress updates are posted to.
     */
    private Activity activity;

    /**
     * The caller's list itself, not a copy; setItems swaps it, and the audio code writes each
     * element's isPlaying flag, which getView reads to restore a row's play state after recycling.
     */
    private List<InfoItem> itemList;

    /**
     * Screen dots-per-inch divided by 160, so a 480 dpi screen gives 3.0; it scales the fixed 9.5
     * offset in the two mixed image layouts.
     */
    double density;
    int screenHeight;
    /**
     * Screen width in pixels, the base for the big-picture and mixed-layout image sizes in
     * getView.
     */
    int screenWidth;
    private SharedPreferences preferences;
    /**
     * Save-flow setting, read in loadPreferences. While it is true, loadImage drops network URLs
     * and big-video thumbnails are not fetched. It is unboxed in getView, so loadPreferences must
     * have run first, which the constructor ensures.
     */
    private Boolean isSaveFlowOpen;

    //播放器
    private static MediaPlayer mediaPlayer;
    /**
     * Timer and task are created together by startProgressTimer and dropped together by
     * stopProgressTimer; a non-null task means a ticker is running.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Length of the current track in whole seconds, set when the player reports prepared and used
     * as the total in formatDuration.
     */
    private int audioDuration;

    /**
     * Row-type ids must be exactly 0 to 14, because ListView keeps its recycle bins by type and
     * needs each value to be below getViewTypeCount.
     */
    private final int TYPE_TITLE_ONLY = 0;
    private final int TYPE_TITLE_TIME = 1;
    private final int TYPE_NO_PIC = 2;
    private final int TYPE_LEFT_PIC = 3;
    private final int TYPE_RIGHT_PIC = 4;
    private final int TYPE_THREE_PIC = 5;
    private final int TYPE_BIG_PIC = 6;
    private final int TYPE_LEFT_ONE_RIGHT_TWO = 7;
    private final int TYPE_LEFT_TWO_RIGHT_ONE = 8;
    private final int TYPE_COMMENT_PIC = 9;
    private final int TYPE_BIG_VIDEO = 10;
    private final int TYPE_LEFT_VIDEO = 11;
    private final int TYPE_TITLE_TIME_ICON = 12;
    private final int TYPE_AUDIO = 13;
    private final int TYPE_COLUMN_HEADER = 14;

    /**
     * Keeps the list reference and reads screen metrics and the save-flow setting at once, so the
     * activity must be attached to its window before the adapter is built.
     */
    public InfoListAdapter2(List<InfoItem> itemList, Activity activity) {
        this.activity = activity;
        this.itemList = itemList;
        loadPreferences();
    }

    /**
     * Public so the host can re-read metrics and the save-flow flag after they change; no refresh
     * is triggered here, so rows already on screen keep their old images and sizes until they are
     * bound again.
     */
    public void loadPreferences() {
        initDisplayMetrics();
        preferences = activity.getApplicationContext().getSharedPreferences("config_info", activity.MODE_PRIVATE);
        //获取省流量模式设置
        isSaveFlowOpen = preferences.getBoolean("issetting_saveflowopen", false);
    }

    /**
     * Replaces the backing list reference and asks the list to redraw every visible row.
     */
    public void setItems(List<InfoItem> dataList) {
        this.itemList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        InfoItem item = itemList.get(position);
        String imageUrls = item.getImageUrl();
        String listType = item.getListType();
        if ("1".equals(listType)) {
            return TYPE_TITLE_ONLY;
        } else if ("2".equals(listType)) {
            return TYPE_TITLE_TIME;
        } else if ("3".equals(listType)) {
            return TYPE_NO_PIC;
        } else if ("4".equals(listType)) {
            if (imageUrls == null || "".equals(imageUrls)) {
                return TYPE_TITLE_TIME;
            }
            return TYPE_LEFT_PIC;
        } else if ("5".equals(listType)) {
            if (imageUrls == null || "".equals(imageUrls)) {
                return TYPE_TITLE_TIME;
            }
            return TYPE_RIGHT_PIC;
        } else if ("6".equals(listType)) {
            return TYPE_THREE_PIC;
        } else if ("7".equals(listType)) {
            return TYPE_BIG_PIC;
        } else if ("8".equals(listType)) {
            return TYPE_LEFT_ONE_RIGHT_TWO;
        } else if ("9".equals(listType)) {
            return TYPE_LEFT_TWO_RIGHT_ONE;
        } else if ("10".equals(listType)) {
            return TYPE_COMMENT_PIC;
        } else if ("11".equals(listType)) {
            return TYPE_BIG_VIDEO;
        } else if ("12".equals(listType)) {
            return TYPE_LEFT_VIDEO;
        } else if ("13".equals(listType)) {
            return TYPE_TITLE_TIME_ICON;
        } else if ("14".equals(listType)) {
            return TYPE_AUDIO;
        } else if ("300".equals(listType)) {
            return TYPE_COLUMN_HEADER;
        } else {
            return TYPE_TITLE_TIME;
        }
    }

    @Override
    public int getViewTypeCount() {
        // 返回所支持的Layout数目15
        return 15;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // ListView only passes back a convertView created for the same type, which keeps the
        // holder casts in each case valid; TYPE_COMMENT_PIC shares the leftpic layout but has its
        // own type, so it never receives a LeftPicHolder.
        int type = getItemViewType(position);

        /*
         * 先获取点击的文章详情
		 */
        final InfoItem item = itemList.get(position);

		/*
         * 获取文章的各个值
		 */

        String title = item.getTitle();
        String content = item.getContent();
        String time = "";
        // The time is a numeric string fed to Long.parseLong; a null or empty value leaves time as
        // an empty string, while a non-numeric one makes parseLong throw NumberFormatException.
        if (!StringUtils.isEmpty(item.getTime())) {
            time = TimeUtils.formatTime(Long.parseLong(item.getTime()));
        }
        String itemType = item.getInfoType();
        String itemSubType = item.getLocationType();
        String bigImage = "";
        String image1 = "";
        String image2 = "";
        String image3 = "";
        String image = item.getImageUrl();// 图片

        // Splits the image field into up to three thumbnails plus a big-image URL. Example:
        // 'a_middle.jpg,b_middle.jpg' gives image1 and image2 as those two parts, leaves image3
        // empty and sets bigImage to 'a_big.jpg'; a fourth URL and beyond are ignored.
        if (null != image && !"".equals(image)) {
            if (!image.contains(",")) {
                // replaceAll treats _middle as a regular expression and replaces every occurrence,
                // not just the first; a URL without it becomes the big image unchanged.
                bigImage = image.replaceAll("_middle", "_big");
                image1 = image;
            } else {
                String[] images = image.split(",");
                bigImage = images[0].replaceAll("_middle", "_big");
                // split drops trailing empty parts, so 'a.jpg,' yields one element and lands in
                // this branch.
                if (images.length == 1) {
                    image1 = images[0];
                } else if (images.length == 2) {
                    image1 = images[0];
                    image2 = images[1];
                } else if (images.length >= 3) {
                    image1 = images[0];
                    image2 = images[1];
                    image3 = images[2];
                }
            }
        }
        boolean isRead = item.isRead();// 已读未读
        String source = item.getSource();// 来源
        int commentCount = item.getCommentCount();// 跟贴数量
        // Path built from the resource id and item id; it is passed, together with targetName, to
        // every loadImage call below.
        String saveName = AppConfig.dataDir + "res" + item.getResourceId() + "/info"
                + item.getId() + "/";
        String targetName = item.getId() + ".png";
        String videoUrl = item.getVideoUrl();

        switch (type) {
            case TYPE_TITLE_ONLY:
                OnlyTitleHolder onlytitle = null;
                // Holder pattern: a fresh row is inflated and its children are looked up once and
                // stored in the tag, while a recycled row reads the tag back. Every field is then
                // rewritten below, since a recycled row still shows its previous item.
                if (convertView == null) {
                    onlytitle = new OnlyTitleHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_onlytitle, null);
                    onlytitle.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_title);
                    convertView.setTag(onlytitle);
                } else {
                    onlytitle = (OnlyTitleHolder) convertView.getTag();
                }
                onlytitle.title.setText(item.getTitle());
                // Both colours are set explicitly because a recycled row may still carry the other
                // read state from its previous item; the same pattern recurs in every titled case.
                if (isRead) {
                    onlytitle.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    onlytitle.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;
            case TYPE_TITLE_TIME:
                TitleTimeHolder titletime = null;
                if (convertView == null) {
                    titletime = new TitleTimeHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_titletime, null);
                    titletime.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_title);
                    titletime.time = (TextView) convertView
                            .findViewById(R.id.infolist_item_time);
                    titletime.source = (TextView) convertView
                            .findViewById(R.id.infolist_item_source);
                    titletime.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(titletime);

                } else {
                    titletime = (TitleTimeHolder) convertView.getTag();
                }
                // Runs before the texts are set; it decides whether the type icon or the time view
                // is visible for this item and changes only visibility, never the text.
                showTypeIcon(itemType, itemSubType, titletime.typeIcon, titletime.time);
                titletime.title.setText(title);
                titletime.time.setText(time);
                titletime.source.setText(source);
                if (isRead) {
                    titletime.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    titletime.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;
            case TYPE_NO_PIC:
                NoPicHolder nopic = null;
                if (convertView == null) {
                    nopic = new NoPicHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_nopic, null);
                    nopic.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_title);
                    nopic.content = (TextView) convertView
                            .findViewById(R.id.infolist_item_content);
                    nopic.time = (TextView) convertView
                            .findViewById(R.id.infolist_item_time);
                    nopic.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(nopic);

                } else {
                    nopic = (NoPicHolder) convertView.getTag();
                }
                showTypeIcon(itemType, itemSubType, nopic.typeIcon, nopic.time);
                // Titles longer than 25 UTF-16 chars are cut to 25 plus an ellipsis, so a 30-char
                // title shows its first 25 chars and then the ellipsis, while a title of exactly
                // 25 is shown whole.
                if (title.length() > 25) {
                    nopic.title.setText(title.subSequence(0, 25) + "…");
                } else {
                    nopic.title.setText(title);
                }
                nopic.content.setText(content);
                nopic.time.setText(time);
                if (isRead) {
                    nopic.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    nopic.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;
            case TYPE_LEFT_PIC:
                LeftPicHolder leftpic = null;
                if (convertView == null) {
                    leftpic = new LeftPicHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_leftpic, null);

                    leftpic.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_title);
                    leftpic.time = (TextView) convertView
                            .findViewById(R.id.infolist_item_time);
                    leftpic.source = (TextView) convertView
                            .findViewById(R.id.infolist_item_source);
                    leftpic.image = (ImageView) convertView
                            .findViewById(R.id.infolist_item_image);
                    leftpic.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(leftpic);
                } else {
                    leftpic = (LeftPicHolder) convertView.getTag();
                }

                showTypeIcon(itemType, itemSubType, leftpic.typeIcon, leftpic.time);
                leftpic.title.setText(title);
                leftpic.time.setText(time);
                leftpic.source.setText(source);
                if (isRead) {
                    leftpic.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    leftpic.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                // Only the first URL is shown; any further URLs in the field are ignored by this
                // layout.
                loadImage(leftpic.image, image1, saveName, targetName);
                break;

            // Bound like TYPE_LEFT_PIC but from its own layout; the row shows the image only and
            // binds no player, so videoUrl is not used here.
            case TYPE_LEFT_VIDEO:
                LeftVideoHolder leftVideoHolder = null;
                if (convertView == null) {
                    leftVideoHolder = new LeftVideoHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_leftvideo, null);
                    leftVideoHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    leftVideoHolder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    leftVideoHolder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
                    leftVideoHolder.image = (ImageView) convertView.findViewById(R.id.infolist_item_image);
                    leftVideoHolder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(leftVideoHolder);
                } else {
                    leftVideoHolder = (LeftVideoHolder) convertView.getTag();
                }

                showTypeIcon(itemType, itemSubType, leftVideoHolder.typeIcon, leftVideoHolder.time);
                leftVideoHolder.title.setText(title);
                leftVideoHolder.time.setText(time);
                leftVideoHolder.source.setText(source);
                if (isRead) {
                    leftVideoHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    leftVideoHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                loadImage(leftVideoHolder.image, image1, saveName, targetName);
                break;

            case TYPE_TITLE_TIME_ICON:
                // Inflated on every call and never tagged, so convertView is discarded and no
                // holder is kept; ViewFinder looks each child up again each time.
                convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_titletime_i, null);
                TextView state_title = ViewFinder.find(convertView, R.id.infolist_item_title);
                TextView state_time = ViewFinder.find(convertView, R.id.infolist_item_time);
                TextView stateText = ViewFinder.find(convertView, R.id.item_state);
                LinearLayout stateLayout = ViewFinder.find(convertView, R.id.state_l1);
                ImageView imageView = ViewFinder.find(convertView, R.id.infolist_item_image);

                state_title.setText(title);
                state_time.setText(time);
                String stateColor = item.getStateColor();
                String statetext = item.getStateName();

                loadImage(imageView, image, saveName, targetName);

                // The state badge appears only for a non-empty state name. Color.parseColor
                // accepts forms such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException
                // on other text, so a named state needs a colour it can parse.
                if (statetext != null && !statetext.equals("")) {
                    stateLayout.setVisibility(View.VISIBLE);
                    stateText.setText(statetext);
                    stateText.setTextColor(Color.parseColor(stateColor));
                } else {
                    stateLayout.setVisibility(View.GONE);
                }
                break;

            case TYPE_RIGHT_PIC:
                RightPicHolder rightpic = null;
                if (convertView == null) {
                    rightpic = new RightPicHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_rightpic, null);
                    rightpic.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_title);
                    rightpic.time = (TextView) convertView
                            .findViewById(R.id.infolist_item_time);
                    rightpic.source = (TextView) convertView
                            .findViewById(R.id.infolist_item_source);
                    rightpic.image = (ImageView) convertView
                            .findViewById(R.id.infolist_item_image);
                    rightpic.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(rightpic);

                } else {
                    rightpic = (RightPicHolder) convertView.getTag();
                }
                // Same binding as TYPE_LEFT_PIC, from the rightpic layout.
                showTypeIcon(itemType, itemSubType, rightpic.typeIcon, rightpic.time);
                rightpic.title.setText(title);
                rightpic.time.setText(time);
                rightpic.source.setText(source);
                if (isRead) {
                    rightpic.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    rightpic.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }

                loadImage(rightpic.image, image1, saveName, targetName);
                break;
            case TYPE_LEFT_ONE_RIGHT_TWO:
                LeftOneRightTwoHolder oneTwo = null;
                if (convertView == null) {
                    oneTwo = new LeftOneRightTwoHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_leftonerighttwo, null);
                    oneTwo.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_title);
                    oneTwo.time = (TextView) convertView
                            .findViewById(R.id.infolist_item_time);
                    oneTwo.bigImage = (ImageView) convertView
                            .findViewById(R.id.bigimage);
                    oneTwo.smallImage1 = (ImageView) convertView
                            .findViewById(R.id.small1);
                    oneTwo.smallImage2 = (ImageView) convertView
                            .findViewById(R.id.small2);
                    convertView.setTag(oneTwo);
                } else {
                    oneTwo = (LeftOneRightTwoHolder) convertView.getTag();
                }
                oneTwo.title.setText(title);
                if (isRead) {
                    oneTwo.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    oneTwo.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                oneTwo.time.setText(time);

                // The big cell takes two thirds of the screen width less 9.5 density units, at a
                // 3:2 ratio. Example at 1080 px and density 3.0: (1080 - 28.5) * 2 / 3 gives 701
                // wide and 701 * 2 / 3 gives 467 high, so each small cell is 350 by 233, half the
                // big cell in each dimension.
                int bigWidth = (int) ((screenWidth - 9.5 * density) * 2 / 3);
                int bigHeight = bigWidth * 2 / 3;

                int smallWidth = bigWidth / 2;
                int smallHeight = bigHeight / 2;
                LinearLayout.LayoutParams bigParams = new LinearLayout.LayoutParams(bigWidth, bigHeight);
                LinearLayout.LayoutParams smallParams = new LinearLayout.LayoutParams(smallWidth, smallHeight);
                // Sizes are reapplied on every bind, so a recycled row picks up new metrics after
                // loadPreferences runs again.
                oneTwo.bigImage.setLayoutParams(bigParams);
                oneTwo.smallImage1.setLayoutParams(smallParams);
                oneTwo.smallImage2.setLayoutParams(smallParams);

                // image1 goes to the big cell and image2 and image3 to the small ones; with fewer
                // URLs the missing slots receive an empty string.
                loadImage(oneTwo.bigImage, image1, saveName, targetName);
                loadImage(oneTwo.smallImage1, image2, saveName, targetName);
                loadImage(oneTwo.smallImage2, image3, saveName, targetName);
                break;
            case TYPE_LEFT_TWO_RIGHT_ONE:
                LeftTwoRightOneHolder twoOne = null;
                if (convertView == null) {
                    twoOne = new LeftTwoRightOneHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_lefttworightone, null);
                    twoOne.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_title);
                    twoOne.time = (TextView) convertView
                            .findViewById(R.id.infolist_item_time);
                    twoOne.smallImage1 = (ImageView) convertView
                            .findViewById(R.id.small1);
                    twoOne.smallImage2 = (ImageView) convertView
                            .findViewById(R.id.small2);
                    twoOne.bigImage = (ImageView) convertView
                            .findViewById(R.id.bigimage);
                    convertView.setTag(twoOne);
                } else {
                    twoOne = (LeftTwoRightOneHolder) convertView.getTag();
                }
                twoOne.title.setText(title);
                if (isRead) {
                    twoOne.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    twoOne.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                twoOne.time.setText(time);

                // Same sizing as TYPE_LEFT_ONE_RIGHT_TWO; only the layout resource and the
                // holder's field order differ.
                int bigWidth_ = (int) ((screenWidth - 9.5 * density) * 2 / 3);
                int bigHeight_ = bigWidth_ * 2 / 3;

                int smallWidth_ = bigWidth_ / 2;
                int smallHeight_ = bigHeight_ / 2;
                LinearLayout.LayoutParams bigParams_ = new LinearLayout.LayoutParams(bigWidth_, bigHeight_);
                LinearLayout.LayoutParams smallParams_ = new LinearLayout.LayoutParams(smallWidth_, smallHeight_);
                twoOne.bigImage.setLayoutParams(bigParams_);
                twoOne.smallImage1.setLayoutParams(smallParams_);
                twoOne.smallImage2.setLayoutParams(smallParams_);

                loadImage(twoOne.bigImage, image1, saveName, targetName);
                loadImage(twoOne.smallImage1, image2, saveName, targetName);
                loadImage(twoOne.smallImage2, image3, saveName, targetName);
                break;
            case TYPE_COMMENT_PIC:
                LeftPicCommentHolder leftpiccomment = null;
                if (convertView == null) {
                    leftpiccomment = new LeftPicCommentHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_leftpic, null);
                    leftpiccomment.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_title);
                    leftpiccomment.time = (TextView) convertView
                            .findViewById(R.id.infolist_item_time);
                    leftpiccomment.comment = (TextView) convertView
                            .findViewById(R.id.infolist_item_source);
                    leftpiccomment.image = (ImageView) convertView
                            .findViewById(R.id.infolist_item_image);
                    leftpiccomment.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(leftpiccomment);
                } else {
                    leftpiccomment = (LeftPicCommentHolder) convertView.getTag();
                }
                showTypeIcon(itemType, itemSubType, leftpiccomment.typeIcon, leftpiccomment.time);
                leftpiccomment.title.setText(title);
                leftpiccomment.time.setText(time);
                // A positive count shows as the number followed by the suffix, so 12 gives '12评';
                // zero or a negative count clears the text so a recycled row shows no stale count.
                if (commentCount > 0) {
                    leftpiccomment.comment.setText(commentCount + "评");
                } else {
                    leftpiccomment.comment.setText("");
                }
                if (isRead) {
                    leftpiccomment.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    leftpiccomment.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                loadImage(leftpiccomment.image, image1, saveName, targetName);
                break;
            case TYPE_BIG_PIC:
                BigPicHolder bigpic = null;
                if (convertView == null) {
                    bigpic = new BigPicHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_bigpic, null);
                    bigpic.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_first_text);
                    bigpic.image = (ImageView) convertView
                            .findViewById(R.id.infolist_item_first_img);
                    convertView.setTag(bigpic);
                } else {
                    bigpic = (BigPicHolder) convertView.getTag();
                }
                bigpic.title.setText(title);
                if (isRead) {
                    bigpic.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    bigpic.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                // Full-width image with half the width as height, a 2:1 box; at 1080 px wide that
                // is 1080 by 540.
                int height = 1 * screenWidth / 2;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        screenWidth, height);
                bigpic.image.setLayoutParams(params);

                // Uses the _big variant built from the first URL rather than image1.
                loadImage(bigpic.image, bigImage, saveName, targetName);
                break;
            case TYPE_THREE_PIC:
                ThreePicHolder threepic = null;
                if (convertView == null) {
                    threepic = new ThreePicHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_threepic, null);
                    threepic.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_title);
                    threepic.image1 = (ImageView) convertView
                            .findViewById(R.id.imageView1);
                    threepic.image2 = (ImageView) convertView
                            .findViewById(R.id.imageView2);
                    threepic.image3 = (ImageView) convertView
                            .findViewById(R.id.imageView3);
                    threepic.layout1 = (LinearLayout) convertView
                            .findViewById(R.id.linear1);
                    threepic.layout2 = (LinearLayout) convertView
                            .findViewById(R.id.linear2);
                    threepic.layout3 = (LinearLayout) convertView
                            .findViewById(R.id.linear3);
                    threepic.time = (TextView) convertView
                            .findViewById(R.id.infolist_item_time);
                    threepic.source = (TextView) convertView
                            .findViewById(R.id.infolist_item_source);
                    threepic.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(threepic);
                } else {
                    threepic = (ThreePicHolder) convertView.getTag();
                }
                showTypeIcon(itemType, itemSubType, threepic.typeIcon, threepic.time);
                threepic.title.setText(title);
                if (isRead) {
                    threepic.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    threepic.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                threepic.time.setText(time);
                threepic.source.setText(source);
                // Three equal cells share the screen width less 50 dip; if those come to 1080 and
                // 150 px, each cell is (1080 - 150) / 3 = 310 wide and 310 * 2 / 3 = 206 high. The
                // size goes on the three cell layouts, not on the image views.
                int imageWidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 50f)) / 3;
                int imageHeight = imageWidth * 2 / 3;
                LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                threepic.layout1.setLayoutParams(cellLayoutParams);
                threepic.layout2.setLayoutParams(cellLayoutParams);
                threepic.layout3.setLayoutParams(cellLayoutParams);

                loadImage(threepic.image1, image1, saveName, targetName);
                loadImage(threepic.image2, image2, saveName, targetName);
                loadImage(threepic.image3, image3, saveName, targetName);
                break;
            case TYPE_BIG_VIDEO:
                // Final because the holder is assigned in one of two branches; the player view
                // inside it is reused across recycled rows.
                final BigVideoHolder bigVideoHolder;
                if (convertView == null) {
                    bigVideoHolder = new BigVideoHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_bigvideo, null);
                    bigVideoHolder.title = (TextView) convertView
                            .findViewById(R.id.infolist_item_first_text);
                    bigVideoHolder.video = (JCVideoPlayerStandard) convertView
                            .findViewById(R.id.infolist_item_video);
                    convertView.setTag(bigVideoHolder);
                } else {
                    bigVideoHolder = (BigVideoHolder) convertView.getTag();
                }
                bigVideoHolder.title.setText(title);
                // Points the recycled player at this item's video URL with an empty title; control
                // placement and thumbnail scaling are then reset on each bind.
                bigVideoHolder.video.setUp(videoUrl, "");
                // The control sits in a 60 dip square at the bottom left; setMargins takes pixels,
                // so the 20 px offsets do not scale with density.
                RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(60), DensityUtil.dip2px(60));
                controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                controlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                controlParams.setMargins(20, 0, 0, 20);
                bigVideoHolder.video.controlView.setLayoutParams(controlParams);
                bigVideoHolder.video.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The thumbnail goes straight to the universal image loader, bypassing loadImage
                // and its placeholder, and is skipped entirely in save-flow mode.
                if (!isSaveFlowOpen) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bigImage, bigVideoHolder.video.thumbImageView);
                }
                break;

            case TYPE_AUDIO:
                //音频地址
                final String audioUrl = item.getAudioUrl();
                // Audio rows are inflated fresh on every call with a new click listener, so
                // nothing from a previous item carries over through a recycled view.
                convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic_audio, null);
                TextView audio_title = ViewFinder.find(convertView, R.id.infolist_item_title);
                TextView audio_time = ViewFinder.find(convertView, R.id.infolist_item_time);
                ImageView audioImageView = ViewFinder.find(convertView, R.id.infolist_item_image);
                TextView audio_state = ViewFinder.find(convertView, R.id.item_state);
                LinearLayout audioStateLayout = ViewFinder.find(convertView, R.id.state_l1);

                RelativeLayout audio_img = ViewFinder.find(convertView, R.id.item_relative1);
                RelativeLayout audio_r1 = ViewFinder.find(convertView, R.id.rl_iv_audio);
                final ImageView audio_i1 = ViewFinder.find(convertView, R.id.iv_audio);
                // This local String hides the int field of the same name for the rest of the case,
                // which is why the paused branch below reads this.audioDuration.
                String audioDuration = item.getAudioTimeLength();
                final TextView audio_longtime = ViewFinder.find(convertView, R.id.audio_longtime);
                // Until progress is written, the label carries the item's own length text.
                audio_longtime.setText(audioDuration);
                // A tap is checked in order: network first, then a non-empty audio URL, and only
                // then is playAudio called with this row's position, icon and label.
                audio_r1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            if (StringUtils.isEmpty(audioUrl)) {
                                ToastManager.getInstance().showToast("音频文件不存在", activity);
                            } else {
                                playAudio(audioUrl, position, audio_i1, audio_longtime);
                            }
                        } else {
                            ToastManager.getInstance().showToast("当前网络不给力", activity);
                        }
                    }
                });
                //定时器处理相关
                if (item.isPlaying) {
                    // This row was marked by the audio code. While the shared player plays, the
                    // ticker is stopped and restarted because startProgressTimer keeps an existing
                    // task and its old TextView; restarting ties it to this freshly inflated
                    // label. When paused, the last sampled second and the stored length are shown
                    // instead, such as 75 of 125 as 01:15/02:05, and no ticker runs.
                    if (mediaPlayer.isPlaying()) {
                        audio_i1.setImageResource(R.drawable.audio_state_stop);
                        stopProgressTimer();
                        startProgressTimer(audio_longtime);
                    } else {
                        audio_i1.setImageResource(R.drawable.audio_state_initial);
                        String text = formatDuration(currentSecond, this.audioDuration);
                        audio_longtime.setText(text);
                        stopProgressTimer();
                    }
                } else {
                    // Unmarked rows get the audio_state_playing drawable.
                    audio_i1.setImageResource(R.drawable.audio_state_playing);
                }

                audio_title.setText(title);
                audio_time.setText(time);
                loadImage(audioImageView, image1, saveName, targetName);
                break;
            case TYPE_COLUMN_HEADER:
                // Reused when recycled, but without a holder, so every child is found again on
                // each bind.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.sd_item_gglist, null);
                }
                TextView mTitle = (TextView) convertView.findViewById(R.id.tv_name);
                TextView mCreator = (TextView) convertView.findViewById(R.id.tv_applicant);
                TextView mSbh = (TextView) convertView.findViewById(R.id.tv_sbh);
                TextView mTime = (TextView) convertView.findViewById(R.id.tv_time);
                TextView mTypeText = (TextView) convertView.findViewById(R.id.tv_result);
                ImageView mTypeImg = (ImageView) convertView.findViewById(R.id.img_result);

                mTitle.setText(item.getName());
                mCreator.setText(item.getApplicant());
                mSbh.setText(item.getApplyNo());
                mTime.setText(time);
                String result = "";
                // A null or empty result becomes an empty string; only an exact match with the
                // literal below selects sd_gg_item_zyxk, and any other value, empty included, gets
                // sd_gg_item_byxk.
                if (!TextUtils.isEmpty(item.getResult())) {
                    result = item.getResult();
                }
                mTypeText.setText(result);
                if ("准予许可".equals(result)) {
                    mTypeImg.setImageResource(R.drawable.sd_gg_item_zyxk);
                } else {
                    mTypeImg.setImageResource(R.drawable.sd_gg_item_byxk);
                }
                break;
            default:
                break;
        }
        // The default branch returns convertView unchanged, but getItemViewType only yields types
        // that have a case above.
        return convertView;
    }

    /**
     * 先显示默认图，再加载网络图片；省流量模式下不加载网络图片
     */
    private void loadImage(final ImageView iv, String imageUrl, String saveName,
                           final String targetName) {
        // The placeholder goes in first so a recycled ImageView does not keep the previous item's
        // picture while the new one loads or when nothing loads.
        iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9));
        // The check covers every picture bound through this method; the big-video thumbnail has
        // its own check in getView.
        if (isSaveFlowOpen) {
            imageUrl = "";
        }
        //进行图片下载、显示
        ImageLoader.displayImage(imageUrl, iv, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // A null bitmap leaves the placeholder in place.
                if (loadedImage != null)
                    ((ImageView) view).setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * 根据文章类型显示不同类型的icon
     */
    private void showTypeIcon(String itemType, String itemSubType, ImageView typeIcon, TextView time) {
        // Each branch sets both visibilities, so the type icon and the time never show together
        // and a recycled row never keeps its previous item's combination. Info types 5 to 9 show
        // an icon and hide the time; type 7 picks between two icons by whether the sub-type is 3;
        // every other type, including null, hides the icon and shows the time.
        if ("5".equals(itemType)) {
            typeIcon.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
            typeIcon.setBackgroundResource(R.drawable.info_link_icon);
        } else if ("6".equals(itemType)) {
            typeIcon.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
            typeIcon.setBackgroundResource(R.drawable.info_video_icon);
        } else if ("7".equals(itemType)) {
            if ("3".equals(itemSubType)) {
                typeIcon.setVisibility(View.VISIBLE);
                time.setVisibility(View.GONE);
                typeIcon.setBackgroundResource(R.drawable.info_lbsstreet_icon);
            } else {
                typeIcon.setVisibility(View.VISIBLE);
                time.setVisibility(View.GONE);
                typeIcon.setBackgroundResource(R.drawable.info_lbsmap_icon);
            }
        } else if ("8".equals(itemType) || "9".equals(itemType)) {
            typeIcon.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
            typeIcon.setBackgroundResource(R.drawable.info_topic_icon);
        } else {
            typeIcon.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
        }
    }

    private void initDisplayMetrics() {
        // 获取屏幕分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // densityDpi is an int, so the cast keeps the fraction: 420 dpi gives 2.625 rather than 2.
        density = (double) metrics.densityDpi / 160;
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * -1 means no row owns the player; it becomes the tapped position at the end of each playAudio
     * call that does not return early, and returns to -1 on errors.
     */
    private int playingPosition = -1;
    /**
     * Only the same-row path in playAudio reads it, to choose between pausing and resuming.
     */
    private int playState = 0;//0未被播放 1正在播放 2暂停
    /**
     * Last sampled playback second, written by the ticker and reset to 0 on prepare, on error and
     * when playback ends.
     */
    private int currentSecond = 0;

    /**
     * Click handler for an audio row. With no player it creates one; on a different row it
     * releases the old player and prepares a new one; on the same row it toggles pause and resume
     * using playState. playingPosition is updated on every call that gives the player a source.
     */
    private void playAudio(String url, final int position, final ImageView v, final TextView audio_longtime) {
        // Uri.parse accepts any string without checking it, so a bad address only shows up once
        // the player uses it.
        Uri uri = Uri.parse(url);
        // Taken only when no player exists yet in the process, since the shown code never sets the
        // static field back to null.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(activity, uri);
                // prepareAsync returns at once; preparation goes on in the background and its
                // outcome arrives through the listeners attached next.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // A player without a source cannot prepare: nothing plays, and the next tap, on
                // any row, gets a new player.
                playingPosition = -1;
                ToastManager.getInstance().showToast("音频播放失败", activity);
                return;
            }
            // Listeners are attached after prepareAsync; player events are delivered through the
            // looper of the creating thread, here the UI thread, so onPrepared cannot run before
            // this method returns.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // mp is the player that prepared; the field may hold a newer one by now.
                    mp.start();
                    // Duration in whole seconds, so 125400 ms gives 125.
                    audioDuration = mp.getDuration() / 1000;
                    playState = 1;
                    currentSecond = 0;
                    startProgressTimer(audio_longtime);
                    v.setImageResource(R.drawable.audio_state_stop);
                    // Guards against the list having been replaced or shortened through setItems
                    // while the player was preparing.
                    if (position < itemList.size()) {
                        itemList.get(position).isPlaying = true;
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On failure the player is reset, every row's playing flag is cleared and the
                    // list is redrawn, so no row keeps showing a stop icon. The ticker stops, and
                    // the next tap, on any row, gets a new player.
                    mediaPlayer.reset();
                    stopProgressTimer();
                    playingPosition = -1;
                    playState = 0;
                    for (InfoItem item : itemList) {
                        item.isPlaying = false;
                    }
                    currentSecond = 0;
                    notifyDataSetChanged();
                    ToastManager.getInstance().showToast("音频播放失败", activity);
                    return false;
                }
            });
        } else {
            // A row other than the last clicked one always gets a brand-new MediaPlayer with its
            // own listeners. The old player is stopped when it was still playing, and released
            // whether playing, paused or still preparing.
            if (position != playingPosition) {
                //当有其他的音频播放时
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                // The previous row's ticker stops here; the rows are redrawn once the new player
                // reports prepared.
                stopProgressTimer();
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(activity, uri);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    playingPosition = -1;
                    ToastManager.getInstance().showToast("音频播放失败", activity);
                    return;
                }
                // Here the row flag is set through a full refresh rather than directly on v.
                // getView then sees item.isPlaying with a running player and starts the timer on the
                // newly bound view.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        audioDuration = mp.getDuration() / 1000;
                        playState = 1;
                        // Clears every row's flag and marks only the new one, so after the refresh
                        // at most one row shows the stop icon.
                        for (InfoItem item : itemList) {
                            item.isPlaying = false;
                        }
                        if (position < itemList.size()) {
                            itemList.get(position).isPlaying = true;
                        }
                        currentSecond = 0;
                        notifyDataSetChanged();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Same recovery as the first error listener, without the toast.
                        mediaPlayer.reset();
                        stopProgressTimer();
                        playingPosition = -1;
                        playState = 0;
                        for (InfoItem item : itemList) {
                            item.isPlaying = false;
                        }
                        currentSecond = 0;
                        notifyDataSetChanged();
                        return false;
                    }
                });
            } else if (playState == 1) {
                //当前点击的音频正在播放
                mediaPlayer.pause();
                // Pause path: playState 2 makes the next tap on this row resume; the row flag
                // stays set, so a rebind shows the paused label built from currentSecond.
                playState = 2;
                v.setImageResource(R.drawable.audio_state_initial);
                //音频暂停
                stopProgressTimer();
            } else {
                //音频恢复
                mediaPlayer.start();
                // Resumes where the pause left off and restarts the ticker against the label
                // passed with this tap.
                playState = 1;
                v.setImageResource(R.drawable.audio_state_stop);
                startProgressTimer(audio_longtime);
            }
        }
        // Reached by every path except the two IOException returns, so pause and resume store the
        // same position again.
        playingPosition = position;
    }

    private String formatDuration(int current, int total) {

        // Pads minutes and seconds to two digits, so current 75 and total 125 give 01:15/02:05;
        // minutes of 100 or more print in full, so 6000 seconds give 100:00.
        String curMin = String.valueOf(current / 60);
        if (curMin.length() == 1) {
            curMin = "0" + curMin;
        }
        String curSec = String.valueOf(current % 60);
        if (curSec.length() == 1) {
            curSec = "0" + curSec;
        }
        String toMin = String.valueOf(total / 60);
        if (toMin.length() == 1) {
            toMin = "0" + toMin;
        }
        String tosec = String.valueOf(total % 60);
        if (tosec.length() == 1) {
            tosec = "0" + tosec;
        }
        return (curMin + ":" + curSec + "/" + toMin + ":" + tosec);
    }

    public void startProgressTimer(final TextView audio_longtime) {
        // Does nothing while a task exists, so a call with a different TextView keeps updating the
        // old one; callers stop the timer first when they need to rebind.
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer threads must not touch views, so each tick posts its work to the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                // Position in whole seconds, truncated, so 75400 ms reads as 75.
                                currentSecond = mediaPlayer.getCurrentPosition() / 1000;
                            }
                            String time = formatDuration(currentSecond, audioDuration);
                            // Once the player has stopped playing (at its end the reported second
                            // equals the stored duration) or that second passes the duration,
                            // playback is treated as finished. All rows are marked idle, the ticker
                            // stops, the counter resets and the list redraws.
                            if (currentSecond <= audioDuration && mediaPlayer.isPlaying()) {
                                audio_longtime.setText(time);
                            } else {
                                for (InfoItem item : itemList) {
                                    item.isPlaying = false;
                                }
                                stopProgressTimer();
                                currentSecond = 0;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            };
            // The first tick runs at once, then one every 1000 ms; a cancelled Timer or TimerTask
            // cannot be scheduled again, which is why stopProgressTimer discards both.
            progressTimer.schedule(progressTask, 0, 1000);
        }
    }

    /**
     * 暂停音频播放
     */
    public void pauseAudio() {
        // Public hook for the host; it acts only while the player is actually playing. Icons and
        // row flags stay untouched, so the marked row shows its paused label the next time it is
        // bound.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = 2;
            stopProgressTimer();
        }
    }

    public void stopProgressTimer() {
        // Does nothing when no ticker exists, since each part is checked for null; Timer.cancel
        // also ends the timer's thread, and both references are cleared so the next
        // startProgressTimer builds a new pair.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * View holders cache each layout's child views in the row tag so findViewById runs only when a
     * row is inflated; as non-static inner classes, each holder also refers to its adapter.
     */
    public class OnlyTitleHolder {
        public TextView title = null;
    }

    /**
     * Used for TYPE_TITLE_TIME, which is also the fallback for unknown list types and for
     * image-less codes 4 and 5.
     */
    public class TitleTimeHolder {
        public TextView title = null;
        public TextView time = null;
        public TextView source = null;
        public ImageView typeIcon = null;
    }

    /**
     * content receives the item's content text; the title here is the one truncated to 25 chars.
     */
    public class NoPicHolder {
        public TextView title = null;
        public TextView content = null;
        public TextView time = null;
        public ImageView typeIcon = null;
    }

    /**
     * Used only by TYPE_LEFT_PIC; TYPE_COMMENT_PIC inflates the same layout but keeps a
     * LeftPicCommentHolder.
     */
    public class LeftPicHolder {
        public TextView title = null;
        public TextView time = null;
        public TextView source = null;
        public ImageView image = null;
        public ImageView typeIcon = null;
    }

    public class RightPicHolder {
        public TextView title = null;
        public TextView time = null;
        public TextView source = null;
        public ImageView image = null;
        public ImageView typeIcon = null;
    }

    /**
     * layout1 to layout3 receive the computed cell size, and image1 to image3 receive the
     * pictures.
     */
    public class ThreePicHolder {
        public TextView title = null;
        public ImageView image1 = null;
        public ImageView image2 = null;
        public ImageView image3 = null;
        public LinearLayout layout1 = null;
        public LinearLayout layout2 = null;
        public LinearLayout layout3 = null;
        public TextView time = null;
        public TextView source = null;
        public ImageView typeIcon = null;
    }

    /**
     * Filled from the infolist_item_first_text and infolist_item_first_img ids rather than the ids
     * the other layouts share.
     */
    public class BigPicHolder {
        public TextView title = null;
        public ImageView image = null;
    }

    public class LeftOneRightTwoHolder {
        public TextView title = null;
        public TextView time = null;
        public ImageView bigImage = null;
        public ImageView smallImage1 = null;
        public ImageView smallImage2 = null;
    }

    /**
     * Same fields as LeftOneRightTwoHolder, filled from the lefttworightone layout.
     */
    public class LeftTwoRightOneHolder {
        public TextView title = null;
        public TextView time = null;
        public ImageView smallImage1 = null;
        public ImageView smallImage2 = null;
        public ImageView bigImage = null;
    }

    /**
     * comment refers to the layout's infolist_item_source view.
     */
    public class LeftPicCommentHolder {
        public TextView title = null;
        public TextView time = null;
        public TextView comment = null;
        public ImageView image = null;
        public ImageView typeIcon = null;
    }

    /**
     * video is the library player view, whose controlView and thumbImageView are adjusted on every
     * bind.
     */
    public class BigVideoHolder {
        public TextView title = null;
        public JCVideoPlayerStandard video = null;
    }

    /**
     * Same fields as LeftPicHolder, filled from the leftvideo layout.
     */
    public class LeftVideoHolder {
        public TextView title = null;
        public TextView time = null;
        public TextView source = null;
        public ImageView image = null;
        public ImageView typeIcon = null;
    }
}
