/*
 * Closes resources in argument order, skipping nulls and logging each close failure, so later
 * resources are still closed.
 */
package com.dornemex.shr.common.util;

import org.apache.log4j.Logger;

/**
 * 关闭资源，跳过null，关闭异常只记录日志
 */
public class CloseUtil {
	private static Logger logger = Logger.getLogger(CloseUtil.class);

	public static void close(AutoCloseable... closeables) {
		for (AutoCloseable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
}
