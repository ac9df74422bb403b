/*
 * List adapter that renders shared notions as rows and handles their row actions. Callers fill it
 * through clear and addAll, and getView binds each NotionModel into a recycled row whose views are
 * cached in a ViewHolder. Every bound view gets a listOperaClick carrying the row position, which
 * reads the model again on click and dispatches on the view id. Actions that need a user fall back
 * to the login screen when the application reports no login, and the follow toggle calls a
 * different service per link type, then writes the returned state back into the model.
 */
package com.eltatix.szapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ImpeachmentType;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.NotionModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AttentionService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.letter.AllShareActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllShareAdapter extends BaseAdapter {

	/**
	 * Backing data owned by the adapter; addAll appends the given elements instead of keeping the
	 * caller's list, so later changes to that list are not seen here.
	 */
	private List<NotionModel> list = new ArrayList<>();

	private LayoutInflater mInflater;

	private Context context;

	private BaseApplication application;

	private ShareService shareService;

	private ShopService shopService;

	private AttentionService attentionService;

	public AllShareAdapter(Context context, ShareService shareService,
			BaseApplication application, ShopService shopService,AttentionService attentionService) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.shareService = shareService;
		this.shopService = shopService;
		this.attentionService = attentionService;
		this.application = application;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NotionModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both mutators call notifyDataSetChanged so the attached list view queries getCount and
	 * getView again; without it rows would show stale data.
	 */
	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}

	public void addAll(List<NotionModel> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row exists, so one is inflated and its child views
		// are looked up once and stored as the tag; recycled rows reuse the tagged holder.
		if (v == null) {
			v = mInflater.inflate(R.layout.all_share_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_face = (RoundImageView) v
					.findViewById(R.id.letter_notion_face);
			viewHolder.tv_name = (TextView) v
					.findViewById(R.id.letter_notion_name);
			viewHolder.tv_date = (TextView) v
					.findViewById(R.id.letter_notion_time);
			viewHolder.tv_content = (TextView) v
					.findViewById(R.id.letter_share_content);
			viewHolder.gv_image = (ImageView) v
					.findViewById(R.id.letter_share_image);

			viewHolder.letter_agentno = (TextView) v
					.findViewById(R.id.letter_agentno);

			viewHolder.btn_praise = (CheckBox) v
					.findViewById(R.id.letter_notion_praise_btn);
			viewHolder.btn_report = (TextView) v
					.findViewById(R.id.letter_report_btn);
			viewHolder.btn_share = (TextView) v
					.findViewById(R.id.letter_share_comment_btn);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		final NotionModel model = getItem(position);
		viewHolder.tv_name.setText(model.getMemberName());

		// The agent number is shown only when present and is wrapped in parentheses, so agentNo 7
		// is displayed as "(7)".
		if (model.getAgentNo() == null) {
			viewHolder.letter_agentno.setVisibility(View.GONE);
		} else {
			viewHolder.letter_agentno.setVisibility(View.VISIBLE);
			viewHolder.letter_agentno.setText("(" + model.getAgentNo() + ")");
		}

		viewHolder.tv_date.setText(StringUtils.friendly_time(StringUtils
				.toDate(model.getCreateTimestamp())));
		if (StringUtils.isBlank(model.getHeadImageUrl()))
			viewHolder.iv_face.setImageResource(R.drawable.contacts_default_face);
		else
			ImageUtil.loadImage(context, model.getHeadImageUrl(),
					viewHolder.iv_face);
		// Listeners are created anew on every bind, because a recycled row may now show a
		// different position and an old listener would act on the wrong model.
		viewHolder.tv_name.setOnClickListener(new listOperaClick(position));
		viewHolder.iv_face.setOnClickListener(new listOperaClick(position));

		if (!StringUtils.isBlank(model.getContent())) {
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			viewHolder.tv_content.setText(model.getContent());
		} else {
			viewHolder.tv_content.setVisibility(View.GONE);
		}

		if (model.getImageUrls() != null && model.getImageUrls().length > 0) {
			viewHolder.gv_image.setVisibility(View.VISIBLE);
			initImageListView(model.getImageUrls(), viewHolder.gv_image);
		} else {
			viewHolder.gv_image.setVisibility(View.GONE);
		}

		// Follow and share need a link target, so both are hidden when it is null; the report
		// button stays visible on every row.
		if (model.getLinkTarget() == null) {
			viewHolder.btn_praise.setVisibility(View.GONE);
			viewHolder.btn_share.setVisibility(View.GONE);
		} else {
			viewHolder.btn_praise.setVisibility(View.VISIBLE);
			viewHolder.btn_praise.setChecked(model.isAttentive());
			viewHolder.btn_share.setVisibility(View.VISIBLE);
		}
		viewHolder.btn_praise.setOnClickListener(new listOperaClick(position));
		viewHolder.btn_report.setOnClickListener(new listOperaClick(position));
		viewHolder.btn_share.setOnClickListener(new listOperaClick(position));
		viewHolder.gv_image.setOnClickListener(new listOperaClick(position));
		return v;
	}

	/**
	 * Only images[0] is loaded, so the caller must pass a non-empty array. The height wraps the
	 * content and both maximum sides equal the screen width, with adjustViewBounds letting the
	 * view keep the picture's aspect ratio inside that bound.
	 */
	private void initImageListView(String[] images, ImageView gradView) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gradView
				.getLayoutParams(); // 取控件当前的布局参数
		linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;// 控件的高设为自适应
		linearParams.weight = -2;
		gradView.setAdjustViewBounds(true);
		gradView.setMaxHeight(Utils.getScreenWidth(context));
		gradView.setMaxWidth(Utils.getScreenWidth(context));
		gradView.setLayoutParams(linearParams);

		ImageUtil.loadImage(context, images[0], gradView);// 将第一张图片放入gradView里
	}

	// 用户信息／商品信息／商家信息
	class listOperaClick implements View.OnClickListener {

		/**
		 * Position captured at bind time; onClick looks the model up again by this index when the
		 * click happens.
		 */
		int index = 0;

		private listOperaClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			final NotionModel model = list.get(index);
			switch (v.getId()) {
				case R.id.letter_notion_face:
				case R.id.letter_notion_name:
					// Face and name open the member's contact page. The context is cast to
					// AllShareActivity here, so this adapter must be built with that activity.
					if (application.getIsLogin()) {
						UIHelper.showContactsInfo(
								(AllShareActivity) context,
								model.getMemberId() + "");
					}else{
						UIHelper.showLogin((Activity) context);
					}
					break;
				case R.id.letter_report_btn:
					if (application.getIsLogin()) {
						UIHelper.showImpeachment((Activity) context,
								ImpeachmentType.NOTION,model.getId());
					}else{
						UIHelper.showLogin((Activity) context);
					}
					break;
				case R.id.letter_share_comment_btn:
					if (application.getIsLogin()) {
						// The share URL is the product detail prefix for PRODUCT links and the
						// shop prefix for any other type, followed by the link target; a target of
						// "42" gives prefix + "42". The first image, if any, goes along as the
						// picture, otherwise null.
						String content = model.getContent();
						String url = "";
						if (model.getLinkType().equals(InternalLinkType.PRODUCT)) {
							url = UIHelper.getProductDetailUrl(context);
						} else {
							url = UIHelper.getShopUrl(context);
						}
						ShareOutPopWindow menuWindow = new ShareOutPopWindow(
								(AllShareActivity) context, model.getLinkTarget(),
								url + model.getLinkTarget(), content,
								"众里寻它千百度，好店在此推荐处", (model.getImageUrls() != null && model.getImageUrls().length > 0) ? model.getImageUrls()[0] : null,model.getLinkType());
						// The pop-up is anchored at the bottom centre of the activity's share
						// layout, and a separate background view is made visible to sit behind it.
						menuWindow.showAtLocation((View) ((AllShareActivity) context)
								.findViewById(R.id.letter_share_activity),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						((AllShareActivity) context).findViewById(
								R.id.shareOutPopWindow_blackground_View)
								.setVisibility(View.VISIBLE);
					}else{
						UIHelper.showLogin((Activity) context);
					}
					break;
				case R.id.letter_notion_praise_btn:
					if(application.getIsLogin()) {
						if (model.getLinkType().equals(InternalLinkType.PRODUCT)) {
							// The current attentive flag is sent with the target so the service
							// can flip it. The Boolean in the reply is the new state: true shows
							// the followed toast, false the unfollowed toast, and it is then
							// stored in the model so later binds check the box correctly.
							attentionService.reverse(new QueryParameter(model.getLinkTarget(), model.isAttentive()), new AbstractCallBack<Boolean>() {
								@Override
								public void successful(Boolean t, Response response) {
									if (t) {
										UIHelper.ToastMessage(context, "关注成功");

									} else {
										UIHelper.ToastMessage(context, "取消关注成功");

									}
									model.setAttentive(t);
								}
								@Override
								public void error(MyNetWorkError error) {

								}

							});
						} else if (model.getLinkType().equals(InternalLinkType.SHOP)) {
							// Shop links use shopService with a plain Retrofit Callback instead of
							// AbstractCallBack, but the reply is handled in the same way as for
							// products.
							shopService.reverse(new QueryParameter(model.getLinkTarget(), model.isAttentive()), new Callback<Boolean>() {
								@Override
								public void success(Boolean t, Response response) {
									if (t) {
										UIHelper.ToastMessage(context, "关注成功");

									} else {
										UIHelper.ToastMessage(context, "取消关注成功");

									}
									model.setAttentive(t);
								}

								@Override
								public void failure(RetrofitError error) {

								}
							});
						}
					}else{
						((CheckBox) v).setChecked(((CheckBox) v).isChecked() ? false : true);
						// The CheckBox has already toggled itself by the time onClick runs, so for
						// a user who is not logged in its state is flipped back before the login
						// screen opens.
						UIHelper.showLogin((Activity) context);
					}
					break;

				case R.id.letter_share_image:
					if (model.getLinkTarget() != null && model.getLinkType().equals(InternalLinkType.PRODUCT)) {
						// The link target must be a decimal integer string, because
						// Integer.parseInt throws NumberFormatException otherwise; a PRODUCT link
						// opens the product detail page and a SHOP link opens the shop.
						int productId = Integer.parseInt(model.getLinkTarget());
						UIHelper.showProductDetail((AllShareActivity) context,
								productId);
					} else if (model.getLinkTarget() !=null && model.getLinkType().equals(InternalLinkType.SHOP)) {
						int shopId = Integer.parseInt(model.getLinkTarget());
						UIHelper.showShop((AllShareActivity) context, shopId);
					}
					break;

				default:
					break;
			}

		}
	}

	/**
	 * Caches the row's child views so a recycled row can be bound without calling findViewById
	 * again.
	 */
	static class ViewHolder {
		RoundImageView iv_face;
		TextView tv_name;
		TextView tv_date;
		TextView tv_content;
		ImageView gv_image;
		TextView btn_report;
		CheckBox btn_praise;
		TextView btn_share;
		TextView letter_agentno;
	}

}
