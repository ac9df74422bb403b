/*
 * Final subclass of MessageReceiver that adds no members and inherits all its behavior.
 */
package com.eltatix.szapp.receiver;

public final class MessageReceiver_
    extends MessageReceiver
{

}
