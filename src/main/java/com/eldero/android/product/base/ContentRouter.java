/*
 * Maps a list item to the screen that shows it, keyed by the item's info type string. It returns
 * either an Intent aimed at WrapFragmentActivity or TitleWebview, or a ready Fragment with its
 * arguments set. The two static methods share the same type codes and much of the same bundle
 * layout, so a key added or renamed in one branch usually has to change in the other as well.
 * Neither method keeps state: each reads only the InfoItem and its parameters. Both can return
 * null, so callers must check for it.
 */
package com.eldero.android.product.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.config.AppConstants;
import com.eldero.android.product.base.classify.fragment.ColumnManageFragment;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.jssdk.CordovaTitleFragment;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.content.fragment.ListFragment;
import com.eldero.android.product.base.content.fragment.VideoFragment;
import com.eldero.android.product.base.detail.ResourceDetailFragment;
import com.eldero.android.product.base.info.list.InfoListFragment;
import com.eldero.android.product.base.map.location.LocationFragment;
import com.eldero.android.product.base.map.view.MapFragment;

public class ContentRouter {

    // 创建Intent
    public static Intent createIntent(Context context, InfoItem listEntity,
            String from, String tragetName, int isComment) {
        // Builds an Intent whose extras mirror createFragment's arguments and add iscomment. Each
        // branch puts a distinct int under type: 13, 14, 11, 10, 4, 1 or 5. When the
        // USE_INTENT_JUMP flag is off, this returns null before listEntity is read, so a null item
        // only fails when the flag is on.
        if (!AppConstants.USE_INTENT_JUMP){
            return null;
        }
        Intent intent = new Intent();
        // Each comparison is called on the constant, so a null infoType matches none of the
        // literals and falls through to the final branch with type 5. A null listEntity throws
        // here.
        String contentType = listEntity.getInfoType();
        if ("4".equals(contentType)) {
            Bundle bundle = new Bundle();
            bundle.putString("resourceid", listEntity.getResourceId());
            bundle.putString("titleid", listEntity.getTitleId());
            // This branch stores the item under infoListEntity, while the other branches use
            // listEntity, so the reader of type 13 must look up this key.
            bundle.putSerializable("infoListEntity", listEntity);
            bundle.putString("from", from);
            bundle.putString("tragetName", tragetName);
            bundle.putInt("iscomment", isComment);
            intent.putExtra("bundle", bundle);
            intent.putExtra("type", 13);
            intent.setClass(context, WrapFragmentActivity.class);
        } else if ("5".equals(contentType)) {
            // 外链
            intent.putExtra("webviewurl", listEntity.getUrl());
            // External links carry their extras on the Intent itself, with no bundle, and target
            // TitleWebview rather than WrapFragmentActivity. isgoback is set to 9.
            intent.putExtra("cordovawebviewtitle", listEntity.getTitle());
            intent.putExtra("isgoback", 9);
            intent.setClass(context, TitleWebview.class);
        } else if ("6".equals(contentType)) {
            // 视频
            String videoUrl = listEntity.getUrl();
            String videoImgUrl = listEntity.getImageUrl();
            // A null or empty video URL shows a toast and yields null instead of an Intent. The
            // cover image URL is passed along even when it is null.
            if (null != videoUrl && !"".equals(videoUrl)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("listEntity", listEntity);
                bundle.putString("from", from);
                bundle.putString("tragetName", tragetName);
                bundle.putString("videourl", videoUrl);
                bundle.putString("videoimgurl", videoImgUrl);
                bundle.putInt("iscomment", isComment);
                intent.putExtra("bundle", bundle);
                intent.putExtra("type", 14);
                intent.setClass(context, WrapFragmentActivity.class);
            } else {
                ToastManager.getInstance().showToast("没有视频地址", context);
                intent = null;
            }
        } else if ("7".equals(contentType)) {
            // 地图 标注
            String location = listEntity.getLocation();
            // Location type 3 sends integer coordinates under type 11. Every other location type,
            // including null, sends the raw strings plus the address under type 10.
            if ("3".equals(listEntity.getLocationType())) {
                // 解析经纬度
                if (null != location && !"".equals(location)) {
                    // Expects at least two comma-separated parts, latitude first. With fewer
                    // parts, reading temp[1] throws ArrayIndexOutOfBoundsException, and
                    // non-numeric parts make parseDouble throw NumberFormatException.
                    String[] temp = location.split(",");
                    // Degrees become integer microdegrees, rounded to the nearest one:
                    // "32.05,118.78" gives 32050000 and 118780000. Even 180 degrees scales to
                    // 180000000, well inside int range.
                    int latitude = (int) Math.round(Double.parseDouble(temp[0]) * 1E6);
                    int longitude = (int) Math.round(Double.parseDouble(temp[1]) * 1E6);
                    Bundle bundle = new Bundle();
                    bundle.putInt("latitude", latitude);
                    bundle.putInt("longitude", longitude);
                    bundle.putSerializable("listEntity", listEntity);
                    bundle.putString("tragetName", tragetName);
                    bundle.putInt("iscomment", isComment);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("type", 11);
                    intent.setClass(context, WrapFragmentActivity.class);
                } else {
                    // An empty or missing location yields null without a toast, unlike the video
                    // branch.
                    intent = null;
                }
            } else {
                if (null != location && !"".equals(location)) {
                    String[] temp = location.split(",");
                    // The parts are passed untrimmed: "32.05, 118.78" stores the longitude as "
                    // 118.78", with its leading space.
                    String latitude = temp[0];
                    String longitude = temp[1];
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", latitude);
                    bundle.putString("longitude", longitude);
                    bundle.putString("address", listEntity.getAddress());
                    bundle.putSerializable("listEntity", listEntity);
                    bundle.putString("tragetName", tragetName);
                    bundle.putInt("iscomment", isComment);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("type", 10);
                    intent.setClass(context, WrapFragmentActivity.class);
                } else {
                    intent = null;
                }
            }
        } else if ("8".equals(contentType)) {
            // 跳转资源列表
            Bundle bundle = new Bundle();
            // Types 8 and 9 both read the target id and title rather than the item's own. Type 8
            // stores the id as resourceid and type 9 as channelId, and both ask for the top bar by
            // setting showtopbar to show.
            bundle.putString("resourceid", listEntity.getTargetId());
            bundle.putString("title", listEntity.getTargetTitle());
            bundle.putString("from", from);
            bundle.putString("tragetName", tragetName);
            bundle.putString("showtopbar", "show");
            bundle.putInt("iscomment", isComment);
            intent.putExtra("bundle", bundle);
            intent.putExtra("type", 4);
            intent.setClass(context, WrapFragmentActivity.class);
        }else if("9".equals(contentType)){
            // 跳转栏目管理页面
            Bundle bundle = new Bundle();
            bundle.putString("channelId", listEntity.getTargetId());
            bundle.putString("title", listEntity.getTargetTitle());
            bundle.putString("from", from);
            bundle.putString("tragetName", tragetName);
            bundle.putString("showtopbar", "show");
            bundle.putInt("iscomment", isComment);
            intent.putExtra("bundle", bundle);
            intent.putExtra("type", 1);
            intent.setClass(context, WrapFragmentActivity.class);
        } else {
            // Every other info type, including 1 to 3 and any unknown or null value, opens under
            // type 5 with the whole item.
            Bundle bundle = new Bundle();
            bundle.putSerializable("listEntity", listEntity);
            bundle.putString("from", from);
            bundle.putString("tragetName", tragetName);
            bundle.putInt("iscomment", isComment);
            intent.putExtra("bundle", bundle);
            intent.putExtra("type", 5);
            intent.setClass(context, WrapFragmentActivity.class);
        }
        return intent;
    }

    // 创建Fragment
    public static Fragment createFragment(Context context, InfoItem listEntity,
            String from, String tragetName) {
        // Returns a Fragment for the same type codes as createIntent, but never with iscomment,
        // and types 4, 5, 7, 8 and 9 leave out from. Unlike createIntent it has no catch-all
        // branch. An unknown or null type, an empty video URL or an empty location all leave the
        // fragment null.
        Fragment fragment = null;
        String contentType = listEntity.getInfoType();
        if ("4".equals(contentType)) {
            fragment = new ResourceDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("resourceid", listEntity.getResourceId());
            bundle.putString("titleid", listEntity.getTitleId());
            bundle.putSerializable("infoListEntity", listEntity);
            bundle.putString("tragetName", tragetName);
            fragment.setArguments(bundle);
        } else if ("5".equals(contentType)) {
            // 外链
            fragment = new CordovaTitleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("webviewurl", listEntity.getUrl());
            bundle.putString("cordovawebviewtitle", listEntity.getTitle());
            fragment.setArguments(bundle);
        } else if ("6".equals(contentType)) {
            // 视频
            String videoUrl = listEntity.getUrl();
            if (null != videoUrl && !"".equals(videoUrl)) {
                fragment = new VideoFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("listEntity", listEntity);
                bundle.putString("from", from);
                bundle.putString("tragetName", tragetName);
                bundle.putString("videourl", videoUrl);
                fragment.setArguments(bundle);
            } else {
                // Only the video case warns the user; the other null outcomes are silent.
                ToastManager.getInstance().showToast("没有视频地址", context);
            }
        } else if ("7".equals(contentType)) {
            // 地图 标注
            String location = listEntity.getLocation();
            if ("3".equals(listEntity.getLocationType())) {
                // 解析经纬度
                if (null != location && !"".equals(location)) {
                    String[] temp = location.split(",");
                    // Uses the same microdegree rounding as createIntent, so both paths hand the
                    // map the same integer coordinates.
                    int latitude = (int) Math.round(Double.parseDouble(temp[0]) * 1E6);
                    int longitude = (int) Math.round(Double.parseDouble(temp[1]) * 1E6);
                    Bundle bundle = new Bundle();
                    bundle.putInt("latitude", latitude);
                    bundle.putInt("longitude", longitude);
                    bundle.putSerializable("listEntity", listEntity);
                    bundle.putString("tragetName", tragetName);
                    // The fragment is created only after its arguments are built, so a parse
                    // failure above throws before any fragment exists.
                    fragment = new MapFragment();
                    fragment.setArguments(bundle);
                }
            } else {
                if (null != location && !"".equals(location)) {
                    String[] temp = location.split(",");
                    String latitude = temp[0];
                    String longitude = temp[1];
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", latitude);
                    bundle.putString("longitude", longitude);
                    bundle.putString("address", listEntity.getAddress());
                    bundle.putSerializable("listEntity", listEntity);
                    bundle.putString("tragetName", tragetName);
                    fragment = new LocationFragment();
                    fragment.setArguments(bundle);
                }
            }
        } else if ("8".equals(contentType)) {
            // 跳转资源列表
            fragment = new InfoListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("resourceid", listEntity.getTargetId());
            bundle.putString("title", listEntity.getTargetTitle());
            bundle.putString("tragetName", tragetName);
            fragment.setArguments(bundle);
        } else if ("9".equals(contentType)) {
            // 跳转栏目管理
            fragment = new ColumnManageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("channelId", listEntity.getTargetId());
            bundle.putString("title", listEntity.getTargetTitle());
            bundle.putString("tragetName", tragetName);
            fragment.setArguments(bundle);
        }else if("1".equals(contentType) || "2".equals(contentType) || "3".equals(contentType)){
            // 跳转到文章 详情  图集详情页 下载详情页
            fragment = new ListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("listEntity", listEntity);
            bundle.putString("from", from);
            bundle.putString("tragetName", tragetName);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

}
