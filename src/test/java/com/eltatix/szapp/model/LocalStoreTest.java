/*
 * Checks the model classes against the local database the way the screens call them. It covers
 * contacts found by number and flag, friends saved and deleted asynchronously, search keywords and
 * browsed products kept once each with the latest first, and the region tree walked by code. The
 * executor override in setUp makes each async save or delete write at once. So a test only needs
 * to idle the main looper to get the callback, and can then read the rows back through the
 * synchronous finders.
 */
package com.eltatix.szapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltatix.szapp.enums.ContactsType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store (the asset database eltatix.db through the db ORM), used the way the
 * screens use it: phone contacts, search history, browsing history and the region picker.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Every async test below depends on this. Once the main looper has been idled, the row is
     * already written, so a finder called right after the callback sees the change.
     */
    @Before
    public void setUp() {
        // Async saves run at once, their callbacks on idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds an unsaved Contacts. Nothing reaches the database until save or saveAsync is called
     * on it.
     */
    private static Contacts contact(String name, String phone, String flag) {
        Contacts contacts = new Contacts();
        contacts.setName(name);
        contacts.setMobilePhone(phone);
        contacts.setFlag(flag);
        return contacts;
    }

    @Test
    public void contactsAreStoredAndFoundByNumberAndFlag() {
        String added = ContactsType.ADD.getType();
        String fresh = ContactsType.NEW.getType();
        // The first number is saved with a country prefix and spaces. The lookup below by the bare
        // eleven digits checks that findByNumber still matches it.
        contact("Li", "+86 139 0000 0001", fresh).save();
        contact("Wang", "13900000002", added).save();

        Contacts li = Contacts.findByNumber("13900000001");
        assertEquals("Li", li.getName());
        assertNull(Contacts.findByNumber("13900000009"));

        List<String> notAdded = new ArrayList<>();
        // The finder is given the ADD flag, yet the contact saved as NEW is in the result and the
        // one saved as ADD is not. So it returns contacts whose flag differs from the one passed.
        for (Contacts c : Contacts.findContactsByFlag(added)) {
            notAdded.add(c.getName());
        }
        assertTrue(notAdded.contains("Li"));
        assertTrue(!notAdded.contains("Wang"));

        // A changed flag is written back to the same row, and the callback comes after it.
        li.setFlag(added);
        final boolean[] saved = {false};
        li.saveAsync(() -> saved[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved[0]);
        assertEquals(added, Contacts.findByNumber("13900000001").getFlag());
        // Once one contact has turned ADD, at least one row is no longer NEW, so the NEW count
        // must be strictly below the total.
        assertTrue(Contacts.findNewContactsByType().size() < Contacts.findAllSize());

        // resetTable marks every contact NEW again, saving them all together.
        Contacts.resetTable();
        assertEquals(Contacts.findAllSize(), Contacts.findNewContactsByType().size());
    }

    @Test
    public void friendsFromTheServerAreStoredUnderTheirIdAndRemoved() {
        // The friend keeps the server's id 501, which is why findById(501) and getId can be
        // checked below.
        Friend zhang = new Friend();
        zhang.setId(501);
        zhang.setNickname("zhang");
        zhang.setMobilePhone("13900000501");
        List<Friend> fetched = new ArrayList<>();
        fetched.add(zhang);

        // As the contacts screen does: fill letter and flag, save all, rebuild on the callback.
        final boolean[] saved = {false};
        // filledData is called on the fetched list and its result is saved, so the stored row
        // carries the letter and flag it set.
        Friend.filledData(fetched).saveAllAsync(() -> saved[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved[0]);

        Friend stored = Friend.findByPhone("13900000501");
        assertEquals(501, stored.getId());
        // The nickname "zhang" gives the letter "Z", its first character upper-cased.
        assertEquals("Z", stored.getLetter());
        assertEquals("friend", stored.getFlag());
        // "han" sits inside "zhang", not at its start, so findByName matches anywhere in the
        // nickname.
        assertEquals(501, Friend.findByName("han").get(0).getId());

        final boolean[] deleted = {false};
        // After the delete callback has run on idle, findById(501) must come back null.
        Friend.findById(501).deleteAsync(() -> deleted[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deleted[0]);
        assertNull(Friend.findById(501));
    }

    @Test
    public void searchHistoryIsKeptListedAndCleared() throws InterruptedException {
        HotKeyword.saveHotKeyword("shoes");
        // The pauses keep the three saves apart in time, so the latest-first order checked below
        // does not rest on ties.
        Thread.sleep(5);
        HotKeyword.saveHotKeyword("tea");
        Thread.sleep(5);
        HotKeyword.saveHotKeyword("shoes");

        // A repeated search moves to the top instead of adding a row.
        List<HotKeyword> list = HotKeyword.findAll();
        // After saving shoes, tea and shoes, the list reads shoes then tea, and shoes appears only
        // once.
        assertEquals("shoes", list.get(0).caption);
        assertEquals("tea", list.get(1).caption);
        int shoes = 0;
        for (HotKeyword keyword : list) {
            shoes += "shoes".equals(keyword.caption) ? 1 : 0;
        }
        assertEquals(1, shoes);

        for (HotKeyword keyword : list) {
            // Each row is removed through its own delete, and the list must then be empty.
            keyword.delete();
        }
        assertTrue(HotKeyword.findAll().isEmpty());
    }

    @Test
    public void browsedProductsAreRecordedOncePerProductLatestFirst() throws InterruptedException {
        // Product ids 11, 12 and 11 are saved in that order. The result must be [11, 12], and
        // indexOf equal to lastIndexOf shows that 11 is present only once.
        Browsed.saveBrowsed(11L);
        Thread.sleep(5);
        Browsed.saveBrowsed(12L);
        Thread.sleep(5);
        Browsed.saveBrowsed(11L);

        List<Long> ids = Browsed.getProductId(Browsed.findAll());
        assertEquals(11L, (long) ids.get(0));
        assertEquals(12L, (long) ids.get(1));
        assertEquals(ids.indexOf(11L), ids.lastIndexOf(11L));

        // deleteBrowsed works by product id. Afterwards 11 has no row and 12 moves to the head of
        // the list.
        Browsed.deleteBrowsed(11L);
        assertNull(Browsed.findByProductId(11L));
        assertEquals(12L, (long) Browsed.getProductId(Browsed.findAll()).get(0));
    }

    @Test
    public void regionNamesAndChildrenComeFromTheAssetDatabase() {
        List<String> provinces = new ArrayList<>();
        // getRegions("CN") returns the top level. Each region's code then lists its children:
        // province, then city, then district, and a district has none.
        for (Region region : Region.getRegions("CN")) {
            provinces.add(region.value);
        }
        assertTrue(provinces.contains("广东省"));

        Region guangdong = Region.getRegion("440000");
        List<Region> cities = Region.getRegions(guangdong.code);
        assertTrue(cities.size() > 1);
        Region shenzhen = null;
        for (Region city : cities) {
            if ("深圳市".equals(city.value)) {
                shenzhen = city;
            }
        }
        Region district = Region.getRegions(shenzhen.code).get(0);
        assertTrue(Region.getRegions(district.code).isEmpty());

        // getRegionText joins the names from the province down to the given code, each followed by
        // a space, so the result ends in a space. An unknown code gives an empty string.
        assertEquals("广东省 深圳市 " + district.value + " ", Region.getRegionText(district.code));
        assertEquals("", Region.getRegionText("no-such-code"));
    }
}
