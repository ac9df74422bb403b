/*
 * Turns a map of product categories, keyed by parent id string, into a two-level expandable list.
 * The constructor calls regroup once, which builds groupList and childList as parallel,
 * index-aligned lists. Group and child views read from those lists. Taps are not handled in the
 * adapter: the group name and arrow send messages with the group position to the Handler the
 * caller gives.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ShopProductCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopCategoryAdapter extends BaseExpandableListAdapter {

    /**
     * Sent when the arrow of a group is tapped, as opposed to CATEGORY_CLICK for its name.
     */
    public static final int GROUP_CLICK = 1;
    public static final int CATEGORY_CLICK = 2;

    private List<ShopProductCategory> groupList = new ArrayList<ShopProductCategory>();
    private List<List<ShopProductCategory>> childList = new ArrayList<List<ShopProductCategory>>();
    /**
     * Keyed by parent id as a string, with "0" for top-level categories. It must have a "0" entry,
     * or regroup's addAll throws a NullPointerException.
     */
    private Map<String, List<ShopProductCategory>> categoryMap;
    private Context context;
    private Handler mHandle;
    LayoutInflater inflater;

    public ShopCategoryAdapter(Context context, Map<String, List<ShopProductCategory>> categoryMap, Handler mHandle) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categoryMap = categoryMap;
        this.mHandle = mHandle;
        regroup();

    }

    /**
     * Places a synthetic "全部商品" group with id -1 first, then the top-level categories. Index i of
     * childList holds the children of group i. A group without entries gets an empty list, so
     * getChildrenCount never meets null.
     */
    private void regroup() {
        groupList.add(new ShopProductCategory(-1, "全部商品"));
        groupList.addAll(categoryMap.get("0"));
        if (!groupList.isEmpty()) {
            for (ShopProductCategory groupModel : groupList) {
                List<ShopProductCategory> shopProductCategories = categoryMap.get(((groupModel.id) + ""));
                if (shopProductCategories != null && shopProductCategories.size() > 0) {
                    childList.add(categoryMap.get(((groupModel.id) + "")));
                } else {
                    childList.add(new ArrayList<ShopProductCategory>());
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which stay the same because the lists are built only once.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call and the passed view is not reused, so nothing set
        // for one group can carry over to another.
        view = inflater.inflate(R.layout.shop_category_group, null);
        TextView name = (TextView) view.findViewById(R.id.shop_category_group_name);
        ImageView iv = (ImageView) view.findViewById(R.id.shop_category_group_iv);
        View line = view.findViewById(R.id.shop_category_group_line);
        ShopProductCategory model = (ShopProductCategory) getGroup(position);
        // Only a missing map entry hides the arrow and line; a group whose id maps to an empty
        // list still shows the arrow with no children. The id -1 group has no arrow unless the map
        // has "-1".
        if (categoryMap.get(model.id + "") == null) {
            line.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
        }
        name.setText(model.name);
        if (isExpanded) {
            iv.setImageResource(R.drawable.trigger_down);
        } else {
            iv.setImageResource(R.drawable.trigger_next);
        }
        // A name tap and an arrow tap send different message codes, so the Handler can choose
        // between selecting the category and expanding the group.
        name.setOnClickListener(categoryClick(position));
        iv.setOnClickListener(iconClick(position));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int position, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.shop_category_child, null);
        TextView name = (TextView) view.findViewById(R.id.shop_category_child_name);
        ShopProductCategory model = (ShopProductCategory) getChild(position, childPosition);
        name.setText(model.name);
        return view;
    }

    private View.OnClickListener categoryClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlerMethod(CATEGORY_CLICK, position);
            }
        };
    }

    private View.OnClickListener iconClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlerMethod(GROUP_CLICK, position);
            }
        };
    }

    /**
     * The position goes into the bundle under "position"; the Handler reads it there to find the
     * group in getGroup.
     */
    private void handlerMethod(int what, int position) {
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        msg.setData(bundle);
        mHandle.sendMessage(msg);
    }

}
