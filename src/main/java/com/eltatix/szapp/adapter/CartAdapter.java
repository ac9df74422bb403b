/*
 * Binds a list of shops to rows that each hold a nested ListView of that shop's cart products, and
 * keeps the shop, product and select-all checkboxes in step. The constructor first clears the
 * selected flag of any shop holding an invalid product. getView then fills each shop row and
 * builds a fresh QuickAdapter for its products, whose binding switches between a quantity editor
 * (edit mode) and price and agent display. Some clicks are handled in place: checkbox syncing, and
 * quantity changes reported to CartActivity.updateListener. Others go to the Handler as a Message
 * whose what is one of the *_CLICK codes and whose Bundle carries the product. The Context must be
 * a CartActivity, because several listeners cast it.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.AgentSymbolWay;
import com.eltatix.szapp.model.FriendAgents;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.model.ViewPurchaseModel;
import com.eltatix.szapp.ui.cart.CartActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.math.BigDecimal;
import java.util.List;

/**
 * <pre>
 *  购物车listView适配器（继承BaseAdapter）
 * </pre>
 *
 */
public class CartAdapter extends BaseAdapter {

    /**
     * 开启编辑模式标识
     */
    private boolean isEdit = false;

    /**
     * The same list object passed to the constructor, so changes made by either side are shared;
     * clear() empties it in place.
     */
    public List<ShopModel> listItems;
    private LayoutInflater mInflater;
    /**
     * Layout inflated for each shop row; it must contain the shop name, shop checkbox and product
     * ListView ids looked up in getView.
     */
    private int itemViewResource;
    /**
     * These values are sent to mHandle as msg.what. REFRESH_CLICK goes out on every
     * notifyDataSetChanged and DELETE_CLICK on a long press.
     */
    public static final int UPDATE_CLICK = 1;
    public static final int DELETE_CLICK = 2;
    public static final int REFRESH_CLICK = 3;
    public static final int AGENT_CLICK = 4;
    public static final int SELECT_AGENT_CLICK = 5;
    /**
     * Bundle key under which handlerMethod stores the serialized ViewPurchaseModel, so the Handler
     * reads the product back with this same key.
     */
    public static final String BUNDLE_KEY_MODEL = "model";
    /**
     * Receives every message this adapter sends. It must be non-null, because
     * notifyDataSetChanged, which runs after every checkbox change and on clear(), posts to it
     * without a check.
     */
    private Handler mHandle;
    private Context context;


    /**
     * arrangeData runs before any row is shown, so shop checkboxes start unchecked for shops with
     * invalid items. Nothing is sent to the Handler during construction.
     */
    public CartAdapter(Context context, List<ShopModel> data, int resource, Handler h) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = arrangeData(data);
        this.mHandle = h;
    }

    /**
     * <pre>
     *     对商品数据进行重新整理,如果商店中有失效商品，该商店isSelected=false
     * </pre>
     *
     * @param data
     * @return
     */
    private List<ShopModel> arrangeData(List<ShopModel> data) {
        // The flag is only ever cleared here, never set, so a shop keeps the selection it arrived
        // with unless one of its purchases has valid == false; a shop with products {valid,
        // invalid} ends up unselected.
        for (ShopModel shopModel : data) {
            List<ViewPurchaseModel> pmlist = shopModel.cartProducts;
            for (ViewPurchaseModel purchase : pmlist) {
                if (!purchase.valid) {
                    shopModel.setSelected(false);
                }
            }
        }
        return data;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only stores the flag; convert reads it at bind time, so rows switch mode only when they are
     * bound again, e.g. after notifyDataSetChanged.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * 数据发生变化时，同时向Handler发送刷新消息
     */
    @Override
    public void notifyDataSetChanged() {
        // The ListView is told to rebind first, then REFRESH_CLICK is queued on the Handler, so
        // the handler runs after the models were already updated by the caller.
        super.notifyDataSetChanged();
        Message msg = new Message();
        msg.what = REFRESH_CLICK;
        mHandle.sendMessage(msg);
    }

    public void clear() {
        listItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ListItemView holderView = null;
        // A row is inflated and its holder built only when the ListView has no recycled view to
        // offer; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(itemViewResource, null);
            holderView = new ListItemView();
            holderView.shopName = (TextView) convertView.findViewById(R.id.cart_listitem_shop_name);
            holderView.shopChk = (CheckBox) convertView.findViewById(R.id.cart_listitem_shop_chk);
            holderView.shopListView = (ListView) convertView.findViewById(R.id.cart_product_listview);
            convertView.setTag(holderView);
        } else {
            holderView = (ListItemView) convertView.getTag();
        }
        final ShopModel shopModel = listItems.get(position);
        holderView.shopName.setText(shopModel.name);
        // 为father层商家名增加跳转事件
        holderView.shopName.setTag(shopModel);
        holderView.shopName.setOnClickListener(shopClickListener);
        // father层商家选择框
        holderView.shopChk.setChecked(shopModel.isSelected());
        // A new listener per bind captures this row's shop and checkbox, so a recycled row never
        // acts on the shop it showed earlier.
        holderView.shopChk.setOnClickListener(shopCheckClickListener(shopModel, holderView.shopChk));
        // Each bind creates a new child adapter, and the row height is set only after it is
        // attached.
        initChildListView(holderView, shopModel);
        // 动态设置具有子listView的Listview高度
        Utils.setListViewHeight(holderView.shopListView);
        return convertView;
    }

    /**
     * Builds a QuickAdapter over shopModel.getCartProducts() whose convert fills one product row;
     * the captured shopModel lets a product checkbox change recompute the shop flag.
     */
    void initChildListView(final ListItemView holderView, final ShopModel shopModel) {
        final Context cont = this.context;
        final QuickAdapter<ViewPurchaseModel> quickAdapter = new QuickAdapter<ViewPurchaseModel>(context,
                R.layout.cart_listview_childitem, shopModel.getCartProducts()) {
            @Override
            protected void convert(BaseAdapterHelper helper, final ViewPurchaseModel item) {
                // 获取childListView中holderView
                RelativeLayout layout = (RelativeLayout) helper.getView().findViewById(R.id.cart_product_layout);
                // 代理layout
                LinearLayout agentLayout = (LinearLayout) helper.getView().findViewById(R.id.cart_agent_layout);
                View ll_number = helper.getView().findViewById(R.id.rl_cart_number);
                View ll_edit_number = helper.getView().findViewById(R.id.ll_cart_edit_number);
                TextView productName = (TextView) helper.getView().findViewById(R.id.cart_product_name);
                ImageView productImage = (ImageView) helper.getView().findViewById(R.id.cart_product_image);
                //商品单价
                TextView tv_unit_price = (TextView) helper.getView().findViewById(R.id.cart_product_price);
                //商品原价
                TextView tv_original_price = (TextView) helper.getView().findViewById(R.id.cart_product_original_price);
                CheckBox chk = (CheckBox) helper.getView().findViewById(R.id.cart_product_chk);
                TextView btn = (TextView) helper.getView().findViewById(R.id.cart_product_btn);
                TextView numberText = (TextView) helper.getView().findViewById(R.id.cart_product_salenum);
                TextView agentText = (TextView) helper.getView().findViewById(R.id.cart_product_agent);
                TextView agentPriceText = (TextView) helper.getView().findViewById(R.id.cart_product_agent_price);
                TextView agentNextText = (TextView) helper.getView().findViewById(R.id.cart_product_agent_next);
                TextView normTv = (TextView) helper.getView().findViewById(R.id.cart_product_norm);
                EditText et_number = (EditText) helper.getView().findViewById(R.id.et_cart_number);
                ImageButton ib_cut = (ImageButton) helper.getView().findViewById(R.id.ib_cart_cut);
                ImageButton ib_add = (ImageButton) helper.getView().findViewById(R.id.ib_cart_add);
                View ll_activity_flag = helper.getView().findViewById(R.id.ll_activity_flag);

                TextView tv_activity_icon = (TextView) helper.getView().findViewById(R.id.tv_activity_icon);
                TextView tv_mobile_icon = (TextView) helper.getView().findViewById(R.id.tv_mobile_icon);
                TextView tv_agent_icon = (TextView) helper.getView().findViewById(R.id.tv_agent_icon);

                productName.setText(item.productName);
                // Shown as a multiplier, e.g. quantity 3 gives "x3".
                numberText.setText("x" + item.getNumber());
                if (StringUtils.isBlank(item.productImageUrl)) {
                    productImage.setImageResource(R.drawable.default_image);
                } else {
                    ImageLoader.getInstance().displayImage(item.productImageUrl, productImage);
                }

                if (StringUtils.isBlank(item.normItems)) {
                    normTv.setVisibility(View.GONE);
                } else {
                    normTv.setText(item.normItems);
                }

                // compareTo returns 1 only when strictly greater, so only a positive original
                // price is written and struck through; 0 leaves the view untouched.
                if (item.getOriginalPrice().compareTo(BigDecimal.ZERO) == 1) {
                    tv_original_price.setText(context.getResources().getString(R.string.RMB, item.getOriginalPrice()));
                    tv_original_price.getPaint().setFlags(tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                //活动标签
                tv_activity_icon.setVisibility(item.isHasActivity() ? View.VISIBLE : View.GONE);
                //手机价标签
                tv_mobile_icon.setVisibility(item.isHasMobilePrice() ? View.VISIBLE : View.GONE);
                //分销商品有agentSymbol标签显示
                tv_agent_icon.setVisibility((item.isHasAgent() && !StringUtils.isBlank(item.agentSymbol)) ? View.VISIBLE : View.GONE);
                // Edit mode hides the quantity, agent and activity rows and shows the editor; the
                // else branch does the reverse.
                if (isEdit == true) {
                    /*
                     * 编辑模式，屏蔽数量显示区，展现编辑区，开启编辑数量绑定事件
					 */
                    //屏蔽ll_number
                    ll_number.setVisibility(View.GONE);
                    agentLayout.setVisibility(View.GONE);
                    ll_activity_flag.setVisibility(View.GONE);
                    ll_edit_number.setVisibility(View.VISIBLE);
                    et_number.setText(item.getNumber() + "");
                    // The tag lets textViewClickListener recover the product from the clicked
                    // view.
                    et_number.setTag(item);
                    //点击事件
                    et_number.setOnClickListener(textViewClickListener(UPDATE_CLICK));

                    // The minus icon is set only above 1 and the maximum icon only at the stock
                    // limit; otherwise the icons are left as they are until a button click resets
                    // both.
                    if (item.getNumber() > 1) {
                        ib_cut.setImageResource(R.drawable.minus_icon);
                    }
                    if (item.getNumber() == item.getTotalNum()) {
                        ib_add.setImageResource(R.drawable.maximum_icon);
                    }
                    // Both buttons share one listener type that branches on the clicked view id.
                    ib_cut.setOnClickListener(ibClickListener(et_number, ib_cut, ib_add, item));
                    ib_add.setOnClickListener(ibClickListener(et_number, ib_cut, ib_add, item));
                } else {
                    /*
                     * 非编辑模式，显示正常的商品信息，屏蔽编辑区
					 */

                    //代理价格：判断购买的分销商品是否是代理
                    if (item.isHasAgent()) {
                        agentLayout.setVisibility(View.VISIBLE);

                        //如果agentSymbol标签是空则显示普通的代理图标可以获取代理标签
                        if (StringUtils.isBlank(item.agentSymbol)) {
                            // Shows the saving per unit, e.g. price 100 and agent price 80 give 20
                            // in the RMB format.
                            agentPriceText.setText(context.getResources().getString(R.string.RMB, item.getPrice().subtract(item.getAgentPrice())));
                            agentPriceText.setVisibility(View.VISIBLE);
                            //设置单价为原价
                            tv_unit_price.setText(context.getResources().getString(R.string.RMB, item.getPrice()));

                            //判断是否有代理好友
                            if (item.getFriendAgents() != null && !item.getFriendAgents().isEmpty()) {
                                agentText.setText(context.getResources().getString(R.string.cart_beckon_agent));
                            } else {
                                agentText.setText(context.getResources().getString(R.string.cart_get_agent));
                            }
                        }
                        //如果agentSymbol标签不是空，显示代理商店的标签
                        else {
                            // With a symbol set, the label comes from showAgentUI and the unit
                            // price switches to the agent price.
                            agentText.setText(showAgentUI(item.agentSymbol, item));
                            agentPriceText.setVisibility(View.GONE);
                            //设置单价为代理价
                            tv_unit_price.setText(context.getResources().getString(R.string.RMB, item.getAgentPrice()));
                        }
                    }
                    //如果是正常购买商品
                    else {
                        agentLayout.setVisibility(View.GONE);
                        tv_unit_price.setText(context.getResources().getString(R.string.RMB, item.getPrice()));
                    }
                    ll_number.setVisibility(View.VISIBLE);
                    ll_activity_flag.setVisibility(View.VISIBLE);
                    ll_edit_number.setVisibility(View.GONE);
                }

                if (item.valid) {
                    //有效的商品
                    productImage.setOnClickListener(layoutClickListener(item));
                    productName.setOnClickListener(layoutClickListener(item));
                    chk.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.GONE);
                    // Removing the listener before setChecked stops a listener left on this view
                    // by an earlier bind from firing on the programmatic change and recomputing
                    // the wrong shop.
                    chk.setOnCheckedChangeListener(null);
                    chk.setChecked(item.isSelected);
                    // 单品checkBox增加点击事件
                    chk.setOnCheckedChangeListener(productCheckChangeListener(shopModel, item));
                    // For SHARE no arrow is shown and no click is attached to the agent row in
                    // this branch.
                    if (AgentSymbolWay.SHARE.equals(item.getAgentSymbolWay())) {
                        agentNextText.setVisibility(View.GONE);
                    } else {
                        agentNextText.setVisibility(View.VISIBLE);
                        agentLayout.setTag(item);
                        // The tag set just above is what textViewClickListener reads to send
                        // SELECT_AGENT_CLICK with this product.
                        agentLayout.setOnClickListener(textViewClickListener(SELECT_AGENT_CLICK));
                    }
                    // 有效商品背景透明
                    layout.setBackgroundColor(cont.getResources().getColor(R.color.transparent));
                } else {
                    //失效的商品
                    chk.setVisibility(View.GONE);
                    // Invalid products get no checkbox, so they cannot be selected from this row.
                    btn.setVisibility(View.VISIBLE);
                    // 活动区屏蔽
                    ll_activity_flag.setVisibility(View.GONE);
                    // 失效变灰色
                    layout.setBackgroundColor(cont.getResources().getColor(R.color.bg_valid));
                }
                // 增加长按事件，弹出是否删除对话框
                layout.setOnLongClickListener(layoutLongClickListener(item));
            }
        };
        // 设置并显示子listView;
        holderView.shopListView.setAdapter(quickAdapter);
    }

    /**
     * 判断是否实在选择好友购买
     *
     * @param agentSymbol
     * @param item
     * @return
     */
    private String showAgentUI(String agentSymbol, ViewPurchaseModel item) {
        // The first friend whose agent number equals agentSymbol wins. For example, a symbol "A1"
        // matching a friend with nickname "nick" gives the selected label followed by "nick(A1)".
        // With no match, or no friends, the symbol is returned unchanged.
        if (item.getFriendAgents() != null && !item.getFriendAgents().isEmpty()) {
            for (FriendAgents f : item.getFriendAgents()) {
                if (agentSymbol.equals(f.getAgentNo())) {
                    //新的代理标签规则
                    agentSymbol = context.getResources().getString(R.string.cart_agent_selected)
                            .concat(f.getNickname().concat("(").concat(f.getAgentNo()).concat(")"));
                    break;
                }
            }
        }
        return agentSymbol;
    }

    /**
     * 发送按钮点击的相关信息
     *
     * @param what
     * @param model
     */
    private void handlerMethod(int what, ViewPurchaseModel model) {
        // Packs the product into the message Bundle and queues it on the shared Handler; every
        // *_CLICK message carrying a product goes through here.
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        // putSerializable requires ViewPurchaseModel to be Serializable.
        b.putSerializable(BUNDLE_KEY_MODEL, model);
        msg.setData(b);
        mHandle.sendMessage(msg);
    }

    /**
     * 数量的+/-号监听事件
     *
     * @param et_number
     * @param ibCut
     * @param ibAdd
     * @param model
     * @return
     */
    private View.OnClickListener ibClickListener(final EditText et_number, final ImageButton ibCut, final ImageButton ibAdd, final ViewPurchaseModel model) {

        // The listener mutates the model's quantity directly, refreshes the text and both icons,
        // then asks CartActivity to recompute totals.
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ib_cart_cut:
                        // Minus floors the quantity at 1; a click at 1 changes nothing.
                        if (model.getNumber() > 1) {
                            model.setNumber(model.getNumber() - 1);
                        }
                        break;
                    case R.id.ib_cart_add:
                        // Plus stops at the stock limit and the second check clamps any larger
                        // value: number 3 with total 3 stays 3, and number 5 with total 3 becomes
                        // 3.
                        if (model.getNumber() < model.getTotalNum()) {
                            model.setNumber(model.getNumber() + 1);
                        }
                        if (model.getNumber() >= model.getTotalNum()) {
                            model.setNumber(model.getTotalNum());
                        }
                        break;
                }
                //刷新edittext
                et_number.setText(model.getNumber() + "");
                //根据编辑框的数量显示不同的+/-号显示
                if (model.getNumber() <= 1) {
                    ibCut.setImageResource(R.drawable.minusend_icon);
                } else {
                    ibCut.setImageResource(R.drawable.minus_icon);
                }

                if (model.getNumber() >= model.getTotalNum()) {
                    ibAdd.setImageResource(R.drawable.maximum_icon);
                } else {
                    ibAdd.setImageResource(R.drawable.plussign_icon);
                }

                // Requires the adapter's Context to be a CartActivity.
                CartActivity ca = (CartActivity) context;
                ca.updateListener(model);//实时调用计算合计方法
            }
        };
    }

    /**
     * 当文本点击事件，发送点击事件
     * #1：更新按钮
     * #2：删除按钮
     * #3：刷新按钮
     * #4：代理商店
     * #5：选择好友
     *
     * @param action
     * @return
     */
    private View.OnClickListener textViewClickListener(final int action) {
        // The clicked view must carry its ViewPurchaseModel as tag, as set on the quantity field
        // and the agent row in convert.
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPurchaseModel model = (ViewPurchaseModel) view.getTag();
                handlerMethod(action, model);
            }
        };
    }

    private View.OnLongClickListener layoutLongClickListener(final ViewPurchaseModel model) {
        return new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                handlerMethod(DELETE_CLICK, model);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        };
    }

    private View.OnClickListener layoutClickListener(final ViewPurchaseModel model) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the product's detail screen using the cast CartActivity.
                UIHelper.showProductDetail((CartActivity) context, model.productId);
            }
        };
    }

    /**
     * 监听全选 ，传递参数到CartActivity
     */
    private void checkAllListener() {
        // The select-all box is checked only when every shop is selected; for an empty list the
        // loop never runs and it is checked.
        CartActivity ca = (CartActivity) context;
        boolean flag = true;
        for (ShopModel sm : listItems) {
            if (sm.isSelected() == false) {
                flag = false;
                break;
            }
        }
        ca.chkAll.setChecked(flag);
    }

    /**
     * shop checkBox刷新监听方法
     *
     * @param shopModel
     * @param chkShop
     * @return
     */
    private OnClickListener shopCheckClickListener(final ShopModel shopModel, final CheckBox chkShop) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An OnClickListener runs after the CheckBox has toggled, so isChecked is already
                // the new state.
                boolean isChecked = chkShop.isChecked();
                shopModel.setSelected(isChecked);
                // 本组所有单品全选和全取消
                for (ViewPurchaseModel p : shopModel.cartProducts) {
                    // Invalid products keep their own flag whatever the shop checkbox does.
                    if (p.valid) {
                        p.isSelected = isChecked;
                    }
                }
                // 最为关键的调用方法
                checkAllListener();
                // Rebinds every row so the product checkboxes show the new flags, and sends
                // REFRESH_CLICK.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * 商品checkBox选择刷新
     *
     * @param shopModel
     * @param item
     * @return
     */
    private CompoundButton.OnCheckedChangeListener productCheckChangeListener(final ShopModel shopModel, final ViewPurchaseModel item) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                item.isSelected = b;
                // 涉及到shopModel中checkbox的状态变化
                boolean isChecked = true;
                // The shop counts as selected only when every valid product is selected; with
                // products {valid selected, valid unselected} it becomes unselected, and a shop
                // with no valid products becomes selected.
                for (ViewPurchaseModel p : shopModel.cartProducts) {
                    if (p.valid) {
                        if (p.isSelected == false) {
                            isChecked = false;// 只要product中有1个未被选中，就表示该shop为未被选中
                        }
                    }
                }
                shopModel.setSelected(isChecked);
                checkAllListener();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * One listener shared by all rows; the shop comes from the tag set in getView.
     */
    private OnClickListener shopClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ShopModel shopModel = (ShopModel) v.getTag();
            UIHelper.showShop((CartActivity) context, shopModel.id);
        }
    };

    /**
     * Views of one shop row, kept in the row's tag so recycled rows skip findViewById.
     */
    static class ListItemView {                    //自定义控件集合
        public CheckBox shopChk;
        public TextView shopName;
        public ListView shopListView;
    }
}
