/*
 * Measures and clears the app's on-disk caches, reporting back through the Handler given to the
 * constructor. measureCacheSize runs on its own thread and posts message what 1 carrying a
 * formatted size string. ClearCacheTask deletes the cache folders in the background and posts what
 * 789 once done.
 */
package com.eldero.android.product.application.feedback;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.utils.FileUtils;
import com.eldero.android.platform.utils.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

import org.xutils.x;

public class CacheManager {
    private Handler handler;
    
    public CacheManager(Handler handler) {
        this.handler = handler;
    }
    
    public CacheManager() {
    }
    
    public void measureCacheSize() {
        new Thread() {
            @Override
            public void run() {
                DecimalFormat df = new DecimalFormat("#,##0.00");
                // The cache folder is created if absent so the size is measured on an existing
                // directory.
                File file = new File(AppConfig.cacheDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The size is treated as megabytes: 1234.5 shows as "1,234.50MB", 0.5 becomes 512
                // and shows as "512.00KB", and exactly 0 gives an empty string.
                double size = FileUtils.getFolderSize(file);
                String folderSize;
                if (size >= 1) {
                    folderSize = df.format(size) + "MB";
                } else if (size != 0) {
                    size = size * 1024;
                    folderSize = df.format(size) + "KB";
                } else {
                    folderSize = "";
                }
                Message msg = new Message();
                msg.obj = folderSize;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    public class ClearCacheTask extends AsyncTask<String, Integer, String> {
        
        @Override
        protected String doInBackground(String... params) {
            return clearAllCaches(params);
        }
        
        @Override
        protected void onPostExecute(String result) {
            onClearFinished(result);
        }
        
        /**
         * Deletes the data, image, file, thumbnail and temp folders, then clears both image
         * loaders' caches; it returns "success" whenever it completes, which is the only result
         * onClearFinished reacts to.
         */
        protected String clearAllCaches(String... params) {
            FileUtils.deleteFolder(AppConfig.dataDir);
            FileUtils.deleteFolder(AppConfig.imageDir);
            FileUtils.deleteFolder(AppConfig.fileDir);
            FileUtils.deleteFolder(AppConfig.thumbDir);
            FileUtils.deleteFolder(AppConfig.tempDir);
            ImageLoader.clearAllCache();
            x.image().clearCacheFiles();
            return "success";
        }
        
        protected void onClearFinished(String result) {
            if ("success".equals(result)) {
                Message msg = new Message();
                msg.what = 789;
                handler.sendMessage(msg);
            }
            super.onPostExecute(result);
        }
        
    }
}
