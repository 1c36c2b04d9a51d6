/*
 * Reads and rewrites a channel's locally stored column resources and fetches fresh ones from the
 * server. Both constructors open the xUtils database jnzwfw.db at version 4. Load methods query it
 * on new threads and post results to the Handler with what 123, while save methods rewrite rows on
 * new threads and post nothing. Fetch methods store channelId and dataType in fields and send a
 * GET. The response callback reads those fields when it runs, so a later fetch on the same
 * instance changes what an earlier pending response is parsed and saved under.
 */
package com.eldero.android.product.base.classify.resource;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eldero.android.R;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.config.ApiUrlBuilder;
import com.eldero.android.product.config.AppConstants;
import com.eldero.android.product.base.flag.FlagDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ResourceManager {
    private DbManager.DaoConfig daoConfig;
    private DbManager db;
    private Activity activity;
    /**
     * These are public, non-final and compared by value in requestResources. MODE_DEFAULT also
     * comes back as msg.what 0 after ResourceParser saves, and MODE_REFRESH as msg.what 111 with
     * the parsed list.
     */
    public static int MODE_DEFAULT = 0; //首页栏目接口模式
    public static int MODE_REFRESH = 111; //刷新
    /**
     * Type key under which the flag is stored and looked up: "2" from fetchChannelResources, "3"
     * from the other fetch methods. The response callback reads it.
     */
    private String dataType;
    private String channelId;
    /**
     * Target of every message this class posts; only the two-argument constructor sets it, so the
     * load and fetch paths need that constructor.
     */
    private Handler handler; //外部传入的handler，用于通知结果



    /**
     * Leaves handler null; if x.getDb throws, the trace is printed and db stays null.
     */
    public ResourceManager(Activity activity) {
        this.activity = activity;
        daoConfig = new DbManager.DaoConfig().setDbName("jnzwfw.db")
                .setDbVersion(4)
                .setAllowTransaction(true);
         try {
             db = x.getDb(daoConfig);
         } catch (DbException e) {
             e.printStackTrace();
         }
    }

    public ResourceManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        daoConfig = new DbManager.DaoConfig().setDbName("jnzwfw.db")
                .setDbVersion(4)
                .setAllowTransaction(true);
        try {
            db = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //******************************************本地资源访问管理******************************************
    /**
     * 加载栏目资源，用于渲染视图(只加载显示的)
     * @param channelId
     */
    public void loadVisibleResources(final String channelId) {
        this.dataType = "2";
        new Thread() {
            @Override
            public void run() {
                List<ResourceEntity> list = new ArrayList<>();
                try {
                    // Fixed 500 ms delay before querying; an interrupt lands in the catch and
                    // still posts an empty list.
                    Thread.sleep(500L);
                    //1、isShow = 1的都查询出来
                    list = db.selector(ResourceEntity.class)
                            .where("channelid", "=", channelId)
                            .and("isShow", "=", "1")
                            .orderBy("orderid").findAll();
                    // The handler never receives null here: a missing or empty result becomes a
                    // new empty list.
                    if (list == null || list.size() <= 0) {
                        list = new ArrayList<>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }
                // what 123 carries the List<ResourceEntity> in obj and is delivered on the
                // Handler's own thread.
                Message msg = new Message();
                msg.what = 123;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * 加载栏目资源列表页面全部栏目
     * @param channelId
     */
    public void loadAllResources(final String channelId){
        this.dataType = "2";
        new Thread() {
            @Override
            public void run() {
                List<ResourceEntity> list = new ArrayList<>();
                try {
                    Thread.sleep(500L);
                    // Same as loadVisibleResources but without the isShow filter, so hidden rows
                    // are included, still in orderid order.
                    list = db.selector(ResourceEntity.class)
                            .where("channelid", "=", channelId)
                            .orderBy("orderid").findAll();
                    if(list==null||list.size()<=0){
                        list = new ArrayList<>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }
                Message msg = new Message();
                msg.what = 123;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * 加载栏目，用于数据管理(包括显示和不显示的)
     * @param channelId
     */
    public void loadSplitResources(final String channelId) {
        new Thread() {
            @Override
            public void run() {
                ArrayList<ResourceEntity> noShowList = new ArrayList<>();
                ArrayList<ResourceEntity> showList = new ArrayList<>();
                try {
                    // Neither list is filled until both queries return, so a failure in either
                    // query posts two empty lists.
                    List<ResourceEntity> list = db.selector(ResourceEntity.class)
                            .where("channelid", "=", channelId)
                            .and("isShow", "=", "0")
                            .orderBy("orderid").findAll();
                    List<ResourceEntity> shlist = db.selector(ResourceEntity.class)
                            .where("channelid", "=", channelId)
                            .and("isShow", "=", "1")
                            .orderBy("orderid").findAll();
                    if (list != null && list.size() > 0) {
                        noShowList.addAll(list);
                    }
                    if (shlist != null && shlist.size() > 0) {
                        showList.addAll(shlist);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The lists are ArrayList because putSerializable needs a Serializable value; the
                // receiver reads them under the keys noShowList and isShowList with what 123.
                Bundle bundle = new Bundle();
                bundle.putSerializable("noShowList", noShowList);
                bundle.putSerializable("isShowList", showList);
                Message msg = new Message();
                msg.what = 123;
                msg.obj = bundle;
                handler.sendMessage(msg);


            }
        }.start();

    }

    /**
     * 批量删除,重置全部的频道资源
     * @param list
     * @param channelId
     */
    public void saveResources(final List<ResourceEntity> list, final String channelId) {
        new Thread(){
            @Override
            public void run() {
                try {
                    // Deleting first makes the passed list the channel's complete set. If a save
                    // fails midway, the rows saved before it stay and the deleted rows are not
                    // restored.
                    db.delete(ResourceEntity.class,
                            WhereBuilder.b("channelid", "=", channelId));
                    for (int i = 0; i < list.size(); i++) {
                        ResourceEntity entity = list.get(i);
                        // Reassigns orderId from list position so later orderid queries return
                        // this order: index 0 becomes 1000 and index 5 becomes 1005. The caller's
                        // entities are changed in place.
                        entity.setOrderId(i + 1000);
                        db.save(entity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 保存栏目的改变
     * @param entity
     * @param channelId
     */
    public void saveResource(final ResourceEntity entity,final String channelId) {
        // A null entity returns at once without starting a thread.
        if (entity == null) {
            return;
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    // Deletes any row with this resourceid in channelId, then saves the entity;
                    // nothing is posted to the handler.
                    db.delete(ResourceEntity.class,
                            WhereBuilder.b("resourceid", "=", entity.getResourceId())
                                    .and("channelid","=",channelId));
                    db.save(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 根据频道id和上级栏目id进行查询
     * @param channelId
     * @param parentId
     * @return
     */
    public List<ResourceEntity> queryResourcesByChannelAndParent(String channelId, String parentId) {
        // Runs synchronously on the caller's thread. Returns the ordered query result when it has
        // rows, otherwise a new empty list, including after a DbException.
        this.dataType = "3";
        List<ResourceEntity> list = new ArrayList<>();
        try {
            List<ResourceEntity> result = db.selector(ResourceEntity.class)
                    .where("parid", "=", parentId)
                    .and("channelid", "=", channelId)
                    .orderBy("orderid")
                    .findAll();
            if (result != null && result.size() > 0) {
                return result;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据父栏目id查询栏目
     * @param parendId
     * @return
     */
    public List<ResourceEntity> queryResourcesByParent(String parendId){
        // Like the channel-and-parent query, but matches parid across every channel.
        this.dataType = "3";
        List<ResourceEntity> list = new ArrayList<>();
        try {
            List<ResourceEntity> result = db.selector(ResourceEntity.class).where("parid", "=", parendId).orderBy("orderid").findAll();
            if (result != null && result.size() > 0) {
                return result;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }

    //******************************************数据请求****************************************************
    /**
     * 获取栏目资源
     *
     * @param channelId
     */
    public void fetchChannelResources(String channelId) {
        this.channelId = channelId;
        this.dataType = "2";
        // The flag stored for this channel under type "2" goes into the URL; ResourceParser later
        // compares it with the server's flag to decide whether to replace rows.
        String flag = new FlagDbHelper(activity, db).getFlag(channelId, dataType);
        String url = ApiUrlBuilder.getInstance().getChannelResourceUrl(channelId, flag);
        // Always MODE_DEFAULT, so a successful response is parsed, saved to the database and
        // reported with what 0 or 123456.
        requestResources(url, MODE_DEFAULT);

    }

    /**
     * 频道下的栏目获取
     *
     * @param channelId
     */
    public void fetchChannelResourcesAlt(String channelId) {
        this.channelId = channelId;
        this.dataType = "3";
        // Same flow as fetchChannelResources, but under type "3" and a different URL.
        String flag = new FlagDbHelper(activity, db).getFlag(channelId, dataType);
        String url = ApiUrlBuilder.getInstance().getChannelResourceUrlAlt(channelId, flag);
        requestResources(url, MODE_DEFAULT);
    }


    /**
     * 根据模式获取资源
     * 1、模式为1时，解析后保存到数据库
     * 2、模式为2时，解析后直接发送给handler
     *
     * @param channelId
     * @param mode
     * @param parentId  上级id
     */
    public void fetchResourcesByMode(String channelId, String mode, String parentId) {
        this.channelId = channelId;
        this.dataType = "3";
        String flag = new FlagDbHelper(activity, db).getFlag(channelId, dataType);
        String url = ApiUrlBuilder.getInstance().getResourceModeUrl(channelId, flag, mode, parentId);
        // Mode "1" saves via parseAndSave and "2" returns the list via parseAndSend. Any other
        // value builds the URL but sends no request, so the handler gets no message.
        if ("1".equals(mode)) {
            requestResources(url, MODE_DEFAULT);
        } else if ("2".equals(mode)) {
            requestResources(url, MODE_REFRESH);
        }

    }

    /**
     * 具体的网络事务
     *
     * @param url
     */
    public void requestResources(String url, final int mode) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A new parser per response shares this manager's db and posts to the same
                // handler.
                ResourceParser resourceParser = new ResourceParser(activity,db);
                if(mode==MODE_DEFAULT) {
                    resourceParser.parseAndSave(result,handler,channelId,dataType);
                }else if(mode==MODE_REFRESH){
                    resourceParser.parseAndSend(result,handler,channelId,dataType,mode);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("fpp123", "RESOURCE_INFO====onError");
                // The toast appears only when isOnCallback is false, but MSG_ERROR is posted in
                // both cases.
                if(!isOnCallback){
                    ToastManager.getInstance().showToast(activity.getString(R.string.data_error),activity);
                }
                Message msg = new Message();
                msg.what = AppConstants.MSG_ERROR;
                handler.sendMessage(msg);
            }

            // Cancellation posts nothing to the handler.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
