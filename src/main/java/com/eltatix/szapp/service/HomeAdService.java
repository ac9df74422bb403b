/*
 * Runs the ad carousel of HomeActivity. show replaces the data, builds one page image and one
 * indicator dot per entry, installs them in the activity's pager, and restarts a timer. A
 * single-thread scheduler advances currentItem every three seconds and posts a message, and the
 * Handler applies the page change on its own thread. The page listener writes swipes back into
 * currentItem and moves the highlighted dot. Tapping a page opens a screen chosen by the entry's
 * type and target.
 */
package com.eltatix.szapp.service;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.CarouselGroupModel;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.ui.activity.DetailActivity_;
import com.eltatix.szapp.ui.activity.ListActivity_;
import com.eltatix.szapp.ui.home.HomeActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class HomeAdService {
	private static final String TAG = "HomeAdService";

	/**
	 * HomeAdService_ injects this field only when the bean's Context is a HomeActivity. show and
	 * the click handler read adViewPager and adViewPagerIndicator from it, so it must be set
	 * before show runs.
	 */
	@RootContext
	HomeActivity rootView;

	private boolean isContinue = true;
	boolean isAdChange = false;
	/**
	 * These are parallel lists: index i holds the page image and the dot for datas entry i.
	 * initAdViewPager clears and refills them in place.
	 */
	private List<ImageView> imageViews, dots;
	private List<CarouselGroupModel> datas = new ArrayList<CarouselGroupModel>();

	// 记录当前第几页
	int currentItem = 0;

	// handler将确保 viewPager.setCurrentItem和runable在一个线程中执行
	private Handler handler = new Handler() {

		// A Handler built with the no-argument constructor is tied to the Looper of the thread
		// that creates this bean. setCurrentItem therefore runs there and not on the scheduler
		// thread.
		@Override
		public void handleMessage(Message msg) {
			rootView.adViewPager.setCurrentItem(currentItem);
		}

	};

	/**
	 * 执行轮播图切换任务
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (rootView.adViewPager) {
				// The index wraps around: with 3 images, currentItem 2 becomes 0. With zero images
				// the modulo throws ArithmeticException, which stops further runs of this
				// scheduled task.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	private ScheduledExecutorService scheduledExecutorService = Executors
			.newSingleThreadScheduledExecutor();

	private ScheduledFuture<?> scrollFuture;

	/**
	 * A null list is treated as empty. Old dots are removed before initAdViewPager adds the new
	 * ones, so dots do not pile up across calls.
	 */
	public void show(List<CarouselGroupModel> list) {
		this.datas.clear();
		if (list != null) {
			this.datas.addAll(list);
		}
		rootView.adViewPagerIndicator.removeAllViews();
		initAdViewPager();

	}

	private void initAdViewPager() {
		if (imageViews == null) {
			imageViews = new ArrayList<ImageView>();
			dots = new ArrayList<ImageView>();
		} else {
			imageViews.clear();
			dots.clear();
		}

		for (int i = 0; i < datas.size(); i++) {
			ImageView imageView = new ImageView(rootView);
			CarouselGroupModel carouselGroupModel = datas.get(i);

			ImageUtil.loadImage(rootView.getBaseContext(),
					carouselGroupModel.getUrl(), imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new ImageClick(carouselGroupModel));
			imageViews.add(imageView);

			ImageView view = new ImageView(rootView);
			// The dot is 15 by 15 pixels with 5-pixel left and right margins, since
			// LinearLayout.LayoutParams takes pixel sizes.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(5, 0, 5, 0);

			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.dot_normal);
			dots.add(view);
			rootView.adViewPagerIndicator.addView(view);
		}
		rootView.adViewPager.setAdapter(new MyAdapter(imageViews));
		rootView.adViewPager
				.setOnPageChangeListener(new MyPageChangeListener());

		// Cancelling the previous task before scheduling a new one leaves a single timer however
		// often show runs. Passing false lets a run already in progress finish.
		if (scrollFuture != null) {
			scrollFuture.cancel(false);
		}
		// The first advance comes 1 second after scheduling, then one every 3 seconds.
		scrollFuture = scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	class ImageClick implements View.OnClickListener {
		CarouselGroupModel image;

		public ImageClick(CarouselGroupModel image) {
			this.image = image;
		}

		@Override
		public void onClick(View v) {
			try {
				// A blank target makes the entry do nothing when tapped. This includes
				// ACTIVITY_LIST, whose branch never reads the target.
				if (StringUtils.isBlank(image.getTarget())) {
					return;
				}
				// A null type throws, and so does a target or shopId that does not parse as a
				// number, for example "12a". The catch below logs the exception and no screen
				// opens.
				switch (image.getType()) {
				case PRODUCT:
					UIHelper.showProductDetail(rootView,
							Long.parseLong(image.getTarget()));
					break;
				case PRODUCT_CATEGORY:
					UIHelper.showProductList(rootView, "",
							StringUtils.stringToInt(image.getTarget()));
					break;
				case SHOP_CATEGORY:
					// Needs both the shop id and the category target, each parsed as an int.
					if (!StringUtils.isBlank(image.getShopId())) {
						OnlineProductQueryParameter param = new OnlineProductQueryParameter();
						param.name = "";
						UIHelper.showShopRecyclerListActivity(rootView,
								Integer.parseInt(image.getShopId()), param,
								Integer.parseInt(image.getTarget()));
					}
					break;
				case BRAND:
					UIHelper.showProductList(rootView, image.getTarget());
					break;
				case SHOP:
					UIHelper.showShop(rootView,
							Integer.parseInt(image.getTarget()));
					break;
				case ACTIVITY_LIST:
					ListActivity_.intent(rootView).start();
					break;

				case PROMOTION:
					DetailActivity_.intent(rootView)
							.target(image.getTarget()).start();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				// String.valueOf turns a null exception message into the text "null" before it is
				// logged.
				Log.e(TAG, String.valueOf(e.getMessage()), e);
			}

		}
	}

	/**
	 * 填充ViewPager页面的适配器
	 */
	private class MyAdapter extends PagerAdapter {
		private List<ImageView> tmpImageViews;

		public MyAdapter(List<ImageView> tmpImageViews2) {
			tmpImageViews = tmpImageViews2;
		}

		@Override
		public int getCount() {
			// Counts the outer imageViews list. initAdViewPager passes that same list object to
			// the constructor, so the count matches tmpImageViews.
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(tmpImageViews.get(position));
			return tmpImageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			// Copying the position into currentItem makes the next timed advance continue from the
			// page the user swiped to. The dot at oldPosition is reset before the new one is
			// highlighted.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

}
