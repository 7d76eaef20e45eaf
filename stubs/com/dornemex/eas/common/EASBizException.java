package com.dornemex.eas.common;

import java.text.MessageFormat;

/**
 * Stand-in for the host platform's checked business exception: built from a code, the text of
 * the message with {0}-style places, and the arguments that fill them.
 */
public class EASBizException extends Exception {
	private static final long serialVersionUID = 1L;

	public EASBizException(String code, Object[] params) {
		super(MessageFormat.format(code, params));
	}
}
