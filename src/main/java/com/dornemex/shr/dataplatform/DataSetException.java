/*
 * Business exception for data set errors; with PARAMS_EXCEPTION and its pattern "{0}", the single
 * parameter becomes the whole message.
 */
package com.dornemex.shr.dataplatform;

import com.dornemex.eas.common.EASBizException;

/**
 * 数据集异常
 */
public class DataSetException extends EASBizException {
	private static final long serialVersionUID = 1L;

	/** 参数异常，信息即参数 */
	public static final String PARAMS_EXCEPTION = "{0}";

	public DataSetException(String code, Object[] params) {
		super(code, params);
	}
}
