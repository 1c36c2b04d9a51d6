/*
 * Turns channel configuration entities into concrete Fragment instances with their argument
 * Bundles. createFragment handles a home-frame entity: module type "0" picks a system column
 * screen by module id, "1" uses createFragmentByType, and any other value gives the user center.
 * createClassifyFragment unpacks a ResourceEntity and also calls createFragmentByType. That method
 * checks special resource ids first, then the numeric template type, then a sub-flag within that
 * type. Bundle keys differ by fragment ("channelId" for the system screens, "cateId" or
 * "resourceid" for templates), so each fragment must read the key written for it here.
 */
package com.eldero.android.product.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.eldero.android.product.application.control.menu.SpecialChannelFragment;
import com.eldero.android.product.application.control.menu.UserCenterFragment;
import com.eldero.android.product.base.card.fragment.CardListFragment;
import com.eldero.android.product.base.classify.fragment.ColumnLevelFragment;
import com.eldero.android.product.base.classify.fragment.ColumnManageFragment;
import com.eldero.android.product.base.classify.fragment.ColumnMultiFragment;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.column.list.ColumnWithInfoListFragment;
import com.eldero.android.product.base.indexFrame.model.BaseFrameEntity;
import com.eldero.android.product.base.indexFrame.slidingMenu.DefaultFragment;
import com.eldero.android.product.base.info.list.BannerInfoListFragment;
import com.eldero.android.product.base.info.list.InfoListFragment;
import com.eldero.android.product.base.info.list.InfoListFragment2;
import com.eldero.android.product.base.info.list.StaggeredInfoListFragment;
import com.eldero.android.product.base.jssdk.CordovaNoTitleFragment;
import com.eldero.android.product.base.jssdk.CordovaTitleFragment;
import com.eldero.android.product.base.media.fragment.ResourceListFragment;

public class FragmentFactory {

    private Activity activity;
    private Handler handler;

    @SuppressLint("HandlerLeak")
    public FragmentFactory(Activity activity) {
        this.activity = activity;
    }

    public FragmentFactory(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 创建默认的几个频道的frament对象
     * 
     * @param baseFrameEntity 基础模板数据实体对象
     * @param showtopbar   标题栏的方案
     * @param home 父对象名称
     * @return 根据不同首页频道对象返回的frament
     */
    public Fragment createFragment(BaseFrameEntity baseFrameEntity, String showtopbar, String home) {
        // A module type of "0" with a module id other than 1 or 2 keeps this plain Fragment, which
        // then gets an empty bundle as its arguments.
        Fragment fragment = new Fragment();
        Bundle bundle = new Bundle();
        String moduleType = baseFrameEntity.getModuleType();// 主体模块
        int type = 0;
        // A null or empty resource type leaves type 0, which createFragmentByType maps to
        // DefaultFragment. A non-numeric value throws NumberFormatException out of this method.
        if(baseFrameEntity.getResourceType() != null && !"".equals(baseFrameEntity.getResourceType())){
            type = Integer.parseInt(baseFrameEntity.getResourceType()); //模板类型
        }
        String cateid = baseFrameEntity.getResourceId(); //栏目ID
        String title = baseFrameEntity.getResourceName(); //栏目名称

        if ("0".equals(moduleType)) {// 系统
            int id = baseFrameEntity.getModuleId();
            // Id 1 passes the column name as the title, while id 2 passes an empty title.
            if (id == 1) {
                fragment = new ColumnManageFragment();
                bundle.putString("channelId", cateid);
                bundle.putString("showtopbar", showtopbar);
                bundle.putString("home", home);
                bundle.putString("title", title);
            } else if (id == 2) {
                fragment = new ColumnLevelFragment();
                bundle.putString("channelId", cateid);
                bundle.putString("title", "");
                bundle.putString("home", home);
                bundle.putString("showtopbar", showtopbar);
            }
            fragment.setArguments(bundle);
        } else if ("1".equals(moduleType)) {// 普通模板
            // Home entities always pass 0 for iscomment, so template fragments built from here get
            // iscomment 0 in their arguments.
            fragment = createFragmentByType(type, cateid, title, baseFrameEntity.getCommonType(), baseFrameEntity.getBannerId(),
                    baseFrameEntity.getSearchFlag(), 0, baseFrameEntity.getInventType(), showtopbar, home, baseFrameEntity.getHudongUrl());
        } else {// 个人中心
            // This branch catches every module type other than "0" and "1", null included.
            fragment = new UserCenterFragment();
            bundle.putString("channelId", cateid);
            bundle.putString("home", home);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     *
     * @param type 不同模板类型
     * @param cateid 栏目ID
     * @param title 栏目名称
     * @param subtype 子类型
     * @param bannerid 广告位
     * @param issearch 是否带搜索
     * @param iscomment 是否带评论
     * @param chooseflag 子模板选择标识
     * @param showtopbar 标题栏样式
     * @param home 父对象的名称
     * @param hudongurl 网页url
     *
     * @return 不同模板类型的frament对象
     */
    public Fragment createFragmentByType(int type, String cateid, String title, String subtype, String bannerid,
            int issearch, int iscomment, String chooseflag, String showtopbar, String home, String hudongurl) {
        Fragment fragment = new Fragment();
        Bundle bundle = new Bundle();
        // Resource id "614" is checked before type, so it always yields SpecialChannelFragment,
        // whatever its template type.
        if ("614".equals(cateid)){
            fragment = new SpecialChannelFragment();
            bundle.putString("cateId", cateid);
            bundle.putString("title", title);
            bundle.putString("showtopbar", showtopbar);
            fragment.setArguments(bundle);
        }else {
            // Example: type 2 with subtype "3" and cateid "20" gives a ResourceListFragment whose
            // bundle has resourceid "20", plus the shared list keys put after the if chain.
            switch (type) {
                case 1:
                    // Flag "1" and any unmatched value, null included, both give
                    // ColumnMultiFragment. Only flags "2" and "3" also pass iscomment.
                    if ("1".equals(chooseflag)) {
                        fragment = new ColumnMultiFragment();
                        bundle.putString("cateId", cateid);
                        bundle.putString("title", title);
                        bundle.putString("showtopbar", showtopbar);
                        fragment.setArguments(bundle);
                    } else if ("2".equals(chooseflag)) {
                        fragment = new ColumnWithInfoListFragment();
                        bundle.putString("cateId", cateid);
                        bundle.putString("title", title);
                        bundle.putInt("iscomment", iscomment);
                        bundle.putString("showtopbar", showtopbar);
                        fragment.setArguments(bundle);
                    } else if ("3".equals(chooseflag)) {
                        fragment = new CardListFragment();
                        bundle.putString("cateId", cateid);
                        bundle.putString("title", title);
                        bundle.putInt("iscomment", iscomment);
                        bundle.putString("showtopbar", showtopbar);
                        fragment.setArguments(bundle);
                    } else {
                        fragment = new ColumnMultiFragment();
                        bundle.putString("cateId", cateid);
                        bundle.putString("title", title);
                        bundle.putString("showtopbar", showtopbar);
                        fragment.setArguments(bundle);
                    }
                    break;
                case 2:
                    // Every list variant gets the same keys written after the if chain. The banner
                    // list adds bannerid as well.
                    if ("2".equals(subtype)) {
                        fragment = new BannerInfoListFragment();
                        bundle.putString("bannerid", bannerid);
                    }else if ("3".equals(subtype)) {
                        fragment = new ResourceListFragment();
                        bundle.putString("resourceid", cateid);
                    }else if ("4".equals(subtype)) {
                        fragment = new StaggeredInfoListFragment();
                    }else if ("5".equals(subtype)) {
                        fragment = new InfoListFragment2();
                    } else {
                        fragment = new InfoListFragment();
                        // Only the fallback InfoListFragment is affected. The override is assigned
                        // before the put below, so with home "home" the bundle gets showtopbar
                        // "show1" whatever the caller passed.
                        if ("home".equals(home)) {// 如果是首页模块+频道的设置
                            showtopbar = "show1";
                        }
                    }
                    bundle.putString("resourceid", cateid);
                    bundle.putString("title", title);
                    bundle.putInt("issearch", issearch);
                    bundle.putInt("iscomment", iscomment);
                    bundle.putString("showtopbar", showtopbar);
                    fragment.setArguments(bundle);
                    break;
                case 3:
                    // Ids "709" and "708" get the titled web view and any other id gets the
                    // untitled one. All of them get hudongurl as "webviewurl".
                    if ("709".equals(cateid)) {
                        fragment = new CordovaTitleFragment();
                        bundle.putString("cordovawebviewtitle", title);
                    } else if ("708".equals(cateid)) {
                        fragment = new CordovaTitleFragment();
                        bundle.putString("cordovawebviewtitle", title);
                    } else {
                        fragment = new CordovaNoTitleFragment();
                        bundle.putString("cordovawebviewtitle", title);
                    }
                    bundle.putString("webviewurl", hudongurl);
                    fragment.setArguments(bundle);
                    break;
                default:
                    // No arguments are set here, so DefaultFragment's getArguments() returns null
                    // on this path.
                    fragment = new DefaultFragment();
                    break;
            }
        }
        return fragment;
    }

    /**
     * 方法思想:
     * 第一步：接收当前对象中的不同类型值
     * 第二步：再次调用之前封装的方法（可重复参考）
     *
     * @param entity 频道实体类
     * @param showtopbar 标题栏样式
     * @param fromType 创建Fragment的频道渠道
     * @return 不同类型的fragment对象
     */
    public Fragment createClassifyFragment(ResourceEntity entity, String showtopbar, String fromType) {
        int type = 0;
        // The same guard as in createFragment: a null or empty type becomes 0, and non-numeric
        // text throws NumberFormatException.
        if(entity.getResourceType() != null && !"".equals(entity.getResourceType())){
            type = Integer.parseInt(entity.getResourceType());
        }
        String cateid = entity.getResourceId();
        String title = entity.getResourceName();
        String subtype = entity.getCommonType();
        String bannerid = entity.getBannerId();
        int issearch = entity.getSearchFlag();
        int iscomment = entity.getCommentFlag();
        String chooseflag = entity.getInventType();
        String hudongurl = entity.getHudongUrl();
        // fromType arrives as createFragmentByType's home parameter, so a fromType of "home" turns
        // on the "show1" title bar override for plain info lists.
        return createFragmentByType(type,cateid,title,subtype,bannerid,issearch,iscomment,chooseflag,showtopbar,fromType,hudongurl);
    }
}
