/*
 * Shows two tabs of linkable items, agent shops and products the member has bought, and turns a
 * selection into either a result for the calling screen or a new publish screen. The fragments
 * call back into this activity through the two click interfaces. A shop pick opens that shop's
 * product list for a result, which onAddLinkResult forwards to this activity's caller before
 * closing. The isRequest extra decides whether a bought product is returned or published.
 */
package com.eltatix.szapp.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.AddingFeedModel;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.util.UIHelper;
import com.viewpagerindicator.TabPageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.share_product_activity)
public class ShareProductActivity extends BaseFragment implements OrderProductsOfMemberFragment.OnLinkSelectedClick,AgentShopsFragment.OnShopLinkSelectedClick {

    /**
     * Tab titles. The pager's page count is this array's length and getItem indexes it directly by
     * position, so its size and the even/odd fragment choice must stay in step.
     */
    private static final String[] TITLE = new String[]{"我代言的", "我买过的"};
    /**
     * Request code for the shop product screen started in OnShopLinkClick; the same value routes
     * its reply to onAddLinkResult.
     */
    private final static int ADD_LINK = 3;

    @ViewById(R.id.indicator)
    TabPageIndicator indicator;

    @ViewById(R.id.pager)
    ViewPager pager;

    @ViewById(R.id.letter_header_title)
    TextView topTitle;

    @Extra
    boolean isRequest;   //是否为链接商品的请求

    /**
     * Index of the tab to show first, applied through the indicator once the pager is bound.
     */
    @Extra
    int pageNo;

    @AfterViews
    void afterViews() {
        topTitle.setText(R.string.hi_share_share_product_title);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // Comes after setViewPager because the indicator needs the pager to select a page; a
        // pageNo of 1 opens the bought-products tab.
        indicator.onPageSelected(pageNo);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int index) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Only a RESULT_OK reply with a non-null intent does anything. Its listProductModel extra is
     * copied into a new intent set as this activity's result, and the screen closes; any other
     * code or a null intent leaves this screen open.
     */
    @OnActivityResult(ADD_LINK)
    void onAddLinkResult(int resultCode, Intent data) {
        if (data != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    ListProductModel listProductModel = (ListProductModel) data.getSerializableExtra("listProductModel");
                    Intent intent = new Intent();
                    intent.putExtra("listProductModel", listProductModel);
                    setResult(Activity.RESULT_CANCELED, intent);
                    black();
                    break;
                default:
                    break;
            }
        }
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        FragmentManager fragmentManager;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Even positions get the shops fragment and odd ones the bought-products fragment, so
            // with two titles position 0 is shops and 1 is bought products. Each fragment also
            // receives its tab title under the arg key.
            if (position % 2 == 0) {
                fragment = new AgentShopsFragment();
            } else
                fragment = new OrderProductsOfMemberFragment();
            Bundle args = new Bundle();
            args.putString("arg", TITLE[position]);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }

    @Click(R.id.back_button)
    void black() {
        finish();
    }

    @Override
    public void OnShopLinkClick(MyAgentItemModel myAgentItemModel) {
        // Started with ADD_LINK so the chosen product comes back through onAddLinkResult.
        UIHelper.showAgentShopProductsActicity(this, isRequest, myAgentItemModel.getId().intValue(), ADD_LINK);
    }

    @Override
    public void OnBuyLinkClick(AddingFeedModel addingFeedModel, OrderProductModel orderProductModel) {
        // In request mode the bought product goes back to the caller as RESULT_OK and this screen
        // closes. Otherwise the publish screen opens with the product name and feed, and this
        // screen stays open beneath it.
        if (isRequest) {
            Intent intent = new Intent();
            intent.putExtra("orderProductModel", orderProductModel);
            setResult(Activity.RESULT_OK, intent);
            black();
        } else {
            PublishActivity_.intent(this)
                    .linkName(orderProductModel.getName()).addingFeedModel(addingFeedModel)
                    .shareProductPageNo(1).start();
        }
    }

}
