/*
 * Shows the social feed list. Each row binds a FeedModel's author avatar, name, agent number,
 * relative publish time, text, first image and like count, and shows or hides the link, share and
 * comment controls depending on the feed. The ViewHolder sends taps to a private listener built in
 * onCreateViewHolder. That listener calls the like service, opens the share, report, profile,
 * product or shop screens, or hands the feed to the ToFeedActivityListener. Share, report and
 * profile actions need application.getIsLogin() to be true and otherwise open the login screen.
 * Those actions cast the Context given to the constructor to Activity or FeedsActivity.
 */
package com.eltatix.szapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ImpeachmentType;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.FeedModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FeedService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.social.FeedsActivity;
import com.eltatix.szapp.ui.social.FriendInfoActivity_;
import com.eltatix.szapp.ui.social.FriendOfficialActivity_;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 圈子列表
 */
public class FeedsDataAdapter extends RecyclerView.Adapter {
  private List<FeedModel> mDataList = new ArrayList<FeedModel>();
  private Context mContext;
  private BaseApplication application;
  /**
   * The RecyclerView is stored here, but none of the methods in this class read it.
   */
  private RecyclerView mRecyclerView;
  private LayoutInflater mLayoutInflater;
  private FeedService feedService;
  private ToFeedActivityListener toFeedActivityListener;

  public FeedsDataAdapter(Context context, BaseApplication application, RecyclerView rc) {
    this.mRecyclerView = rc;
    this.application = application;
    this.mContext = context;
    this.mLayoutInflater = LayoutInflater.from(context);

    // A single FeedService instance is used for every like request made from this adapter.
    feedService = CcmallClient.createService(FeedService.class);
  }

  /**
   * New feeds are appended after the current rows: with 10 rows and 10 new feeds, rows 10 to 19
   * are reported as inserted. A null list is ignored.
   */
  public void addAll(List<FeedModel> list) {
    if (list != null) {
      int lastIndex = mDataList.size();
      if (mDataList.addAll(list)) {
        notifyItemRangeInserted(lastIndex, list.size());
      }
    }
  }

  public FeedModel getItem(int position) {
    // Returns null only when the list is empty. Otherwise get(position) is called, so the position
    // must be inside the list.
    return (mDataList == null || (mDataList != null && mDataList.size() == 0)) ? null:mDataList.get(position);
  }

  public void remove(int position) {
    mDataList.remove(position);
    notifyItemRemoved(position);
  }

  public void clear() {
    if (mDataList != null && !mDataList.isEmpty()) {
      mDataList.clear();
    }
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(mLayoutInflater.inflate(R.layout.feeds_list_item, parent, false),
        new ViewHolderClicksListener() {
          @Override
          public void onItemClick() {
          }

          // 点赞
          @Override
          public void onPraiseStatusChange(final FeedModel item, final int position) {
            // The request carries the feed id and its current liked state, and the server's
            // Boolean reply becomes the new state. For example, a feed with 3 likes that was not
            // liked comes back true and is shown with 4; a false reply lowers the count by one.
            feedService.approve(new QueryParameter(item.getId(), item.isApproved()), new AbstractCallBack<Boolean>() {
              @Override
              public void successful(Boolean aBoolean, Response response) {
                // 更改点赞状态
                item.setApproved(aBoolean);
                item.setApprovals(aBoolean ? item.getApprovals() + 1 : item.getApprovals() - 1);
                // A full rebind runs bindPraiseBtn again, which also makes the like area clickable
                // again after the tap disabled it.
                notifyDataSetChanged();
              }

              @Override
              public void error(MyNetWorkError error) {
                // Rebinding makes the like area clickable again.
                notifyDataSetChanged();
              }
            });
          }

          // 分享
          @Override
          public void onShareClick(FeedModel item) {
            if (application.getIsLogin()) {
              // 判断是产品还是店铺链接
              String url;
              // The share URL is the product or shop base URL with linkTarget appended. Any link
              // type other than PRODUCT is treated as a shop.
              if (item.getLinkType().equals(InternalLinkType.PRODUCT)) {
                url = UIHelper.getProductDetailUrl(mContext);
              } else {
                url = UIHelper.getShopUrl(mContext);
              }

              // A null content is shared as an empty string. Only the first image URL is passed,
              // or an empty string when there are no images.
              ShareOutPopWindow menuWindow = new ShareOutPopWindow((FeedsActivity) mContext, item.getLinkTarget(),
                  url + item.getLinkTarget(), item.getContent() == null ? "" : item.getContent(), "众里寻它千百度，好店在此推荐处", item.getImageUrls() == null ? "" : item.getImageUrls()[0], item.getLinkType());
              menuWindow.setOnTopbarClickListener(new ShareOutPopWindow.LoginListen() {
                @Override
                public boolean gotoLogin() {
                  // The popup asks this callback whether the user is logged in before it
                  // continues.
                  return application.getIsLogin();
                }
              });
              // The popup is anchored to the bottom centre of the activity's share view, and the
              // dimming background view is shown with it.
              menuWindow.showAtLocation((View) ((FeedsActivity) mContext).findViewById(R.id.letter_share_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
              ((FeedsActivity) mContext).findViewById(R.id.shareOutPopWindow_blackground_View).setVisibility(View.VISIBLE);
            } else {
              UIHelper.showLogin((Activity) mContext);
            }
          }

          // 举报
          @Override
          public void onReportClick(FeedModel item) {
            if (application.getIsLogin()) {
              UIHelper.showImpeachment((Activity) mContext, ImpeachmentType.FEED, item.getId());
            } else {
              UIHelper.showLogin((Activity) mContext);
            }
          }

          // 查看云猫信息
          @Override
          public void onMemberClick(FeedModel item) {
            if (application.getIsLogin()) {
              // Official feeds open the official member page from the application. All other feeds
              // open the friend profile by member id.
              if (item.isOfficial()) {
                FriendOfficialActivity_.intent(mContext).member(application.getOfficialMember()).start();
              } else {
                FriendInfoActivity_.intent(mContext).memberIdOrMobilePhone(String.valueOf(item.getMemberId())).start();
              }
            } else {
              UIHelper.showLogin((Activity) mContext);
            }
          }

          @Override
          public void onFeedClick(FeedModel item, int position) {
            // Used by the comment button so the hosting screen can open the feed's detail together
            // with its list position.
            toFeedActivityListener.toActivity(item, position);
          }

          @Override
          public void onLinkClick(FeedModel item) {
            // 进入产品详情
            if(null != item.getLinkTarget() && item.getLinkType().equals(InternalLinkType.PRODUCT)){
              int i = Integer.parseInt(item.getLinkTarget());
              UIHelper.showProductDetail((FeedsActivity) mContext,i);
            // 进入店铺详情
            }else if(null != item.getLinkTarget() && item.getLinkType().equals(InternalLinkType.SHOP)){
              int i = Integer.parseInt(item.getLinkTarget());
              UIHelper.showShop((FeedsActivity) mContext,i);
            }
          }
        });
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    FeedModel item = mDataList.get(position);
    ViewHolder holders = (ViewHolder) holder;

    // A head image URL takes priority. Without one, official feeds get the official icon and all
    // others get the default face.
    if(!TextUtils.isEmpty(item.getHeadImageUrl())){
      ImageUtil.loadImage(mContext,item.getHeadImageUrl(),holders.memberFace);
    }else if(item.isOfficial()){
      holders.memberFace.setImageResource(R.drawable.official_icon);
    }else{
      holders.memberFace.setImageResource(R.drawable.contacts_default_face);
    }
    holders.memberName.setText(item.getMemberName());
    // The agent number is wrapped in full-width parentheses and is left empty when it is null.
    holders.memberAgentno.setText(item.getAgentNo() == null ? "" : "（" + item.getAgentNo() + "）");
    holders.date.setText(StringUtils.friendly_time(StringUtils.toDate(item.getPublishTime())));
    if (TextUtils.isEmpty(item.getContent())) {
      holders.content.setVisibility(View.GONE);
    } else {
      holders.content.setVisibility(View.VISIBLE);
      holders.content.setText(item.getContent());
    }

    // 有链接时显示产品/店铺链接按钮
    if (TextUtils.isEmpty(item.getLinkTarget())) {
      holders.linkDisplay.setVisibility(View.GONE);
    } else {
      holders.linkDisplay.setVisibility(View.VISIBLE);
    }

    // 无链接时不显示分享按钮
    if (TextUtils.isEmpty(item.getLinkTarget())) {
      holders.shareBtn.setVisibility(View.GONE);
    } else {
      holders.shareBtn.setVisibility(View.VISIBLE);
    }
    // 官方动态不显示评论按钮
    if (item.isOfficial()) {
      holders.commentBtn.setVisibility(View.GONE);
    } else {
      holders.commentBtn.setVisibility(View.VISIBLE);
    }

    // Only the first image URL is shown. When there is none, the view is hidden and reset to the
    // default image so a recycled row keeps no stale picture.
    if(item.getImageUrls() != null && !TextUtils.isEmpty(item.getImageUrls()[0])){
      holders.image.setVisibility(View.VISIBLE);
      initImageListView(item.getImageUrls()[0], holders.image);
    }else{
      holders.image.setVisibility(View.GONE);
      holders.image.setImageResource(R.drawable.default_image);
    }

    // This must run on every bind, because every click handler reads the current feed from
    // praiseBtn's tag.
    holders.bindPraiseBtn(item);
  }

  @Override
  public int getItemCount() {
    return mDataList == null ? 0 : mDataList.size();
  }

  public void setToFeedActivityListener(ToFeedActivityListener toFeedActivityListener) {
    this.toFeedActivityListener = toFeedActivityListener;
  }

  private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ViewHolderClicksListener mListener;
    RoundImageView memberFace;     // 发布人头像
    TextView memberName;           // 发布人昵称
    TextView date;                 // 发布日期
    TextView content;              // 发布内容
    ImageView image;               // 发布产品/店铺图片
    TextView memberAgentno;        // 云猫编号
    TextView reportBtn;            // 举报按钮
    ImageView shareBtn;            // 分享按钮
    TextView commentBtn;           // 评论按钮
    ImageView praiseBtn;           // 点赞按钮
    ImageView linkDisplay;         // 产品/店铺连接按钮
    TextView praiseCount;           // 赞的数量
    LinearLayout approveLayout;     // 点赞添加移除按钮背景

    public ViewHolder(View v, ViewHolderClicksListener listener) {
      super(v);
      this.mListener = listener;
      memberFace = (RoundImageView) v.findViewById(R.id.member_face);
      memberName = (TextView) v.findViewById(R.id.member_name);
      date = (TextView) v.findViewById(R.id.time);
      content = (TextView) v.findViewById(R.id.content);
      image = (ImageView) v.findViewById(R.id.image);
      memberAgentno = (TextView) v.findViewById(R.id.member_agentno);
      reportBtn = (TextView) v.findViewById(R.id.report_btn);
      shareBtn = (ImageView) v.findViewById(R.id.share_btn);
      commentBtn = (TextView) v.findViewById(R.id.comment_btn);
      praiseBtn = (ImageView) v.findViewById(R.id.praise_btn);
      linkDisplay = (ImageView) v.findViewById(R.id.link_display);
      praiseCount = (TextView) v.findViewById(R.id.tv_praise_count);
      approveLayout = (LinearLayout) v.findViewById(R.id.approve_layout);

      memberFace.setOnClickListener(this);
      memberName.setOnClickListener(this);
      image.setOnClickListener(this);
      reportBtn.setOnClickListener(this);
      shareBtn.setOnClickListener(this);
      commentBtn.setOnClickListener(this);
      approveLayout.setOnClickListener(this);
    }

    public void bindPraiseBtn(FeedModel item) {

      // 判断点赞是点赞和取消点赞的显示
      praiseBtn.setImageResource(item.isApproved() ? R.drawable.praise_btn_selected : R.drawable.praise_btn);
      // A count of zero or less shows an empty label instead of "0".
      if (item.getApprovals() > 0) {
        praiseCount.setText(String.valueOf(item.getApprovals()));
      } else {
        praiseCount.setText("");
      }

      praiseBtn.setTag(item);
      approveLayout.setClickable(true);
    }

    /**
     * Every branch reads the feed from praiseBtn's tag, so the tag set by bindPraiseBtn decides
     * which feed a tap acts on.
     */
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.image:
          mListener.onLinkClick((FeedModel) praiseBtn.getTag());
          break;
        case R.id.member_face:
          mListener.onMemberClick((FeedModel) praiseBtn.getTag());
          break;
        case R.id.member_name:
          mListener.onMemberClick((FeedModel) praiseBtn.getTag());
          break;
        case R.id.report_btn:
          mListener.onReportClick((FeedModel) praiseBtn.getTag());
          break;
        case R.id.share_btn:
          mListener.onShareClick((FeedModel) praiseBtn.getTag());
          break;
        case R.id.comment_btn:
          mListener.onFeedClick((FeedModel) praiseBtn.getTag(), getLayoutPosition());
          break;
        case R.id.approve_layout:
          // The like area stays unclickable until the next rebind after the request finishes, so
          // repeated taps do not send overlapping like requests.
          approveLayout.setClickable(false);
          mListener.onPraiseStatusChange((FeedModel) praiseBtn.getTag(), getLayoutPosition());
          break;
      }
    }

  }

  private interface ViewHolderClicksListener {
    void onItemClick();
    void onPraiseStatusChange(FeedModel item, int position);
    void onShareClick(FeedModel item);
    void onReportClick(FeedModel item);
    void onMemberClick(FeedModel item);
    void onFeedClick(FeedModel item, int position);
    void onLinkClick(FeedModel item);
  }

  public interface ToFeedActivityListener {
    void toActivity(FeedModel item, int position);
  }

  /**
   * Lets the image keep its aspect ratio while limiting both its width and its height to the
   * screen width before the image is loaded.
   */
  private void initImageListView(String imageUrls, ImageView im) {
    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) im.getLayoutParams();
    linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    linearParams.weight = LinearLayout.LayoutParams.WRAP_CONTENT;
    im.setAdjustViewBounds(true);
    im.setMaxHeight(Utils.getScreenWidth(mContext));
    im.setMaxWidth(Utils.getScreenWidth(mContext));
    im.setLayoutParams(linearParams);

    ImageUtil.loadImage(mContext, imageUrls, im);
  }
}
