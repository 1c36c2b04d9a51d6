/*
 * Lists the regular files in MyApplication.downloadDir and opens a tapped one in another app
 * through a FileProvider content URI. files and names are parallel lists filled together in
 * onResume, so one list position indexes both; the ArrayAdapter shows names.
 */
package com.eldero.android.product.base.offlineDownLoad.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.application.MyApplication;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 离线下载：MyApplication.downloadDir 中的文件（详情页下载的），点击交给系统打开
 * (ACTION_VIEW with the MIME type guessed from the file name).
 */
public class OfflineMyList extends FragmentActivity implements ProductTitleBar.TitleBarListener {

	private final List<File> files = new ArrayList<File>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_rows_list);
		ProductTitleBar titleBar = (ProductTitleBar) findViewById(R.id.titlebar);
		titleBar.setTitleStyle(R.color.white, 0, getString(R.string.content_offline_title), R.color.product_main_color, 0);
		titleBar.setOnTopBackImgClickListener(this);
		emptyView = (TextView) findViewById(R.id.content_rows_empty);
		emptyView.setText(R.string.content_offline_none);

		ListView listView = (ListView) findViewById(R.id.content_rows);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(files.get(position));
			}
		});
	}

	/**
	 * The directory is rescanned on every resume, so files downloaded while another screen was
	 * open appear on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		files.clear();
		names.clear();
		// A null directory path and a directory that cannot be listed both give null, and the list
		// then shows as empty.
		File[] list = MyApplication.downloadDir == null ? null : new File(MyApplication.downloadDir).listFiles();
		if (list != null) {
			// Files are ordered by path, which within one directory means by file name.
			Arrays.sort(list);
			for (File file : list) {
				// Subdirectories are skipped, so only plain files are offered.
				if (file.isFile()) {
					files.add(file);
					names.add(file.getName());
				}
			}
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 由文件扩展名猜测 MIME 类型，猜不出时为任意类型 */
	private static String guessMimeType(String name) {
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
		}
		return type == null ? "*/*" : type;
	}

	private void open(File file) {
		// The authority must match the FileProvider declared for this package, and the download
		// directory must be among its paths, or getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, guessMimeType(file.getName()));
		// The receiving app cannot read this app's files by itself; this flag grants it read
		// access to the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// startActivity throws when no app handles the file's type; a toast is shown instead.
			ToastManager.getInstance().showToast(getString(R.string.content_open_no_app), this);
		}
	}

	@Override
	public void onTopBackImgClick(String button) {
		finish();
	}
}
