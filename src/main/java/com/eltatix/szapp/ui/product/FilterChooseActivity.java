/*
 * Shows the options of one filter and returns the chosen one to the caller. afterViews sets the
 * title and picks an expandable group list for CATEGORY or a flat list otherwise. Both paths first
 * prepend an "all" entry with a blank key and mark the entry whose key equals the current key.
 * Every selection ends in chooseClickListener, which returns RESULT_OK with the chosen model and
 * type and finishes.
 */
package com.eltatix.szapp.ui.product;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FilterExpandableAdapter;
import com.eltatix.szapp.enums.FilterType;
import com.eltatix.szapp.model.KeyValueModel;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.DrawableRes;

/**
 * 快速筛选对话框
 */
@EActivity(R.layout.fragment_filter_choose)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FilterChooseActivity extends BaseActivity {

	@ViewById(R.id.filter_dialog_title)
	TextView tv_title;
	@ViewById(R.id.filter_choose_elv)
	ExpandableListView elv_choose;
	@ViewById(R.id.lv_filter_choose)
	ListView lv_choose;

	@Extra
	ArrayList<KeyValueModel> keyValueModels;
	@Extra
	String key;
	@Extra
	String title;
	@Extra
	FilterType type;
	@DrawableRes(R.drawable.confirm_icon)
	Drawable confirm_icon;

	@AfterViews
	void afterViews() {
		tv_title.setText(title);
		// CATEGORY options are two-level groups with children, so they use the expandable list
		// without its group indicator.
		if (type.equals(FilterType.CATEGORY)) {
			elv_choose.setGroupIndicator(null);
			showChooseExpandableListView();
		} else {
			showChooseListView();
		}
	}

	/**
	 * Inserts the entry in place at index 0 of the extra list, with an empty key and the label 全部
	 * ("all"); with a null list nothing is added.
	 */
	private void addFistToList() {
		if (keyValueModels != null) {
			KeyValueModel keyValueModel = new KeyValueModel();
			keyValueModel.setKey("");
			keyValueModel.setValue("全部");
			keyValueModels.add(0, keyValueModel);
		}
	}

	/**
	 * 选择条目的组件初始化
	 */
	@UiThread
	void showChooseListView() {
		addFistToList();
		QuickAdapter<KeyValueModel> quickAdapter = new QuickAdapter<KeyValueModel>(
				this, R.layout.fragment_filter_choose_item, keyValueModels) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					KeyValueModel keyValueModel) {
				ImageView imageView = (ImageView) helper.getView().findViewById(
						R.id.product_filter_choose_iv);
				helper.setText(R.id.product_filter_choose_value,
						keyValueModel.getValue());
				// Rows are recycled, so the icon is hidden first; only the row whose key equals
				// the current key shows the confirm icon.
				imageView.setVisibility(View.GONE);
				if (key.equals(keyValueModel.getKey())) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(confirm_icon);
				}
			}
		};
		lv_choose.setAdapter(quickAdapter);
	}

	@ItemClick(R.id.lv_filter_choose)
	void itemClickListener(KeyValueModel keyValueModel) {
		chooseClickListener(keyValueModel);
	}

	/**
	 * Scans groups with non-blank keys for a child whose key equals the current key and returns
	 * that group's index, the last match winning; 0 if none. With [all, A(a1,a2), B(b1)] and key
	 * "b1" it returns 2.
	 */
	private int getDefaultExpandGroup() {
		int groupIndex = 0;
		for (KeyValueModel keyValueModel : keyValueModels) {
			if (!StringUtils.isBlank(keyValueModel.getKey())) {
				for (KeyValueModel model : keyValueModel.getSubs()) {
					if (key.equals(model.getKey())) {
						groupIndex = keyValueModels.indexOf(keyValueModel);
					}
				}
			}
		}
		return groupIndex;
	}

	@UiThread
	void showChooseExpandableListView() {
		addFistToList();
		final FilterExpandableAdapter adapter = new FilterExpandableAdapter(
				this, keyValueModels, key);
		elv_choose.setAdapter(adapter);
		int index = getDefaultExpandGroup();
		// Index 0 means no group matched or the entry is the prepended "all" one, so nothing is
		// expanded.
		if (index > 0) {
			elv_choose.expandGroup(index);
		}
		elv_choose
				.setOnGroupExpandListener(new OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses every other group, so at most one group is open at a time.
						for (int i = 0; i < keyValueModels.size(); i++) {
							if (groupPosition != i) {
								elv_choose.collapseGroup(i);
							}
						}
					}
				});
		elv_choose.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean flag = false;
				// Group 0 is the "all" entry: clicking it selects it at once, and returning true
				// stops the default expand; other groups return false and expand or collapse
				// normally.
				if (groupPosition == 0) {
					chooseClickListener((KeyValueModel) adapter
							.getGroup(groupPosition));
					flag = true;
				}
				return flag;
			}
		});
		elv_choose.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				chooseClickListener((KeyValueModel) adapter.getChild(
						groupPosition, childPosition));
				return true;
			}
		});
	}

	private void chooseClickListener(KeyValueModel keyValueModel) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The result carries the chosen model under "mapModel" and the filter type under "type".
		bundle.putSerializable("mapModel", keyValueModel);
		intent.putExtras(bundle);
		intent.putExtra("type", type);
		FilterChooseActivity.this.setResult(RESULT_OK, intent);
		FilterChooseActivity.this.finish();
	}
}
