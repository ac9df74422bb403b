/*
 * Walks one search session on SearchActivity. Submitting an empty field shows a prompt toast, a
 * keyword opens the product list with that keyword in its query parameter, and coming back puts
 * the keyword at the top of the history. Confirming the clear dialog then empties both the shown
 * list and the stored HotKeyword rows. One controller is kept so that the same activity instance
 * is driven through stop and restart, not rebuilt.
 */
package com.eltatix.szapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.HotKeyword;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.ui.product.RecyclerListActivity;
import com.eltatix.szapp.ui.product.RecyclerListActivityTest;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A keyword search lists the server's matches and joins the local history, which can be cleared. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void keywordListsTheMatchesAndJoinsTheHistoryThatClearingEmpties() {
        ActivityController<SearchActivity_> controller = Robolectric.buildActivity(SearchActivity_.class).setup();
        SearchActivity search = controller.get();
        EditText field = (EditText) search.findViewById(R.id.cet_title_search);
        shadowOf(search).setCurrentFocus(field); // a person taps the field to type
        // With nothing typed, the right button must not start a list; it shows the search_key
        // prompt instead.
        search.findViewById(R.id.btn_title_right).performClick();
        assertEquals(search.getString(R.string.search_key), ShadowToast.getTextOfLatestToast());

        field.setText("手机");
        search.findViewById(R.id.btn_title_right).performClick();
        Intent listIntent = shadowOf(search).getNextStartedActivity();
        // The keyword travels to the list inside the serializable "parameter" extra, as its name.
        assertEquals("手机", ((OnlineProductQueryParameter) listIntent.getSerializableExtra("parameter")).name);
        Activity list = Robolectric.buildActivity(RecyclerListActivity.class, listIntent).setup().get();
        assertEquals(Arrays.asList("米粒手机 10", "米粒手机 10 青春版"), RecyclerListActivityTest.shownAfterLoad(server, list, null));

        // Back from the list, the keyword heads the history.
        controller.pause().stop().restart().start().resume();
        server.settle();
        ListView history = (ListView) search.findViewById(R.id.search_list);
        assertEquals("手机", ((HotKeyword) history.getAdapter().getItem(0)).caption);
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_data).getVisibility());

        // Clearing only asks first; the positive button of the custom dialog confirms it, and each
        // step is settled before the next.
        search.findViewById(R.id.tv_clear_search).performClick();
        server.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        server.settle();
        assertEquals(0, history.getAdapter().getCount());
        // Checks the stored keywords as well as the adapter, so a list that is merely hidden would
        // not pass.
        assertEquals(0, HotKeyword.findAll().size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_data).getVisibility());
    }
}
