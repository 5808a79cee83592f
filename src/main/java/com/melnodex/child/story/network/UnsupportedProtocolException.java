/*
 * An unchecked exception whose constructors mirror RuntimeException's message and cause forms.
 */
package com.melnodex.child.story.network;

/**
 * Without a declared serialVersionUID, serialization derives one from the class structure.
 */
@SuppressWarnings("serial")
public class UnsupportedProtocolException extends RuntimeException {

	/**
	 * Message and cause both stay null.
	 */
	public UnsupportedProtocolException() {
	}

	public UnsupportedProtocolException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnsupportedProtocolException(String detailMessage) {
		super(detailMessage);
	}

	public UnsupportedProtocolException(Throwable throwable) {
		super(throwable);
	}

}
