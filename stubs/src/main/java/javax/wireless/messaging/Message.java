/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves and MicroEmulator lacks.
 * Only what SmsSender calls.
 */
package javax.wireless.messaging;

public interface Message {

	void setAddress(String address);
}
