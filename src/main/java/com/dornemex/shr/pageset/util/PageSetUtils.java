/*
 * Checks whether an id refers to a saved custom SQL record.
 */
package com.dornemex.shr.pageset.util;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.shr.dataplatform.ICustomSQL;
import com.dornemex.util.StringUtils;

/**
 * 页面集工具类
 */
public class PageSetUtils {

	/**
	 * id是否为保存的自定义SQL
	 */
	public static boolean isVaild(String id, ICustomSQL iCustomSQL) throws BOSException {
		// Short-circuits, so an empty id returns false without calling iCustomSQL.
		return !StringUtils.isEmpty(id) && iCustomSQL.exists(new ObjectUuidPK(id));
	}
}
