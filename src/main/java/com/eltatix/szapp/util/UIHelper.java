/*
 * Builds server addresses and opens the app's screens, all through static methods that keep no
 * state of their own. Each address method reads a base from the properties loaded by MyProperUtil.
 * When the "isSharedPrefs" preference is true, a stored value replaces that base, and a fixed path
 * is then appended. Most screen methods call the target activity's static intent builder, set
 * extras, and call either start or startForResult; in the second case the caller must match the
 * same request code in its onActivityResult. The two product list screens use a plain Intent with
 * string-keyed extras instead. The remaining helpers show toasts, look up a drawable by name, time
 * a double press to exit, and set a badge count; the exit timer's state lives with the caller and
 * is passed back and forth.
 */
package com.eltatix.szapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.enums.ActivityFlag;
import com.eltatix.szapp.enums.FilterType;
import com.eltatix.szapp.enums.ImpeachmentType;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.enums.OrderStatus;
import com.eltatix.szapp.model.AddingFeedModel;
import com.eltatix.szapp.model.AgentHelperModel;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.model.ContactsLog;
import com.eltatix.szapp.model.ForgotPasswordVerifyResult;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.model.KeyValueModel;
import com.eltatix.szapp.model.ListArticleModel;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.NotionModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.model.altering.AlteringAgent;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.ui.LetterMainActivity_;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.agenthelper.AgentHelperHomeActivity_;
import com.eltatix.szapp.ui.agenthelper.AgentIntroductionActivity_;
import com.eltatix.szapp.ui.agenthelper.AgentingShopActivity_;
import com.eltatix.szapp.ui.agenthelper.AgentingShopDataActivity_;
import com.eltatix.szapp.ui.agenthelper.MyBankCardActivity_;
import com.eltatix.szapp.ui.agenthelper.SelectBankActivity_;
import com.eltatix.szapp.ui.agenthelper.UpdateBankCardActivity_;
import com.eltatix.szapp.ui.agenthelper.WithdrawActivity_;
import com.eltatix.szapp.ui.agenthelper.WithdrawResultsActivity_;
import com.eltatix.szapp.ui.agenthelper.WithdrawSmsActivity_;
import com.eltatix.szapp.ui.base.ImagePagerActivity_;
import com.eltatix.szapp.ui.catalog.CatalogThirdActivity_;
import com.eltatix.szapp.ui.chat.MessageActivity_;
import com.eltatix.szapp.ui.home.SearchActivity_;
import com.eltatix.szapp.ui.home.ShareTopActivity_;
import com.eltatix.szapp.ui.home.SpecialProductActivity_;
import com.eltatix.szapp.ui.letter.LetterAddContactsActivity_;
import com.eltatix.szapp.ui.letter.LetterAgentMineNoticeActivity_;
import com.eltatix.szapp.ui.letter.LetterAgentMineNoticeDetailActivity_;
import com.eltatix.szapp.ui.letter.LetterAgentSearchActivity_;
import com.eltatix.szapp.ui.letter.LetterArticleActivity_;
import com.eltatix.szapp.ui.letter.LetterChannelActivity_;
import com.eltatix.szapp.ui.letter.LetterContactsInfoActivity_;
import com.eltatix.szapp.ui.letter.LetterContactsMoreActivity_;
import com.eltatix.szapp.ui.letter.LetterContactsRemark_;
import com.eltatix.szapp.ui.letter.LetterContactsRequestActivity_;
import com.eltatix.szapp.ui.letter.LetterFavoriteArticlesActivity_;
import com.eltatix.szapp.ui.letter.LetterFriendAgentItemsActivity_;
import com.eltatix.szapp.ui.letter.LetterImpeachmentActivity_;
import com.eltatix.szapp.ui.letter.LetterMineAgentItemActivity_;
import com.eltatix.szapp.ui.letter.LetterMyAgentingActivity_;
import com.eltatix.szapp.ui.letter.LetterMyHelpActivity_;
import com.eltatix.szapp.ui.letter.LetterMySharingActivity_;
import com.eltatix.szapp.ui.letter.LetterNewContactsActivity_;
import com.eltatix.szapp.ui.letter.LetterPhoneContactsActivity_;
import com.eltatix.szapp.ui.letter.LetterProductAttentionActivity_;
import com.eltatix.szapp.ui.letter.LetterRegisterActivity_;
import com.eltatix.szapp.ui.letter.LetterRegisterValidateActivity_;
import com.eltatix.szapp.ui.letter.LetterSettingActivity_;
import com.eltatix.szapp.ui.letter.LetterSharePublishActivity_;
import com.eltatix.szapp.ui.letter.LetterShareSelectPhotoActivity_;
import com.eltatix.szapp.ui.letter.LetterShopAttentionActivity_;
import com.eltatix.szapp.ui.letter.LetterToMeActivity_;
import com.eltatix.szapp.ui.letter.LetterUpdateMyActivity_;
import com.eltatix.szapp.ui.letter.LetterUpdateNameActivity_;
import com.eltatix.szapp.ui.letter.ShareDetailsActivity_;
import com.eltatix.szapp.ui.letter.ShareLinkActivity_;
import com.eltatix.szapp.ui.my.AboutActivity_;
import com.eltatix.szapp.ui.my.AddressActivity_;
import com.eltatix.szapp.ui.my.AttentionActivity_;
import com.eltatix.szapp.ui.my.FeedbackActivity_;
import com.eltatix.szapp.ui.my.ForgotPasswordActivity_;
import com.eltatix.szapp.ui.my.ForgotPasswordBankActivity_;
import com.eltatix.szapp.ui.my.ForgotPasswordSmsActivity_;
import com.eltatix.szapp.ui.my.HistoryActivity_;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.eltatix.szapp.ui.my.RegionActivity_;
import com.eltatix.szapp.ui.my.RegisterActivity_;
import com.eltatix.szapp.ui.my.RegisterStep2Activity_;
import com.eltatix.szapp.ui.my.SettingActivity_;
import com.eltatix.szapp.ui.order.OrderActivity_;
import com.eltatix.szapp.ui.product.DetailsActivity_;
import com.eltatix.szapp.ui.product.FilterChooseActivity_;
import com.eltatix.szapp.ui.product.RecyclerListActivity;
import com.eltatix.szapp.ui.shop.ShopAgentDetailsActivity_;
import com.eltatix.szapp.ui.shop.ShopAgentFailActivity_;
import com.eltatix.szapp.ui.shop.ShopAgentInformationActivity_;
import com.eltatix.szapp.ui.shop.ShopAgentIntroductionActivity_;
import com.eltatix.szapp.ui.shop.ShopAgentSuccessActivity_;
import com.eltatix.szapp.ui.shop.ShopNetworkActivity_;
import com.eltatix.szapp.ui.shop.ShopProductListActivity_;
import com.eltatix.szapp.ui.shop.ShopRecyclerListActivity;
import com.eltatix.szapp.ui.social.AgentShopProductsActivity_;
import com.eltatix.szapp.ui.social.FeedActivity_;
import com.eltatix.szapp.ui.social.MyMessageActivity_;
import com.eltatix.szapp.ui.social.PublishActivity_;
import com.eltatix.szapp.ui.social.ShareProductActivity_;
import com.eltatix.szapp.ui.spread.CourseArticleActivity_;
import com.eltatix.szapp.ui.spread.CourseArticleDetailActivity_;
import com.eltatix.szapp.ui.spread.FavoritesArticleActivity_;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything here is static and no field other than TAG is declared, so calls can happen from any
 * screen in any order without setup.
 */
public class UIHelper {
	private static final String TAG = "UIHelper";

	/**
	 * Returns the image upload address: the "imageUrl" property, or the stored "imageUrl"
	 * preference when the flag is set (falling back to the property when nothing is stored), with
	 * "/image/upload" appended. Both branches append the same suffix, so the flag only selects the
	 * base; for example a base B gives "B/image/upload".
	 */
	public static String getImgbUploadUrl(Context context) {
		String imgUrl = MyProperUtil.getProperties(context)
				.getProperty("imageUrl");
		String imgbUrl;
		if (SharedPrefsUtil.getBooleanValue(context, "isSharedPrefs", false)) {
			imgUrl = SharedPrefsUtil.getStringValue(context, "imageUrl", imgUrl);
			Log.e(TAG,"图片上传路径获取");
			imgbUrl = imgUrl.concat("/image/upload");
		} else {
			Log.e(TAG,"图片上传路径获取");
			imgbUrl = imgUrl.concat("/image/upload");
		}
		return imgbUrl;
	}
    //跳转地址获取
	public static String getArticleUrl(Context context) {
		String linkUrl = MyProperUtil.getProperties(context).getProperty(
				"baseUrl");
		if (SharedPrefsUtil.getBooleanValue(context, "isSharedPrefs", false)) {
			linkUrl = SharedPrefsUtil.getStringValue(context, "baseUrl", linkUrl);
			linkUrl = linkUrl.concat("/mobile/article/");
		} else {
			linkUrl = linkUrl.concat("/mobile/article/");
		}
		return linkUrl;
	}
	//商品详情跳转地址获取
	public static String getProductDetailUrl(Context context) {
		String linkUrl = MyProperUtil.getProperties(context).getProperty(
				"baseUrl");
		if (SharedPrefsUtil.getBooleanValue(context, "isSharedPrefs", false)) {
			linkUrl = SharedPrefsUtil.getStringValue(context, "baseUrl", linkUrl);
			linkUrl = linkUrl.concat("/mobile/product/");
		} else {
			linkUrl = linkUrl.concat("/mobile/product/");
		}
		return linkUrl;
	}
	//商铺详情跳转地址获取
	public static String getShopUrl(Context context) {
		String linkUrl = MyProperUtil.getProperties(context).getProperty(
				"baseUrl");
		if (SharedPrefsUtil.getBooleanValue(context, "isSharedPrefs", false)) {
			linkUrl = SharedPrefsUtil.getStringValue(context, "baseUrl", linkUrl);
			linkUrl = linkUrl.concat("/mobile/shop/");
		} else {
			linkUrl = linkUrl.concat("/mobile/shop/");
		}
		return linkUrl;
	}
	//注册协议地址获取
	public static String getAgreementUrl(Context context){		
		String linkUrl = MyProperUtil.getProperties(context).getProperty(
				"baseUrl");
		if (SharedPrefsUtil.getBooleanValue(context, "isSharedPrefs", false)) {
			linkUrl = SharedPrefsUtil.getStringValue(context, "baseUrl", linkUrl);
			linkUrl = linkUrl.concat("/mobile/member/agreement");
		} else {
			linkUrl = linkUrl.concat("/mobile/member/agreement");
		}
		return linkUrl;
	}

	/**
	 * Finishes the calling activity after starting the main screen, so pressing back from home
	 * does not return to the caller.
	 */
	public static void showHome(Activity activity) {
		MainActivity_.intent(activity).start();
		activity.finish();
	}

	public static void showLetter(Activity activity) {
		LetterMainActivity_.intent(activity).start();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP makes Android close any activities above an existing login activity
	 * in the task and bring that one forward, instead of stacking a second login screen.
	 */
	public static void showLogin(Activity activity) {
		LoginActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.start();
	}

	/**
	 * Same clear-top behaviour as showLogin, but started for a result so the caller learns the
	 * login outcome under requestCode.
	 */
	public static void showLoginForRe(Activity activity, int requestCode) {
		LoginActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.startForResult(requestCode);
	}

	/**
	 * Carries the product into the login screen and, unlike the single-argument overload, sets no
	 * clear-top flag.
	 */
	public static void showLogin(Activity activity, ProductModel productModel) {
		LoginActivity_.intent(activity).productModel(productModel).start();
	}

	/**
	 * Started for a result like showLoginForRe, but without the clear-top flag.
	 */
	public static void showLoginResult(Activity activity, int requestCode) {
		LoginActivity_.intent(activity).startForResult(requestCode);
	}

	public static void showRegisterMember(Activity activity) {
		RegisterActivity_.intent(activity).start();
	}

	public static void showRegisterStep2(Activity activity, String mobPhone) {
		RegisterStep2Activity_.intent(activity).mobPhone(mobPhone).start();
	}

	public static void showForgotPassword(Activity activity) {
		ForgotPasswordActivity_.intent(activity).start();
	}

	/**
	 * Picks the next reset-password screen from the verifying type. BANK_ACCOUNT goes to the bank
	 * screen with the result, or to the SMS screen without it when no bank code is present;
	 * MOBILE_PHONE goes to the SMS screen with the result; any other type starts nothing. A null
	 * verifyResult or a null type makes the switch throw NullPointerException.
	 */
	public static void forgotPasswordSkipLogic(Activity activity,
			ForgotPasswordVerifyResult verifyResult) {
		switch (verifyResult.getVerifyingType()) {
		case BANK_ACCOUNT:
			// A blank bank code, as judged by StringUtils.isBlank, leaves nothing to verify
			// against, so the SMS path is used even though the type is BANK_ACCOUNT.
			if (StringUtils.isBlank(verifyResult.getBankCode())) {
				ForgotPasswordSmsActivity_.intent(activity).start();
			} else {
				ForgotPasswordBankActivity_.intent(activity)
						.verifyResult(verifyResult).start();
			}
			break;
		case MOBILE_PHONE:
			ForgotPasswordSmsActivity_.intent(activity).verifyResult(
					verifyResult).start();
			break;
		default:
			break;
		}
	}

	public static void showCatalogThird(Activity activity, int catalogId,
			String catalogName) {
		CatalogThirdActivity_.intent(activity).catalogId(catalogId)
				.catalogName(catalogName).start();
	}

	public static void showSearchProduct(Activity activity, String searchTxt) {
		SearchActivity_.intent(activity).searchTxt(searchTxt).start();
	}

	/**
	 * Wraps the search text as the parameter's name with an empty title and no catalog id. For
	 * example, searching "tea" opens the list with parameter.name set to "tea".
	 */
	public static void showProductList(Activity activity, String searchTxt) {
		OnlineProductQueryParameter parameter = new OnlineProductQueryParameter();
		parameter.name = searchTxt;
		showRecyclerListActivity(activity, "", parameter, null);
	}

	/**
	 * Uses a plain Intent, so the receiving screen reads these extras by their string keys
	 * "parameter", "title" and "catalogId". The parameter extra is only written when present,
	 * while catalogId always goes in through the Serializable overload, so a null id is stored as
	 * a null extra rather than omitted.
	 */
	public static void showRecyclerListActivity(Activity activity, String title,
			OnlineProductQueryParameter parameter, Integer catalogId) {
		Intent intent = new Intent(activity, RecyclerListActivity.class);
		if (parameter != null) {
			intent.putExtra("parameter", parameter);
		}
		intent.putExtra("title", title);
		intent.putExtra("catalogId", catalogId);
		activity.startActivity(intent);
	}

	/**
	 * Catalog browsing variant: no query parameter, only the title and catalog id.
	 */
	public static void showProductList(Activity activity, String title,
			Integer id) {
		showRecyclerListActivity(activity, title, null, id);
	}

	/**
	 * Opens the product detail screen from the viscidityproduct package, whereas
	 * showProductDetailAgent opens a different detail activity.
	 */
	public static void showProductDetail(Activity activity, long productId) {
		ProductDetails_.intent(activity).productId(productId).start();
	}

	/**
	 * activityFlag is passed through unchanged; its meaning is decided by DetailsActivity_.
	 */
	public static void showProductDetailAgent(Activity activity,
			long productId, int activityFlag) {
		DetailsActivity_.intent(activity).productId(productId)
				.activityFlag(activityFlag).start();
	}

	/**
	 * The list is cast to ArrayList before being handed to the builder, so callers must pass an
	 * ArrayList (or a subclass); any other List implementation throws ClassCastException here. The
	 * chosen key comes back through the result for requst.
	 */
	public static void showFilterChoose(Activity activity, String title,
			FilterType type, List<KeyValueModel> keyValueModels,
			String defaultKey, int requst) {
		FilterChooseActivity_.intent(activity).title(title).type(type)
				.key(defaultKey).keyValueModels((ArrayList<KeyValueModel>) keyValueModels)
				.startForResult(requst);
	}

	public static void showShop(Activity activity, int shopId) {
		ShopNetworkActivity_.intent(activity).shopId(shopId).start();
	}

	/**
	 * categoryId and searchKey are boxed or reference types and may be null; activityCode is
	 * forwarded as is, and the result returns under requstCode.
	 */
	public static void showShopProductList(Activity activity, int shopId,
			Integer categoryId, String searchKey, int activityCode,
			int requstCode) {
		ShopProductListActivity_.intent(activity).shopId(shopId)
				.categoryId(categoryId).searchKey(searchKey)
				.activityCode(activityCode).startForResult(requstCode);
	}

	/**
	 * Unlike showRecyclerListActivity, this sets no title and puts the parameter extra even when
	 * it is null; shopId always travels as an int extra.
	 */
	public static void showShopRecyclerListActivity(Activity activity,
			int shopId, OnlineProductQueryParameter parameter, Integer catalogId) {
		Intent intent = new Intent(activity, ShopRecyclerListActivity.class);
		intent.putExtra("shopId", shopId);
		intent.putExtra("parameter", parameter);
		intent.putExtra("catalogId", catalogId);
		activity.startActivity(intent);
	}

	/**
	 * The chosen region comes back through onActivityResult with the given code.
	 */
	public static void showRegion(Activity activity, int code) {
		RegionActivity_.intent(activity).startForResult(code);
	}

	/**
	 * The title and the order status filter are both chosen by the caller, so one screen serves
	 * every order tab.
	 */
	public static void showOrderList(Activity activity, String title,
			OrderStatus status) {
		OrderActivity_.intent(activity).title(title).status(status).start();
	}

	public static void showSetting(Activity activity) {
		SettingActivity_.intent(activity).start();
	}

	public static void showAbout(Activity activity) {
		AboutActivity_.intent(activity).start();
	}

	public static void showFeedBack(Activity activity) {
		FeedbackActivity_.intent(activity).start();
	}

	public static void showAttention(Activity activity) {
		AttentionActivity_.intent(activity).start();
	}

	public static void showAddress(Activity activity) {
		AddressActivity_.intent(activity).start();
	}

	public static void showHistory(Activity activity) {
		HistoryActivity_.intent(activity).start();
	}

	/**
	 * Opens the letter main screen on the "TAB_AGENT" tab. The other tab strings used here are
	 * "TAB_ADDRESSLIST", "TAB_SHARING" and "TAB_MY"; showLetter passes no tab at all.
	 */
	public static void showLetterAgent(Activity activity) {
		LetterMainActivity_.intent(activity).currentTab("TAB_AGENT").start();
	}

	public static void showAgentSearch(Activity activity) {
		LetterAgentSearchActivity_.intent(activity).start();
	}

	public static void showSiteMessage(Activity activity) {
		LetterAgentMineNoticeActivity_.intent(activity).start();
	}

	/**
	 * Started for a result so the notice list can update after the detail screen closes under
	 * requestCode.
	 */
	public static void showSiteMessageDetail(Activity activity, long messageId,
			int requestCode) {
		LetterAgentMineNoticeDetailActivity_.intent(activity)
				.messageId(messageId).startForResult(requestCode);
	}

	/**
	 * The friend's name is sent as the keyword extra of the target screen.
	 */
	public static void showFriendAgentItems(Activity activity, int friendId,
			String name) {
		LetterFriendAgentItemsActivity_.intent(activity).friendId(friendId)
				.keyword(name).start();
	}

	public static void showMyAgentItems(Activity activity, int friendId) {
		LetterMyAgentingActivity_.intent(activity).start();
	}

	public static void showLetterContacts(Activity activity) {
		LetterMainActivity_.intent(activity).currentTab("TAB_ADDRESSLIST")
				.start();
	}

	public static void showAddContacts(Activity activity) {
		LetterAddContactsActivity_.intent(activity).start();
	}

	public static void showPhoneContacts(Activity activity) {
		LetterPhoneContactsActivity_.intent(activity).start();
	}

	public static void showNewContactsList(Activity activity) {
		LetterNewContactsActivity_.intent(activity).start();
	}

	/**
	 * The three contacts info launchers open the same screen and differ only in the ActivityFlag
	 * they set: MEMBER here, STRANGE_MEMBER and ACCEPT_MEMBER below.
	 */
	public static void showContactsInfo(Activity activity, String agentCode) {
		LetterContactsInfoActivity_.intent(activity).memberId(agentCode)
				.flag(ActivityFlag.MEMBER).start();
	}

	public static void showStrangeContactsInfo(Activity activity,
			String agentCode) {
		LetterContactsInfoActivity_.intent(activity).memberId(agentCode)
				.flag(ActivityFlag.STRANGE_MEMBER).start();
	}

	/**
	 * Same as the two-argument STRANGE_MEMBER launcher but also carries the contacts log entry.
	 */
	public static void showStrangeContactsInfo(Activity activity,
			String agentCode, ContactsLog contactsLog) {
		LetterContactsInfoActivity_.intent(activity).memberId(agentCode)
				.contactsLog(contactsLog).flag(ActivityFlag.STRANGE_MEMBER)
				.start();
	}

	public static void showAcceptContactsInfo(Activity activity,
			String agentCode) {
		LetterContactsInfoActivity_.intent(activity).memberId(agentCode)
				.flag(ActivityFlag.ACCEPT_MEMBER).start();
	}

	/**
	 * The request screen has two modes chosen by flag: LETTER_REQUEST_ADD with a recipient code
	 * and log entry, or LETTER_REQUEST_INVITE with a Contacts object as below.
	 */
	public static void showAddContactsRequest(Activity activity,
			String agentCode, ContactsLog contactsLog) {
		LetterContactsRequestActivity_.intent(activity).recipient(agentCode)
				.contactsLog(contactsLog).flag(ActivityFlag.LETTER_REQUEST_ADD)
				.start();
	}

	public static void showInviteContactsRequest(Activity activity,
			Contacts contacts) {
		LetterContactsRequestActivity_.intent(activity).contacts(contacts)
				.flag(ActivityFlag.LETTER_REQUEST_INVITE).start();
	}

	public static void showContactsMore(Activity activity, int friendId) {
		LetterContactsMoreActivity_.intent(activity).friendId(friendId).start();
	}

	/**
	 * Passes the whole Friend object; the edited remark returns through requestCode.
	 */
	public static void showContactsRemark(Activity activity, Friend friend,
			int requestCode) {
		LetterContactsRemark_.intent(activity).friend(friend)
				.startForResult(requestCode);
	}

	public static void showChannel(Activity activity, Friend friend) {
		LetterChannelActivity_.intent(activity).friend(friend).start();
	}

	public static void showLetterSharing(Activity activity) {
		LetterMainActivity_.intent(activity).currentTab("TAB_SHARING").start();
	}

	/**
	 * Started for a result so the sharing list can refresh after publishing; the next overload
	 * starts the same screen without a result.
	 */
	public static void showLetterSharePublish(Activity activity, int requestCode) {
		LetterSharePublishActivity_.intent(activity).startForResult(
				requestCode);
	}

	public static void showLetterSharePublish(Activity activity) {
		LetterSharePublishActivity_.intent(activity).start();
	}

	/**
	 * Reuses the share publish screen, pre-filled with a link's title, target, type and image, and
	 * without requesting a result.
	 */
	public static void showCommentPublish(Activity activity, String title,
			String linkTarget, InternalLinkType linkType, String imgeUrl) {
		LetterSharePublishActivity_.intent(activity).title(title)
				.linkTarget(linkTarget).linkType(linkType).imgeUrl(imgeUrl)
				.start();
	}

	public static void showPublishActivity(Activity activity, String linkName,
			AddingFeedModel addingFeedModel) {
		PublishActivity_.intent(activity).linkName(linkName)
				.addingFeedModel(addingFeedModel).start();
	}

	/**
	 * Identical to showPublishActivity except that it also sets the title extra.
	 */
	public static void showPublishActivityAddTitle(Activity activity,
			String linkName, AddingFeedModel addingFeedModel, String title) {
		PublishActivity_.intent(activity).linkName(linkName)
				.addingFeedModel(addingFeedModel).title(title).start();
	}

	/**
	 * messageNum is passed as the operaType extra; showOperaMessageActivity opens the same screen
	 * for a result.
	 */
	public static void showToMe(Activity activity, int messageNum) {
		LetterToMeActivity_.intent(activity).operaType(messageNum).start();
	}

	/**
	 * maxNum caps how many photos the screen accepts, isRequest is forwarded to it, and the
	 * selection returns under request_code.
	 */
	public static void showSelectPhoto(Activity activity, int maxNum,
			boolean isRequest, int request_code) {
		LetterShareSelectPhotoActivity_.intent(activity).maxNum(maxNum)
				.isRequest(isRequest).startForResult(request_code);
	}

	/**
	 * Opens the same agent item screen as showAgentItem, but for a result so the chosen link
	 * returns to the caller.
	 */
	public static void showAddLink(Activity activity, int request_code) {
		LetterMineAgentItemActivity_.intent(activity).startForResult(
				request_code);
	}

	public static void showShareLink(Activity activity, int request_code) {
		ShareLinkActivity_.intent(activity).startForResult(
				request_code);
	}

	public static void showLetterMySharing(Activity activity) {
		LetterMySharingActivity_.intent(activity).start();
	}

	/**
	 * Sends both the id and the model; the caller learns of changes made on the detail screen
	 * through requestCode.
	 */
	public static void showShareDetails(Activity activity, Long notionId,
			NotionModel model, int requestCode) {
		ShareDetailsActivity_.intent(activity).notionId(notionId).model(model)
				.startForResult(requestCode);
	}

	public static void showNotionArticle(Activity activity, String url,
			ListArticleModel articleModel) {
		LetterArticleActivity_.intent(activity).url(url)
				.articleModel(articleModel).start();
	}

	public static void showImpeachment(Activity activity,
			ImpeachmentType type, Long targetId) {
		LetterImpeachmentActivity_.intent(activity).type(type)
				.targetId(targetId).start();
	}

	public static void showMySetting(Activity activity) {
		LetterSettingActivity_.intent(activity).start();
	}

	public static void showMyHelp(Activity activity) {
		LetterMyHelpActivity_.intent(activity).start();
	}

	public static void showLetterProductAttentionActivity(Activity activity) {
		LetterProductAttentionActivity_.intent(activity).start();
	}

	public static void showLetterShopAttentionActivity(Activity activity) {
		LetterShopAttentionActivity_.intent(activity).start();
	}

	public static void showLetterMy(Activity activity) {
		LetterMainActivity_.intent(activity).currentTab("TAB_MY").start();
	}

	public static void showUpdateMy(Activity activity) {
		LetterUpdateMyActivity_.intent(activity).start();
	}

	public static void showUpdateName(Activity activity, String name,
			int requestCode) {
		LetterUpdateNameActivity_.intent(activity).name(name)
				.startForResult(requestCode);
	}

	public static void showFavorite(Activity activity) {
		LetterFavoriteArticlesActivity_.intent(activity).start();
	}

	/**
	 * flag is forwarded as isMember; the five-argument overload also carries the product and an
	 * existing verification code id and value.
	 */
	public static void showRegisterLetter(Activity activity, boolean flag) {
		LetterRegisterActivity_.intent(activity).isMember(flag).start();
	}

	public static void showRegisterLetter(Activity activity, boolean flag,
			ProductModel productModel, Long verifyCodeId, String verifyCode) {
		LetterRegisterActivity_.intent(activity).isMember(flag)
				.productModel(productModel).verifyCodeId(verifyCodeId)
				.verifyCode(verifyCode).start();
	}

	public static void showRegisterValidLetter(Activity activity,
			AlteringAgent alteringAgent, ProductModel productModel) {
		LetterRegisterValidateActivity_.intent(activity)
				.alteringAgent(alteringAgent).productModel(productModel)
				.start();
	}

	public static void showAgentItem(Activity activity) {
		LetterMineAgentItemActivity_.intent(activity).start();
	}

	/**
	 * Takes a Context rather than an Activity, so it can be called from non-activity code;
	 * position is the index of the first image to show.
	 */
	public static void showImagePager(Context context, int position,
			String[] imageUrls) {
		ImagePagerActivity_.intent(context).index(position).urls(imageUrls)
				.start();
	}

	/**
	 * Sets actionFlag 2, which the plain viewer launcher leaves unset, and starts for a result so
	 * the caller learns which images remain.
	 */
	public static void showAndDelImagePager(Activity activity, int position,
			String[] imageUrls, int requestCode) {
		ImagePagerActivity_.intent(activity).index(position).urls(imageUrls)
				.actionFlag(2).startForResult(requestCode);

	}

	/**
	 * Short toast from a literal string.
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Short toast from a string resource id, which Toast resolves itself.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
/**
 * 时间可设定
 * @param cont
 * @param msg
 * @param length
 */
	public static void ToastMessage(Context cont, String msg, int length) {
		Toast.makeText(cont, msg, length).show();
	}

	/**
	 * Looks up a public static field of R.drawable whose name equals mIconStr and shows the
	 * resource id it holds; for a static field the argument to getInt is ignored. If the name has
	 * no matching field or is null, the exception is caught and logged, and the ImageView keeps
	 * its previous image.
	 */
	public static void getDrawableByName(ImageView iv, String mIconStr) {
		Class drawable = R.drawable.class;
		Field field = null;
		try {
			field = drawable.getField(mIconStr);
			int r_id = field.getInt(field.getName());
			iv.setImageResource(r_id);
		} catch (Exception e) {
			Log.e(TAG, "PICTURE NOT　FOUND！");
		}

	}

	// 再按一次退出程序
	public static long Exit(Context cont, long mExitTime) {
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			ToastMessage(cont, R.string.exit);
			mExitTime = System.currentTimeMillis();
		} else {
			AppManager.getInstance().AppExit(cont);
		}
		return mExitTime;
	}

	/**
	 * Shows counts 1 to 98 as written and caps anything from 99 up at "99", so 150 shows "99" and
	 * 5 shows "5"; zero or negative counts hide the view with GONE, which also frees its layout
	 * space.
	 */
	public static void setTextViewCount(int count, TextView textView) {
		if (count > 0) {
			textView.setVisibility(View.VISIBLE);
			if (count >= 99) {
				textView.setText("99");
			} else
				textView.setText(Integer.toString(count));
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	public static void showMobileSpecial(Activity activity) {
		SpecialProductActivity_.intent(activity).start();
	}

	public static void showShareTop(Activity activity) {
		ShareTopActivity_.intent(activity).start();
	}

	public static void sendAppCrashReport(final Context context,
			final String crashReport) {
		
	}

	public static void showCourseArticle(Activity activity) {
		CourseArticleActivity_.intent(activity).start();
	}

	/**
	 * Plain launch with flag 1; the for-result variant below sets flag 2, which lets the detail
	 * screen tell the two callers apart.
	 */
	public static void showCourseArticleDetail(Activity activity,
			long articleId, String articleUrl) {
		CourseArticleDetailActivity_.intent(activity).id(articleId)
				.url(articleUrl).flag(1).start();
	}

	public static void showCourseArticleDetailForResult(Activity activity,
			long articleId, String articleUrl, int requestCode) {
		CourseArticleDetailActivity_.intent(activity).id(articleId)
				.url(articleUrl).flag(2).startForResult(requestCode);
	}

	public static void showFavoritesArticleActivity(Activity activity) {
		FavoritesArticleActivity_.intent(activity).start();
	}

	public static void showMessageActivity(Activity activity,
			MessageParameterModel mpm) {
		MessageActivity_.intent(activity).mpm(mpm).start();
	}

	/**
	 * Same screen and operaType extra as showToMe, but started for a result under requestCode.
	 */
	public static void showOperaMessageActivity(Activity activity,
			int messageNum, int requestCode) {
		LetterToMeActivity_.intent(activity).operaType(messageNum)
				.startForResult(requestCode);
	}

	/**
	 * isFirst is forwarded to the details, success and fail screens of the shop agent flow alike.
	 */
	public static void showShopAgentDetailsActivity(Activity activity,
			int shopId, boolean isFirst) {
		ShopAgentDetailsActivity_.intent(activity).shopId(shopId)
				.isFirst(isFirst).start();
	}

	public static void showShopAgentIntroductionActivity(Activity activity,
			int shopId) {
		ShopAgentIntroductionActivity_.intent(activity).shopId(shopId).start();
	}

	/**
	 * Carries the resulting agentCode together with the shop id and isFirst to the success screen.
	 */
	public static void showShopAgentSuccessActivity(Activity activity,
			int shopId, String agentCode, boolean isFirst) {
		ShopAgentSuccessActivity_.intent(activity).shopId(shopId)
				.agentCode(agentCode).isFirst(isFirst).start();
	}

	/**
	 * activityTag is sent as the tag extra of the fail screen.
	 */
	public static void showShopAgentFailActivity(Activity activity,
			int shopId, boolean isFirst, int activityTag) {
		ShopAgentFailActivity_.intent(activity).shopId(shopId).isFirst(isFirst)
				.tag(activityTag).start();
	}

	public static void showAgentHelperHomeActivity(Activity activity) {
		AgentHelperHomeActivity_.intent(activity).start();
	}

	public static void showAgentIntroductionActivity(Activity activity) {
		AgentIntroductionActivity_.intent(activity).start();
	}

	public static void showShopAgentInformationActivity(Activity activity) {
		ShopAgentInformationActivity_.intent(activity).start();
	}

	public static void showAgentingShopActivity(Activity activity) {
		AgentingShopActivity_.intent(activity).start();
	}

	/**
	 * Started for a result so the caller can refresh after the shop's data screen closes.
	 */
	public static void showAgentingShopDataActivity(Activity activity,
			int shopId, int requestCode) {
		AgentingShopDataActivity_.intent(activity).shopId(shopId)
				.startForResult(requestCode);
	}

	/**
	 * Opens the same help screen as showMyHelp.
	 */
	public static void showAgentHelpActivity(Activity activity) {
		LetterMyHelpActivity_.intent(activity).start();
	}

	public static void showMyBankCardActivity(Activity activity) {
		MyBankCardActivity_.intent(activity).start();
	}

	/**
	 * isCountDown is stored as the tag extra of the bank card screen; the next method does the
	 * same but for a result.
	 */
	public static void showAddBankCardActivity(Activity activity,
			int isCountDown) {
		UpdateBankCardActivity_.intent(activity).tag(isCountDown).start();
	}

	public static void showAddBankCardActivityForResult(Activity activity,
			int isCountDown, int requestCode) {
		UpdateBankCardActivity_.intent(activity).tag(isCountDown)
				.startForResult(requestCode);
	}

	public static void showWithdrawActivity(Activity activity,
			AgentHelperModel model) {
		WithdrawActivity_.intent(activity).model(model).start();
	}

	/**
	 * The balance stays a BigDecimal all the way to the SMS screen, so no floating-point rounding
	 * is introduced on the way.
	 */
	public static void showWithdrawSmsActivity(Activity activity,
			BigDecimal balance) {
		WithdrawSmsActivity_.intent(activity).balance(balance).start();
	}

	public static void showWithdrawResultsActivity(Activity activity,
			boolean result) {
		// The boolean outcome decides what the results screen shows.
		WithdrawResultsActivity_.intent(activity).result(result).start();
	}

	public static void showSelectBankActivity(Activity activity, int requestCode) {
		SelectBankActivity_.intent(activity).startForResult(requestCode);
	}

	public static void showShareProductActivity(Activity activity, int pageNo) {
		ShareProductActivity_.intent(activity)
		.pageNo(pageNo)
		.start();
	}

	/**
	 * isRequest and shopId go to the product screen, and the picked products return under
	 * requestCode.
	 */
	public static void showAgentShopProductsActicity(Activity activity,
			boolean isRequest,int shopId,int requestCode) {
		AgentShopProductsActivity_.intent(activity).isRequest(isRequest).shopId(shopId)
				.startForResult(requestCode);
	}

	/**
	 * The feed id is a boxed Long, so a null id reaches the screen unchanged; changes come back
	 * under requestCode.
	 */
	public static void showFeedActivityForResult(Activity activity, Long mFeedId, int requestCode) {
		FeedActivity_.intent(activity)
		.mFeedId(mFeedId)
				.startForResult(requestCode);
		
	}

	/**
	 * pageNo tells the message screen which page to start on, as it does for the share product
	 * screen above.
	 */
	public static void showMyMessageActivity(Activity activity,int pageNo) {
		MyMessageActivity_.intent(activity).pageNo(pageNo).start();
	}

}
