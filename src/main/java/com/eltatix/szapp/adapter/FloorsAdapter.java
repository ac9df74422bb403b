/*
 * Renders the home-page floor list, where each FloorModel row uses one of eight grid layouts
 * chosen by FloorModel.getViewType. getView inflates or recycles the layout for the row's type and
 * fills its ImageViews from FloorGridModel entries, placing each by its left/top cell. It gives
 * every filled image a click listener that routes on the LinkedImage type to product, shop, list
 * or detail screens. Four of those routes cast the adapter's context to HomeActivity, so the
 * adapter must be built with one for them to work.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FloorGridModel;
import com.eltatix.szapp.model.FloorModel;
import com.eltatix.szapp.model.LinkedImage;
import com.eltatix.szapp.ui.activity.DetailActivity_;
import com.eltatix.szapp.ui.activity.ListActivity_;
import com.eltatix.szapp.ui.home.HomeActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.UIHelper;

import java.util.Iterator;
import java.util.List;

public class FloorsAdapter extends BaseAdapter {
    /**
     * A null list gives a count of zero.
     */
    private List<FloorModel> floorsBeanList;
    private Context context;
    /**
     * One holder field per view type. getView assigns the matching one on each call before the
     * binding switch reads it, so a field only means something during the current call.
     */
    private ViewHolder holder1, holder2, holder3, holder4, holder5, holder6, holder7, holder8;

    public FloorsAdapter(Context context, List<FloorModel> floorsBeanList){
        this.context = context;
        this.floorsBeanList = floorsBeanList;
    }

    /**
     * Up to four image slots; layouts with fewer images leave the extra slots null.
     */
    private static class ViewHolder{
        ImageView iv_image_1;
        ImageView iv_image_2;
        ImageView iv_image_3;
        ImageView iv_image_4;
    }

    @Override
    public int getCount() {
        return floorsBeanList != null ? floorsBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return floorsBeanList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; no row identity is derived from it.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The FloorModel decides its own type from its content, with itself passed as the
        // argument.
        FloorModel floorsBean = (FloorModel) getItem(position);
        return floorsBean.getViewType(floorsBean);
    }

    /*
     * 此方法必须重写，否则返回值只能为1；
     */
    @Override
    public int getViewTypeCount() {
        // The platform requires getItemViewType to return values from 0 to 7 here. A ninth layout
        // needs this count raised along with the switches below.
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type is computed first because the list only hands back a convertView from the same
        // type. That keeps the tag cast below matched to the holder field.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            // Each case inflates its layout with parent and attachToRoot false, so the parent's
            // layout params apply without adding the view. A type matching no case leaves
            // convertView null.
            switch (viewType) {
                case FloorModel.ONE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.floor_one_view, parent, false);
                    holder1 = new ViewHolder();
                    holder1.iv_image_1 = ((ImageView) convertView.findViewById(R.id.iv_image_1));
                    convertView.setTag(holder1);
                    break;
                case FloorModel.FOUR:
                    convertView = LayoutInflater.from(context).inflate(R.layout.floor_four_view, parent, false);
                    holder2 = new ViewHolder();
                    holder2.iv_image_1 = ((ImageView) convertView.findViewById(R.id.iv_image_1));
                    holder2.iv_image_2 = ((ImageView) convertView.findViewById(R.id.iv_image_2));
                    holder2.iv_image_3 = ((ImageView) convertView.findViewById(R.id.iv_image_3));
                    holder2.iv_image_4 = ((ImageView) convertView.findViewById(R.id.iv_image_4));
                    convertView.setTag(holder2);
                    break;
                case FloorModel.TWO_UP:
                    convertView = LayoutInflater.from(context).inflate(R.layout.floor_two_up_view, parent, false);
                    holder3 = new ViewHolder();
                    holder3.iv_image_1 = ((ImageView) convertView.findViewById(R.id.iv_image_1));
                    holder3.iv_image_2 = ((ImageView) convertView.findViewById(R.id.iv_image_2));
                    convertView.setTag(holder3);
                    break;
                case FloorModel.TWO_AROUND:
                    convertView = LayoutInflater.from(context).inflate(R.layout.floor_two_around_view, parent, false);
                    holder4 = new ViewHolder();
                    holder4.iv_image_1 = ((ImageView) convertView.findViewById(R.id.iv_image_1));
                    holder4.iv_image_2 = ((ImageView) convertView.findViewById(R.id.iv_image_2));
                    convertView.setTag(holder4);
                    break;
                case FloorModel.THREE_UP_1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.floor_three_up_1_view, parent, false);
                    holder5 = new ViewHolder();
                    holder5.iv_image_1 = ((ImageView) convertView.findViewById(R.id.iv_image_1));
                    holder5.iv_image_2 = ((ImageView) convertView.findViewById(R.id.iv_image_2));
                    holder5.iv_image_3 = ((ImageView) convertView.findViewById(R.id.iv_image_3));
                    convertView.setTag(holder5);
                    break;
                case FloorModel.THREE_UP_2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.floor_three_up_2_view, parent, false);
                    holder6 = new ViewHolder();
                    holder6.iv_image_1 = ((ImageView) convertView.findViewById(R.id.iv_image_1));
                    holder6.iv_image_2 = ((ImageView) convertView.findViewById(R.id.iv_image_2));
                    holder6.iv_image_3 = ((ImageView) convertView.findViewById(R.id.iv_image_3));
                    convertView.setTag(holder6);
                    break;
                case FloorModel.THREE_AROUND_1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.floor_three_around_1_view, parent, false);
                    holder7 = new ViewHolder();
                    holder7.iv_image_1 = ((ImageView) convertView.findViewById(R.id.iv_image_1));
                    holder7.iv_image_2 = ((ImageView) convertView.findViewById(R.id.iv_image_2));
                    holder7.iv_image_3 = ((ImageView) convertView.findViewById(R.id.iv_image_3));
                    convertView.setTag(holder7);
                    break;
                case FloorModel.THREE_AROUND_2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.floor_three_around_2_view, parent, false);
                    holder8 = new ViewHolder();
                    holder8.iv_image_1 = ((ImageView) convertView.findViewById(R.id.iv_image_1));
                    holder8.iv_image_2 = ((ImageView) convertView.findViewById(R.id.iv_image_2));
                    holder8.iv_image_3 = ((ImageView) convertView.findViewById(R.id.iv_image_3));
                    convertView.setTag(holder8);
                    break;
            }
        }else {
            // Recycled view: its holder comes back from the tag into the field for this type.
            switch (viewType) {
                case FloorModel.ONE:
                    holder1 = (ViewHolder) convertView.getTag();
                    break;
                case FloorModel.FOUR:
                    holder2 = (ViewHolder) convertView.getTag();
                    break;
                case FloorModel.TWO_UP:
                    holder3 = (ViewHolder) convertView.getTag();
                    break;
                case FloorModel.TWO_AROUND:
                    holder4 = (ViewHolder) convertView.getTag();
                    break;
                case FloorModel.THREE_UP_1:
                    holder5 = (ViewHolder) convertView.getTag();
                    break;
                case FloorModel.THREE_UP_2:
                    holder6 = (ViewHolder) convertView.getTag();
                    break;
                case FloorModel.THREE_AROUND_1:
                    holder7 = (ViewHolder) convertView.getTag();
                    break;
                case FloorModel.THREE_AROUND_2:
                    holder8 = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        final FloorModel floorsBean = (FloorModel) getItem(position);
        switch (viewType) {
            case FloorModel.ONE:
                // Only the first grid is used. The collection must hold at least one, since next()
                // on an empty iterator throws NoSuchElementException.
                FloorGridModel gridBean = floorsBean.getGrids().iterator().next();
                ImageUtil.loadImage(context, gridBean.getImage().getUrl(), holder1.iv_image_1);
                holder1.iv_image_1.setOnClickListener(ImageClickListener(gridBean.getImage()));
                break;
            case FloorModel.FOUR:
                // All four slots are cleared of image and listener first. The loop may not fill
                // every slot, and a recycled view would otherwise keep the previous row's pictures
                // and clicks.
                holder2.iv_image_1.setImageDrawable(null);
                holder2.iv_image_1.setOnClickListener(null);
                holder2.iv_image_2.setImageDrawable(null);
                holder2.iv_image_2.setOnClickListener(null);
                holder2.iv_image_3.setImageDrawable(null);
                holder2.iv_image_3.setOnClickListener(null);
                holder2.iv_image_4.setImageDrawable(null);
                holder2.iv_image_4.setOnClickListener(null);
                for (FloorGridModel grid : floorsBean.getGrids()){
                    // Mapping: (left 1, top 1) to slot 1, (1, 2) to slot 2, (2, 1) to slot 3, and
                    // any other cell to slot 4. For example, a grid at left 2, top 2 fills
                    // iv_image_4.
                    if (grid.getLeft() == 1 && grid.getTop() == 1){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder2.iv_image_1);
                        holder2.iv_image_1.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else if (grid.getLeft() == 1 && grid.getTop() == 2){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder2.iv_image_2);
                        holder2.iv_image_2.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else if (grid.getLeft() == 2 && grid.getTop() == 1){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder2.iv_image_3);
                        holder2.iv_image_3.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else{
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder2.iv_image_4);
                        holder2.iv_image_4.setOnClickListener(ImageClickListener(grid.getImage()));
                    }
                }
                break;
            case FloorModel.TWO_UP:
                // Takes the first two grids in iteration order; fewer than two throws
                // NoSuchElementException. The first fills slot 1 only if it sits at (1, 1), and
                // the second fills slot 2 only if at (1, 2). A slot whose check fails is not
                // touched here.
                Iterator<FloorGridModel> iterator = floorsBean.getGrids().iterator();
                FloorGridModel gridBean1 = iterator.next();
                FloorGridModel gridBean2 = iterator.next();

                if (gridBean1.getLeft() == 1 && gridBean1.getTop() == 1){
                    ImageUtil.loadImage(context, gridBean1.getImage().getUrl(), holder3.iv_image_1);
                    holder3.iv_image_1.setOnClickListener(ImageClickListener(gridBean1.getImage()));
                }
                if (gridBean2.getLeft() == 1 && gridBean2.getTop() == 2){
                    ImageUtil.loadImage(context, gridBean2.getImage().getUrl(), holder3.iv_image_2);
                    holder3.iv_image_2.setOnClickListener(ImageClickListener(gridBean2.getImage()));
                }
                break;
            case FloorModel.TWO_AROUND:
                // Same two-grid scheme as TWO_UP, but the second grid must sit at (2, 1) instead
                // of (1, 2).
                Iterator<FloorGridModel> iterator1 = floorsBean.getGrids().iterator();
                FloorGridModel gridBean3 = iterator1.next();
                FloorGridModel gridBean4 = iterator1.next();

                if (gridBean3.getLeft() == 1 && gridBean3.getTop() == 1){
                    ImageUtil.loadImage(context, gridBean3.getImage().getUrl(), holder4.iv_image_1);
                    holder4.iv_image_1.setOnClickListener(ImageClickListener(gridBean3.getImage()));
                }
                if (gridBean4.getLeft() == 2 && gridBean4.getTop() == 1){
                    ImageUtil.loadImage(context, gridBean4.getImage().getUrl(), holder4.iv_image_2);
                    holder4.iv_image_2.setOnClickListener(ImageClickListener(gridBean4.getImage()));
                }
                break;
            case FloorModel.THREE_UP_1:
                // Mapping: (1, 1) to slot 1, (1, 2) to slot 2, and any other cell to slot 3. A
                // later grid in the same slot overwrites an earlier one.
                for(FloorGridModel grid : floorsBean.getGrids()){
                    if (grid.getLeft() == 1 && grid.getTop() == 1){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder5.iv_image_1);
                        holder5.iv_image_1.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else if(grid.getLeft() == 1 && grid.getTop() == 2){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder5.iv_image_2);
                        holder5.iv_image_2.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else{
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder5.iv_image_3);
                        holder5.iv_image_3.setOnClickListener(ImageClickListener(grid.getImage()));
                    }
                }
                break;
            case FloorModel.THREE_UP_2:
                // Mapping: (1, 1) to slot 1, (2, 1) to slot 2, and any other cell to slot 3.
                for(FloorGridModel grid : floorsBean.getGrids()){
                    if (grid.getLeft() == 1 && grid.getTop() == 1){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder6.iv_image_1);
                        holder6.iv_image_1.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else if(grid.getLeft() == 2 && grid.getTop() == 1){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder6.iv_image_2);
                        holder6.iv_image_2.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else{
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder6.iv_image_3);
                        holder6.iv_image_3.setOnClickListener(ImageClickListener(grid.getImage()));
                    }
                }
                break;
            case FloorModel.THREE_AROUND_1:
                // Uses the same cell mapping as THREE_UP_2, only against its own layout.
                for(FloorGridModel grid : floorsBean.getGrids()){
                    if (grid.getLeft() == 1 && grid.getTop() == 1){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder7.iv_image_1);
                        holder7.iv_image_1.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else if(grid.getLeft() == 2 && grid.getTop() == 1){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder7.iv_image_2);
                        holder7.iv_image_2.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else{
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder7.iv_image_3);
                        holder7.iv_image_3.setOnClickListener(ImageClickListener(grid.getImage()));
                    }
                }
                break;
            case FloorModel.THREE_AROUND_2:
                // Uses the same cell mapping as THREE_UP_1, only against its own layout.
                for(FloorGridModel grid : floorsBean.getGrids()){
                    if (grid.getLeft() == 1 && grid.getTop() == 1){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder8.iv_image_1);
                        holder8.iv_image_1.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else if(grid.getLeft() == 1 && grid.getTop() == 2){
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder8.iv_image_2);
                        holder8.iv_image_2.setOnClickListener(ImageClickListener(grid.getImage()));
                    }else{
                        ImageUtil.loadImage(context, grid.getImage().getUrl(), holder8.iv_image_3);
                        holder8.iv_image_3.setOnClickListener(ImageClickListener(grid.getImage()));
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Builds a listener that captures the image and, on click, routes by its type using getTarget
     * as the destination. A null type does nothing. Numeric targets go through parseInt or
     * parseLong, which throw NumberFormatException for non-numeric text.
     */
    private View.OnClickListener ImageClickListener(final LinkedImage image){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image.getType() != null){
                    switch (image.getType()){
                        case PRODUCT_CATEGORY:
                            // The target is parsed as an int and boxed, and passed along with an
                            // empty string.
                            UIHelper.showProductList((HomeActivity) context, "", Integer.valueOf(Integer.parseInt(image.getTarget())));
                            break;
                        case PRODUCT:
                            // Product targets are parsed as long, not int.
                            UIHelper.showProductDetail((HomeActivity) context, Long.parseLong(image.getTarget()));
                            break;
                        case SHOP:
                            UIHelper.showShop((HomeActivity) context, Integer.parseInt(image.getTarget()));
                            break;
                        case SHOP_PRODUCT_LIST:
                            // Passes the parsed target plus two nulls.
                            UIHelper.showShopRecyclerListActivity((HomeActivity) context, Integer.parseInt(image.getTarget()), null, null);
                            break;
                        case ACTIVITY_LIST:
                            // Ignores the target and needs no HomeActivity cast, since it only
                            // starts an activity from the context.
                            ListActivity_.intent(context).start();
                            break;
                        case PROMOTION:
                            // The target string is passed as-is, with no numeric parsing.
                            DetailActivity_.intent(context).target(image.getTarget()).start();
                            break;
                        case SHOP_CATEGORY:
                            if (image.getTarget() != null){

                            }
                            break;
                        // Types with no case here are ignored on click.
                        default:
                            break;
                    }
                }
            }
        };
    }
}
