/*
 * Declares only newMessage and send; JSR 120's MessageConnection has more.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the device's Wireless Messaging API (JSR 120): the connection that
 * Connector.open returns for an "sms://" address.
 */
public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
