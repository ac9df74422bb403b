/*
 * Lists a product's specification groups, each as a caption over a flow of tappable value tags,
 * and tracks one chosen key per group. The constructor marks each value enabled only when some
 * item carries that key at the group's index. getView binds each group, and initItem attaches a
 * tag adapter and a click listener to it. Each click toggles that group's slot in selectedItems.
 * updateNorm then looks up the item matching all slots and posts it to the handler, with what set
 * to 1 when every slot is filled and 0 otherwise.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ProductItemModel;
import com.eltatix.szapp.model.ProductNormModel;
import com.eltatix.szapp.model.ViewNormGrid;
import com.eltatix.szapp.util.StringUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NormAdapter extends BaseAdapter {
    private static final String TAG="NormAdapter";

    private Context context;
    private LayoutInflater inflater;
    private Handler myHandler;

    private List<ProductNormModel> normList;
    /**
     * Sellable items; each carries its chosen key per group, read by group index through
     * getNorm0Item to getNorm2Item or getNormItems.
     */
    private Collection<ProductItemModel> items;
    /**
     * Null until the first tag click; afterwards holds one key per non-null group, with an empty
     * string marking a group that has no choice yet.
     */
    private List<String> selectedItems;

    public NormAdapter(Context context, List<ProductNormModel> normList, Collection<ProductItemModel> items, Handler handler) {
        this.context = context;
        this.inflater=LayoutInflater.from(context);
        this.myHandler = handler;
        this.normList = normList;
        this.items = items;
        // Enabled flags on the value objects are set here, once, from the items passed in.
        initNormItem();
    }

    @Override
    public int getCount() {
        return normList == null ? 0 : normList.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView=inflater.inflate(R.layout.norm_item_view, parent, false);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_norm_item_title);
            viewHolder.tfl_norm_item = (TagFlowLayout) convertView.findViewById(R.id.tfl_norm_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ProductNormModel normModel = (ProductNormModel) getItem(position);
        if(normModel != null) {
            viewHolder.tv_title.setVisibility(View.VISIBLE);
            viewHolder.tv_title.setText(normModel.caption);
            // The tag layout is given a fresh TagAdapter on every bind, so a recycled row shows
            // this group's values.
            initItem(position, normModel.getItems(), viewHolder.tfl_norm_item);
        } else {
            viewHolder.tv_title.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 为规格项绑定标签，点击时切换该规格的选择
     */
    private void initItem(final int position, final List<ViewNormGrid> itemModel, final TagFlowLayout mFlowLayout) {
        // Each tag's view tag carries the value's key, and its enabled state comes from the flag
        // set by initNormItem.
        TagAdapter tagAdapter=new TagAdapter<ViewNormGrid>(itemModel) {
            @Override
            public View getView(FlowLayout parent, int position, ViewNormGrid item) {
                TextView tv = (TextView) inflater.inflate(R.layout.norm_item_tv, mFlowLayout,false);
                tv.setText(item.getValue().toString());
                tv.setTag(item.getKey());
                tv.setEnabled(item.isEnabled());
                return tv;
            }
        };
        mFlowLayout.setAdapter(tagAdapter);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int childPosition, FlowLayout parent) {
                if(selectedItems == null) {
                    // Sized by counting non-null groups, so when no group is null, slot n lines up
                    // with row position n.
                    selectedItems = new ArrayList<String>(){
                        {
                            for (ProductNormModel normModel : normList) {
                                if(normModel != null) {
                                    this.add("");
                                }
                            }
                        }
                    };
                }
                // A blank slot, or one holding a different key, takes the clicked key. Clicking
                // the key already held clears the slot.
                String key = itemModel.get(childPosition).getKey();
                if(StringUtils.isBlank(selectedItems.get(position)) || !key.equals(selectedItems.get(position))){
                    selectedItems.set(position, key);
                } else {
                    selectedItems.set(position,"");
                }
                // Sends 1 only when every slot is non-blank after this click; for example, the
                // first click on a two-group product sends 0.
                updateNorm(isValid() ? 1 : 0);
                return true;
            }
        });
    }

    private void initNormItem() {
        // Skipped entirely when there are no groups or no items, leaving every flag as the model
        // supplied it.
        if(getCount() > 0 && !items.isEmpty()) {
            for(int i = 0 ; i < getCount() ; i ++){
                final ProductNormModel normModel = normList.get(i);
                // A null group ends the whole scan, so it and every later group keep their
                // previous flags.
                if(normModel == null) {
                    return;
                }
                for (ViewNormGrid normGrid : normModel.getItems()) {
                    boolean isEnable=false;
                    for (ProductItemModel itemModel : items) {
                        // Only group indexes 0, 1 and 2 are compared; for a higher index no case
                        // matches, so each of its values ends disabled.
                        switch (i) {
                            case 0:
                                if(normGrid.getKey().equals(itemModel.getNorm0Item())) {
                                    isEnable=true;
                                }
                                break;
                            case 1:
                                if(normGrid.getKey().equals(itemModel.getNorm1Item())) {
                                    isEnable=true;
                                }
                                break;
                            case 2:
                                if(normGrid.getKey().equals(itemModel.getNorm2Item())) {
                                    isEnable=true;
                                }
                                break;
                        }
                    }
                    // Example: with items (red,S) and (blue,M), red, blue, S and M end enabled,
                    // while a value such as green in group 0, held by no item, is disabled.
                    normGrid.setEnabled(isEnable);
                }
            }
        }
    }

    /**
     * 选定一个规格后锁定其他规格
     */
    private void normLock() {
        List<String> selectItems = getSelectedItems();
        if(selectItems != null) {
            if(selectItems.size() == 2) {
                for(int i = 0 ; i < selectItems.size() ; i ++) {
                    if(StringUtils.isBlank(selectItems.get(i))) {
                        continue;
                    }
                    int targetIndex = i == 0 ? i + 1 : i - 1;
                    ProductNormModel normModel = normList.get(targetIndex);
                    for(ViewNormGrid normGrid : normModel.getItems()) {
                        boolean isEnable = false;
                        for (ProductItemModel itemModel : items) {
                            if(normGrid.getKey().equals(itemModel.getNormItems().get(targetIndex))) {
                                isEnable=true;
                                break;
                            }
                        }
                        normGrid.setEnabled(isEnable);
                    }
                }
            } else if(selectItems.size() == 3){

            }
        }
    }

    /**
     * 当选定一个item时,更新item 对象
     * @param what
     */
    private void updateNorm(int what) {
        // The bundled "item" is the first model matching every slot, or null when none does.
        Message msg = myHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", getItem());
        msg.setData(bundle);
        msg.what = what;
        myHandler.sendMessage(msg);
    }

    /**
     * False before the first click, since selectedItems is still null.
     */
    public boolean isValid() {
        if(selectedItems != null) {
            for (String value : selectedItems) {
                if(StringUtils.isBlank(value)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Example: slots [red, S] match a model whose normItems start red, S. A blank slot is compared
     * as an empty string, so it only matches a model holding an empty key there. Only as many
     * indexes as there are slots are compared.
     */
    private ProductItemModel getItem() {
        List<String> selectItems = getSelectedItems();
        if(selectItems != null) {
            for (ProductItemModel model : items) {
                boolean temp=true;
                for(int i = 0 ; i < selectItems.size() ; i ++) {
                    if(!model.getNormItems().get(i).equals(selectItems.get(i))) {
                        temp=false;
                        break;
                    }
                }
                if(temp) {
                    return model;
                }
            }
            return null;
        }
        return null;
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    static class ViewHolder {
        TextView tv_title;
        TagFlowLayout tfl_norm_item;
    }
}
