/*
 * Declares a service that cannot be bound: onBind returns null, so clients can only start it.
 */
package com.eltatix.szapp.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.androidannotations.annotations.EService;

@EService
public class MessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
