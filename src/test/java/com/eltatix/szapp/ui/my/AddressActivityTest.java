/*
 * Tests the address screens against the backend's addresses table, logged in before each test.
 * Screens are linked by hand: each started intent is read from the shadow, the next screen is
 * built from it, and its result goes back with receiveResult under the caller's intent. The first
 * test picks address 2 at checkout, then deletes default address 1 so that 2 becomes the default.
 * The second adds address 4 with the region picker, then edits its detail.
 */
package com.eltatix.szapp.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.AddressModel;
import com.eltatix.szapp.model.CartProductModel;
import com.eltatix.szapp.ui.order.PlaceOrderActivity_;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
        server.logIn();
    }

    /** Pick another address at checkout; delete the default one, and the next becomes the default. */
    @Test
    public void pickAtCheckoutDeleteAndDefault() {
        // One white L shirt of product 1, made from JSON as the cart would hold it.
        CartProductModel shirt = new Gson().fromJson("{\"productId\":1,\"norm0Item\":\"白色\",\"norm1Item\":\"L\",\"number\":1}",
                CartProductModel.class);
        ArrayList<CartProductModel> buying = new ArrayList<>();
        buying.add(shirt);
        // Address row 1 turned into the model through its JSON text, and given to checkout as the
        // default.
        AddressModel home = new Gson().fromJson(server.backend().row("addresses", 1).toString(), AddressModel.class);
        Activity place = Robolectric.buildActivity(PlaceOrderActivity_.class, PlaceOrderActivity_.intent(
                RuntimeEnvironment.getApplication()).productModels(buying).defaultAddress(home).get()).setup().get();
        server.settle();
        place.findViewById(R.id.order_detail_address_ll).performClick();
        Intent choose = shadowOf(place).getNextStartedActivity();
        Activity addresses = Robolectric.buildActivity(AddressActivity_.class, choose).setup().get();
        server.settle();
        ListView list = (ListView) addresses.findViewById(R.id.address_list_view);
        // The member has two addresses, so position 1 is the second, 漕溪北路18号.
        assertEquals(2, list.getAdapter().getCount());
        // Opened from checkout, the click ends the screen with the picked address as its result.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        server.settleUntil(addresses::isFinishing);
        shadowOf(place).receiveResult(choose, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        server.settle();
        assertTrue(text(place, R.id.place_order_address).endsWith("漕溪北路18号"));

        // Built without an intent, unlike the one checkout opens. Here a row click opens the
        // editor, as at 792.
        Activity manage = Robolectric.buildActivity(AddressActivity_.class).setup().get();
        server.settle();
        list = (ListView) manage.findViewById(R.id.address_list_view);
        // Long-pressing row 0, address 1, and confirming deletes it. Address 2 becomes the
        // default, and the list drops to one row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.settle();
        assertNull(server.backend().row("addresses", 1));
        assertTrue(server.backend().row("addresses", 2).get("defaultAddress").getAsBoolean());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Add an address with the region picker (the app's region database), then edit it. */
    @Test
    public void addAndEditWithTheRegionPicker() {
        Activity manage = Robolectric.buildActivity(AddressActivity_.class).setup().get();
        server.settle();
        manage.findViewById(R.id.tv_header_more_menu_action).performClick();
        Intent toAdd = shadowOf(manage).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(AddAddressActivity_.class, toAdd).setup().get();
        type(add, R.id.recipientName, "王小二");
        // With only the name typed, the phone check stops the save first.
        add.findViewById(R.id.addBtn).performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.recipientPhone, "13900000009");
        type(add, R.id.detailAddress, "文三路9号");

        add.findViewById(R.id.regionValue).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        Activity regions = Robolectric.buildActivity(RegionActivity_.class, pick).setup().get();
        // Each click steps one level down. The list is found again for each name, and its rows are
        // searched for that region's value.
        for (String name : new String[] {"浙江省", "杭州市", "西湖区"}) {
            ListView list = (ListView) regions.findViewById(R.id.region_listView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(((com.eltatix.szapp.model.Region) list.getAdapter().getItem(i)).value)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    break;
                }
            }
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
        // The picker's three levels are shown joined by spaces. Their code, 330106, is stored with
        // the address.
        assertEquals("浙江省 杭州市 西湖区", text(add, R.id.region_choose));
        add.findViewById(R.id.addBtn).performClick();
        server.settleUntil(add::isFinishing);
        // The new address gets id 4.
        JsonObject added = server.backend().row("addresses", 4);
        assertEquals("330106", added.get("region").getAsString());
        assertEquals("王小二", added.get("recipient").getAsString());

        // Handing the add screen's result back reloads the list. After the settle, position 2 is
        // the new address.
        shadowOf(manage).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        server.settle();
        ListView list = (ListView) manage.findViewById(R.id.address_list_view);
        // Clicking it opens the editor with that address, its detail filled in.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Activity edit = Robolectric.buildActivity(AddAddressActivity_.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals("文三路9号", text(edit, R.id.detailAddress));
        type(edit, R.id.detailAddress, "文三路10号");
        edit.findViewById(R.id.addBtn).performClick();
        server.settleUntil(edit::isFinishing);
        assertEquals("文三路10号", server.backend().row("addresses", 4).get("detail").getAsString());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
