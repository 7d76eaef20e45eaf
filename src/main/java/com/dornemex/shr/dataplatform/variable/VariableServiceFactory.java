/*
 * Looks up the platform's built-in variables by name in a properties file that is loaded once from
 * this class's package. The property value is read as the variable's integer type.
 */
package com.dornemex.shr.dataplatform.variable;

import com.dornemex.bos.Context;
import com.dornemex.shr.dataset.model.VariableItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 平台内置变量，名称及类型见variables.properties
 */
public class VariableServiceFactory {
	private static Logger logger = Logger.getLogger(VariableServiceFactory.class);

	private static Properties variables = new Properties();

	static {
		// Runs once at class initialisation; an IOException is logged and not rethrown, so any
		// name that did not load then returns null.
		try (InputStream in = VariableServiceFactory.class.getResourceAsStream("variables.properties")) {
			variables.load(in);
		} catch (IOException e) {
			logger.error("Init variables error!", e);
		}
	}

	/**
	 * @return 变量，不存在时为null
	 */
	public static VariableItem getVariableItem(Context ctx, String name) {
		String type = variables.getProperty(name);
		// A non-numeric property value makes Integer.parseInt throw NumberFormatException rather
		// than return null.
		return type == null ? null : new VariableItem(name, Integer.parseInt(type));
	}
}
