/*
 * Lists the article channels for the friend passed in as an extra, each with an on/off switch for
 * subscribing. loadArticleChannel fetches the list in the background, and both outcomes go to
 * initView, which runs on the UI thread after a 500 ms delay. A failed fetch passes null. Each
 * row's switch sends the inverted subscribed flag to the server, and on success updates the row
 * icon and the model so the next tap sends the opposite value.
 */
package com.eltatix.szapp.ui.letter;

import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.ChannelModel;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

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

import retrofit.client.Response;

@EActivity(R.layout.letter_contacts_listview)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class LetterChannelActivity extends BaseActivity {

    @App
    BaseApplication application;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @ViewById(R.id.letter_contacts_listview)
    ListView channelListView;

    @ViewById(R.id.custom_progress)
    View progress;

    // Supplies the id that loadArticleChannel sends to the server. It must be set when the screen
    // starts.
    @Extra
    Friend friend;

    private ContactsService contactsService;

    @AfterInject
    void afterInject() {
        contactsService = CcmallClient.createService(ContactsService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("频道订阅");
        // The progress view stays visible until initView hides it, whichever way the fetch ends.
        progress.setVisibility(View.VISIBLE);
        loadArticleChannel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backClick();
    }

    // Builds a fresh adapter from the result on each call, then hides the progress view. Every row
    // has a white background and a switch icon that matches its subscribed flag.
    @UiThread(delay = 500)
    void initView(List<ChannelModel> result) {
        final QuickAdapter<ChannelModel> quickAdapter = new QuickAdapter<ChannelModel>(this, R.layout.letter_channel_item, result) {
            @Override
            protected void convert(BaseAdapterHelper helper, final ChannelModel model) {
                // Held as final so the network callback can update the same row's icon. convert
                // rebinds the listener each time a row view is reused, so a tap always targets the
                // model currently shown.
                final ImageButton ib_switch = (ImageButton) helper.getView().findViewById(R.id.letter_channel_item_switch);
                helper.setText(R.id.letter_channel_item_caption, model.getCaption());
                helper.getView().setBackgroundResource(R.color.white);
                ib_switch.setImageResource(model.getSubscribed() ? R.drawable.contacts_btn_open : R.drawable.contacts_btn_close);

                ib_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request asks for the opposite of the current state. A model with
                        // subscribed true sends false.
                        contactsService.subscribeArticleChannel(new QueryParameter(model.getId(), !model.getSubscribed()), new AbstractCallBack<Object>() {
                            @Override
                            public void error(MyNetWorkError error) {
                                UIHelper.ToastMessage(LetterChannelActivity.this, error.errorStr);
                            }

                            @Override
                            public void successful(Object o, Response response) {
                                // The icon is chosen from the negated flag before the model is
                                // flipped, so both end in the new state. Example: true turns the
                                // icon off, then the model becomes false. Swapping these two lines
                                // would show the wrong icon.
                                ib_switch.setImageResource(!model.getSubscribed() ? R.drawable.contacts_btn_open : R.drawable.contacts_btn_close);
                                model.setSubscribed(!model.getSubscribed());
                            }
                        });
                    }
                });
            }
        };

        // The empty view is made visible first. setEmptyView then lets the ListView hide it
        // whenever the adapter has rows.
        findViewById(R.id.letter_channel_empty).setVisibility(View.VISIBLE);
        channelListView.setEmptyView(findViewById(R.id.letter_channel_empty));
        channelListView.setAdapter(quickAdapter);

        progress.setVisibility(View.GONE);
    }

    @Background
    void loadArticleChannel() {
        // The result is not handled here: success hands the list to initView, and an error hands
        // it null and also shows the error text.
        contactsService.findArticleChannels(new QueryParameter(friend.getId()), new AbstractCallBack<List<ChannelModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                initView(null);
                UIHelper.ToastMessage(LetterChannelActivity.this, error.errorStr);
            }

            @Override
            public void successful(List<ChannelModel> result, Response response) {
                initView(result);
            }
        });
    }

    // 标题区域
    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }
}
