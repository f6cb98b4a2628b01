package com.welbelio.greendriver.net;

import android.os.Handler;
import android.os.Message;

import java.util.EmptyStackException;
import java.util.Stack;

public class HandlerCallbackMessage {
	/* Pairs a Message with an arbitrary callback so it can be handled directly. Instances are
	 * pooled for reuse.
	 */
	private static Stack<HandlerCallbackMessage> availableMessages = new Stack<HandlerCallbackMessage>();
	
	public Handler.Callback handler;
	public Message msg;

	public static HandlerCallbackMessage obtain(Handler.Callback handler, Message msg) {
		if (availableMessages.empty()) {
			return new HandlerCallbackMessage(handler, msg);
		}
		try {
			return (availableMessages.pop().set(handler, msg));
		} catch (EmptyStackException e) {
			return new HandlerCallbackMessage(handler, msg);
		}
	}
	
	public HandlerCallbackMessage(Handler.Callback handler, Message msg) {
		this.handler = handler;
		this.msg = msg;
	}
	
	private HandlerCallbackMessage set(Handler.Callback handler, Message msg) {
		this.handler = handler;
		this.msg = msg;
		return this;
	}
	
	public boolean handleMessage() {
		return handler.handleMessage(msg);
	}
	
	public void recycle() {
		availableMessages.push(this); // No need to clear stuff.
	}
}
