/*
 * An unchecked exception whose constructors hand an optional message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.melnodex.child.story.network;

public class NoneNetworkSensorException extends RuntimeException {

	/**
	 * A fixed serial id keeps serialized instances readable after class changes.
	 */
	private static final long serialVersionUID = -1150228831418926439L;

	public NoneNetworkSensorException() {
		super();
	}

	public NoneNetworkSensorException(String detailMessage) {
		super(detailMessage);
	}

	public NoneNetworkSensorException(Throwable throwable) {
		super(throwable);
	}

	public NoneNetworkSensorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
