// Stand-in for UMeng's MobclickAgent (com.umeng.analytics): keeps the events it is told in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    public static final List<String> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }
}
