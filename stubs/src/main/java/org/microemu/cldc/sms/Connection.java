/*
 * Stand-in for the operator's SMS billing service, which is not rebuilt here. MicroEmulator's
 * Connector opens "sms://..." through this class. There is no operator: a message is built, but
 * sending it always fails, so the game that pays by SMS answers unpaid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		return new Connection();
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setAddress(String address) {
			}

			public void setPayloadText(String text) {
			}
		};
	}

	public void send(Message message) throws IOException {
		throw new IOException("no SMS operator on this phone");
	}

	public void close() {
	}
}
