/*
 * Collects one order evaluation: per-Long-key scores, comments, anonymity flags, nested item texts
 * and image URL arrays, plus a shop score; every map starts empty so callers can put into it
 * directly.
 */
package com.eltatix.szapp.model;

import java.util.HashMap;
import java.util.Map;

public class AddingOrderEvaluation {
    public long orderId;
    public int memberId;
    public Map<Long, Integer> scoreMap = new HashMap<Long, Integer>();
    public Map<Long, String> commentMap = new HashMap<Long, String>();
    public Map<Long, Boolean> anonymousMap = new HashMap<Long, Boolean>();
    public Map<Long, Map<Long, String>> itemMap = new HashMap<Long, Map<Long, String>>();
    public Map<Long, String[]> imageUrlsMap = new HashMap<Long, String[]>();
    public int shopScore;
}
