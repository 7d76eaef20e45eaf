/*
 * SqlParsingService for plain database tables. The table name is used as stored, each field is
 * qualified by its table alias, and the same qualified form serves as the source reference. Count
 * measures are typed INT, and only variable types 10, 20, 30 and 40 are accepted.
 */
package com.dornemex.shr.dataset.service.sql;

import com.dornemex.bos.Context;
import com.dornemex.shr.data.model.designtime.type.DataType;
import com.dornemex.shr.dataplatform.AggregationEnum;
import com.dornemex.shr.dataplatform.DataSetException;
import com.dornemex.shr.dataset.model.BizObjectItem;
import com.dornemex.shr.dataset.model.SQLFieldMappingItem;
import com.dornemex.shr.dataset.model.SelectorItem;
import com.dornemex.shr.dataset.model.VariableItem;

import java.util.Arrays;

/**
 * 数据表的SQL解析：字段为 表别名.字段名
 */
public class DataTableSqlParsingService extends SqlParsingService {

	@Override
	protected String getTableName(Context ctx, BizObjectItem bizObjectItem) {
		return bizObjectItem.getTableName();
	}

	@Override
	protected String getField(String fieldName, String tableAlias) {
		// Alias t1 and field FNAME give t1.FNAME.
		return new StringBuilder(tableAlias).append(".").append(fieldName).toString();
	}

	@Override
	protected String getFieldSourceRef(String fieldName, String tableAlias) {
		return getField(fieldName, tableAlias);
	}

	/**
	 * 计数、去重计数为整数，其他保持字段的类型
	 */
	@Override
	protected void setMeasureDataType(SelectorItem selector, SQLFieldMappingItem item, AggregationEnum aggregationEnum) {
		// Only count and count_distinct change the type; any other aggregation leaves the item's
		// data type as it is.
		if (AggregationEnum.count.equals(aggregationEnum) || AggregationEnum.count_distinct.equals(aggregationEnum)) {
			item.setDataType(DataType.INT.toString());
		}
	}

	@Override
	protected void setSQLFieldMappingItemRefSource(SelectorItem selector, SQLFieldMappingItem item) {
		// The selector's tableId is used as the alias here, giving tableId.physicsName.
		item.setSourceRef(getFieldSourceRef(selector.getPhysicsName(), selector.getTableId()));
	}

	@Override
	protected void checkVariable(VariableItem variable) throws DataSetException {
		// contains compares boxed Integers, so a type such as 50 throws a DataSetException that
		// names it.
		if (!Arrays.asList(10, 20, 30, 40).contains(variable.getType())) {
			throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { "Not support variable type : " + variable.getType() });
		}
	}
}
