/*
 * Builds a CASE SQL expression for a grouped dimension field and stores the values it needs in the
 * given SQLResult.
 */
package com.dornemex.shr.dataset.service.sql;

import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.shr.dataset.model.DimensionCallItem;
import com.dornemex.shr.dataset.model.SQLResult;

/**
 * 维度分组的CASE SQL
 */
public interface ICaseSqlService {

	String parsingCaseSql(Context ctx, DimensionCallItem dimensionCallItem, String field, SQLResult result) throws EASBizException;
}
