/*
 * Fetches a list of journals from the server and, once one is picked, shows its pages as swipeable
 * images. loadJournals fills the shared journals list that JournalAdapter reads, and a tap goes to
 * openJournal. openJournal shows pages already extracted in readerLoadDir/<id>/, or else calls
 * download, whose callback unzips on a worker thread and posts the sorted page list back through
 * mainHandler to showPages. The loading flag is set before a download and cleared in the success,
 * error and cancel callbacks, so a second tap cannot start a parallel download. showList and the
 * back button swap the pager back for the list.
 */
package com.eldero.android.product.base.reader.control.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.FileUtils;
import com.eldero.android.platform.utils.ImageDisplayHelper;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.application.MyApplication;
import com.eldero.android.product.config.ApiUrlBuilder;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.IOUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 期刊阅读器：列出服务器的期刊（标题、封面、期号）。点击一期时，若 readerLoadDir/<id>/ 中已有
 * 解压的页面则直接显示；否则把 zip 下载到 MyApplication.zipDir，解压到 readerLoadDir/<id>/ 后
 * 按页码（1.png、2.png ...）显示。加载进度和结果通过 MyApplication 持有的 ReaderListener 报告。
 */
public class ReaderControl extends Fragment {

    /**
     * 阅读器加载回调，由 MyApplication.setReaderCallback 设置。
     */
    public interface ReaderListener {
        /** 下载进度，0-100 */
        void onLoadProgress(int percent);

        /** 页面已可显示，dir 为解压目录 */
        void onLoadFinished(String dir);

        /** 下载或解压失败 */
        void onLoadFailed(String msg);
    }

    private ListView journalList;
    private TextView noDataView;
    private ProgressBar progressBar;
    private ViewPager pagePager;
    private TextView pageIndex;
    private JournalAdapter journalAdapter;
    /**
     * Backing list for JournalAdapter and the item click handler; loadJournals refills it in
     * place, so the adapter keeps reading the same instance.
     */
    private List<Journal> journals = new ArrayList<Journal>();
    /**
     * Lets the unzip thread hand its result back to the main thread, because views may only be
     * touched there.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of download until one of its success, error or cancel callbacks clears
     * it; it is only read and written on the main thread.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reader_control_fragment, container, false);
        ProductTitleBar titleBar = (ProductTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setTitleStyle(R.color.product_main_color, getString(R.string.app_screens_reader_title), R.color.white);
        titleBar.setOnTopBackImgClickListener(new ProductTitleBar.TitleBarListener() {
            @Override
            public void onTopBackImgClick(String tag) {
                // 正在看页面时回到目录，否则关闭页面
                if (pagePager.getVisibility() == View.VISIBLE) {
                    showList();
                } else {
                    getActivity().finish();
                }
            }
        });
        journalList = (ListView) view.findViewById(R.id.reader_journal_list);
        noDataView = (TextView) view.findViewById(R.id.reader_nodata);
        progressBar = (ProgressBar) view.findViewById(R.id.reader_progress);
        pagePager = (ViewPager) view.findViewById(R.id.reader_pages);
        pageIndex = (TextView) view.findViewById(R.id.reader_page_index);
        journalAdapter = new JournalAdapter();
        journalList.setAdapter(journalAdapter);
        journalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes journals directly, because JournalAdapter shows journals in
                // list order.
                openJournal(journals.get(position));
            }
        });
        pagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: selecting position 0 of 12 pages shows 1/12.
                pageIndex.setText((position + 1) + "/" + pagePager.getAdapter().getCount());
            }
        });
        // Runs every time the view is created, so returning to the fragment refetches the list.
        loadJournals();
        return view;
    }

    /**
     * Returns null when the fragment is detached or the application is not MyApplication, so every
     * caller checks for null before reporting.
     */
    private ReaderListener getListener() {
        if (getActivity() != null && getActivity().getApplication() instanceof MyApplication) {
            return ((MyApplication) getActivity().getApplication()).getReaderCallback();
        }
        return null;
    }

    /**
     * 期刊列表：{"code":0,"data":[{"id","title","cover","issue","zipUrl"}]}
     */
    private void loadJournals() {
        RequestParams params = new RequestParams(ApiUrlBuilder.getInstance().getJournalsUrl());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response can arrive after the fragment is detached, and then no view is
                // touched.
                if (!isAdded()) {
                    return;
                }
                journals.clear();
                // parseJournals returns an empty list for a non-zero code or unreadable JSON,
                // which shows the no-data view on the next line.
                journals.addAll(parseJournals(result));
                journalAdapter.notifyDataSetChanged();
                noDataView.setVisibility(journals.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) {
                    return;
                }
                // On error any previously loaded list stays on screen, and the no-data view
                // appears only if nothing was ever loaded.
                noDataView.setVisibility(journals.isEmpty() ? View.VISIBLE : View.GONE);
                ToastManager.getInstance().showToast("期刊列表加载失败", getActivity());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * A missing code defaults to -1, and any code other than 0 gives an empty list. Missing item
     * fields become empty strings. An exception part-way through, for example a non-object
     * element, returns the journals parsed before it rather than none.
     */
    static List<Journal> parseJournals(String json) {
        List<Journal> list = new ArrayList<Journal>();
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("code", -1) != 0) {
                return list;
            }
            // getJSONArray throws when data is missing or not an array; the catch below then
            // returns the empty list.
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Journal journal = new Journal();
                journal.id = item.optString("id", "");
                journal.title = item.optString("title", "");
                journal.cover = item.optString("cover", "");
                journal.issue = item.optString("issue", "");
                journal.zipUrl = item.optString("zipUrl", "");
                list.add(journal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void openJournal(Journal journal) {
        // Taps are ignored while a download or unzip is in progress.
        if (loading) {
            return;
        }
        // The path is built by plain concatenation, so readerLoadDir must already end with a
        // separator: id 7 gives <readerLoadDir>7/.
        File pageDir = new File(MyApplication.readerLoadDir + journal.id + "/");
        List<File> pages = listPages(pageDir);
        if (!pages.isEmpty()) {
            // 已解压过，直接显示，不访问服务器
            showPages(pages, pageDir);
            return;
        }
        // Reached only when the directory is missing or holds no N.png pages, so a failed earlier
        // attempt is retried here.
        download(journal, pageDir);
    }

    private void download(final Journal journal, final File pageDir) {
        File zipFile = new File(MyApplication.zipDir, journal.id + ".zip");
        // Creates zipDir if needed, so the download has a place to write.
        zipFile.getParentFile().mkdirs();
        // A leftover archive is removed first. Auto resume and auto rename are off below, so the
        // download starts from byte zero and is written at exactly this path.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        loading = true;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams(journal.zipUrl);
        params.setSaveFilePath(zipFile.getAbsolutePath());
        params.setAutoResume(false);
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // A non-positive total means the length is unknown; skipping avoids dividing by
                // zero.
                if (total <= 0) {
                    return;
                }
                // The product is computed in long before dividing: 3,500,000 of 7,000,000 bytes
                // gives 50.
                int percent = (int) (current * 100 / total);
                progressBar.setProgress(percent);
                ReaderListener listener = getListener();
                if (listener != null) {
                    listener.onLoadProgress(percent);
                }
            }

            @Override
            public void onSuccess(final File file) {
                // Unzipping runs on a new thread to keep file IO off the main thread; mainHandler
                // carries the result back.
                new Thread() {
                    @Override
                    public void run() {
                        boolean ok = unzip(file, pageDir);
                        // An unzip failure and an archive with no N.png files both produce an
                        // empty list, which is treated as a failed download.
                        final List<File> pages = ok ? listPages(pageDir) : new ArrayList<File>();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared before isAdded is checked, so taps work
                                // again even if the view was detached meanwhile.
                                loading = false;
                                if (pages.isEmpty()) {
                                    // loadFailed does its own isAdded check, so the listener is
                                    // told even when the fragment is gone.
                                    loadFailed();
                                } else if (isAdded()) {
                                    showPages(pages, pageDir);
                                }
                            }
                        });
                    }
                }.start();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Clears the flag so the same journal can be tapped again to retry.
                loading = false;
                loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancel only releases the flag and reports nothing to the listener.
                loading = false;
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The listener is held by the application, so it is notified even when detached; the progress
     * bar and toast are touched only while attached.
     */
    private void loadFailed() {
        ReaderListener listener = getListener();
        if (listener != null) {
            listener.onLoadFailed("下载失败");
        }
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            ToastManager.getInstance().showToast("下载失败", getActivity());
        }
    }

    /**
     * 解压 zip 的文件到 dir（只取文件名，页面都在 zip 根目录）。失败时删去 dir。
     */
    static boolean unzip(File zipFile, File dir) {
        // The directory must exist before the loop, because each entry is written directly under
        // it.
        dir.mkdirs();
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                // Directory entries are skipped, since the files inside them are flattened into
                // dir below.
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last path component is kept, so a/b/3.png is written as dir/3.png. Two
                // entries with the same name overwrite each other, and the later one wins.
                File out = new File(dir, new File(entry.getName()).getName());
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, so each file
                    // receives only its own bytes.
                    while ((len = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    fos.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the directory on failure keeps openJournal from later taking a partial set
            // of pages as complete.
            FileUtils.deleteFolder(dir.getPath());
            return false;
        } finally {
            // Closing the zip stream here covers both the success and the failure path.
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * dir 中名为 N.png 的页面，按 N 的数值排序。
     */
    static List<File> listPages(File dir) {
        List<File> pages = new ArrayList<File>();
        File[] files = dir.listFiles();
        // listFiles returns null when dir is missing or is not a directory; the empty result makes
        // openJournal download.
        if (files == null) {
            return pages;
        }
        for (File f : files) {
            // Only names made of digits plus .png count; cover.png or 1.jpg are ignored.
            if (f.isFile() && f.getName().matches("\\d+\\.png")) {
                pages.add(f);
            }
        }
        // Sorted by number, not by name: 2.png comes before 10.png, where string order would put
        // 10 first.
        Collections.sort(pages, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(pageNumber(a), pageNumber(b));
            }
        });
        return pages;
    }

    /**
     * Strips the four-character .png suffix. listPages passes only names that matched the digit
     * pattern, so parsing fails only for numbers beyond the long range.
     */
    private static long pageNumber(File f) {
        String name = f.getName();
        return Long.parseLong(name.substring(0, name.length() - 4));
    }

    /**
     * Each call installs a new adapter, so the pager always starts at the first page of the chosen
     * journal.
     */
    private void showPages(final List<File> pages, File pageDir) {
        progressBar.setVisibility(View.GONE);
        journalList.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        pagePager.setAdapter(new PageAdapter(pages));
        pagePager.setVisibility(View.VISIBLE);
        // Set directly because the page change listener reports only later page selections.
        pageIndex.setText("1/" + pages.size());
        pageIndex.setVisibility(View.VISIBLE);
        ReaderListener listener = getListener();
        if (listener != null) {
            listener.onLoadFinished(pageDir.getAbsolutePath());
        }
    }

    private void showList() {
        pagePager.setVisibility(View.GONE);
        pageIndex.setVisibility(View.GONE);
        // Dropping the adapter makes the pager destroy its page views and release their bitmaps.
        pagePager.setAdapter(null);
        journalList.setVisibility(View.VISIBLE);
        noDataView.setVisibility(journals.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Filled only by parseJournals through optString, so its fields are strings and not null.
     */
    static class Journal {
        String id;
        String title;
        String cover;
        String issue;
        String zipUrl;
    }

    /**
     * Reads the journals field directly, so notifyDataSetChanged must follow every change to that
     * list. getItemId is just the position.
     */
    private class JournalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return journals.size();
        }

        @Override
        public Object getItem(int position) {
            return journals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows; every field is set again below, so no stale value from an
            // earlier journal remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.reader_journal_item, parent, false);
            }
            Journal journal = journals.get(position);
            ((TextView) convertView.findViewById(R.id.reader_item_title)).setText(journal.title);
            ((TextView) convertView.findViewById(R.id.reader_item_issue)).setText(journal.issue);
            ImageDisplayHelper.displayImage(journal.cover, (ImageView) convertView.findViewById(R.id.reader_item_cover));
            return convertView;
        }
    }

    /**
     * Builds one ImageView per page on demand and uses the view itself as the page key, which is
     * why isViewFromObject compares identity.
     */
    private class PageAdapter extends PagerAdapter {
        private List<File> pages;

        PageAdapter(List<File> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Decodes on the main thread, sampled against the screen width to limit memory per
            // page.
            imageView.setImageBitmap(decodePage(pages.get(position), container.getResources().getDisplayMetrics().widthPixels));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Called as pages move out of range, so only the nearby page bitmaps stay attached.
            container.removeView((View) object);
        }
    }

    /**
     * 按屏幕宽度缩小采样后解码页面图片。
     */
    private static android.graphics.Bitmap decodePage(File page, int maxWidth) {
        // The first pass reads only the image size, without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(page.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while the halved width still reaches maxWidth, so the result is never
        // narrower than the screen. A 4000 px page on a 1080 px screen gives sample 2 (2000 px
        // wide), then stops because 1000 < 1080. A page narrower than the screen, or one whose
        // size could not be read, keeps sample 1.
        while (maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null if the file cannot be decoded, and the ImageView then shows nothing.
        return BitmapFactory.decodeFile(page.getAbsolutePath(), options);
    }
}
