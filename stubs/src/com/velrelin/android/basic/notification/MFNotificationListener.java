/*
 * Stand-in for the maker's push SDK (stubs/): receives the messages the push service fetched.
 * The service makes one with the class's no-argument constructor.
 */
package com.velrelin.android.basic.notification;

import android.content.Context;

import java.util.List;

public interface MFNotificationListener {

    void onNotificationReceived(Context context, List<MFMessage> messages);
}
