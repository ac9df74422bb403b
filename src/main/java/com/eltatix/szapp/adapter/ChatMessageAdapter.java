/*
 * Shows a chat conversation as a multi-type list in which each ChatListViewModel's tag picks one
 * of five row layouts: left text, right text, product card, offline notice or time stamp. getView
 * inflates or reuses the holder for that type and fills it. History is reversed and put in front
 * of the list, while new messages are appended at the end, and both refresh the list. Left
 * messages all show the one Drawable passed in, while right messages load their own face image.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.altering.ChatListViewModel;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; both add methods change this list in place.
     */
    private List<ChatListViewModel> chatListViewModels;
    private LayoutInflater mInflater;
    private Drawable chatIcon;
    /**
     * View-type values returned by getItemViewType; they must stay within 0..4 to match
     * getViewTypeCount.
     */
    public static final int VALUE_LEFT_TEXT = 0;
    public static final int VALUE_RIGHT_TEXT = 1;
    public static final int VALUE_PRODUCT_TEXT = 2;
    public static final int VALUE_OFFLINE_TEXT = 3;
    public static final int VALUE_TIME_TEXT = 4;

    public ChatMessageAdapter(Context context, List<ChatListViewModel> chatListViewModels, Drawable chatIcon) {
        this.context = context;
        this.chatListViewModels = chatListViewModels;
        mInflater = LayoutInflater.from(context);
        this.chatIcon = chatIcon;
    }

    @Override
    public int getCount() {
        return chatListViewModels == null ? 0 : chatListViewModels.size();
    }

    @Override
    public Object getItem(int i) {
        return chatListViewModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        Log.e("", "getViewTypeCount");
        // ListView requires every getItemViewType value to lie in 0..getViewTypeCount()-1; 5
        // covers the constants 0 to 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's tag is used directly as the view type, so it must be one of the VALUE_*
        // constants.
        return chatListViewModels.get(position).getTag();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        ViewHolderLeftText viewHolderLeftText = null;
        ViewHolderRightText viewHolderRightText = null;
        ViewHolderOfflineText viewHolderOfflineText = null;
        ViewHolderTimeText viewHolderTimeText = null;
        ViewHolderProductInfo viewHolderProductInfo = null;
        // ListView only hands back a recycled view of the same type, so the tag cast in the else
        // branch always matches the holder built here.
        if (convertView == null) {
            switch (type) {
                case VALUE_LEFT_TEXT:
                    convertView = mInflater.inflate(R.layout.message_listview_item_left, null);
                    viewHolderLeftText = new ViewHolderLeftText(convertView);
                    convertView.setTag(viewHolderLeftText);
                    break;
                case VALUE_RIGHT_TEXT:
                    convertView = mInflater.inflate(R.layout.message_listview_item_right, null);
                    viewHolderRightText = new ViewHolderRightText(convertView);
                    convertView.setTag(viewHolderRightText);
                    break;
                case VALUE_OFFLINE_TEXT:
                    convertView = mInflater.inflate(R.layout.message_listview_item_offline, null);
                    viewHolderOfflineText = new ViewHolderOfflineText(convertView);
                    convertView.setTag(viewHolderOfflineText);
                    break;
                case VALUE_TIME_TEXT:
                    convertView = mInflater.inflate(R.layout.message_listview_item_time, null);
                    viewHolderTimeText = new ViewHolderTimeText(convertView);
                    convertView.setTag(viewHolderTimeText);
                    break;
                case VALUE_PRODUCT_TEXT:
                    convertView = mInflater.inflate(R.layout.chat_product_info, null);
                    viewHolderProductInfo = new ViewHolderProductInfo(convertView);
                    convertView.setTag(viewHolderProductInfo);
            }
        } else {
            if (type == VALUE_LEFT_TEXT) {
                viewHolderLeftText = (ViewHolderLeftText) convertView.getTag();
            } else if (type == VALUE_PRODUCT_TEXT) {
                viewHolderProductInfo = (ViewHolderProductInfo) convertView.getTag();
            } else if (type == VALUE_RIGHT_TEXT) {
                viewHolderRightText = (ViewHolderRightText) convertView.getTag();
            } else if (type == VALUE_TIME_TEXT) {
                viewHolderTimeText = (ViewHolderTimeText) convertView.getTag();
            } else if (type == VALUE_OFFLINE_TEXT) {
                viewHolderOfflineText = (ViewHolderOfflineText) convertView.getTag();
            }
        }
         // getView writes nothing to the offline holder, so that row shows only what its layout
         // contains.
         ChatListViewModel messageModel = chatListViewModels.get(position);
        switch (type) {
            case VALUE_RIGHT_TEXT:
                viewHolderRightText.messageRight.setText(messageModel.getText());
                // Right rows load each message's own face image; left rows reuse the single
                // chatIcon.
                ImageUtil.loadImage(context, messageModel.getChatFace(), viewHolderRightText.portraitRight);
                break;
            case VALUE_LEFT_TEXT:
                viewHolderLeftText.messageLeft.setText(messageModel.getText());
                viewHolderLeftText.portraitLeft.setImageDrawable(chatIcon);
                break;

            case VALUE_TIME_TEXT:
               // The time row shows the message datetime formatted by StringUtils.formatDateToYmd.
               viewHolderTimeText.chat_time.setText(StringUtils.formatDateToYmd(messageModel.getDatetime()));
                break;
            case VALUE_PRODUCT_TEXT:
                viewHolderProductInfo.product_name.setText(chatListViewModels.get(position).getProductName());
                ImageUtil.loadImage(context, chatListViewModels.get(position).getProductImageUrl(), viewHolderProductInfo.product_imageUrl);
                viewHolderProductInfo.product_price.setText(context.getResources().getString(R.string.price_amount, chatListViewModels.get(position).getProductPrice()));
                break;
            default:
                break;
        }


        return convertView;
    }

    /**
     * 聊天历史信息添加到稍列表最前端
     *
     * @param ms
     */
    public void addHistoryMsgList(List<ChatListViewModel> ms) {
        if (ms.size() > 0) {
            // 聊天记录倒序
            for (int i = 0; i < ms.size() / 2; i++) {

                ChatListViewModel temp = ms.get(i);

                ms.set(i, ms.get(ms.size() - i - 1));
                ms.set(ms.size() - i - 1, temp);

            }
            // Prepends the reversed batch, so the list reads [a, b, c, existing messages...]; an
            // empty batch does nothing and does not refresh.
            this.chatListViewModels.addAll(0, ms);
            notifyDataSetChanged();
        }
    }

    /**
     * 主动刷新
     */
    public void addItemNotifyChange(ChatListViewModel messageModel) {
        // A null message is ignored and no refresh happens.
        if (messageModel != null) {
            if (chatListViewModels.size() == 0) {
                chatListViewModels.add(messageModel);
            } else {
                // Adding at index size is the same as appending, so both branches put the message
                // last.
                chatListViewModels.add(chatListViewModels.size(), messageModel);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Left and right holders look up the same ids, each in its own layout.
     */
    static class ViewHolderLeftText {
        TextView messageLeft;
        ImageView portraitLeft;

        ViewHolderLeftText(View view) {
            messageLeft = (TextView) view.findViewById(R.id.tv_chat_message);
            portraitLeft = (ImageView) view.findViewById(R.id.iv_face);
        }
    }

    static class ViewHolderRightText {
        TextView messageRight;
        ImageView portraitRight;

        ViewHolderRightText(View view) {
            messageRight = (TextView) view.findViewById(R.id.tv_chat_message);
            portraitRight = (ImageView) view.findViewById(R.id.iv_face);
        }
    }

    static class ViewHolderProductInfo {
        TextView product_name;
        ImageView product_imageUrl;
        TextView product_price;

        ViewHolderProductInfo(View view) {
            product_name = (TextView) view.findViewById(R.id.product_name);
            product_imageUrl = (ImageView) view.findViewById(R.id.product_imageUrl);
            product_price = (TextView) view.findViewById(R.id.product_price);
        }
    }

    static class ViewHolderOfflineText {
        TextView offline_tip;

        ViewHolderOfflineText(View view) {
            offline_tip = (TextView) view.findViewById(R.id.message_offline_tip);
        }
    }


    static class ViewHolderTimeText {
        TextView chat_time;

        ViewHolderTimeText(View view) {
            chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
        }
    }
}
