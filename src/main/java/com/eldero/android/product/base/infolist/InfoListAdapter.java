/*
 * Feeds a ListView of news rows, choosing one of fifteen row layouts per item from its list-type
 * string and image URLs, then building or reusing a view for that layout in getView. Most layouts
 * keep their child views in a small holder object tagged onto the recycled row; column headers
 * look their views up again on each bind, and icon-state and audio rows inflate a fresh view each
 * time. Pictures go through loadImage, which paints a placeholder first and checks the save-flow
 * flag read by loadPreferences, while showTypeIcon swaps the time label for a link-type icon.
 * Audio rows share one static MediaPlayer driven by playAudio, and a one-second Timer started by
 * startProgressTimer writes elapsed/total time into the playing row until stopProgressTimer
 * cancels it. The isPlaying flags on the items carry the audio state across notifyDataSetChanged
 * redraws.
 */
package com.eldero.android.product.base.infolist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.info.model.InfoItem;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 资讯适配器
 */

@SuppressLint("NewApi")
public class InfoListAdapter extends BaseAdapter {

    /**
     * Host used for inflation, resources, intents, toasts and runOnUiThread; it is also the source
     * of the display metrics and the SharedPreferences.
     */
    private Activity activity;
    /**
     * Rows shown by the list, indexed by position in getCount, getItem and getView. The
     * constructor and updateData store the caller's list reference itself, so the caller and the
     * audio callbacks, which write isPlaying into these items, work on the same objects.
     */
    private ArrayList<InfoItem> itemList = new ArrayList<InfoItem>();
    /**
     * Columns searched by the header row's more-link for the entry whose resourceId matches the
     * header item; read only in that click handler.
     */
    private ArrayList<ResourceEntity> classifyList = new ArrayList<ResourceEntity>();
    private SharedPreferences preferences;
    /**
     * Read on each loadPreferences call; when true, loadImage and the big-video cover do not use
     * the item's real image URL.
     */
    private Boolean isSaveFlowOpen;//是否开启省流量模式

    /**
     * Static, so one player is shared by every adapter instance. It is null until the first audio
     * tap, and it is replaced, not reused, when a different row is tapped.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Length of the prepared audio in whole seconds (milliseconds divided by 1000, truncated), set
     * in onPrepared and used as the total in formatDuration.
     */
    private int audioDuration;
    /**
     * -1 until the first tap. playAudio sets it to the tapped row at the end of every call that
     * gives the player a source.
     */
    private int playingPosition = -1;
    /**
     * Playback state for the same-row toggle: 0 idle or after an error, 1 playing, 2 paused. Only
     * the value 1 makes a second tap on the same row pause; any other value resumes.
     */
    private int playState = 0;
    /**
     * Elapsed playback in whole seconds, refreshed by the progress ticker from getCurrentPosition
     * and reset to 0 when a track is prepared, ends or fails.
     */
    private int currentSecond = 0;
    /**
     * The ticker pair exists only between startProgressTimer and stopProgressTimer; both fields
     * are nulled on stop because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer progressTimer;
    private TimerTask progressTask;

    /**
     * Row layout codes returned by getItemViewType. ListView requires them to lie in 0 through
     * getViewTypeCount() minus 1, so a new code above 14 also needs that count raised.
     */
    private final int TYPE_TITLE_ONLY = 0;//标题
    private final int TYPE_TITLE_TIME = 1;//标题、时间、来源
    private final int TYPE_NO_PIC = 2;//标题、摘要、时间
    private final int TYPE_LEFT_PIC = 3;//标题、时间、来源、左图
    private final int TYPE_RIGHT_PIC = 4;//标题、时间、来源、右图
    private final int TYPE_THREE_PIC = 5;//标题、时间、三张图
    private final int TYPE_BIG_PIC = 6;//标题、大图
    private final int TYPE_LEFT_ONE_RIGHT_TWO = 7;//标题、时间、左一右二图
    private final int TYPE_LEFT_TWO_RIGHT_ONE = 8;//标题、时间、左二右一图
    private final int TYPE_COMMENT_PIC = 9;//标题、时间、左图(评论数)
    private final int TYPE_BIG_VIDEO = 10;//标题、视频
    private final int TYPE_LEFT_VIDEO = 11;//标题、时间、来源、左图（视频）
    private final int TYPE_TITLE_TIME_ICON = 12;//标题、时间、图片、状态
    private final int TYPE_AUDIO = 13;//标题、时间、左图（音频播放）
    private final int TYPE_COLUMN_HEADER = 14;//栏目头部

    /**
     * Pixel width and height of the default display, and density as densityDpi/160, filled by
     * initDisplayMetrics and used for the picture sizes computed in getView.
     */
    int screenHeight;
    int screenWidth;
    double density;

    public InfoListAdapter(Activity activity, ArrayList<ResourceEntity> classifyList, ArrayList<InfoItem> itemList) {
        this.activity = activity;
        this.classifyList = classifyList;
        this.itemList = itemList;
        // Runs after activity is assigned, since both the metrics lookup and the preferences
        // lookup read from it.
        loadPreferences();
    }

    /**
     * 初始化屏幕尺寸及加载偏好设置
     */
    public void loadPreferences() {
        // Metrics are re-read as well, so calling this again after a rotation or a setting change
        // refreshes both; rows already on screen keep their old look until the list redraws them.
        initDisplayMetrics();
        // Preferences come from the application context's private file "config_info"; an absent
        // key counts as save-flow off.
        preferences = activity.getApplicationContext().getSharedPreferences("config_info", Context.MODE_PRIVATE);
        isSaveFlowOpen = preferences.getBoolean("issetting_saveflowopen", false);
    }

    /**
     * 更新数据
     */
    public void updateData(ArrayList<ResourceEntity> classifyList, ArrayList<InfoItem> itemList) {
        // Swaps in the new lists without copying and asks the list to redraw. The audio fields
        // (player, playingPosition, playState, ticker) are left untouched.
        this.classifyList = classifyList;
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is the item list alone; column headers are ordinary items whose listType
        // is empty, not extra rows.
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes and do not identify an item
        // across updateData calls.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the item's listType string to a layout code. An empty listType marks a column
        // header, and any unknown string, such as "99", gets the title/time layout. For example
        // listType "4" with imageUrl "a.jpg" gives TYPE_LEFT_PIC (3), but with imageUrl "" it
        // gives TYPE_TITLE_TIME (1).
        InfoItem infoItem = itemList.get(position);
        String previewImage = infoItem.getImageUrl();
        String type = infoItem.getListType();
        int viewType;
        if (StringUtils.isEmpty(type)) {
            viewType = TYPE_COLUMN_HEADER;
        } else if ("1".equals(type)) {
            viewType = TYPE_TITLE_ONLY;
        } else if ("2".equals(type)) {
            viewType = TYPE_TITLE_TIME;
        } else if ("3".equals(type)) {
            viewType = TYPE_NO_PIC;
        } else if ("4".equals(type)) {
            // A null or empty image list cannot fill a picture slot, so the row drops to the
            // text-only title/time layout; type "5" below does the same.
            if (previewImage == null || "".equals(previewImage)) {
                viewType = TYPE_TITLE_TIME;
            } else {
                viewType = TYPE_LEFT_PIC;
            }
        } else if ("5".equals(type)) {
            if (previewImage == null || "".equals(previewImage)) {
                viewType = TYPE_TITLE_TIME;
            } else {
                viewType = TYPE_RIGHT_PIC;
            }
        } else if ("6".equals(type)) {
            viewType = TYPE_THREE_PIC;
        } else if ("7".equals(type)) {
            viewType = TYPE_BIG_PIC;
        } else if ("8".equals(type)) {
            viewType = TYPE_LEFT_ONE_RIGHT_TWO;
        } else if ("9".equals(type)) {
            viewType = TYPE_LEFT_TWO_RIGHT_ONE;
        } else if ("10".equals(type)) {
            viewType = TYPE_COMMENT_PIC;
        } else if ("11".equals(type)) {
            viewType = TYPE_BIG_VIDEO;
        } else if ("12".equals(type)) {
            viewType = TYPE_LEFT_VIDEO;
        } else if ("13".equals(type)) {
            viewType = TYPE_TITLE_TIME_ICON;
        } else if ("14".equals(type)) {
            viewType = TYPE_AUDIO;
        } else {
            viewType = TYPE_TITLE_TIME;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Fifteen layout codes, 0 through 14, as declared in the TYPE_ constants; ListView keeps a
        // separate recycle pool for each code.
        return 15;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Builds the row in two stages: it first derives the shared values (formatted time,
        // picture URLs, picture sizes) from the item, then the switch inflates or reuses a view
        // and fills only the fields that layout has. ListView hands in only a convertView built
        // for the same layout code, which is what makes the holder casts below valid.
        final int viewType = getItemViewType(position);
        final InfoItem infoItem = itemList.get(position);
        final String columnId = infoItem.getResourceId();
        final String title = infoItem.getTitle();
        final String content = infoItem.getContent();
        final String time;
        // getTime must hold a decimal integer that Long.parseLong accepts, or parsing throws; a
        // null or empty value gives an empty time label instead.
        if (!StringUtils.isEmpty(infoItem.getTime())) {
            time = TimeUtils.formatTime(Long.parseLong(infoItem.getTime()));
        } else {
            time = "";
        }
        String linkType = infoItem.getInfoType();
        String linkSubType = infoItem.getLocationType();
        String image = "";
        String image1 = "";
        String image2 = "";
        String image3 = "";
        String previewImages = infoItem.getImageUrl();
        // Splits the comma-separated preview list into up to three thumbnails, image1 to image3,
        // plus one large variant, image, which is the first URL with every "_middle" replaced by
        // "_big". For "a_middle.jpg,b.jpg" this gives image "a_big.jpg", image1 "a_middle.jpg",
        // image2 "b.jpg" and image3 empty; URLs after the third are ignored.
        if (previewImages != null && !"".equals(previewImages)) {
            if (!previewImages.contains(",")) {
                image = previewImages.replaceAll("_middle", "_big");
                image1 = previewImages;
            } else {
                // String.split drops trailing empty strings, so an input such as "a.jpg," yields
                // one element and takes the length-1 branch.
                String[] images = previewImages.split(",");
                image = images[0].replaceAll("_middle", "_big");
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
        final boolean isRead = infoItem.isRead();
        final String source = infoItem.getSource();
        final int commentCount = infoItem.getCommentCount();
        final String previewImagesPath = AppConfig.BASE_URL + "res" + infoItem.getResourceId() + "/info" + infoItem.getId() + "/";
        final String previewImagesName = infoItem.getId() + ".png";
        final String videoUrl = infoItem.getVideoUrl();

        // Size of the large picture in the mixed layouts: two thirds of the screen width after
        // subtracting 9.5 density-scaled pixels, at a 3:2 aspect. At 1080 px wide and density 3.0
        // this is (1080 - 28.5) * 2 / 3 = 701, and itemHeight = 701 * 2 / 3 = 467 with integer
        // division.
        final int itemWidth = (int) ((screenWidth - 9.5 * density) * 2 / 3);
        final int itemHeight = itemWidth * 2 / 3;
        // Height of the full-width big picture: half the screen width, e.g. 540 on a
        // 1080-pixel-wide screen.
        final int itemHeight1 = screenWidth * 1 / 2;
        LinearLayout.LayoutParams layoutParams1;
        LinearLayout.LayoutParams layoutParams2;
        switch (viewType) {
            case TYPE_COLUMN_HEADER: {
                // Headers keep no holder; the view is reused when offered and its children are
                // looked up again on every call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.column_infolist_addview, null);
                }
                TextView class_title = (TextView) convertView.findViewById(R.id.class_title);
                final TextView class_more = (TextView) convertView.findViewById(R.id.class_more);
                View topLine = convertView.findViewById(R.id.topline);
                // The divider above the header is hidden only for the first row, so a header at
                // the top of the list has no line above it.
                if (position == 0) {
                    topLine.setVisibility(View.GONE);
                } else {
                    topLine.setVisibility(View.VISIBLE);
                }
                class_title.setText(infoItem.getResourceName());
                // A new listener replaces the old one on each bind, so a recycled header opens the
                // column of the item it now shows. Every classifyList entry whose resourceId
                // equals this item's resourceId fills the intent and starts WrapFragmentActivity;
                // with no match the tap does nothing.
                class_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, WrapFragmentActivity.class);
                        for (ResourceEntity mentity : classifyList) {
                            if (mentity.getResourceId().equals(columnId)) {
                                intent.putExtra("from", "classify");
                                intent.putExtra("classifyEntity", mentity);
                                intent.putExtra("showtopbar", "show");
                                activity.startActivity(intent);
                            }
                        }

                    }
                });
                break;
            }
            // Holder pattern used by this and most following layouts: on first inflation the child
            // views are found once and stored in the view's tag; on reuse the tag is cast back
            // instead of searching the tree again.
            case TYPE_TITLE_ONLY:
                InfoListOnlyHolder infoListOnlyHolder;
                if (convertView == null) {
                    infoListOnlyHolder = new InfoListOnlyHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_onlytitle, null);
                    infoListOnlyHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    convertView.setTag(infoListOnlyHolder);
                } else {
                    infoListOnlyHolder = (InfoListOnlyHolder) convertView.getTag();
                }
                infoListOnlyHolder.title.setText(infoItem.getTitle());
                // The title colour is set in both branches because a recycled view may still carry
                // the colour of a previously shown read or unread item.
                if (isRead) {
                    infoListOnlyHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListOnlyHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;
            case TYPE_TITLE_TIME:
                InfoListTitleTime infoListTitleTime;
                if (convertView == null) {
                    infoListTitleTime = new InfoListTitleTime();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_titletime, null);
                    infoListTitleTime.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    infoListTitleTime.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    infoListTitleTime.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
                    infoListTitleTime.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(infoListTitleTime);
                } else {
                    infoListTitleTime = (InfoListTitleTime) convertView.getTag();
                }
                // Decides whether this row shows its time label or a type icon; both visibilities
                // are set on every call so a recycled row does not keep the previous item's
                // choice.
                showTypeIcon(linkType, linkSubType, infoListTitleTime.typeIcon, infoListTitleTime.time);
                infoListTitleTime.title.setText(title);
                infoListTitleTime.time.setText(time);
                infoListTitleTime.source.setText(source);
                if (isRead) {
                    infoListTitleTime.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListTitleTime.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;
            case TYPE_NO_PIC:
                InfoListNoPicHolder infoListNoPicHolder;
                if (convertView == null) {
                    infoListNoPicHolder = new InfoListNoPicHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_nopic, null);
                    infoListNoPicHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    infoListNoPicHolder.content = (TextView) convertView.findViewById(R.id.infolist_item_content);
                    infoListNoPicHolder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    infoListNoPicHolder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(infoListNoPicHolder);
                } else {
                    infoListNoPicHolder = (InfoListNoPicHolder) convertView.getTag();
                }
                showTypeIcon(linkType, linkSubType, infoListNoPicHolder.typeIcon, infoListNoPicHolder.time);
                // Titles longer than 25 characters are cut to their first 25 and end with an
                // ellipsis, so a 30-character title shows 25 characters plus "…"; shorter titles
                // show in full.
                if (title.length() > 25) {
                    infoListNoPicHolder.title.setText(title.subSequence(0, 25) + "…");
                } else {
                    infoListNoPicHolder.title.setText(title);
                }
                infoListNoPicHolder.content.setText(content);
                infoListNoPicHolder.time.setText(time);
                if (isRead) {
                    infoListNoPicHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListNoPicHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;
            case TYPE_LEFT_PIC:
                InfoListLeftPicHolder infoListLeftPicHolder;
                if (convertView == null) {
                    infoListLeftPicHolder = new InfoListLeftPicHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic, null);
                    infoListLeftPicHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    infoListLeftPicHolder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    infoListLeftPicHolder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
                    infoListLeftPicHolder.image = (ImageView) convertView.findViewById(R.id.infolist_item_image);
                    infoListLeftPicHolder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(infoListLeftPicHolder);
                } else {
                    infoListLeftPicHolder = (InfoListLeftPicHolder) convertView.getTag();
                }
                showTypeIcon(linkType, linkSubType, infoListLeftPicHolder.typeIcon, infoListLeftPicHolder.time);
                infoListLeftPicHolder.title.setText(title);
                infoListLeftPicHolder.time.setText(time);
                infoListLeftPicHolder.source.setText(source);
                if (isRead) {
                    infoListLeftPicHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListLeftPicHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }

                // Side-picture layouts use the first thumbnail URL, image1, not the enlarged
                // "_big" variant.
                loadImage(infoListLeftPicHolder.image, image1, previewImagesPath, previewImagesName);


                break;
            case TYPE_RIGHT_PIC:
                InfoListRightPicHolder infoListRightPicHolder;
                if (convertView == null) {
                    infoListRightPicHolder = new InfoListRightPicHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_rightpic, null);
                    infoListRightPicHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    infoListRightPicHolder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    infoListRightPicHolder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
                    infoListRightPicHolder.image = (ImageView) convertView.findViewById(R.id.infolist_item_image);
                    infoListRightPicHolder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(infoListRightPicHolder);
                } else {
                    infoListRightPicHolder = (InfoListRightPicHolder) convertView.getTag();
                }
                showTypeIcon(linkType, linkSubType, infoListRightPicHolder.typeIcon, infoListRightPicHolder.time);
                infoListRightPicHolder.title.setText(title);
                infoListRightPicHolder.time.setText(time);
                infoListRightPicHolder.source.setText(source);
                if (isRead) {
                    infoListRightPicHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListRightPicHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }

                loadImage(infoListRightPicHolder.image, image1, previewImagesPath, previewImagesName);


                break;
            case TYPE_THREE_PIC:
                InfoListThreePicHolder infoListThreePicHolder;
                if (convertView == null) {
                    infoListThreePicHolder = new InfoListThreePicHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_threepic, null);
                    infoListThreePicHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    infoListThreePicHolder.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
                    infoListThreePicHolder.image2 = (ImageView) convertView.findViewById(R.id.imageView2);
                    infoListThreePicHolder.image3 = (ImageView) convertView.findViewById(R.id.imageView3);
                    infoListThreePicHolder.layout1 = (LinearLayout) convertView.findViewById(R.id.linear1);
                    infoListThreePicHolder.layout2 = (LinearLayout) convertView.findViewById(R.id.linear2);
                    infoListThreePicHolder.layout3 = (LinearLayout) convertView.findViewById(R.id.linear3);
                    infoListThreePicHolder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    infoListThreePicHolder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
                    infoListThreePicHolder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(infoListThreePicHolder);
                } else {
                    infoListThreePicHolder = (InfoListThreePicHolder) convertView.getTag();
                }
                showTypeIcon(linkType, linkSubType, infoListThreePicHolder.typeIcon, infoListThreePicHolder.time);
                infoListThreePicHolder.title.setText(title);
                if (isRead) {
                    infoListThreePicHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListThreePicHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                infoListThreePicHolder.time.setText(time);
                infoListThreePicHolder.source.setText(source);
                // Three equal cells share the screen width minus 50 dp, and each cell is two
                // thirds as tall as it is wide. With 930 pixels available, each cell is 310 by 206
                // pixels.
                int availableWidth = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 50.0F);
                int layoutWidth = availableWidth / 3;
                int layoutHeight = layoutWidth * 2 / 3;
                // One LayoutParams object is given to all three cells, since they have identical
                // sizes.
                LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);

                infoListThreePicHolder.layout1.setLayoutParams(cellLayoutParams);
                infoListThreePicHolder.layout2.setLayoutParams(cellLayoutParams);
                infoListThreePicHolder.layout3.setLayoutParams(cellLayoutParams);


                // Each slot is first reset to the placeholder by loadImage, including slots whose
                // URL is empty because the item has fewer than three previews.
                loadImage(infoListThreePicHolder.image1, image1, previewImagesPath, previewImagesName);
                loadImage(infoListThreePicHolder.image2, image2, previewImagesPath, previewImagesName);
                loadImage(infoListThreePicHolder.image3, image3, previewImagesPath, previewImagesName);

                break;
            case TYPE_BIG_PIC:
                InfoListBigPicHolder infoListBigPicHolder;
                if (convertView == null) {
                    infoListBigPicHolder = new InfoListBigPicHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_bigpic, null);
                    infoListBigPicHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_first_text);
                    infoListBigPicHolder.image = (ImageView) convertView.findViewById(R.id.infolist_item_first_img);
                    convertView.setTag(infoListBigPicHolder);
                } else {
                    infoListBigPicHolder = (InfoListBigPicHolder) convertView.getTag();
                }
                infoListBigPicHolder.title.setText(title);
                if (isRead) {
                    infoListBigPicHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListBigPicHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }

                // The big picture spans the full screen width at half that height and uses the
                // "_big" variant of the first URL.
                layoutParams1 = new LinearLayout.LayoutParams(screenWidth, itemHeight1);
                infoListBigPicHolder.image.setLayoutParams(layoutParams1);
                loadImage(infoListBigPicHolder.image, image, previewImagesPath, previewImagesName);

                break;

            case TYPE_LEFT_ONE_RIGHT_TWO:
                InfoListLeftOneRightTwoHolder infoListLeftOneRightTwoHolder;
                if (convertView == null) {
                    infoListLeftOneRightTwoHolder = new InfoListLeftOneRightTwoHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftonerighttwo, null);
                    infoListLeftOneRightTwoHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    infoListLeftOneRightTwoHolder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    infoListLeftOneRightTwoHolder.bigImage = (ImageView) convertView.findViewById(R.id.bigimage);
                    infoListLeftOneRightTwoHolder.image1 = (ImageView) convertView.findViewById(R.id.small1);
                    infoListLeftOneRightTwoHolder.image2 = (ImageView) convertView.findViewById(R.id.small2);
                    convertView.setTag(infoListLeftOneRightTwoHolder);
                } else {
                    infoListLeftOneRightTwoHolder = (InfoListLeftOneRightTwoHolder) convertView.getTag();
                }
                infoListLeftOneRightTwoHolder.title.setText(title);
                if (isRead) {
                    infoListLeftOneRightTwoHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListLeftOneRightTwoHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                infoListLeftOneRightTwoHolder.time.setText(time);

                // The large picture takes itemWidth by itemHeight and each small picture half of
                // both, e.g. 701 by 467 and 350 by 233 at 1080 px and density 3.0. The first URL
                // goes to the large picture, the second and third to the small ones.
                layoutParams1 = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                layoutParams2 = new LinearLayout.LayoutParams(itemWidth / 2, itemHeight / 2);
                infoListLeftOneRightTwoHolder.bigImage.setLayoutParams(layoutParams1);
                infoListLeftOneRightTwoHolder.image1.setLayoutParams(layoutParams2);
                infoListLeftOneRightTwoHolder.image2.setLayoutParams(layoutParams2);

                loadImage(infoListLeftOneRightTwoHolder.bigImage, image1, previewImagesPath, previewImagesName);
                loadImage(infoListLeftOneRightTwoHolder.image1, image2, previewImagesPath, previewImagesName);
                loadImage(infoListLeftOneRightTwoHolder.image2, image3, previewImagesPath, previewImagesName);

                break;
            case TYPE_LEFT_TWO_RIGHT_ONE:
                InfoListLeftTwoRightOneHolder infoListLeftTwoRightOneHolder;
                if (convertView == null) {
                    infoListLeftTwoRightOneHolder = new InfoListLeftTwoRightOneHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_lefttworightone, null);
                    infoListLeftTwoRightOneHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    infoListLeftTwoRightOneHolder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    infoListLeftTwoRightOneHolder.image1 = (ImageView) convertView.findViewById(R.id.small1);
                    infoListLeftTwoRightOneHolder.image2 = (ImageView) convertView.findViewById(R.id.small2);
                    infoListLeftTwoRightOneHolder.bigImage = (ImageView) convertView.findViewById(R.id.bigimage);
                    convertView.setTag(infoListLeftTwoRightOneHolder);
                } else {
                    infoListLeftTwoRightOneHolder = (InfoListLeftTwoRightOneHolder) convertView.getTag();
                }
                infoListLeftTwoRightOneHolder.title.setText(title);
                if (isRead) {
                    infoListLeftTwoRightOneHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListLeftTwoRightOneHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                infoListLeftTwoRightOneHolder.time.setText(time);

                // Same sizes and URL order as the left-one-right-two layout; only the XML
                // arrangement of the three pictures differs.
                layoutParams1 = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                layoutParams2 = new LinearLayout.LayoutParams(itemWidth / 2, itemHeight / 2);

                infoListLeftTwoRightOneHolder.bigImage.setLayoutParams(layoutParams1);
                infoListLeftTwoRightOneHolder.image1.setLayoutParams(layoutParams2);
                infoListLeftTwoRightOneHolder.image2.setLayoutParams(layoutParams2);

                loadImage(infoListLeftTwoRightOneHolder.bigImage, image1, previewImagesPath, previewImagesName);
                loadImage(infoListLeftTwoRightOneHolder.image1, image2, previewImagesPath, previewImagesName);
                loadImage(infoListLeftTwoRightOneHolder.image2, image3, previewImagesPath, previewImagesName);

                break;
            case TYPE_COMMENT_PIC:
                InfoListLeftPicCommentHolder infoListLeftPicCommentHolder;
                if (convertView == null) {
                    infoListLeftPicCommentHolder = new InfoListLeftPicCommentHolder();
                    // Reuses the left-picture layout; the view that shows the source there holds
                    // the comment count here.
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic, null);
                    infoListLeftPicCommentHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    infoListLeftPicCommentHolder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    infoListLeftPicCommentHolder.commentCount = (TextView) convertView.findViewById(R.id.infolist_item_source);
                    infoListLeftPicCommentHolder.image = (ImageView) convertView.findViewById(R.id.infolist_item_image);
                    infoListLeftPicCommentHolder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(infoListLeftPicCommentHolder);
                } else {
                    infoListLeftPicCommentHolder = (InfoListLeftPicCommentHolder) convertView.getTag();
                }
                showTypeIcon(linkType, linkSubType, infoListLeftPicCommentHolder.typeIcon, infoListLeftPicCommentHolder.time);
                infoListLeftPicCommentHolder.title.setText(title);
                infoListLeftPicCommentHolder.time.setText(time);
                // A count of 3 shows "3评"; zero or a negative count clears the text so a recycled
                // view does not show an older count.
                if (commentCount > 0) {
                    infoListLeftPicCommentHolder.commentCount.setText(commentCount + "评");
                } else {
                    infoListLeftPicCommentHolder.commentCount.setText("");
                }
                if (isRead) {
                    infoListLeftPicCommentHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListLeftPicCommentHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }

                loadImage(infoListLeftPicCommentHolder.image, image1, previewImagesPath, previewImagesName);

                break;
            case TYPE_BIG_VIDEO:
                InfoListBigVideoHolder infoListBigVideoHolder;
                if (convertView == null) {
                    infoListBigVideoHolder = new InfoListBigVideoHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_bigvideo, null);
                    infoListBigVideoHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_first_text);
                    infoListBigVideoHolder.videoPlayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.infolist_item_video);
                    convertView.setTag(infoListBigVideoHolder);
                } else {
                    infoListBigVideoHolder = (InfoListBigVideoHolder) convertView.getTag();
                }
                infoListBigVideoHolder.title.setText(title);
                // The player is set up again with this item's video URL on every bind, including
                // when the view is recycled from another video row.
                infoListBigVideoHolder.videoPlayer.setUp(videoUrl, "");
                // The player's controlView is pinned to the bottom-left corner at 90 by 90 raw
                // pixels with 20-pixel left and bottom margins; these values are not
                // density-scaled.
                RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(90, 90);
                controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                controlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                controlParams.setMargins(20, 0, 0, 20);
                infoListBigVideoHolder.videoPlayer.controlView.setLayoutParams(controlParams);
                // 省流量模式下不加载视频封面图
                if (!isSaveFlowOpen) {
                    // The cover goes straight through the Universal Image Loader singleton with
                    // the "_big" URL, bypassing loadImage and its placeholder.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image, infoListBigVideoHolder.videoPlayer.thumbImageView);
                }
                break;
            case TYPE_LEFT_VIDEO:
                InfoListLeftVideoHolder infoListLeftVideoHolder;
                if (convertView == null) {
                    infoListLeftVideoHolder = new InfoListLeftVideoHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftvideo, null);
                    infoListLeftVideoHolder.title = (TextView) convertView.findViewById(R.id.infolist_item_title);
                    infoListLeftVideoHolder.time = (TextView) convertView.findViewById(R.id.infolist_item_time);
                    infoListLeftVideoHolder.source = (TextView) convertView.findViewById(R.id.infolist_item_source);
                    infoListLeftVideoHolder.image = (ImageView) convertView.findViewById(R.id.infolist_item_image);
                    infoListLeftVideoHolder.typeIcon = (ImageView) convertView.findViewById(R.id.infotype_icon);
                    convertView.setTag(infoListLeftVideoHolder);
                } else {
                    infoListLeftVideoHolder = (InfoListLeftVideoHolder) convertView.getTag();
                }
                showTypeIcon(linkType, linkSubType, infoListLeftVideoHolder.typeIcon, infoListLeftVideoHolder.time);
                infoListLeftVideoHolder.title.setText(title);
                infoListLeftVideoHolder.time.setText(time);
                infoListLeftVideoHolder.source.setText(source);
                if (isRead) {
                    infoListLeftVideoHolder.title.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    infoListLeftVideoHolder.title
                            .setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }

                loadImage(infoListLeftVideoHolder.image, image1, previewImagesPath, previewImagesName);

                break;
            case TYPE_TITLE_TIME_ICON:
                // This layout and the audio layout inflate a new view on every call and ignore
                // convertView, so nothing from a recycled row carries over.
                convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_titletime_i, null);
                TextView itemTitle = ViewFinder.find(convertView, R.id.infolist_item_title);
                TextView utime = ViewFinder.find(convertView, R.id.infolist_item_time);
                TextView item_state = ViewFinder.find(convertView, R.id.item_state);
                LinearLayout state_l1 = ViewFinder.find(convertView, R.id.state_l1);
                ImageView infolist_item_image = ViewFinder.find(convertView, R.id.infolist_item_image);

                itemTitle.setText(title);
                utime.setText(time);

                String state_color = infoItem.getStateColor();
                String state_name = infoItem.getStateName();

                loadImage(infolist_item_image, image1, previewImagesPath, previewImagesName);

                // The status strip shows only when the item has a non-empty state name. The state
                // colour must then be a string Color.parseColor accepts, such as "#FF0000", or the
                // call throws IllegalArgumentException.
                if (state_name != null && !state_name.equals("")) {
                    state_l1.setVisibility(View.VISIBLE);
                    item_state.setText(state_name);
                    item_state.setTextColor(Color.parseColor(state_color));
                } else {
                    state_l1.setVisibility(View.GONE);
                }
                break;
            case TYPE_AUDIO:
                final String audioUrl = infoItem.getAudioUrl();
                // The click listener below captures this call's position and views, so playAudio
                // and its callbacks update the icon and time label of the view built here.
                convertView = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic_audio, null);
                TextView item__title = ViewFinder.find(convertView, R.id.infolist_item_title);
                TextView item_utime = ViewFinder.find(convertView, R.id.infolist_item_time);
                ImageView infolist_item_audio_image = ViewFinder.find(convertView, R.id.infolist_item_image);

                final TextView item_scplist_item_state = ViewFinder.find(convertView, R.id.item_state);
                LinearLayout item_state_l1 = ViewFinder.find(convertView, R.id.state_l1);
                RelativeLayout item_rl = ViewFinder.find(convertView, R.id.item_relative1);
                RelativeLayout item_iv_audio_r = ViewFinder.find(convertView, R.id.rl_iv_audio);
                final ImageView item_iv_audio = ViewFinder.find(convertView, R.id.iv_audio);
                String audio_timelongth = infoItem.getAudioTimeLength();
                final TextView item_audio_longtime = ViewFinder.find(convertView, R.id.audio_longtime);
                item_audio_longtime.setText(audio_timelongth);
                // A tap needs a network connection and a non-empty audio URL; otherwise a toast is
                // shown and the player is not touched.
                item_iv_audio_r.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            if (StringUtils.isEmpty(audioUrl)) {
                                ToastManager.getInstance().showToast("音频文件不存在", activity);
                            } else {
                                playAudio(audioUrl, position, item_iv_audio, item_audio_longtime);
                            }
                        } else {
                            ToastManager.getInstance().showToast("当前网络不给力", activity);
                        }
                    }
                });
                // Rebuilds the player display for a freshly inflated row from the item's isPlaying
                // flag and the shared player. When the player is playing, the ticker is stopped
                // and restarted so it writes into this row's new time label; startProgressTimer
                // alone would keep the existing task bound to the previous label.
                if (infoItem.isPlaying) {
                    if (mediaPlayer.isPlaying()) {
                        item_iv_audio.setImageResource(R.drawable.audio_state_stop);
                        stopProgressTimer();
                        startProgressTimer(item_audio_longtime);
                    } else {
                        // Flagged but not playing: the label shows the frozen elapsed/total time,
                        // e.g. currentSecond 65 and audioDuration 230 give "01:05/03:50", and no
                        // ticker runs.
                        item_iv_audio.setImageResource(R.drawable.audio_state_initial);
                        item_audio_longtime.setText(formatDuration(currentSecond, audioDuration));
                        stopProgressTimer();
                    }
                } else {
                    // Unflagged rows show the audio_state_playing drawable and keep the duration
                    // text taken from the item.
                    item_iv_audio.setImageResource(R.drawable.audio_state_playing);
                }
                item__title.setText(title);
                item_utime.setText(time);
                loadImage(infolist_item_audio_image, image1, previewImagesPath, previewImagesName);

                break;
        }
        return convertView;
    }

    /**
     * 加载列表图片，省流量模式下不加载
     */
    private void loadImage(ImageView v, String image, String previewImagesPath, String previewImagesName) {
        // The placeholder is set first so a recycled ImageView drops the previous row's picture
        // while the new one loads.
        v.setImageDrawable(activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9));
        // In save-flow mode the item's URL is replaced by an empty string, so no request is made
        // for that URL.
        ImageLoader.displayImage(isSaveFlowOpen ? "" : image, v, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                super.onLoadingComplete(s, view, bitmap);
                // Only a non-null bitmap replaces the placeholder; a null result leaves the
                // placeholder in place.
                if (bitmap != null) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 标题列表
     */
    public class InfoListOnlyHolder {
        public TextView title = null;
    }

    /**
     * 标题时间来源
     */
    public class InfoListTitleTime {
        /**
         * Shared by TYPE_TITLE_TIME rows, which also cover types 4 and 5 without a preview image
         * and any unknown list type.
         */
        public TextView title = null;
        public TextView time = null;
        public TextView source = null;
        public ImageView typeIcon = null;
    }

    /**
     * 标题内容摘要时间
     */
    public class InfoListNoPicHolder {
        public TextView title = null;
        public TextView content = null;
        public TextView time = null;
        public ImageView typeIcon = null;
    }

    /**
     * 左边图片列表
     */
    public class InfoListLeftPicHolder {
        public TextView title = null;
        public TextView time = null;
        public TextView source = null;
        public ImageView image = null;
        public ImageView typeIcon = null;
    }

    /**
     * 左边图片列表（评论数）
     */
    public class InfoListLeftPicCommentHolder {
        public TextView title = null;
        public TextView time = null;
        /**
         * Points at the view with id infolist_item_source, the same view that shows the source in
         * the plain left-picture layout, and here shows the comment count.
         */
        public TextView commentCount = null;
        public ImageView image = null;
        public ImageView typeIcon = null;
    }

    /**
     * 右边图片列表
     */
    public class InfoListRightPicHolder {
        public TextView title = null;
        public TextView time = null;
        public TextView source = null;
        public ImageView image = null;
        public ImageView typeIcon = null;
    }

    /**
     * 三张图片列表
     */
    public class InfoListThreePicHolder {
        public TextView title = null;
        /**
         * image1 to image3 receive the first three preview URLs; layout1 to layout3 are their
         * containing cells, sized in getView.
         */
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
     * 大图列表
     */
    public class InfoListBigPicHolder {
        public TextView title = null;
        public ImageView image = null;
    }

    /**
     * 大视频列表
     */
    public class InfoListBigVideoHolder {
        public TextView title = null;
        /**
         * Library video player; getView calls setUp on it on each bind and restyles its
         * controlView and thumbImageView.
         */
        public JCVideoPlayerStandard videoPlayer = null;
    }

    /**
     * 左边视频列表
     */
    public class InfoListLeftVideoHolder {
        public TextView title = null;
        public TextView time = null;
        public TextView source = null;
        public ImageView image = null;
        public ImageView typeIcon = null;
    }

    /**
     * 左边一张大图，右边两张小图列表
     */
    public class InfoListLeftOneRightTwoHolder {
        public TextView title = null;
        public TextView time = null;
        /**
         * Large picture, sized itemWidth by itemHeight and given the first URL; image1 and image2
         * take the second and third URLs at half size.
         */
        public ImageView bigImage = null;
        public ImageView image1 = null;
        public ImageView image2 = null;
    }

    /**
     * 左边两张小图，右边一张大图
     */
    public class InfoListLeftTwoRightOneHolder {
        public TextView title = null;
        public TextView time = null;
        public ImageView image1 = null;
        public ImageView image2 = null;
        /**
         * Large picture for this layout, with the same size and first-URL rule as in the
         * left-one-right-two holder.
         */
        public ImageView bigImage = null;
    }

    /**
     * 根据链接类型显示类型图标，显示图标时隐藏时间
     */
    private void showTypeIcon(String linkType, String linkSubType, ImageView imageView, TextView timeView) {
        // Maps the item's infoType to an icon: 5 link, 6 video, 7 street or map depending on
        // locationType, 8 and 9 topic. Any other value, null included, hides the icon and shows
        // the time. For example infoType "7" with locationType "1" shows the map icon.
        if ("5".equals(linkType)) {
            imageView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            // The icon is drawn as the view's background, not as its image content.
            imageView.setBackgroundResource(R.drawable.info_link_icon);
        } else if ("6".equals(linkType)) {// 视频
            imageView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.info_video_icon);
        } else if ("7".equals(linkType)) {
            // Within type 7 only locationType "3" picks the street icon; every other value, null
            // included, picks the map icon.
            if ("3".equals(linkSubType)) {
                imageView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                imageView.setBackgroundResource(R.drawable.info_lbsstreet_icon);
            } else {
                imageView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                imageView.setBackgroundResource(R.drawable.info_lbsmap_icon);
            }
        } else if ("8".equals(linkType) || "9".equals(linkType)) {
            imageView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.info_topic_icon);
        } else {
            imageView.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    private void initDisplayMetrics() {
        // Reads the default display's size in pixels; density becomes the factor between dp and
        // px, e.g. 160 dpi gives 1.0 and 480 dpi gives 3.0.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        density = dm.densityDpi / 160.0;
    }

    /**
     * Plays one row's audio through the shared MediaPlayer, along one of three paths. With no
     * player yet, a player is created. A tap on a different row replaces the player. A tap on the
     * same row toggles between paused (playState 2) and playing (playState 1). playingPosition is
     * set at the end of every call that gives the player a source, before the asynchronous
     * preparation has finished.
     */
    private void playAudio(final String audioUrl, final int position, final ImageView item_iv_audio, final TextView item_audio_longtime) {
        // Uri.parse does not validate the address; a bad address only surfaces later through
        // setDataSource or the error listener.
        final Uri uri = Uri.parse(audioUrl);
        // First audio tap of any adapter: build the player and start asynchronous preparation;
        // playback begins only in onPrepared.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(activity, uri);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // A player without a source cannot prepare: nothing plays, and the next tap, on
                // any row, gets a new player.
                playingPosition = -1;
                ToastManager.getInstance().showToast("音频播放失败", activity);
                return;
            }
            // On this path onPrepared starts the ticker itself and sets the tapped row's icon
            // directly, without redrawing the list.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // player is the one that prepared; the field may hold a newer one by now.
                    player.start();
                    // getDuration is in milliseconds; integer division keeps whole seconds, e.g.
                    // 230500 ms gives 230.
                    audioDuration = player.getDuration() / 1000;
                    playState = 1;
                    currentSecond = 0;
                    startProgressTimer(item_audio_longtime);
                    item_iv_audio.setImageResource(R.drawable.audio_state_stop);
                    // Guards against the list having shrunk through updateData between the tap and
                    // the end of preparation.
                    if (position < itemList.size()) {
                        itemList.get(position).isPlaying = true;
                    }
                }
            });
            // Resets the player currently in the field, clears every item's isPlaying flag and
            // redraws, so all audio rows return to their unflagged icon.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The ticker stops, and the next tap, on any row, gets a new player.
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
        } else if (position != playingPosition) {
            // Reached when a row other than playingPosition is tapped. The old player is stopped if
            // it is currently playing, and released whether playing, paused or still preparing,
            // before a new one is built for the new URL.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // The ticker stopped here is not restarted by this path's onPrepared; it restarts when
            // the redraw triggered there rebinds the flagged row in getView.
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
            // Unlike the first path, onPrepared here neither starts the ticker nor sets the icon
            // directly: it moves the isPlaying flag to the new row and redraws, and getView then
            // shows the stop icon and starts the ticker on the rebuilt row.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                    audioDuration = player.getDuration() / 1000;
                    playState = 1;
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
                    // The ticker stops, and the next tap, on any row, gets a new player.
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
        } else {
            // Same row tapped again: playState 1 pauses and stops the ticker, while currentSecond
            // keeps the last position for the paused label.
            if (playState == 1) {
                mediaPlayer.pause();
                playState = 2;
                item_iv_audio.setImageResource(R.drawable.audio_state_initial);
                stopProgressTimer();
            } else {
                // Resuming restarts the ticker on this row's label, which then continues from the
                // player's current position.
                mediaPlayer.start();
                playState = 1;
                item_iv_audio.setImageResource(R.drawable.audio_state_stop);
                startProgressTimer(item_audio_longtime);
            }
        }
        // Also reached by the same-row toggle, where it leaves the value unchanged.
        playingPosition = position;
    }

    /**
     * 格式化为 已播放时长/总时长（mm:ss/mm:ss）
     */
    private String formatDuration(int currentSecond, int totalSeconds) {
        // Builds "mm:ss/mm:ss" by zero-padding each part to at least two digits. 65 and 230 give
        // "01:05/03:50"; minutes of 100 or more print all their digits, so 6000 seconds shows as
        // "100:00".
        String timeStr = "";
        String minuteStr = String.valueOf(currentSecond / 60);
        if (minuteStr.length() == 1) {
            minuteStr = "0" + minuteStr;
        }
        timeStr = timeStr + minuteStr + ":";

        String secondStr = String.valueOf(currentSecond % 60);
        if (secondStr.length() == 1) {
            secondStr = "0" + secondStr;
        }
        timeStr = timeStr + secondStr + "/";

        String totalMinuteStr = String.valueOf(totalSeconds / 60);
        if (totalMinuteStr.length() == 1) {
            totalMinuteStr = "0" + totalMinuteStr;
        }
        timeStr = timeStr + totalMinuteStr + ":";

        String totalSecondStr = String.valueOf(totalSeconds % 60);
        if (totalSecondStr.length() == 1) {
            totalSecondStr = "0" + totalSecondStr;
        }
        timeStr = timeStr + totalSecondStr;
        return timeStr;
    }

    /**
     * Starts a one-second ticker that reads the shared player's position and writes elapsed/total
     * time into the given label. It does nothing if a task already exists, so pointing the ticker
     * at another label needs stopProgressTimer first, as getView and playAudio do.
     */
    public void startProgressTimer(final TextView item_audio_longtime) {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread; the work is posted to the UI
                    // thread because it touches views and calls notifyDataSetChanged.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Elapsed time is truncated to whole seconds, so 65999 ms reads as 65.
                            if (mediaPlayer != null) {
                                currentSecond = mediaPlayer.getCurrentPosition() / 1000;
                            }
                            String timeStr = formatDuration(currentSecond, audioDuration);
                            // Rows are reset once the player has stopped playing (at its end
                            // currentSecond equals audioDuration) or currentSecond goes past
                            // audioDuration. Until then the label keeps updating.
                            if (currentSecond <= audioDuration && mediaPlayer.isPlaying()) {
                                item_audio_longtime.setText(timeStr);
                            } else {
                                for (InfoItem item : itemList) {
                                    item.isPlaying = false;
                                }
                                // Stopping from inside the task cancels both the timer and this
                                // task, so no further ticks are posted after the reset.
                                stopProgressTimer();
                                currentSecond = 0;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            };
            // A delay of 0 gives an immediate first tick, then one every 1000 ms.
            progressTimer.schedule(progressTask, 0, 1000);
        }
    }

    /**
     * Cancels and forgets both ticker objects; with nothing running it does nothing, so callers
     * invoke it before each restart and on pause.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

}
