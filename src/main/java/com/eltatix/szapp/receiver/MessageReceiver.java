package com.eltatix.szapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * The push receiver: a push message carries its payload as the "payload" bytes extra, a JSON
 * object {"name": event, "text": text to show, "parameter": id}; it is handed to a
 * MessageObserver. Pushes without a payload (e.g. the client id) are ignored.
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] payload = intent.getByteArrayExtra("payload");
        if (payload == null) {
            return;
        }
        Map<String, String> message = new Gson().fromJson(new String(payload, Charset.forName("UTF-8")),
                new TypeToken<Map<String, String>>() {
                }.getType());
        MessageObservable observable = new MessageObservable(context, message.get("name"),
                message.get("text"), message.get("parameter"));
        observable.addObserver(new MessageObserver());
        observable.send();
    }
}
