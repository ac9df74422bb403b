/*
 * Handles events from a MessageObservable named newSiteMessage or newFriendAgentItem, either by
 * updating open app screens or by posting a system notification. update stores the observable and
 * its context in fields that every later step reads. Blank text is always handled in-app.
 * Otherwise the app must have a running task and be the front task to be handled in-app; if not, a
 * notification is built whose tap opens a screen chosen by the event name. In-app handling raises
 * counters kept in shared preferences and refreshes badges on whichever screens AppManager reports
 * as open.
 */
package com.eltatix.szapp.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.ui.LetterMainActivity;
import com.eltatix.szapp.ui.LetterMainActivity_;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.letter.LetterAgentActivity;
import com.eltatix.szapp.ui.letter.LetterAgentMineNoticeDetailActivity_;
import com.eltatix.szapp.ui.letter.LetterFriendAgentItemsActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class MessageObserver extends Observable implements Observer {
    private static final String TAG = "MessageObserver";
    private static final String MY_PKG_NAME = "com.eltatix.szapp";
    /**
     * These two fields are set on each update call, and the private methods read them, so they
     * rely on update having run first.
     */
    private MessageObservable watched;
    private Context context;

    /**
     * Event names without an entry here get a notification with no title.
     */
    private Map<String, Integer> messageTitles = new HashMap<String, Integer>() {{
        put("newSiteMessage", R.string.newSiteMessage);
        put("newFriendAgentItem", R.string.newFriendAgentItem);
    }};

    @Override
    public void update(Observable transform, Object o) {
        // Only a MessageObservable may register this observer; any other Observable makes this
        // cast throw ClassCastException.
        watched = (MessageObservable) transform;
        context = watched.getContext();
        run();
    }

    private void run() {
        // With blank text there is nothing to show in a notification, so the event is applied
        // in-app even when the app is in the background.
        if(StringUtils.isBlank(watched.getText())){
            eventDistribute();
        }else{
            runningEvent();
        }
    }

    private void runningEvent(){
        // isRunning scans up to 100 tasks for this package, while isTopActivity checks only the
        // front task. A running app that is not in front therefore gets a notification.
        if (isRunning()) {
            if (isTopActivity()) {
                eventDistribute();
            } else {
                sendDistribute();
            }
        }else{
            sendDistribute();
        }
    }

    private void eventDistribute() {
        // The two names are checked separately; any other name does nothing here.
        if (watched.getName().equals("newSiteMessage")) {
            openMineNotice();
        }
        if (watched.getName().equals("newFriendAgentItem")) {
            newFriendAgentItem();
        }
    }

    private void sendDistribute() {
        // For an unknown name the intent stays null, and the notification is posted with no tap
        // action.
        Intent intent = null;
        if (watched.getName().equals("newSiteMessage")) {
            intent = siteMessageIntent();
        }
        if (watched.getName().equals("newFriendAgentItem")) {
            intent = newFriendAgentItemIntent();
        }
        sendMessage(intent);
    }

    private void sendMessage(Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Integer titleId = messageTitles.get(watched.getName());
        if (titleId != null) {
            mBuilder.setContentTitle(context.getResources().getString(titleId)); //设置通知栏标题
        }
        mBuilder.setContentText(watched.getText()); //设置通知栏显示内容
        mBuilder.setAutoCancel(true);//点击后让通知将消失
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT means intents for the same activity class
            // share one PendingIntent. The newest extras replace older ones, so an earlier
            // notification of the same kind opens with the latest id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
        }
        // The id is a random number below 100 in magnitude, so most new notifications sit beside
        // earlier ones. When two draw the same id, the later one replaces the earlier.
        notificationManager.notify(Math.abs(new Random().nextInt()) % 100, mBuilder.getNotification());
    }

    private boolean isRunning() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A task counts as this app's if either its top or its base activity belongs to this
        // package; the first match returns at once.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        boolean isRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isRunning = true;
                return isRunning;
            }
        }
        return isRunning;
    }

    private boolean isTopActivity() {
        ActivityManager am = (ActivityManager) watched.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        // An empty task list counts as not being in front.
        return ((rti.size() > 0) && (MY_PKG_NAME.equals(rti.get(0).topActivity.getPackageName())));
    }

    private void openMineNotice() {
        // A site message raises both the site-message count and the letter-agent count, so the
        // agent badge includes it.
        SharedPrefsUtil.putIntValue(context,"siteMessageNumber",
                SharedPrefsUtil.getIntValue(context,"siteMessageNumber",0)+1);
        SharedPrefsUtil.putIntValue(context,"letterAgentNumber",
                SharedPrefsUtil.getIntValue(context,"letterAgentNumber",0)+1);
        if (AppManager.getInstance().getActivity(LetterMainActivity.class) != null) {
            // If the agent screen is in front it updates its own number first. The letter screen's
            // agent tab badge is then set from the stored count.
            if (AppManager.getInstance().getTopActivity() instanceof LetterAgentActivity) {
                LetterAgentActivity activity = (LetterAgentActivity) AppManager.getInstance().getTopActivity();
                activity.updateNumber();
            }
            UIHelper.setTextViewCount(SharedPrefsUtil.getIntValue(context,"letterAgentNumber",0),
                    (TextView)AppManager.getInstance().getActivity(LetterMainActivity.class).findViewById(R.id.tab_agent_number));
        } else {
            // Without the letter screen open, only the letter tab icon on the main screen is
            // revealed, if that screen is open; the counts wait in preferences.
            if (AppManager.getInstance().getActivity(MainActivity_.class) != null) {
                AppManager.getInstance().getActivity(MainActivity_.class)
                        .findViewById(R.id.tab_letter_icon).setVisibility(View.VISIBLE);
            }
        }
    }

    private void newFriendAgentItem() {
        // Unlike openMineNotice, only the letter-agent count is raised here.
        SharedPrefsUtil.putIntValue(context,"letterAgentNumber",
                SharedPrefsUtil.getIntValue(context,"letterAgentNumber",0)+1);
        if (AppManager.getInstance().getActivity(LetterMainActivity_.class) != null) {
            if (AppManager.getInstance().getTopActivity() instanceof LetterAgentActivity) {
                LetterAgentActivity activity = (LetterAgentActivity) AppManager.getInstance().getTopActivity();
                // The agent screen in front gets loadFriendAgent(1, 0L) called on it before the
                // badge is set.
                activity.loadFriendAgent(1, 0L);
            }
            UIHelper.setTextViewCount(SharedPrefsUtil.getIntValue(context,"letterAgentNumber",0),
                    (TextView)AppManager.getInstance().getActivity(LetterMainActivity.class).findViewById(R.id.tab_agent_number));
        } else if (AppManager.getInstance().getActivity(MainActivity_.class) != null) {
            AppManager.getInstance().getActivity(MainActivity_.class)
                    .findViewById(R.id.tab_letter_icon).setVisibility(View.VISIBLE);
        }
    }

    private Intent siteMessageIntent() {
        Intent intent = new Intent(context, LetterAgentMineNoticeDetailActivity_.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the activity start from a notification tap with no calling activity, and
        // SINGLE_TOP reuses the instance if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The parameter is parsed as an int and widened to long, so "42" becomes 42L. Non-numeric
        // or out-of-range text throws NumberFormatException before any notification is posted.
        intent.putExtra("messageId", (long) Integer.parseInt(watched.getParameter()));
        return intent;
    }

    private Intent newFriendAgentItemIntent() {
        Intent intent = new Intent(context, LetterFriendAgentItemsActivity_.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Same parsing, but friendId is stored as an int extra, not a long.
        intent.putExtra("friendId", Integer.parseInt(watched.getParameter()));
        return intent;
    }

}
