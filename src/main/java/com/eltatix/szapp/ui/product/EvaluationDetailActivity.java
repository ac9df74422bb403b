/*
 * Shows the rating summary and a paged, filterable list of reviews for the product whose id and
 * title arrive as extras. Once the views are bound, two background requests run. One fetches
 * per-star counts that showProgress turns into percentage bars, an average score and tab labels.
 * The other fetches one page of ten reviews into the list adapter. The filter radio group and the
 * scroll listener share pageNo, scores, isRefresh, loadFinish and isNext, which decide whether a
 * response replaces or extends the list and whether another page may be requested.
 */
package com.eltatix.szapp.ui.product;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.ProductEvaluationModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.ProductService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.MyGridView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

/**
 * AndroidAnnotations fills the extra, view, resource and application fields, and runs the
 * AfterInject method before the AfterViews one.
 */
@EActivity(R.layout.activity_evaluation_detail)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class EvaluationDetailActivity extends BaseActivity{
	@Extra
	String productTitle;

	@Extra
	long productId;

	@ViewById(R.id.header_title)
	TextView title;

	@App
	BaseApplication application;

	@ColorRes(R.color.font_pink_color)
	int pinkColor;

	@ColorRes(R.color.font_grey_color)
	int greyColor;

	@ViewById
	ProgressBar pb_very_good;

	@ViewById
	ProgressBar pb_good;

	@ViewById
	ProgressBar pb_other;

	@DrawableRes(R.drawable.options_bar)
	Drawable optionBar;

	@ViewById(R.id.veryGood)
	TextView veryGood;

	@ViewById(R.id.other)
	TextView other;

	@ViewById(R.id.good)
	TextView good;

	@ViewById(R.id.evaluateScore)
	TextView evaluateScore;

	@ViewById(R.id.allEvaluation)
	RadioButton allEvaluation;

	@ViewById(R.id.veryGoodEvaluation)
	RadioButton veryGoodEvaluation;

	@ViewById(R.id.goodEvaluation)
	RadioButton goodEvaluation;

	@ViewById(R.id.otherEvaluation)
	RadioButton otherEvaluation;

	@ViewById(R.id.lv_product_evaluation)
	ListView lv_evaluation;

	@ViewById(R.id.tv_product_evaluation_empty)
	TextView tv_empty;

	@ViewById(R.id.filterRadioGroup)
	RadioGroup filterRadioGroup;

	QuickAdapter<ProductEvaluationModel> evaluateAdapter;
	private View footer;

	@StringRes(R.string.all_evaluation)
	String allStr;

	@StringRes(R.string.very_good_evaluation)
	String veryGoodStr;

	@StringRes(R.string.good_evaluation)
	String goodStr;

	@StringRes(R.string.other_evaluation)
	String otherStr;

	@StringRes(R.string.evaluation_add_on)
	String evaluationAddOnStr;

	@StringRes(R.string.evaluation_revert)
	String evaluationRevertStr;

	@StringRes(R.string.decimal_one)
	String decimalOneStr;

	ProductService productService;

	/**
	 * Score filter sent with each review request: null for all reviews, otherwise a
	 * comma-separated list of star values chosen by the filter tabs.
	 */
	String scores;

	/**
	 * One-based index of the most recently requested page; a failed later page rolls it back by
	 * one.
	 */
	int pageNo = 1;
	/**
	 * True when the next response should replace the list rather than append to it.
	 */
	private boolean isRefresh = false;
	/**
	 * False while a further page is loading, so reaching the end of the list again does not
	 * request it twice.
	 */
	private boolean loadFinish = true;
	/**
	 * Cleared once a page comes back with fewer than ten reviews or none, which stops further page
	 * requests until a filter change sets it again.
	 */
	private boolean isNext = true;

	@AfterInject
	void afterInject(){
		// Created here because afterViews immediately starts both load methods, which use it.
		productService = CcmallClient.createService(ProductService.class);
	}

	@AfterViews
	void afterViews(){
		title.setText(productTitle);
		evaluateScore.getPaint().setFakeBoldText(true);
		// Loading footer, inflated once and attached to the list only while a further page loads.
		footer = getLayoutInflater().inflate(R.layout.loadmore, null);
		initEvaluateAdapter();
		loadScore();
		loadEvaluations();
		// setCompoundDrawables draws with the drawable's own bounds, so without this the underline
		// indicator would have zero size and not show.
		optionBar.setBounds(0, 0, optionBar.getMinimumWidth(), optionBar.getMinimumHeight());
		filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup radioGroup, int i) {
				// Every tab is reset to grey with no underline first, so only the checked tab ends
				// up pink and underlined.
				allEvaluation.setTextColor(greyColor);
				veryGoodEvaluation.setTextColor(greyColor);
				goodEvaluation.setTextColor(greyColor);
				otherEvaluation.setTextColor(greyColor);
				allEvaluation.setCompoundDrawables(null, null, null, null);
				veryGoodEvaluation.setCompoundDrawables(null, null, null, null);
				goodEvaluation.setCompoundDrawables(null, null, null, null);
				otherEvaluation.setCompoundDrawables(null, null, null, null);
				switch (i){
					case R.id.allEvaluation:
						scores = null;
						allEvaluation.setCompoundDrawables(null, null, null, optionBar);
						allEvaluation.setTextColor(pinkColor);
						break;
					case R.id.veryGoodEvaluation:
						scores = "5";
						veryGoodEvaluation.setCompoundDrawables(null, null, null, optionBar);
						veryGoodEvaluation.setTextColor(pinkColor);
						break;
					case R.id.goodEvaluation:
						scores = "4";
						goodEvaluation.setCompoundDrawables(null, null, null, optionBar);
						goodEvaluation.setTextColor(pinkColor);
						break;
					case R.id.otherEvaluation:
						// Scores 1 to 3 form the "other" bucket, the same grouping as otherNum in
						// showProgress.
						scores = "1,2,3";
						otherEvaluation.setCompoundDrawables(null, null, null, optionBar);
						otherEvaluation.setTextColor(pinkColor);
						break;
				}
				// A filter change restarts at page one and replaces the list; isNext is set again
				// because the new filter may have several pages.
				pageNo = 1;
				isRefresh = true;
				isNext = true;
				loadEvaluations();
			}
		});
	}

	@UiThread
	void initEvaluateAdapter(){
		evaluateAdapter = new QuickAdapter<ProductEvaluationModel>(this, R.layout.evaluation_list_item_view, null) {
			@Override
			protected void convert(BaseAdapterHelper helper, ProductEvaluationModel item) {
				// Anonymous reviews show a fixed label instead of the user name.
				helper.setText(R.id.username, item.isAnonymous()?"匿名":item.getUsername())
						.setText(R.id.commentTime1, item.getCreateTime())
						;
				// Each optional section is shown or hidden explicitly for every item, so a reused
				// row view never keeps text from an earlier review.
				if (!StringUtils.isBlank(item.getComment1())){
					helper.setVisible(R.id.ll_comment_one, true)
							.setText(R.id.tv_comment_one, item.getComment1())
							.setText(R.id.normItems, item.getNormItems())
					;
				} else {
					helper.setVisible(R.id.ll_comment_one, false);
				}
				if (!StringUtils.isBlank(item.getExplanation1())){
					helper.setVisible(R.id.ll_evaluation_revert_one, true)
							.setText(R.id.tv_evaluation_revert_one, String.format(evaluationRevertStr, item.getExplanation1()))
					;
				} else {
					helper.setVisible(R.id.ll_evaluation_revert_one, false);
				}
				if (!StringUtils.isBlank(item.getComment2())){
					helper.setVisible(R.id.ll_comment_two, true)
							.setText(R.id.tv_comment_two, String.format(evaluationAddOnStr, item.getComment2()))
					;
				} else {
					helper.setVisible(R.id.ll_comment_two, false);
				}
				if (!StringUtils.isBlank(item.getExplanation2())){
					helper.setVisible(R.id.ll_evaluation_revert_two, true)
							.setText(R.id.tv_evaluation_revert_two, String.format(evaluationRevertStr, item.getExplanation2()))
					;
				} else {
					helper.setVisible(R.id.ll_evaluation_revert_two, false);
				}
				// Rows without image urls hide the grid; rows with urls get a new image adapter on
				// every bind.
				if (item.getImageUrls() != null){
					initImageView(item.getImageUrls(),
							(MyGridView)helper.getView().findViewById(R.id.gv_evaluation_image));
				} else {
					helper.setVisible(R.id.gv_evaluation_image, false);
				}
			}
		};
		lv_evaluation.setAdapter(evaluateAdapter);
		lv_evaluation.setEmptyView(tv_empty);
		lv_evaluation.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			// Requests the next page when the last row is visible, more than one review is shown,
			// no page is loading and the last page was full. Example: with 10 reviews and no
			// footer, totalItemCount is 10, so showing position 9 triggers page 2.
			@Override
			public void onScroll(AbsListView absListView, int firstItem, int visibleItemCount, int totalItemCount) {

				// 数据已经加载了一页
				if (evaluateAdapter.getCount()>1
						&& (lv_evaluation.getLastVisiblePosition() + 1) == totalItemCount
						&& loadFinish
						&& isNext) {
					// Cleared before the request so scroll callbacks during the load are ignored;
					// both callbacks set it back.
					loadFinish=false;
					isRefresh = false;
					pageNo+=1;
					// 加载更多功能的代码
					lv_evaluation.addFooterView(footer);
					loadEvaluations();
				}
			}
		});
	}

	@UiThread
	void initImageView(final String[] imageUrls, MyGridView gridView) {
		gridView.setVisibility(View.VISIBLE);
		// Thumbnail edge length, derived from 60 by Utils.getScreenDimens and applied to every
		// image as a square.
		final int finalDimens = Utils.getScreenDimens(this, 60);
		QuickAdapter<String> quickAdapter = new QuickAdapter<String>(this, R.layout.gridview_image_item, Arrays.asList(imageUrls)){
			@Override
			protected void convert(BaseAdapterHelper helper, String url) {
				ImageView imageView = (ImageView)helper.getView().findViewById(R.id.gridview_image_iv);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(finalDimens, finalDimens));
				ImageUtil.loadImage(EvaluationDetailActivity.this, url, imageView);
			}
		};
		gridView.setAdapter(quickAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the whole url array and the tapped index so the pager opens at the tapped
				// image.
				UIHelper.showImagePager(EvaluationDetailActivity.this, position, imageUrls);
			}
		});
	}

	@UiThread
	void updateAdapter(List<ProductEvaluationModel> models) {
		if (models != null && !models.isEmpty()){
			// Fewer than ten items marks the last page, since each request asks for ten.
			if (models.size() < 10){
				isNext = false;
			}
			// On a refresh the old rows are cleared first, so after a filter change only the new
			// filter's results are listed.
			if (isRefresh){
				evaluateAdapter.clear();
			}
			evaluateAdapter.addAll(models);
		} else {
			// an empty further page must not wipe the pages already shown
			isNext = false;
			if (isRefresh){
				evaluateAdapter.clear();
			}
		}
		// The footer is removed whether or not the page had data, which ends the loading
		// indicator.
		if (lv_evaluation.getFooterViewsCount() > 0) {
			lv_evaluation.removeFooterView(footer);
		}
		evaluateAdapter.notifyDataSetChanged();
	}

	@Background
	void loadScore(){
		productService.getScoreCountByProductId(new QueryParameter(productId), new AbstractCallBack<Map<String, String>>() {
			@Override
			public void successful(Map<String, String> map, Response response) {
				// A null body leaves the summary unchanged, and the error callback does nothing.
				if (map != null){
					showProgress(map);
				}
			}

			@Override
			public void error(MyNetWorkError error) {

			}
		});
	}

	@UiThread
	void showProgress(Map<String, String> scoreMap){
		BigDecimal one = null;
		BigDecimal two = null;
		BigDecimal three = null;
		BigDecimal four = null;
		BigDecimal five = null;
		// A missing star key counts as zero; a present value must be a numeric string for the
		// BigDecimal constructor to accept it.
		if (scoreMap.containsKey("1")){
			one = new BigDecimal(scoreMap.get("1"));
		} else {
			one = BigDecimal.ZERO;
		}
		if (scoreMap.containsKey("2")){
			two = new BigDecimal(scoreMap.get("2"));
		} else {
			two = BigDecimal.ZERO;
		}
		if (scoreMap.containsKey("3")){
			three = new BigDecimal(scoreMap.get("3"));
		} else {
			three = BigDecimal.ZERO;
		}
		if (scoreMap.containsKey("4")){
			four = new BigDecimal(scoreMap.get("4"));
		} else {
			four = BigDecimal.ZERO;
		}
		if (scoreMap.containsKey("5")){
			five = new BigDecimal(scoreMap.get("5"));
		} else {
			five = BigDecimal.ZERO;
		}
		BigDecimal otherNum = one.add(two).add(three);
		BigDecimal totalNum = otherNum.add(four).add(five);
		BigDecimal total = new BigDecimal(100);

		int oldScore = 0;
		int goodScore = 0;
		int veryGoodScore = 0;
		BigDecimal score = null;
		// Dividing only by a positive total avoids division by zero; with no reviews every
		// percentage reads 0% and the score reads 0.
		if (totalNum.compareTo(BigDecimal.ZERO) == 1) {
			// Each share is rounded to two decimals, then scaled to a percent. Example: counts of
			// 2 five-star and 1 four-star give a total of 3. The very-good share 2/3 rounds up to
			// 0.67 (67%), the good share 1/3 rounds half-up to 0.33 (33%), and other is 0%.
			oldScore = otherNum.divide(totalNum, 2, BigDecimal.ROUND_HALF_UP).multiply(total).intValue();
			goodScore = four.divide(totalNum, 2, BigDecimal.ROUND_HALF_UP).multiply(total).intValue();
			veryGoodScore = five.divide(totalNum, 2, BigDecimal.ROUND_UP).multiply(total).intValue();
			// Weighted mean of the star values, truncated to one decimal. With the counts above,
			// (2×5 + 1×4)/3 = 4.666… becomes 4.6.
			score = five.multiply(new BigDecimal(5)).add(four.multiply(new BigDecimal(4))).add(three.multiply(new BigDecimal(3))).add(two.multiply(new BigDecimal(2))).add(one.multiply(BigDecimal.ONE)).divide(totalNum, 1, BigDecimal.ROUND_DOWN);
			pb_other.setProgress(oldScore);
			pb_good.setProgress(goodScore);
			pb_very_good.setProgress(veryGoodScore);
			other.setText(oldScore + "%");
			good.setText(goodScore + "%");
			veryGood.setText(veryGoodScore + "%");
			evaluateScore.setText(String.format(decimalOneStr, score));
		} else {
			other.setText("0%");
			good.setText("0%");
			veryGood.setText("0%");
			evaluateScore.setText("0");
		}
		// Tab labels put each bucket's count into HTML-formatted string resources and are set even
		// when the total is zero.
		allEvaluation.setText(Html.fromHtml(String.format(allStr, totalNum)));
		veryGoodEvaluation.setText(Html.fromHtml(String.format(veryGoodStr, five)));
		goodEvaluation.setText(Html.fromHtml(String.format(goodStr, four)));
		otherEvaluation.setText(Html.fromHtml(String.format(otherStr, otherNum)));
	}

	@Background
	void loadEvaluations(){
		// The filter and page are captured at request time, so a response that arrives after the
		// user has changed filter or page can be recognised and dropped.
		final String reqScores = scores;
		final int reqPage = pageNo;
		productService.getEvaluationByProductId(new QueryParameter(productId, reqScores, reqPage, 10), new AbstractCallBack<List<ProductEvaluationModel>>() {
			@Override
			public void successful(List<ProductEvaluationModel> models, Response response) {
				// Set back even for a dropped response, so later scrolling can still request
				// pages.
				loadFinish = true;
				if (reqPage != pageNo || !TextUtils.equals(reqScores, scores)) {
					return;
				}
				updateAdapter(models);
			}

			@Override
			public void error(MyNetWorkError error) {
				loadFinish = true;
				if (reqPage == pageNo && TextUtils.equals(reqScores, scores)) {
					// Rolling back a failed later page lets the next scroll retry that same page;
					// page one has no earlier page to roll back to.
					if (reqPage > 1) {
						pageNo = reqPage - 1;
					}
					if (lv_evaluation.getFooterViewsCount() > 0) {
						lv_evaluation.removeFooterView(footer);
					}
				}
				// The error text is shown whether or not the failed request still matches the
				// current filter and page.
				UIHelper.ToastMessage(EvaluationDetailActivity.this, error.errorStr);
			}
		});
	}

	@Click(R.id.header_back_btn)
	void back(){
		finish();
	}

}
