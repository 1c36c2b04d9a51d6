/*
 * Shows the detail of one info item. onActivityCreated reads the item and the comment flag, wires
 * the buttons, shows the passed item and marks it read in the activity result. It then asks
 * AttachmentRequester for the full detail and, when comments are on, CommentRequest for the
 * comment list; all answers arrive on one handler. A detail answer replaces shownItem, while
 * listEntity stays the item that is returned and that comments are keyed on.
 */
package com.eldero.android.product.base.content.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ImageLoader;
import com.eldero.android.platform.utils.TimeUtils;
import com.eldero.android.platform.widget.ToastManager;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.application.MyApplication;
import com.eldero.android.product.base.comment.reply.CommentItem;
import com.eldero.android.product.base.comment.reply.CommentRequest;
import com.eldero.android.product.base.favorite.FavoriteStore;
import com.eldero.android.product.base.info.model.AttachmentRequester;
import com.eldero.android.product.base.info.model.InfoItem;
import com.eldero.android.product.base.user.model.LoginRepository;
import com.eldero.android.product.base.user.model.UserInfo;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 资讯详情：文章（1）、图集（2）、下载页（3）及其他类型。
 * Shows the item passed as "listEntity" at once, then the server's detail
 * (AttachmentRequester.request). Comments show when "iscomment" (or the item's comment flag) is 1.
 * The host activity returns the item marked read: result 33 with "result"="readok" and
 * "listEntity", which the info lists' onActivityResult handle.
 */
@ContentView(R.layout.content_list_fragment)
@SuppressLint("HandlerLeak")
public class ListFragment extends BaseFragment implements ProductTitleBar.TitleBarListener {

	/** 详情页返回给列表的结果码 */
	public static final int RESULT_READ = 33;

	@ViewInject(R.id.titlebar)
	private ProductTitleBar titleBar;
	@ViewInject(R.id.content_title)
	private TextView titleView;
	@ViewInject(R.id.content_source)
	private TextView sourceView;
	@ViewInject(R.id.content_time)
	private TextView timeView;
	@ViewInject(R.id.content_favorite)
	private TextView favoriteView;
	@ViewInject(R.id.content_pictures)
	private LinearLayout picturesLayout;
	@ViewInject(R.id.content_body)
	private TextView bodyView;
	@ViewInject(R.id.content_download)
	private Button downloadButton;
	@ViewInject(R.id.content_comment_layout)
	private LinearLayout commentLayout;
	@ViewInject(R.id.content_comment_none)
	private TextView commentNoneView;
	@ViewInject(R.id.content_comment_list)
	private LinearLayout commentListLayout;
	@ViewInject(R.id.content_comment_input)
	private EditText commentInput;
	@ViewInject(R.id.content_comment_send)
	private Button commentSend;

	/** 列表传来的资讯（返回给列表的也是它） */
	protected InfoItem listEntity;
	/** 正在显示的资讯（详情到达后为服务器的详情） */
	protected InfoItem shownItem;
	/**
	 * A value of 1 turns comments on; without arguments the field stays 0.
	 */
	protected int isComment;

	private Handler handler;
	private AttachmentRequester requester;
	private CommentRequest commentRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readArguments();
		// A blank item stands in when none was passed, and because it has no id, no detail request
		// is made for it.
		if (listEntity == null) {
			listEntity = new InfoItem();
		}
		// The handler must exist before the requesters are built with it below.
		initHandler();
		titleBar.setOnTopBackImgClickListener(this);
		favoriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});
		commentSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		showItem(listEntity);
		// The read result is set at once, so leaving before the detail arrives still returns the
		// item marked read.
		returnReadItem();
		requester = new AttachmentRequester(getActivity(), handler);
		if (listEntity.getId() != null && !"".equals(listEntity.getId())) {
			requester.request(listEntity.getId(), "");
		}
		// commentRequest is created only in this branch, and the comment controls that use it live
		// in the layout this branch makes visible.
		if (isComment == 1) {
			commentLayout.setVisibility(View.VISIBLE);
			commentRequest = new CommentRequest(getActivity(), handler);
			loadComments();
		}
	}

	/** 参数：listEntity、iscomment（缺省时取资讯自身的评论标记） */
	protected void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			listEntity = (InfoItem) bundle.getSerializable(entityKey());
			// The default is computed after listEntity is read, so an item passed without
			// "iscomment" uses its own flag; for example, getExtra() returning 1 turns comments
			// on.
			isComment = bundle.getInt("iscomment", listEntity == null ? 0 : listEntity.getExtra());
		}
	}

	/** 参数中资讯的键 */
	protected String entityKey() {
		// Subclasses can override this key to read the item from different arguments.
		return "listEntity";
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the fragment is detached or its view is gone are
				// ignored.
				if (getActivity() == null || getView() == null) {
					return;
				}
				// A success message without an InfoItem payload is ignored, so the current item
				// stays on screen.
				if (msg.what == AttachmentRequester.MSG_SUCCESS && msg.obj instanceof InfoItem) {
					showItem((InfoItem) msg.obj);
				} else if (msg.what == CommentRequest.LIST_CODE) {
					// The cast is unchecked, so LIST_CODE messages must carry a List of
					// CommentItem; a null list shows the no-comment text.
					showComments((List<CommentItem>) msg.obj);
				} else if (msg.what == CommentRequest.SUBMIT_CODE) {
					// After a submit, the input is cleared and the whole list is requested again
					// so the new comment appears.
					commentInput.setText("");
					loadComments();
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 显示资讯：标题、来源、时间、正文；图集显示全部图片，下载页显示下载按钮。
	 */
	protected void showItem(InfoItem item) {
		// shownItem is set first because refreshFavorite reads it.
		shownItem = item;
		// 标题栏显示所属栏目名
		titleBar.setTitleStyle(R.color.white, 0, item.getResourceName(), R.color.product_main_color, 0);
		titleView.setText(item.getTitle());
		sourceView.setText(item.getSource());
		timeView.setText(formatTime(item.getTime()));
		String content = item.getContent();
		// A null body becomes empty text instead of being passed to Html.fromHtml.
		bodyView.setText(content == null ? "" : Html.fromHtml(content));
		refreshFavorite();

		// Pictures are cleared on every call, so the detail redraw does not repeat the images of
		// the passed item.
		picturesLayout.removeAllViews();
		String images = item.getImageUrl();
		// Only type "2" with a non-empty list shows images; "a.jpg, ,b.jpg" yields two images
		// because the blank entry is skipped.
		if ("2".equals(item.getInfoType()) && images != null && !"".equals(images)) {
			picturesLayout.setVisibility(View.VISIBLE);
			for (String url : images.split(",")) {
				if ("".equals(url.trim())) {
					continue;
				}
				ImageView imageView = new ImageView(getActivity());
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = 8;
				picturesLayout.addView(imageView, params);
				ImageLoader.loadImage(url.trim(), imageView);
			}
		} else {
			picturesLayout.setVisibility(View.GONE);
		}

		// For type "3" the button switches to the downloaded label only when the target file
		// already exists; otherwise it keeps its current text.
		if ("3".equals(item.getInfoType())) {
			downloadButton.setVisibility(View.VISIBLE);
			if (downloadFile(item) != null && downloadFile(item).exists()) {
				downloadButton.setText(R.string.content_downloaded);
			}
		} else {
			downloadButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Numeric strings go to TimeUtils.formatTime, any other string such as "yesterday" is shown
	 * unchanged, and null or empty gives empty text.
	 */
	private static String formatTime(String time) {
		if (time == null || "".equals(time)) {
			return "";
		}
		try {
			return TimeUtils.formatTime(Long.parseLong(time));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 把读过的资讯交给宿主 Activity 的结果，离开时返回给打开它的列表。
	 */
	protected void returnReadItem() {
		if (getActivity() == null) {
			return;
		}
		// This changes the passed item itself, and that item is what the list receives back.
		listEntity.setRead(true);
		Intent data = new Intent();
		data.putExtra("result", "readok");
		data.putExtra("listEntity", listEntity);
		// setResult replaces any earlier result on the host activity.
		getActivity().setResult(RESULT_READ, data);
	}

	@Override
	public void onTopBackImgClick(String button) {
		getActivity().finish();
	}

	// ---------- 收藏 ----------

	private void refreshFavorite() {
		// The label reflects FavoriteStore at draw time, and toggleFavorite calls this again after
		// every change.
		boolean favorite = FavoriteStore.isFavorite(shownItem.getId());
		favoriteView.setText(favorite ? R.string.content_favorite_done : R.string.content_favorite_add);
	}

	private void toggleFavorite() {
		// An item without an id cannot be stored, so the tap does nothing.
		if (shownItem == null || shownItem.getId() == null || "".equals(shownItem.getId())) {
			return;
		}
		// Removal goes by id, while adding stores the whole item being shown.
		if (FavoriteStore.isFavorite(shownItem.getId())) {
			FavoriteStore.remove(shownItem.getId());
		} else {
			FavoriteStore.add(shownItem);
		}
		refreshFavorite();
	}

	// ---------- 下载 ----------

	/** 下载文件在 MyApplication.downloadDir 中的位置，文件名取地址的最后一段 */
	private static File downloadFile(InfoItem item) {
		// A missing URL or download directory returns null, which download treats as nothing to
		// fetch.
		String url = item.getUrl();
		if (url == null || "".equals(url) || MyApplication.downloadDir == null) {
			return null;
		}
		String name = url;
		// The query is cut before the last path segment is taken, so "files/app.apk?v=2" gives
		// "app.apk".
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		// A URL ending in '/' leaves an empty name, so the item id is used as the file name
		// instead.
		if ("".equals(name)) {
			name = item.getId();
		}
		return new File(MyApplication.downloadDir, name);
	}

	private void download() {
		final File target = downloadFile(shownItem);
		if (target == null) {
			ToastManager.getInstance().showToast("没有下载地址", getActivity());
			return;
		}
		target.getParentFile().mkdirs();
		// The button stays disabled until onFinished, so a second tap cannot start another
		// download of the same file.
		downloadButton.setEnabled(false);
		downloadButton.setText(R.string.content_downloading);
		RequestParams params = new RequestParams(shownItem.getUrl());
		params.setSaveFilePath(target.getAbsolutePath());
		// With auto rename off, the file is saved exactly at target, which is the path showItem
		// checks for the downloaded label.
		params.setAutoRename(false);
		x.http().get(params, new Callback.CommonCallback<File>() {
			@Override
			public void onSuccess(File result) {
				// Callbacks can arrive after the fragment has left its activity, and then the
				// views are not touched.
				if (getActivity() == null) {
					return;
				}
				downloadButton.setText(R.string.content_downloaded);
				ToastManager.getInstance().showToast("下载完成：" + target.getName(), getActivity());
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (getActivity() == null) {
					return;
				}
				downloadButton.setText(R.string.content_download);
				ToastManager.getInstance().showToast("下载失败", getActivity());
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// onFinished re-enables the button after success or error alike.
				if (getActivity() != null) {
					downloadButton.setEnabled(true);
				}
			}
		});
	}

	// ---------- 评论 ----------

	/** 评论挂在资讯 id 上（列表的 rid、提交的 titleid） */
	private String commentKey() {
		// This is always the passed item's id, even after a detail answer has replaced shownItem.
		return listEntity.getId();
	}

	private void loadComments() {
		commentRequest.requestComments(commentKey(), "", "", "", 50);
	}

	private void showComments(List<CommentItem> comments) {
		// The rows are cleared first, so each list answer replaces the comments on screen.
		commentListLayout.removeAllViews();
		if (comments == null || comments.isEmpty()) {
			commentNoneView.setVisibility(View.VISIBLE);
			return;
		}
		commentNoneView.setVisibility(View.GONE);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (CommentItem comment : comments) {
			View row = inflater.inflate(R.layout.content_comment_item, commentListLayout, false);
			((TextView) row.findViewById(R.id.content_comment_name)).setText(comment.getName());
			((TextView) row.findViewById(R.id.content_comment_time)).setText(formatTime(comment.getInfoTime()));
			((TextView) row.findViewById(R.id.content_comment_text)).setText(comment.getContext());
			commentListLayout.addView(row);
		}
	}

	private void sendComment() {
		String text = commentInput.getText().toString().trim();
		if ("".equals(text)) {
			ToastManager.getInstance().showToast(getString(R.string.content_comment_empty), getActivity());
			return;
		}
		String loginName = "";
		// When no user is logged in, the comment is still submitted with an empty login name.
		UserInfo user = new LoginRepository(getActivity(), null).getUserInfo();
		if (user != null && user.getLoginName() != null) {
			loginName = user.getLoginName();
		}
		// The comment is tied to listEntity's id and resource id, and a success arrives as
		// SUBMIT_CODE, which reloads the list.
		commentRequest.submitComment(commentKey(), listEntity.getResourceId(), text, "", loginName, "");
	}
}
