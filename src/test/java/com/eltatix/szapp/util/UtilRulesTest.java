/*
 * Pins util rules that other code depends on: the MD5 text used as the password hash, the settings
 * shipped with the app, pinyin index letters and their sort order, and text helpers used by
 * screens. It runs under Robolectric so the application's settings and resources can be read.
 */
package com.eltatix.szapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltatix.szapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.model.SocialMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/** The util rules other parts rely on: backend hashes, shipped settings, screen text rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void passwordHashIsTheLowercaseHexMd5TheBackendCompares() {
        // The expected values are 32-character lowercase hex; the second case covers non-ASCII
        // input, whose hash depends on how Md5Encrypter turns the text into bytes.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Encrypter.md5("123456"));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", Md5Encrypter.md5("密码"));
    }

    @Test
    public void shippedSettingsNameTheProductionServers() {
        // The shipped settings must name these three endpoints under the keys rpcUrl, baseUrl and
        // imageUrl.
        Properties p = MyProperUtil.getProperties(RuntimeEnvironment.getApplication());
        assertEquals("http://www.shop.example/fep/rpc/invoke", p.getProperty("rpcUrl"));
        assertEquals("http://www.shop.example", p.getProperty("baseUrl"));
        assertEquals("http://imgb.shop.example:8081/imgb", p.getProperty("imageUrl"));
    }

    @Test
    public void contactIndexSpellsNamesInPinyinAndSortsByLetter() {
        Friend zhang = new Friend();
        zhang.setNickname("张三");
        Friend li = new Friend();
        li.setNickname("李四");
        Friend digits = new Friend();
        digits.setNickname("123");
        Friend.filledData(Arrays.asList(zhang, li, digits));
        assertEquals("Z", zhang.getLetter());
        assertEquals("L", li.getLetter());
        // A name that does not spell to a letter gets "#" as its index letter.
        assertEquals("#", digits.getLetter());
        assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));

        List<SocialMember> members = new ArrayList<SocialMember>();
        for (String letter : new String[]{"#", "Z", "@", "L"}) {
            SocialMember m = new SocialMember();
            m.setLetter(letter);
            members.add(m);
        }
        // The sorted order puts "@" before the letters and "#" after them.
        Collections.sort(members, new PinyinComparator());
        List<String> order = new ArrayList<String>();
        for (SocialMember m : members) {
            order.add(m.getLetter());
        }
        assertEquals(Arrays.asList("@", "L", "Z", "#"), order);
    }

    @Test
    public void screenTextRules() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank("  "));
        assertFalse(StringUtils.isBlank(" a "));

        // ShareToMeAdapter: toDate(toDate(millis)) gives the Date back (to the second)
        long millis = 1700000000000L;
        // The round trip keeps only whole seconds; 1700000000000 % 1000 is 0, so the value comes
        // back exactly equal.
        assertEquals(millis, StringUtils.toDate(StringUtils.toDate(millis)).getTime());
        // A moment taken from the current time is shown as "刚刚".
        assertEquals("刚刚", StringUtils.friendly_time(StringUtils.toDate(System.currentTimeMillis())));

        // SelectBankActivity sends the code of the chosen name; the card screens show it back
        String code = StringUtils.getbankCode("招商银行");
        // The code from getbankCode must map back to the same bank name and to that bank's
        // drawable.
        assertEquals("招商银行", StringUtils.getbankNameString(code));
        assertEquals(R.drawable.cmb, StringUtils.getbankImage(code));

        assertTrue(Utils.isMobileNumber("13812345678"));
        // 11 digits pass as a mobile number and 10 digits do not.
        assertFalse(Utils.isMobileNumber("1381234567"));
        // The middle four of the 11 digits are masked: 138 + **** + 5678.
        assertEquals("138****5678", Utils.hiddenMobileMiddleNumber("13812345678"));
        assertTrue(Utils.isBankCode("6222020200112233445"));
        // A 5-digit string is not accepted as an ID card number.
        assertFalse(Utils.isIdCard("12345"));
    }
}
