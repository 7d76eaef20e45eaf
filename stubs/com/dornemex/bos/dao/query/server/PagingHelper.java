package com.dornemex.bos.dao.query.server;

import com.dornemex.bos.Context;

/**
 * Stand-in for the host platform's paging helper: wraps SQL to return only the rows from start
 * (inclusive) to end (exclusive), in standard SQL with the bounds as placeholders.
 */
public class PagingHelper {
	private Object[] paramData;

	public String getPagingSqlNoOptmize(Context ctx, String sql, int start, int end) {
		paramData = new Object[] { start, end - start };
		return "select * from (" + sql + ") T_PAGING offset ? rows fetch next ? rows only";
	}

	public Object[] getParamData() {
		return paramData;
	}
}
