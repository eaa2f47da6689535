/*
 * send only records the address and text while setDelivering(true) is on, and otherwise throws
 * IOException.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the operator's SMS billing service, which every purchase and score upload of the
 * game goes through. The emulator opens an "sms://" address with the class
 * org.microemu.cldc.sms.Connection. A message sent here would be billed, and this stand-in
 * answers unpaid: send fails. Only a test's own call to setDelivering(true) makes it deliver.
 */
public final class Connection implements ConnectionImplementation, MessageConnection {
    private static boolean delivering = false;
    /** The address and text of the last message delivered, "" before any. */
    public static String deliveredTo = "";
    public static String deliveredText = "";
    private String address;

    public static void setDelivering(boolean on) {
        delivering = on;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    /**
     * The type is ignored: JSR 120 gives a binary message for "binary" and rejects unknown types.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!delivering) {
            throw new IOException("Not paid: the message was not delivered");
        }
        deliveredTo = address;
        deliveredText = ((Text) message).payload;
    }

    public void close() {
        address = null;
    }

    private static final class Text implements TextMessage {
        String payload;

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
