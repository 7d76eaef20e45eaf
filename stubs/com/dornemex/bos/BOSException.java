package com.dornemex.bos;

/**
 * Stand-in for the host platform's checked business-object exception.
 */
public class BOSException extends Exception {
	private static final long serialVersionUID = 1L;

	public BOSException(String message) {
		super(message);
	}

	public BOSException(Throwable cause) {
		super(cause);
	}

	public BOSException(String message, Throwable cause) {
		super(message, cause);
	}
}
