/*
 * Converts JSON text to objects by reading fields directly rather than through getters and
 * setters, and wraps parse failures in BOSException.
 */
package com.dornemex.shr.base.syssetting.json;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON转换，直接读写对象的字段
 */
public class JSONUtils {
	/**
	 * All accessors are hidden and then fields of any visibility are enabled, so private fields
	 * fill without setters; unknown properties are skipped instead of failing the read.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * The context is not used. Malformed JSON or a type mismatch raises an IOException, which is
	 * rethrown as BOSException with the same message and cause.
	 */
	public static Object convertJsonToObject(Context ctx, String json, Class<?> type) throws BOSException {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}
}
