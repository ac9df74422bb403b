package com.eltatix.szapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.ui.letter.LetterAgentMineNoticeDetailActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    @Before
    public void pointAtThisMachine() {
        LocalHost.pointAt(LocalHost.closedPort());
    }

    /** A pushed site message reaches MessageObserver through the receiver and is notified. */
    @Test
    public void pushedSiteMessageIsNotified() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.igexin.sdk.action.PUSH_MESSAGE");
        push.putExtra("payload", "{\"name\":\"newSiteMessage\",\"text\":\"新品上架\",\"parameter\":\"7\"}"
                .getBytes(StandardCharsets.UTF_8));

        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("新品上架", shadowOf(notifications.get(0)).getContentText());
        Intent opens = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(LetterAgentMineNoticeDetailActivity_.class.getName(), opens.getComponent().getClassName());
        assertEquals(7L, opens.getLongExtra("messageId", 0));
    }
}
