package com.eltatix.szapp.ui.letter;

import com.eltatix.szapp.ui.base.BaseActivity;

/**
 * The letter section's agent screen as the push path knows it (receiver/MessageObserver): while
 * such a screen is on top, a new site message updates its count and a friend's new agent item
 * reloads its list from the first page. Nothing starts one now: the agent tab of LetterMainActivity
 * is FeedsActivity, so the push path only updates the tab badge.
 */
public abstract class LetterAgentActivity extends BaseActivity {

    /** Shows the stored count of unread site messages. */
    public abstract void updateNumber();

    /** Loads friends' agent items: page pageNo, items older than cursor (0 = newest). */
    public abstract void loadFriendAgent(int pageNo, long cursor);
}
