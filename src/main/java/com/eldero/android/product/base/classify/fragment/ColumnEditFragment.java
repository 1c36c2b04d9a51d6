/*
 * Shows a channel's columns as a draggable grid of shown entries above a list of hidden ones, and
 * moves entries between the two as the user adds or deletes them. A handler fills both lists from
 * a message built by ResourceManager, and the same ResourceManager persists each added column and,
 * through saveColumns, the full set. The parent fragment drives edit mode through showEditMode and
 * hideEditMode, and it receives clicks, mode changes and additions through the three listener
 * interfaces.
 */
package com.eldero.android.product.base.classify.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.eldero.android.R;
import com.eldero.android.product.base.classify.adapter.ClassifyMoreServiceAdapter;
import com.eldero.android.product.base.classify.adapter.SearchResultAdapter;
import com.eldero.android.product.base.classify.resource.ResourceEntity;
import com.eldero.android.product.base.classify.resource.ResourceManager;
import com.eldero.android.product.view.MyListView;
import com.eldero.android.product.view.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目编辑模块Fragment
 * @ClassName: ColumnEditFragment
 */
public class ColumnEditFragment extends Fragment {

	private DynamicGridView gridView; //栏目显示列表
	private ClassifyMoreServiceAdapter gridAdapter; //栏目展示adapter

	private String channelId = "";
	private MyListView moreListView; //底部栏目列表
	private SearchResultAdapter moreAdapter; //底部栏目列表适配器
	private ResourceManager columnLoader;
	private Handler handler;
	private TextView hintBar;

	private List<ResourceEntity> selectedColumns = new ArrayList<ResourceEntity>();
	private List<ResourceEntity> unselectedColumns = new ArrayList<ResourceEntity>();
	private View rootView;
	private EditModeListener editModeListener;
	private GridItemClickListener gridItemClickListener;
	private ColumnAddListener columnAddListener;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached so a re-created view hierarchy reuses the same widgets and
		// their adapters.
		if (rootView==null){
			rootView = inflater.inflate(R.layout.fragment_dypd, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		getChannelId();
		initHandler();
		initListener();
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Only a message with what 123 and a Bundle holding "isShowList" and "noShowList"
				// is handled, and any other message is ignored.
				if (msg.what == 123) {
					Bundle bundle = (Bundle) msg.obj;
					ArrayList<ResourceEntity> isShowList = (ArrayList<ResourceEntity>) bundle
							.getSerializable("isShowList");
					ArrayList<ResourceEntity> noShowList = (ArrayList<ResourceEntity>) bundle
							.getSerializable("noShowList");
					// The lists are cleared and refilled in place rather than replaced, because
					// these same list objects were handed to the adapters in initView.
					selectedColumns.clear();
					selectedColumns.addAll(isShowList);
					unselectedColumns.clear();
					unselectedColumns.addAll(noShowList);
					refreshGrid();
				}
			}
		};
		loadChannels();
	}

	/**
	 * 获取栏目ID
	 */
	private void getChannelId() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			channelId = bundle.getString("channelId","");
		}
	}

	/**
	 *刷新列表
	 */
	private void refreshGrid() {
		gridAdapter.setItems(selectedColumns);
		moreAdapter.notifyDataSetChanged();
		// The hint bar above the hidden list is shown only while at least one column can still be
		// added.
		if (unselectedColumns.size() == 0) {
			hintBar.setVisibility(View.GONE);
		} else {
			hintBar.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		// 添加栏目
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ArrayList<ResourceEntity> list = (ArrayList<ResourceEntity>)gridAdapter.getItems();
				// The new column is ordered after the last shown one. For example, if the last
				// grid entry has orderId 7, the added column gets 8 and isShow "1".
				int lastOrder = list.get(list.size()-1).getOrderId();
				unselectedColumns.get(position).setIsShow("1");
				unselectedColumns.get(position).setOrderId(lastOrder+1);
				//添加到栏目
				gridAdapter.addItem(gridAdapter.getCount(),
						unselectedColumns.get(position));
				// columnAddListener is called without a null check, so it must be set before the
				// user taps the list.
				columnAddListener.onColumnAdded(unselectedColumns
						.get(position));
				//保存栏目
				columnLoader.saveResource(unselectedColumns.get(position), channelId);
				//从列表中移除
				unselectedColumns.remove(position);
				moreAdapter.notifyDataSetChanged();
				if (moreAdapter.getCount() == 0) {
					hintBar.setVisibility(View.GONE);
				} else {
					hintBar.setVisibility(View.VISIBLE);
				}
			}
		});
		// 删除栏目
		gridAdapter.setDeleteListener(new ClassifyMoreServiceAdapter.OnItemDeleteListener() {

			@Override
			public void onItemDelete(int index) {
				//删除显示栏目到隐藏栏目
				gridAdapter.getColumn(index).setIsShow("0");
				// The column is appended at the end of the hidden list and marked "0" before
				// removeItem runs, since getColumn(index) must still find it in the grid.
				unselectedColumns.add(moreAdapter.getCount(),
						gridAdapter.getColumn(index));
				moreAdapter.notifyDataSetChanged();
				gridAdapter.removeItem(index);
				if (moreAdapter.getCount() == 0) {
					hintBar.setVisibility(View.GONE);
				}
			}
		});
		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			public void onDragStarted(int draggedPos) {

			}

			public void onDragPositionsChanged(int oldPos, int newPos) {

			}
		});
		gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			public void onDrop() {
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (gridItemClickListener != null) {
					gridItemClickListener.onGridItemClick(position);
				}
			}
		});
		gridView.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener(){

			@Override
			public void onEditModeToggled(boolean isEdit) {
				if (editModeListener != null) {
					editModeListener.onEditModeChanged(isEdit);
				}
			}
		});
	}

	/**
	 * Persists the shown grid items followed by the hidden columns as one list, and returns only
	 * the shown ones. If the adapter was never created, nothing is saved and an empty list is
	 * returned.
	 */
	public ArrayList<ResourceEntity> saveColumns(){
		ArrayList<ResourceEntity> array = new ArrayList<>();
		ArrayList<ResourceEntity> myShowColumns;
		if (gridAdapter != null){
			myShowColumns = (ArrayList<ResourceEntity>) gridAdapter.getItems();
			array.addAll(myShowColumns);
			array.addAll(unselectedColumns);
			columnLoader.saveResources(array,channelId);
		}else{
			myShowColumns = new ArrayList<>();
		}
		return myShowColumns;
	}

	private void initView() {
		gridView = (DynamicGridView) rootView.findViewById(R.id.gridview_ydy);
		hintBar = (TextView) rootView.findViewById(R.id.tv_add_hintbar);
		moreListView = (MyListView) rootView.findViewById(R.id.listview_more);
		// Adapters are built only while the fragment is attached, because they need the Activity
		// context and resources. The grid gets its column count from the integer resource
		// dy_column_count.
		if(getActivity() != null && isAdded()){
			gridAdapter = new ClassifyMoreServiceAdapter(getActivity(),
					selectedColumns, getResources().getInteger(
					R.integer.dy_column_count), gridView);
			gridView.setAdapter(gridAdapter);
			moreAdapter = new SearchResultAdapter(
					getActivity(), unselectedColumns);
			moreListView.setAdapter(moreAdapter);
		}
	}


	/**
	 * 显示编辑状态
	 */
	public void showEditMode() {
		// Stops the grid's drag edit mode and reveals the list of columns that can be added.
		gridView.stopEditMode();
		moreListView.setVisibility(View.VISIBLE);
		if (moreAdapter.getCount() == 0) {
			hintBar.setVisibility(View.GONE);
		} else {
			hintBar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 隐藏编辑状态
	 */
	public void hideEditMode() {
		// Starts the grid's drag edit mode and hides the add list together with its hint.
		gridView.startEditMode();
		moreListView.setVisibility(View.GONE);
		hintBar.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public interface GridItemClickListener {
		void onGridItemClick(int position);
	}

	public interface EditModeListener {
		void onEditModeChanged(boolean isEdit);
	}

	public void setGridItemClickListener(GridItemClickListener listener){
		gridItemClickListener = listener;
	}

	public void setEditModeListener(EditModeListener listener) {
		editModeListener = listener;
	}

	public interface ColumnAddListener {
		void onColumnAdded(ResourceEntity entity);
	}

	public void setColumnAddListener(ColumnAddListener listener) {
		columnAddListener = listener;
	}


	/**
	 * 加载栏目列表
	 */
	public void loadChannels() {
		// The loader is created once and bound to handler, so its results arrive as the what-123
		// message. The parent calls this method again each time the panel is re-shown, to reload
		// both lists.
		if(getActivity() != null && isAdded()){
			if (columnLoader == null) {
				columnLoader = new ResourceManager(getActivity(),handler);
			}
			columnLoader.loadSplitResources(channelId);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
