/*
 * Subclass of MessageService whose static intent method returns a builder for Intents aimed at
 * MessageService_, so callers start the service through this class rather than the base one.
 */
package com.eltatix.szapp.app;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MessageService_
    extends MessageService
{

    public static MessageService_.IntentBuilder_ intent(Context context) {
        return new MessageService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<MessageService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MessageService_.class);
        }

    }

}
