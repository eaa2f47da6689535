package javax.wireless.messaging;

/**
 * Stand-in for the device's Wireless Messaging API (JSR 120), which the emulator does not have:
 * a message that a MessageConnection sends.
 */
public interface Message {
}
