/*
 * Builds a CASE expression for a grouped dimension. Every bound, value list and group name is
 * stored in the result, and only placeholders are written into the SQL.
 */
package com.dornemex.shr.dataset.service.sql;

import com.dornemex.bos.Context;
import com.dornemex.shr.dataset.model.DimensionCallItem;
import com.dornemex.shr.dataset.model.SQLResult;

/**
 * 维度分组：CASE WHEN 字段在分组中 THEN 分组名 ... ELSE 其他 END，值均为参数
 */
public class CaseSqlService implements ICaseSqlService {
	/** true为数值区间[begin, end)，false为值列表 */
	private final boolean range;

	public CaseSqlService(boolean range) {
		this.range = range;
	}

	@Override
	public String parsingCaseSql(Context ctx, DimensionCallItem dimensionCallItem, String field, SQLResult result) {
		StringBuilder sql = new StringBuilder("CASE");
		for (DimensionCallItem.GroupItem group : dimensionCallItem.getGroups()) {
			sql.append(" WHEN");
			if (!range) {
				// In list mode, all of a group's values are stored as one list, giving " field in
				// (${name}) ".
				sql.append(AbstractSqlParsingService.assembleParamStrWithBracket(field, "in", result.addValue(field, group.getValues())));
			} else if (group.getBegin() == null) {
				// A null begin leaves only the upper bound, field < end.
				sql.append(AbstractSqlParsingService.assembleParamStr(field, "<", result.addValue(field, group.getEnd())));
			} else {
				sql.append(AbstractSqlParsingService.assembleParamStr(field, ">=", result.addValue(field, group.getBegin())));
				if (group.getEnd() != null) {
					// The fragments already carry spaces at both ends, so for field f this gives "
					// f >= ${f} AND f < ${f_1} ".
					sql.append("AND").append(AbstractSqlParsingService.assembleParamStr(field, "<", result.addValue(field, group.getEnd())));
				}
			}
			sql.append("THEN ${").append(result.addValue(field, group.getName())).append("}");
		}
		// otherName becomes the ELSE value and is stored the same way as the group names.
		sql.append(" ELSE ${").append(result.addValue(field, dimensionCallItem.getOtherName())).append("} END");
		return sql.toString();
	}
}
