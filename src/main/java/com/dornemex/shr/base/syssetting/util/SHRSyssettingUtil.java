/*
 * Resolves the configuration directory from the shr.properties.path system property, falling back
 * to the JVM's working directory.
 */
package com.dornemex.shr.base.syssetting.util;

/**
 * 系统设置工具类
 */
public class SHRSyssettingUtil {

	/** 配置文件所在目录的系统属性 */
	public static final String PROPERTIES_PATH = "shr.properties.path";

	/**
	 * 取配置文件所在目录，未设置时为当前工作目录
	 */
	public static String getShrPropertiesPath() {
		return System.getProperty(PROPERTIES_PATH, System.getProperty("user.dir"));
	}
}
