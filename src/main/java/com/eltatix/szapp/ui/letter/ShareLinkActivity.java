/*
 * Hosts two switchable tabs in one frame, an agent goods list and a buy request list, and passes
 * the link the user picks back to the activity that started this one. afterViews wires both
 * buttons and selects tab 0. Each tab switch runs in one fragment transaction: it greys both
 * buttons, hides every fragment created so far, then shows the chosen fragment or adds it on first
 * use. A pick from the buy fragment is returned at once. A pick from the agent fragment opens
 * MyAgentActivity_ for result ADD_LINK, and its reply is relayed to the caller before this screen
 * finishes.
 */
package com.eltatix.szapp.ui.letter;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@TargetApi(11)
@EActivity(R.layout.share_link)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class ShareLinkActivity extends BaseActivity implements View.OnClickListener, MyBuyFragment.OnLinkSelectedClick,
        MyAgentFragment.OnShopLinkSelectedClick {
    // Request code for MyAgentActivity_; onAddLinkResult is bound to the same value, so the two
    // must stay equal.
    private static final int ADD_LINK = 3;
    @ViewById(R.id.letter_header_title) TextView title;
    @ViewById(R.id.fl_content)
    FrameLayout fl_content;
    // Looked up by findViewById in afterViews rather than injected, and null until then; onClick
    // and setTabSelection depend on afterViews having run.
    Button btn_agent;
    Button btn_buy;
    // Assigned in afterViews before the first setTabSelection call, which needs it to begin a
    // transaction.
    private FragmentManager fragmentManager;

    // Each tab fragment is created on the first selection of its tab and then kept, so later
    // switches only hide and show it.
    private MyAgentFragment myAgentFragment;
    private MyBuyFragment myBuyFragment;

    @AfterViews
    void afterViews() {
        title.setText("添加链接");
        btn_agent = (Button) findViewById(R.id.btn_agent);
        btn_buy = (Button) findViewById(R.id.btn_buy);

        btn_agent.setOnClickListener(this);
        btn_buy.setOnClickListener(this);

        fragmentManager = getFragmentManager();
        //第一次启动时选中第0个tab
        setTabSelection(0);
    }
    @Override
    public void onClick(View v) {
        // Ids other than the two tab buttons change nothing.
        switch (v.getId()) {
            case R.id.btn_agent:
                setTabSelection(0);
                break;

            case R.id.btn_buy:
                setTabSelection(1);
                break;

            default:
                break;
        }
    }
    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示代理货源，1表示求购
     */
    private void setTabSelection(int index) {
        // 重置按钮
        resetBtn();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // An index other than 0 or 1 leaves both buttons grey and every fragment hidden, and the
        // hides are still committed.
        switch (index) {
            case 0:
                //当点击了代理货源tab时，改变按钮的文字颜色
                btn_agent.setTextColor(getResources().getColor(R.color.font_orange_color));
                // Adding only when null keeps one instance per tab in fl_content; adding on every
                // click would stack duplicates in the frame.
                if (myAgentFragment == null) {
                    // 如果myAgentFragment为空，则创建一个并添加到界面上
                    myAgentFragment = new MyAgentFragment();
                    transaction.add(R.id.fl_content, myAgentFragment);
                } else {
                    // 如果myAgentFragment不为空，则直接将它显示出来
                    transaction.show(myAgentFragment);
                }
                break;
            case 1:
                btn_buy.setTextColor(getResources().getColor(R.color.font_orange_color));
                if (myBuyFragment == null) {
                    // 如果myBuyFragment为空，则创建一个并添加到界面上
                    myBuyFragment = new MyBuyFragment();
                    transaction.add(R.id.fl_content, myBuyFragment);
                } else {
                    // 如果myBuyFragment不为空，则直接将它显示出来
                    transaction.show(myBuyFragment);
                }
                break;
            default:
                break;
        }
        // Hide, add and show go out in one commit, so the old tab disappears and the new one
        // appears together.
        transaction.commit();
    }
    /**将所有按钮的文字颜色恢复成灰色*/
    private void resetBtn() {
        btn_agent.setTextColor(getResources().getColor(R.color.font_grey_color));
        btn_buy.setTextColor(getResources().getColor(R.color.font_grey_color));
    }
    // 将所有的Fragment都置为隐藏状态。
    private void hideFragments(FragmentTransaction transaction) {
        // Fragments whose tab has never been opened are still null and are skipped.
        if (myAgentFragment != null) {
            transaction.hide(myAgentFragment);
        }
        if (myBuyFragment != null) {
            transaction.hide(myBuyFragment);
        }
    }
    /**
     * 接口的内部编写的从MyBuyFragment传递的orderProductModel参数
     */
    @Override
    public void OnBuyLinkClick(OrderProductModel orderProductModel) { //此处的model是购买货源的orderProductModel
        // The chosen OrderProductModel is returned under the key orderProductModel with RESULT_OK;
        // setResult must come before finish for the caller to receive it.
        Intent intent = new Intent();
        intent.putExtra("orderProductModel", orderProductModel);
        setResult(RESULT_OK, intent);
        //调用finish()返回上一页面
        backClick();
    }
    @Override
    public void OnShopLinkClick(MyAgentItemModel myAgentItemModel) {
        // Nothing is returned yet; this screen finishes only after MyAgentActivity_ replies, which
        // onAddLinkResult handles.
        MyAgentActivity_.intent(this).myAgentItemModel(myAgentItemModel).startForResult(ADD_LINK);
    }
    @OnActivityResult(ADD_LINK)
    void onAddLinkResult(int resultCode, Intent data) {
        // A reply without data is ignored, and this screen stays open.
        if (null != data) {
            switch (resultCode) {
                // Forwards the listProductModel extra to the caller with code RESULT_CANCELED (0),
                // which differs from the RESULT_OK that OnBuyLinkClick sends.
                case RESULT_OK: //Activity.Result_ok为-1
                    ListProductModel listProductModel = (ListProductModel) data.getSerializableExtra("listProductModel");
                    Intent intent = new Intent();
                    intent.putExtra("listProductModel", listProductModel);
                    //RESULT_CANCELED为0
                    setResult(RESULT_CANCELED, intent);
                    backClick();
                    break;
                // Custom result code 1 relays the myAgentItemModel extra onward with the same code
                // 1; any other code is dropped and the screen stays open.
                case 1: //代理货源列表页跳转而来
                    MyAgentItemModel myAgentItemModel = (MyAgentItemModel) data.getSerializableExtra("myAgentItemModel");
                    Intent intent1 = new Intent();
                    intent1.putExtra("myAgentItemModel", myAgentItemModel);
                    setResult(1, intent1);
                    backClick();
                    break;
            }
        }
    }
    // Also called directly after each result is set, so every path out of this screen ends here.
    @Click(R.id.ibtn_back_view)
    void backClick() {
        finish();
    }
}
