/*
 * A business exception that passes a message code and its arguments on to the EASBizException
 * constructor.
 */
package com.dornemex.shr.base.syssetting;

import com.dornemex.eas.common.EASBizException;

/**
 * 系统设置异常
 */
public class SyssettinException extends EASBizException {
	private static final long serialVersionUID = 1L;

	/** SQL中包含禁止查询的表或字段 */
	public static final String SECRITY_FIELD_EROR = "The SQL reads the forbidden table or field {0}.";

	public SyssettinException(String code, Object[] params) {
		super(code, params);
	}
}
