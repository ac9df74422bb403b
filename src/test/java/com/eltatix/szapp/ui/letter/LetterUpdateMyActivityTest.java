/*
 * Tests the profile screen, started with UIHelper.showUpdateMy from the MainActivity that
 * AppManager holds. The photo flow is driven by hand: each started intent is read from the shadow,
 * and receiveResult hands back the gallery pick and then the cropped bitmap. The first test checks
 * that the avatar, nickname and sex reach member 1's row. The second points the image server
 * setting at a closed port and checks that the failed upload leaves a toast, a closed progress
 * dialog and the old avatar.
 */
package com.eltatix.szapp.ui.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.UIHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import backend.Backend;

/** My profile, opened the way its code opens it (its only entry is hidden): avatar, nickname and sex. */
@RunWith(RobolectricTestRunner.class)
public class LetterUpdateMyActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
        server.logIn();
    }

    @Test
    public void changesAvatarNicknameAndSexKeptByTheServer() {
        // The caller is the MainActivity instance AppManager keeps. showUpdateMy records the start
        // on it, and the profile screen is built from that intent.
        Activity main = AppManager.getInstance().getActivity(MainActivity_.class);
        UIHelper.showUpdateMy(main);
        LetterUpdateMyActivity my = Robolectric.buildActivity(LetterUpdateMyActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The waits below poll this row object, and they end only once the server's writes show in
        // it.
        JsonObject me = server.backend().row("members", 1);

        my.findViewById(R.id.rl_opera_photo).performClick();
        // Item 1 of the photo dialog is the gallery: the intent it starts is ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult gallery = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(my).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
        // The pick leads straight to a crop of the same uri.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // The crop result carries a 120 by 120 bitmap in "data", which the screen uploads.
        shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload is done once headImageUrl holds a /files/ path. The file stored there must
        // have bytes.
        server.settleUntil(() -> Backend.s(me, "headImageUrl").contains("/files/"));
        assertTrue(server.backend().file(Backend.s(me, "headImageUrl")).length > 0);

        my.findViewById(R.id.rl_opera_nickname).performClick();
        IntentForResult rename = shadowOf(my).getNextStartedActivityForResult();
        Activity name = Robolectric.buildActivity(LetterUpdateNameActivity_.class, rename.intent).setup().get();
        EditText field = name.findViewById(R.id.letter_contacts_remark_tv);
        // Twenty-one characters are too long. The screen shows a toast and empties the field as
        // the text changes, before any button is pressed.
        field.setText("一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("您输入的昵称过长，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        field.setText("张小三");
        name.findViewById(R.id.letter_contacts_btn).performClick();
        // The rename screen's result code and intent are handed back by hand, as its caller's
        // onActivityResult would get them.
        shadowOf(my).receiveResult(rename.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        server.settleUntil(() -> "张小三".equals(Backend.s(me, "nickname")));
        assertEquals("张小三", ((TextView) my.findViewById(R.id.tv_my_nickname)).getText().toString());

        my.findViewById(R.id.rl_opera_sex).performClick();
        // Item 1 of the sex dialog is women, stored as FEMALE.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TextView sex = my.findViewById(R.id.tv_my_sex);
        server.settleUntil(() -> my.getString(R.string.women).equals(sex.getText().toString()));
        assertEquals("FEMALE", Backend.s(me, "sex"));
    }

    /** The image server cannot be reached while a new avatar is uploaded: the wait ends with a message, the old avatar stays. */
    @Test
    public void avatarThatCannotBeUploadedEndsTheWaitWithAMessage() {
        // Set before the profile screen is built, so its upload goes to a port where nothing
        // listens.
        SharedPrefsUtil.putStringValue(RuntimeEnvironment.getApplication(), "imageUrl", LocalHost.closedPort());
        Activity main = AppManager.getInstance().getActivity(MainActivity_.class);
        UIHelper.showUpdateMy(main);
        LetterUpdateMyActivity my = Robolectric.buildActivity(LetterUpdateMyActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The avatar before the attempt, compared after the failure.
        String before = Backend.s(server.backend().row("members", 1), "headImageUrl");

        my.findViewById(R.id.rl_opera_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult gallery = shadowOf(my).getNextStartedActivityForResult();
        shadowOf(my).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
        shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
        // The wait ends on the failure toast. Then the progress dialog must be closed.
        server.settleUntil(() -> "图片上传失败，请重新上传并发表。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, Backend.s(server.backend().row("members", 1), "headImageUrl"));
    }
}
