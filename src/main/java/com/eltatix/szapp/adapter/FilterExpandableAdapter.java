/*
 * Feeds an expandable filter list from a list of KeyValueModel groups, whose sub-lists become each
 * group's children. A group row shows its value, with its count when positive, and a right-side
 * icon: an expand-state arrow, or a check on the fixed-literal group when no child is chosen. A
 * child row shows value and count, plus a check when its key equals defaultKey. Both row kinds
 * reuse recycled views through a ViewHolder kept in the view's tag.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.KeyValueModel;

import java.util.List;

public class FilterExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private Context myContext;
    private List<KeyValueModel> keyValueModels;
    /**
     * Key of the chosen child; an empty string means none is chosen, which moves the check onto
     * the fixed-literal group. It is compared with equals, so it must not be null.
     */
    private String defaultKey;

    public FilterExpandableAdapter(Context context, List<KeyValueModel> tempKeyValueModels, String defaultKey){
        this.myContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.keyValueModels = tempKeyValueModels;
        this.defaultKey = defaultKey;
    }

    /**
     * Caches the row's one TextView so recycled rows skip findViewById.
     */
    static class ViewHolder{
        TextView tv_name;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the list shows nothing.
        return keyValueModels == null ? 0 : keyValueModels.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose subs are null counts as having zero children.
        return keyValueModels.get(groupPosition).getSubs() == null ? 0 : keyValueModels.get(groupPosition).getSubs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return keyValueModels == null ? null : keyValueModels.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return keyValueModels.get(groupPosition).getSubs() == null ? null : keyValueModels.get(groupPosition).getSubs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returning false tells the list not to rely on them
        // after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandable_group_view, null);
            holder = new ViewHolder();
            holder.tv_name = ((TextView) convertView.findViewById(R.id.tv_expandable_group));
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        KeyValueModel keyValue = keyValueModels.get(groupPosition);
        // The count appears only when positive: a value with number 0 shows just its value.
        if (keyValue.getNumber() > 0){
            holder.tv_name.setText(myContext.getResources().getString(R.string.product_filter_choose_catalog, keyValue.getValue(), keyValue.getNumber()));
        }else {
            holder.tv_name.setText(keyValue.getValue());
        }
        Drawable imgDrawable = null;
        // Only the fixed-literal group gets the check, and only while defaultKey is empty.
        // Otherwise it has no icon. Every other group shows bottom_icon when expanded and
        // right_icon when collapsed.
        if (keyValue.getValue().equals("全部")){
            if (defaultKey.equals("")){
                imgDrawable = myContext.getResources().getDrawable(R.drawable.confirm_icon);
            }
        }else {
            imgDrawable = myContext.getResources().getDrawable(isExpanded ? R.drawable.bottom_icon : R.drawable.right_icon);
        }
        if (imgDrawable != null){
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its own minimum size first.
            imgDrawable.setBounds(0, 0, imgDrawable.getMinimumWidth(), imgDrawable.getMinimumHeight());
        }
        // Passing a null drawable clears any icon left on a recycled row.
        holder.tv_name.setCompoundDrawables(null, null, imgDrawable, null);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandable_child_view, null);
            holder = new ViewHolder();
            holder.tv_name = ((TextView) convertView.findViewById(R.id.tv_expandable_child));
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        KeyValueModel keyValue = keyValueModels.get(groupPosition).getSubs().get(childPosition);
        // Unlike groups, children always show the count, even when it is 0.
        holder.tv_name.setText(myContext.getResources().getString(R.string.product_filter_choose_catalog, keyValue.getValue(), keyValue.getNumber()));
        Drawable imgDrawable = null;
        // At most the children whose key equals defaultKey get the check; the rest pass null
        // below, clearing recycled icons.
        if (defaultKey.equals(keyValue.getKey())){
            imgDrawable = myContext.getResources().getDrawable(R.drawable.confirm_icon);
            if (imgDrawable != null){
                imgDrawable.setBounds(0, 0, imgDrawable.getMinimumWidth(), imgDrawable.getMinimumHeight());
            }
        }
        holder.tv_name.setCompoundDrawables(null, null, imgDrawable, null);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
