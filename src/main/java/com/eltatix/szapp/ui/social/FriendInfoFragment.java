/*
 * Shows a social member's profile as two swipeable tabs: the shops the member represents, in a
 * pull-to-refresh list, and the member's feed posts, in a grid inside a scroll view. onCreate
 * reads the member back from the arguments and creates the two services. onCreateView inflates the
 * layout, wires the pager and tab headers, and starts the shop request. Each request callback
 * passes its result and an action code to updateAgentAdapter or updateShareAdapter, which build a
 * tab, replace its rows or append a page. Building the shop tab starts the first feed request, and
 * later feed pages load when a drag ends at the bottom of the scroll view.
 */
package com.eltatix.szapp.ui.social;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.UiThread;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.FeedModel;
import com.eltatix.szapp.model.ListShopModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FeedService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FriendInfoFragment extends Fragment {

	LayoutInflater mInflater;
	
    private SocialMember friend;
    
	private AgentService agentService;
	
	private FeedService feedService; 
	
	/**
	 * Rows behind the share tab: replaced on actions 1 and 2, extended on action 3.
	 */
	private List<FeedModel> notionModels;

	
	private Resources resources;
	
	/**
	 * Holds the two pages in tab order, index 0 the shop list and index 1 the share grid;
	 * MyPagerAdapter is given this same list.
	 */
	private List<View> listViews; // Tab页面列表
	private TextView textView1;
	private TextView textView2;
	private LinearLayout linearLayout1;
	private View view1,view2; // 各个页卡

	private QuickAdapter<ListShopModel> agentAdapter;
	
	private ImageView imageView;// 动画图片
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Width of the first tab header, read on the first page change; 0 means it has not been read
	 * yet.
	 */
	private int textViewW = 0;
	View v;
	private PullToRefreshListView listview1;
	private MyGridView mygridview;
	/**
	 * Rows behind the shop tab: replaced on actions 1 and 2, extended on action 3.
	 */
	private List<ListShopModel> listShopModels;
	private TextView agentNoData;
	private TextView shareNoData;
	
	private ScrollView sl;


	

	private QuickAdapter<FeedModel> shareAdapter;
	ViewPager mViewPager;

	private Context context;

	private BaseApplication application;

	private LinearLayout layout1;

	private LinearLayout layout2;
	
	
	/**
	 * Android recreates fragments through a public no-argument constructor; onCreate then refills
	 * the fields from the activity and the arguments.
	 */
	public FriendInfoFragment(){
		
	}
	

	/**
	 * The member also goes into the arguments, so a fragment the system recreates through the
	 * empty constructor finds it again in onCreate.
	 */
	public FriendInfoFragment(Context context, SocialMember current, BaseApplication application){
		this.context = context;
		this.friend = current;
		this.application = application;
		Bundle args = new Bundle();
		args.putParcelable("friend", current);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the attached activity rather than the constructor, so these are set even
		// after the system recreates the fragment through the empty constructor.
		context = getActivity();
		application = (BaseApplication) getActivity().getApplication();
		friend = getArguments().getParcelable("friend");
		mInflater = LayoutInflater.from(context);
		agentService = CcmallClient.createService(AgentService.class);
		feedService = CcmallClient.createService(FeedService.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.tab_list_fragment, container, false);
        resources = getResources();
		// The order matters: initControl finds the pager and cursor that initViewPager and
		// InitImageView use, and InitTextView needs the friend and application that onCreate set.
		initControl();
		initViewPager();
		InitTextView();
		InitImageView();
		
		
		return v;
	}

	private void initControl() {
		imageView = (ImageView) v.findViewById(R.id.cursor);
		linearLayout1 = (LinearLayout)v.findViewById(R.id.linearLayout1);
	    mViewPager = (ViewPager) v.findViewById(R.id.pvr_user_pager);
		// Only two pages exist, so with a limit of 2 neither page is removed from the pager while
		// the user swipes.
		mViewPager.setOffscreenPageLimit(2);
	 
		
	}

	@UiThread
	void initViewPager() {
		listViews = new ArrayList<View>();
		// Both pages are inflated without a parent; MyPagerAdapter.instantiateItem adds them to
		// the pager directly.
		view1 = mInflater.inflate(R.layout.tab_list_fragment_lay1,null);
		view1.setBackgroundResource(R.color.white);
		view2 = mInflater.inflate(R.layout.tab_list_fragment_gridview,null);
		view2.setBackgroundResource(R.color.white);
		listViews.add(view1);
		listViews.add(view2);
		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// The share tab is not requested here; its first request starts once the shop tab is
		// built.
		findListShopModel(1); // 1 代表初始化 2代表下拉刷新
	}
	

    /**
     * Requests a page of 10 posts by this member; start is 0 for the first page, and for later
     * pages the publish time of the last post shown. Errors are ignored.
     */
    private void findFriendShare(final int action, long start) {
        feedService.memberFeeds(new QueryParameter(friend.getId(), start, 10), new AbstractCallBack<List<FeedModel>>() {
            @Override
            public void successful(List<FeedModel> data, Response response) {
                updateShareAdapter(action, data);
            }

            @Override
            public void error(MyNetWorkError error) {
            }
        });
    }

	/**
	 * Action codes shared with findFriendShare: 1 first load, 2 replace all rows, 3 append a page.
	 * Any other value is ignored on success. A failed first load shows an empty list, and other
	 * failed requests change nothing.
	 */
	private void findListShopModel(final int action) {
		// Only the member id is sent, with no start or page size.
		agentService.agentedShops(new QueryParameter(friend.getId()), new AbstractCallBack<List<ListShopModel>>() {
            @Override
            public void successful(List<ListShopModel> data, Response response) {
                updateAgentAdapter(action, data);
            }

            @Override
            public void error(MyNetWorkError error) {
                if (action == 1) {
                    updateAgentAdapter(1, new ArrayList<ListShopModel>());
                }
            }
        });
	}

	
	/**
	 * Action 1 stores the rows and builds the tab, action 2 clears the adapter and refills it, and
	 * action 3 appends the rows to both the backing list and the adapter.
	 */
	void updateAgentAdapter(int action, List<ListShopModel> data){
		if (action==1){
			listShopModels = data;
			initListView1List();
		}else if (action==2){
			agentAdapter.clear();
			listShopModels = data;
			agentAdapter.addAll(listShopModels);
		}else if (action==3){
			listShopModels.addAll(data);
			agentAdapter.addAll(data);
		}
	}
	
	/**
	 * Same action handling as updateAgentAdapter; TouchListenerImpl is the caller that uses action
	 * 3, to append the next page.
	 */
	void updateShareAdapter(int action, List<FeedModel> data){
		if (action==1){
			notionModels = data;
			initListView2List();
		}else if (action==2){
			shareAdapter.clear();
			notionModels = data;
			shareAdapter.addAll(notionModels);
		}else if (action==3){
			notionModels.addAll(data);
			shareAdapter.addAll(data);
		}
	}
	
	
	@UiThread
	void initListView1List(){
		 layout1 = (LinearLayout) view1.findViewById(R.id.layout1);
		 listview1 = (PullToRefreshListView) view1.findViewById(R.id.mylistview);
		 agentNoData = (TextView)view1.findViewById(R.id.no_data);
		 initListView1Listener();
		 if(agentAdapter == null){
			 // Each row shows the shop name, its category, its logo and a nested grid of the
			 // shop's products.
			 agentAdapter = new QuickAdapter<ListShopModel>(context,R.layout.tab_list_fragment_lay1_item, listShopModels){

				@Override
				protected void convert(BaseAdapterHelper helper, final ListShopModel item) {

					helper.setText(R.id.shop_name, item.getName());
					helper.setText(R.id.category, "经营品类："+item.getProductCategories());
					ImageView shopLogo = (ImageView) (helper.getView().findViewById(R.id.shop_imageUrl));
					GridView gridView =  (GridView) (helper.getView().findViewById(R.id.gv_shop_product));
					// A shop with no logo URL gets the default_face image, so a reused row does
					// not keep the previous shop's logo.
					if(item.getLogoUrl() != null){
						ImageUtil.loadImage(context, item.getLogoUrl(), shopLogo);
					}else{
						shopLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_face));
					}
					//商家的推荐产品列表
					if(!item.getProducts().isEmpty()){
						initProductImg(gridView,item.getProducts());
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
							   shopItemClick(item.getId());
							}
							
						});
					}else{
						// With no products, the grid's adapter and click listener are cleared, so
						// a reused row does not show another shop's products.
						gridView.setAdapter(null);
						gridView.setOnItemClickListener(null);
					}

				}
			 };
		 }
	
		 listview1.setAdapter(agentAdapter);
		 // The no_data text appears whenever the adapter is empty, including after a failed first
		 // load, which passes an empty list.
		 listview1.setEmptyView(agentNoData);
		
		 // The share tab is only requested once the first shop list request has finished, so it
		 // stays empty until then.
		 findFriendShare(1, 0); // 0 代表从头查询

		
	}
	//初始化productImg
	void initProductImg(GridView gridView,List<ProductModel> productModels){
		// Each product tile is a square one third of the screen width minus 20 px; on a 1080 px
		// wide screen, 1080 / 3 - 20 = 340 px.
		final int finalDimens = Utils.getScreenWidth(context) / 3 - 20;
		    QuickAdapter<ProductModel> quickAdapter = new QuickAdapter<ProductModel>(context, R.layout.gridview_image_item,
                productModels) {
            @Override
            protected void convert(BaseAdapterHelper helper, ProductModel productModel) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.gridview_image_iv);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(finalDimens, finalDimens));
                ImageUtil.loadImage(context, productModel.getImageUrl(), imageView);
            }
        };
        gridView.setAdapter(quickAdapter);
	}
	
	void shopItemClick(int id){
        // context holds the activity, set by getActivity() in onCreate, so the cast holds while
        // the fragment is attached.
        UIHelper.showShop((Activity) context, id);
    
	}
	
	
	@UiThread
	void initListView2List(){
        layout2 = (LinearLayout) view2.findViewById(R.id.layout1);
		mygridview = (MyGridView) view2.findViewById(R.id.mygridview);
		shareNoData = (TextView)view2.findViewById(R.id.no_data);
		sl = (ScrollView) view2.findViewById(R.id.sl_scrollview);
		initListView2Listener();
	    // This touch listener on the scroll view is what loads later pages of the share grid.
	    sl.setOnTouchListener(new TouchListenerImpl());
	    if(shareAdapter == null){
	    	shareAdapter = new QuickAdapter<FeedModel>(context,R.layout.tab_list_fragment_gridview_item, notionModels){

				@Override
				protected void convert(BaseAdapterHelper helper,
						FeedModel item) {
                    TextView tv = (TextView) (helper.getView().findViewById(R.id.letter_share_content));
                    if (item.getContent() != null) {
                        tv.setVisibility(View.VISIBLE);
                        helper.setText(R.id.letter_share_content, item.getContent());
                    } else {
                        tv.setVisibility(View.GONE);
                    }

                    ImageView img = (ImageView) (helper.getView().findViewById(R.id.letter_share_image));
					// Only the first image URL is shown. A null or empty array or a blank first URL
					// clears the image instead.
					if (item.getImageUrls() != null && item.getImageUrls().length > 0 && !StringUtils.isBlank(item.getImageUrls()[0])) {
						ImageUtil.loadImage(context, item.getImageUrls()[0], img);
					} else {
						img.setImageDrawable(null);
					}
					
				}
	    	};
	    }
		// The empty view is set alongside the adapter, so an empty first page shows the no_data
		// text instead of a blank grid.
		mygridview.setAdapter(shareAdapter);
		mygridview.setEmptyView(shareNoData);
	}

    private void initListView2Listener() {

		mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                // Opens the tapped post's detail screen with request code 3.
                UIHelper.showFeedActivityForResult((Activity) context, shareAdapter.getItem(index).getId(),
                        3);
            }
        });

    }
    
    void initListView1Listener(){
    	// BOTH enables pull-down and pull-up. Pull-down reloads the shops with action 2, and
    	// pull-up only ends the gesture. In both cases the indicator is dismissed right away,
    	// without waiting for a response.
    	listview1.setMode(PullToRefreshBase.Mode.BOTH);
    	listview1.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
    	listview1.getLoadingLayoutProxy(true, false).setPullLabel("");
    	listview1.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
    	listview1.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

    	listview1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				findListShopModel(2); //刷新
				listview1.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				listview1.onRefreshComplete();
			}		
    	});
    	

    	listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                // List positions are offset by one from adapter positions here, so position 1 maps
                // to the first shop.
                UIHelper.showShop((Activity) context, agentAdapter.getItem(index-1).getId());
            }
		});
    }
 
    
	/**
	 * Counts move events during a touch. On release after at least one move, if the scroll view is
	 * at its bottom, it loads the next page with action 3, starting from the last post's publish
	 * time. For example, with content 2000 px tall, a viewport of 800 px and scrollY at 1200, the
	 * check 2000 <= 2000 passes. It returns false so the scroll view still scrolls normally.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {

		/**
		 * Number of move events since the last load check; a release without any moves counts as a
		 * tap and loads nothing.
		 */
		private int index = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				index++;
				break;
			}
			// 设置用户触摸的值为1表示是触摸屏幕后移动，0表示直接拿手指触摸下就抬起
			if (event.getAction() == MotionEvent.ACTION_UP) {

				if (index > 0) {
					index = 0;
					ScrollView sl = (ScrollView) v;
					View root = sl.getChildAt(0);
					// The count check comes first because getItem(getCount() - 1) needs at least
					// one post to read the last publish time from.
					if (shareAdapter.getCount() > 0 && root.getMeasuredHeight() <= sl.getScrollY() + sl.getHeight()) {
                        findFriendShare(3, shareAdapter.getItem(shareAdapter.getCount() - 1).getPublishTime());
					}

				}
			}

			return false;
		}

	}
	private void InitTextView() {
		textView1 = (TextView) v.findViewById(R.id.text1);
		textView2 = (TextView) v.findViewById(R.id.text2);
		
		// On the logged-in member's own profile, both headers are relabeled.
		if(friend.getId() == application.getMemberModel().getId()){
			textView1.setText("我的代言");
			textView2.setText("我的分享");
		}


		// A header click only changes the pager's page; MyOnPageChangeListener then moves the
		// cursor and recolors the headers.
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));

	}
	/**
	 * 设定Title被选中时候的颜色
	 * @param selectItem
	 */
	private void setTextTitleSelectedColor(int selectItem){
		// Header i gets the selected color when i equals the selected page. The loop count comes
		// from the pager's children, and the headers are read from linearLayout1 at the same
		// indexes.
		int iChildCount = mViewPager.getChildCount();
		for(int i=0;i<iChildCount;i++){
			TextView mTextView = (TextView) linearLayout1.getChildAt(i);
			if(selectItem == i){
				mTextView.setTextColor(getResources().getColor(R.color.font_orange_color));
			}else{
				mTextView.setTextColor(getResources().getColor(R.color.font_hint_color));
			}
		}
	}
	private void setImageViewWidth(int textviewWidth){
		LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		// The cursor is 100 px narrower than a header; for example, a 360 px header gives a 260 px
		// cursor.
		laParams.width = textviewWidth-100;
		imageView.setLayoutParams(laParams);
	}
	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果
	 */
	private void InitImageView() {
		Matrix matrix = new Matrix();
		// A zero translation places the cursor under the first header, matching currIndex 0.
		matrix.postTranslate(0, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);

		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Slides the cursor from one header width times the old page to one header width times the
		 * new page; with 360 px headers, moving from page 0 to page 1 animates from x = 0 to x =
		 * 360. currIndex is updated only after the animation is built, so the start point is still
		 * the old page.
		 */
		public void onPageSelected(int arg0) {
			if (textViewW == 0) {
				textViewW = textView1.getWidth();
			}
			Animation animation = new TranslateAnimation(textViewW * currIndex,
					textViewW * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
			// 页卡切换
			setTextTitleSelectedColor(arg0);
			// 设置动画条长度
			setImageViewWidth(textViewW);
		}
	}

	/**
	 * The pages are fixed views. instantiateItem adds the view to the pager and returns the view
	 * itself as the page key, isViewFromObject compares by identity, and destroyItem removes the
	 * view. saveState returns null, so the adapter saves no state.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

}
