/*
 * Wraps a TLRPC.Message, which screens reach through the public messageOwner field.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/** A message of a chat as the screens see it. */
public class MessageObject {

    public TLRPC.Message messageOwner;

    public MessageObject(TLRPC.Message message) {
        messageOwner = message;
    }
}
