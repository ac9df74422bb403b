package com.eltatix.szapp.receiver;

import android.content.Context;

import java.util.Observable;

/**
 * One push message (event name, text, parameter) handed to its observers.
 */
public class MessageObservable extends Observable {

    private final Context context;
    private final String name;
    private final String text;
    private final String parameter;

    public MessageObservable(Context context, String name, String text, String parameter) {
        this.context = context;
        this.name = name;
        this.text = text;
        this.parameter = parameter;
    }

    /**
     * Hands the message to every registered observer.
     */
    public void send() {
        setChanged();
        notifyObservers();
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getParameter() {
        return parameter;
    }
}
