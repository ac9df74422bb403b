/*
 * Shows a product's specification groups as rows of buttons, tracks the pressed button per group,
 * and keeps the confirm button and product image in step with the choice. normSelectBtnList holds
 * one picked Button or null per group, and normGridList holds the values each row currently shows.
 * getView builds a NormItemAdapter for each row from normGridList. A click goes through
 * NormSelectClick, which may swap the image, toggles that group's slot and calls show. show
 * filters and enables values against item stock and refreshes the list. Once every group is
 * chosen, it posts the matched item's stock to the handler and sets the confirm button.
 */
package com.eltatix.szapp.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltatix.szapp.R;
import com.eltatix.szapp.enums.ProductNormTemplateType;
import com.eltatix.szapp.model.ProductItemModel;
import com.eltatix.szapp.model.ProductNormModel;
import com.eltatix.szapp.model.ViewNormGrid;
import com.eltatix.szapp.view.MyGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NormsAdapter extends BaseAdapter {

	/**
	 * Maps row position to the values drawn in that row; it starts as each group's full list and
	 * is replaced by show with a filtered copy.
	 */
	private List<List<ViewNormGrid>> normGridList = new ArrayList<>();
	private List<ProductNormModel> normList;
	private Collection<ProductItemModel> itemList;
	/**
	 * One slot per group, null when nothing is picked there; the stored button's tag is the picked
	 * key. Stays null when normList is null.
	 */
	private List<Button> normSelectBtnList;
	private Handler handler;
	
	private Context context;
	private ImageView normProductImg;
	private Button confirmBtn;
	
	public NormsAdapter(Context context, ImageView normProductImg, Button confirmBtn, Handler handler, List<ProductNormModel> normList, Collection<ProductItemModel> items) {
		this.context = context;
		this.handler = handler;
		this.normList = normList;
		this.itemList = items;
		this.normProductImg = normProductImg;
		this.confirmBtn = confirmBtn;
		if(normList != null) {
			normSelectBtnList = new ArrayList<Button>();
			for (int i = 0; i < normList.size(); i++) {
				normSelectBtnList.add(null);
				ProductNormModel norm = normList.get(i);
				if (norm != null) {
					normGridList.add(norm.items);
				}else{
					normGridList.add(null);
					
				}
			}
		}else{
			// With no groups, the first item alone decides whether confirm starts enabled.
			if(items.iterator().next().number > 0){
				confirmBtn.setBackgroundResource(R.drawable.corners_bg);
				confirmBtn.setEnabled(true);
			}
		}
	}
	
	/**
	 * 检查是否所有规格都已选择
	 * @return false 表示没选择完 true表示选择完了
	 */
	public boolean validation(){
		// Null groups need no choice, and with no groups at all the result is true.
		if(normList != null) {
			int size = normList.size();
			for (int i = 0; i < size; i++) {
				ProductNormModel norm = normList.get(i);
				if(norm != null){
					Button selBtn = normSelectBtnList.get(i);
					if(selBtn == null){
						return false;
					}
				}
			}
		}
		return true;
		
	}
	
	/**
	 * 获取所有规格的选择k
	 * @return null 表示没选择完 其他表示选择完了
	 */
	public List<String> getSelectItemValue(){
		List<String> normItems = null;
		// Example: groups [color, null] with red picked give [red, null].
		if(validation() && normSelectBtnList != null) {
			normItems = new ArrayList<String>();
			for (Button btn : normSelectBtnList) {
				if(btn != null){
					normItems.add(btn.getTag().toString());
				}else{
					normItems.add(null);
				}
			}
		}
		return normItems;
	}
	
	/**
	 * Unpicked slots match anything, so with partial picks the first item agreeing with every
	 * picked key is returned. With no groups the first item is returned, and null comes back when
	 * none agrees or itemList is empty.
	 */
	public ProductItemModel getSelectItem(){
		for(ProductItemModel item : itemList){
			if(normSelectBtnList == null){
				return item;
			}
			boolean flag = true;
			int size = normSelectBtnList.size();
			for(int i = 0; i < size; i++){
				Button btn = normSelectBtnList.get(i);
				if(btn != null && !item.getNormItems().get(i).equals(btn.getTag())){
					flag = false;
					break;
				}
			}
			if(flag){
				return item;
			}
		}
		return null;
	}
	
	@Deprecated
	public void changeNumber(int num){
		// Subtracts num from every item that matches the picked keys, with unpicked groups
		// counting as wildcards, so several items can change; with no groups every item changes.
		for(ProductItemModel item : itemList){
			if(normSelectBtnList == null){
				item.number-=num;
				continue;
			}
			boolean flag = true;
			int size = normSelectBtnList.size();
			for(int i = 0; i < size; i++){
				Button btn = normSelectBtnList.get(i);
				if(btn != null && !item.getNormItems().get(i).equals(btn.getTag())){
					flag = false;
					break;
				}
			}
			if(flag){
				item.number=item.number-num;
			}
		}
	}

	@Override
	public int getCount() {
		return normList == null ? 0 : normList.size();
	}

	@Override
	public ProductNormModel getItem(int position) {
		return normList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.norm_list_view, null);
			viewHolder.normTitle=(TextView) convertView.findViewById(R.id.normTitle);
			viewHolder.myGridView=(MyGridView) convertView.findViewById(R.id.normGridView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ProductNormModel normModel = getItem(position);
		if(normModel != null) {
			viewHolder.normTitle.setVisibility(View.VISIBLE);
			viewHolder.myGridView.setVisibility(View.VISIBLE);
			viewHolder.normTitle.setText(normModel.caption);
			// A new inner adapter is built on each bind, so it reads the latest filtered list and
			// selection for this row.
			viewHolder.myGridView.setAdapter(new NormItemAdapter(context, normGridList.get(position), position));
		} else {
			viewHolder.normTitle.setVisibility(View.GONE);
			viewHolder.myGridView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class NormItemAdapter extends BaseAdapter {
		
		private int normIndex = 0;
		private List<ViewNormGrid> list = new ArrayList<ViewNormGrid>();
		private Context context;
		
		public NormItemAdapter(Context context, List<ViewNormGrid> list, int normIndex) {
			this.context = context;
			this.normIndex = normIndex;
			// A null list keeps the empty default, so the row shows no buttons.
			if(list != null){
				this.list = list;
			}
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public ViewNormGrid getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private class ViewHolder {
			Button button;
		}
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
	        if (convertView == null) {
	        	viewHolder = new ViewHolder();
	            convertView = LayoutInflater.from(context).inflate(R.layout.norm_grid_view, null);
	            viewHolder.button = (Button) convertView.findViewById(R.id.normValue);
	            convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder) convertView.getTag();
	        }
	        ViewNormGrid vkv = getItem(position);
	        viewHolder.button.setText(vkv.value.toString());
			viewHolder.button.setTag(vkv.key);
			viewHolder.button.setEnabled(vkv.enabled);
			// The value shows as picked when the group's stored button carries the same key; a
			// disabled value is then forced grey whatever its pick state.
			Button btn = normSelectBtnList.get(normIndex);
			if(btn != null && btn.getTag().equals(vkv.key)){
				viewHolder.button.setTextColor(context.getResources().getColor(R.color.font_pink_color));
				viewHolder.button.setBackgroundResource(R.drawable.product_detail_norm_btn_pink);
			}else{
				viewHolder.button.setTextColor(context.getResources().getColor(R.color.font_black_color));
				viewHolder.button.setBackgroundResource(R.drawable.product_detail_norm_btn_grey);
			}
			if(!vkv.enabled){
				viewHolder.button.setTextColor(context.getResources().getColor(R.color.font_grey_color));
				viewHolder.button.setBackgroundResource(R.drawable.product_detail_norm_btn_grey);
			}
			viewHolder.button.setOnClickListener(new NormSelectClick(normIndex));
	        return convertView;
		}
	}
	
	/**
	 * 获取除指定规格外其他已选择的按钮
	 * @return 规格索引到已选按钮的映射
	 */
	private Map<Integer, Button> exceptSelectBtn(int index){
		// Example: picks [red, null, L] with index 0 give {2: L button}; the map's size selects
		// which rule show applies.
		Map<Integer, Button> map = new HashMap<Integer, Button>();
		for(int i = 0; i < normSelectBtnList.size(); i++){
			if(i == index){
				continue;
			}
			Button btn = normSelectBtnList.get(i);
			if(btn != null){
				map.put(i, btn);
			}
		}
		return map;
	}
	
	public void show() {
		for(int i = 0; i < normList.size(); i++){
			ProductNormModel norm = normList.get(i);
			if(norm == null){
				continue;
			}
			List<ViewNormGrid> viewNormGrids = new ArrayList<ViewNormGrid>();
			Map<Integer, Button> map = exceptSelectBtn(i);
			for(ViewNormGrid vkv : norm.items){
				// flag is the enabled result and flag1 records that some item carries this key and
				// agrees with the other picks. flag2 stays true until one such item has stock;
				// after that, later out-of-stock items cannot disable the value.
				boolean flag = true;
				boolean flag1 = false;
				boolean flag2 = true;
				for(ProductItemModel item : itemList){
					if(vkv.key.equals(item.getNormItems().get(i))){
						if(map.size() == 0){
							if(item.number > 0){
								flag = true;
								flag2 = false;
							}else{
								if(flag2){
									flag = false;
								}
							}
							flag1 = true;
						}else if(map.size() == 1){
							// Example: items (red,S,3) and (red,M,0) with M picked in group 1. For
							// red in group 0, only the second item agrees with M, and it has no
							// stock, so red ends disabled.
							for(Map.Entry<Integer, Button> entry : map.entrySet()){
								if(item.getNormItems().get(entry.getKey()).equals(entry.getValue().getTag())){
									if(item.number > 0){
										flag = true;
										flag2 = false;
									}else{
										if(flag2){
											flag = false;
										}
									}
									flag1 = true;
								}
							}
						}else if(map.size() == 2){
							// With two other picks the item must match both. Any matching item
							// without stock disables the value, since flag2 is not consulted here.
							Iterator<Integer> it = map.keySet().iterator();
							while(it.hasNext()){
								Integer index1 = it.next();
								Integer index2 = it.next();
								if(item.getNormItems().get(index1).equals(map.get(index1).getTag()) && item.getNormItems().get(index2).equals(map.get(index2).getTag())){
									if(item.number <= 0){
										flag = false;
									}
									flag1 = true;
								}
							}
						}
					}
				}
				// A value that no item supports under the other picks is dropped from the row
				// rather than shown disabled. The enabled flag is written on the shared value
				// object, so normList's items see the change too.
				if(flag1){
					vkv.enabled = flag;
				}else{
					continue;
				}
				viewNormGrids.add(vkv);
			}
			normGridList.set(i, viewNormGrids);
		}
		notifyDataSetChanged();
			
		// Only a full selection reports stock: the handler gets a message whose bundle holds the
		// matched item's number, and confirm is enabled only when that number is above zero.
		if(validation()){
			ProductItemModel itemModel = getSelectItem();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("number", itemModel.number);
			message.setData(bundle);
			handler.sendMessage(message);
			
			if(itemModel.number > 0) {
				confirmBtn.setBackgroundResource(R.drawable.corners_bg);
				confirmBtn.setEnabled(true);
			 } else{
				confirmBtn.setBackgroundResource(R.drawable.corners_bg_grey);
				confirmBtn.setEnabled(false);
			}
		}else{
			confirmBtn.setBackgroundResource(R.drawable.corners_bg_grey);
			confirmBtn.setEnabled(false);
		}
		
	}
	
	class NormSelectClick implements View.OnClickListener{
		int normIndex = 0;
		public NormSelectClick(int index) {
			this.normIndex = index;
		}
		@Override
		public void onClick(View v) {
			Button currentBtn = (Button) v;
			Button selBtn= normSelectBtnList.get(normIndex);
			// Runs before the toggle, so deselecting a colour still shows that colour's image.
			updateNormImage(normList.get(normIndex), currentBtn.getTag().toString());
			// Pressing the picked key again clears the group; any other key replaces the pick with
			// this button.
			if(selBtn != null && selBtn.getTag().equals(currentBtn.getTag())){
				normSelectBtnList.set(normIndex, null);
			}else{
				normSelectBtnList.set(normIndex, currentBtn);
			}
			show();
		}
	
		/**
		 * 根据所选key遍历获取对应的图片地址，并更新显示.
		 * @param norm
		 * @param skuKey
		 */
		private void updateNormImage(ProductNormModel norm, String skuKey) {
			// Only groups of type COLOR change the image. The value of the matching additionItems
			// entry, as a string, is handed to ImageLoader as the image URI, and a null
			// normProductImg skips the display.
			if (ProductNormTemplateType.COLOR.equals(norm.type)) {
				for (ViewNormGrid vkv : norm.additionItems) {
					if(vkv.key.equals(skuKey)){
						if (normProductImg != null) ImageLoader.getInstance().displayImage(vkv.value.toString(), normProductImg);
						break;
					}
				}
			}
		}
	
	}
	
	static class ViewHolder {
		MyGridView myGridView;
		TextView normTitle;
	}
	
}
