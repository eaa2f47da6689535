package javax.wireless.messaging;

/**
 * Stand-in for the device's Wireless Messaging API (JSR 120): a message whose body is text.
 */
public interface TextMessage extends Message {
    /**
     * JSR 120's TextMessage also declares getPayloadText.
     */
    void setPayloadText(String text);
}
