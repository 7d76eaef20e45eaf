/*
 * Builds one dataset SQL query from the DesignDataSetCommon model passed to execute. FROM holds
 * the root table plus child tables joined recursively with their ON conditions; SELECT, WHERE and
 * ORDER BY follow, and assembleSQL joins the parts before SecrityTableAndFieldCheckUtil inspects
 * the text. SELECT is built in two passes. The first renders every configured measure and
 * dimension into a scratch SQLResult and fills the shared selectMap of selector id to SQL
 * expression. The second re-emits the selectors chosen by SelectorHelper, plus any used only for
 * ordering, from selectMap into the real result, so ORDER BY must run after SELECT. Subclasses
 * supply database-specific table names, field expressions, source references, data types and
 * variable checks.
 */
package com.dornemex.shr.dataset.service.sql;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.shr.base.syssetting.secrity.SecrityTableAndFieldCheckUtil;
import com.dornemex.shr.data.model.designtime.type.DataType;
import com.dornemex.shr.dataplatform.AggregationEnum;
import com.dornemex.shr.dataplatform.DataSetException;
import com.dornemex.shr.dataplatform.NumberFormatEnum;
import com.dornemex.shr.dataplatform.SQLParseLevel;
import com.dornemex.shr.dataplatform.variable.VariableServiceFactory;
import com.dornemex.shr.dataset.model.BizObjectItem;
import com.dornemex.shr.dataset.model.ConditionItem;
import com.dornemex.shr.dataset.model.DesignDataSetCommon;
import com.dornemex.shr.dataset.model.DimensionCallItem;
import com.dornemex.shr.dataset.model.FilterConditionItem;
import com.dornemex.shr.dataset.model.HtmlContentItem;
import com.dornemex.shr.dataset.model.OrderItem;
import com.dornemex.shr.dataset.model.ParamsItem;
import com.dornemex.shr.dataset.model.SQLFieldMappingItem;
import com.dornemex.shr.dataset.model.SQLResult;
import com.dornemex.shr.dataset.model.SelectorItem;
import com.dornemex.shr.dataset.model.SelectorObjItem;
import com.dornemex.shr.dataset.model.VariableItem;
import com.dornemex.shr.dataset.service.util.CheckHelper;
import com.dornemex.shr.dataset.service.util.DateFunctionMappingUtil;
import com.dornemex.shr.dataset.service.util.SelectorHelper;
import com.dornemex.shr.pageset.model.Drill;
import com.dornemex.util.DateTimeUtils;
import com.dornemex.util.StringUtils;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds per-call state in its fields: execute reassigns designDataSetCommon and helper on every
 * call but leaves selectMap as it is, and setFieldToSelectMap keeps an existing entry for an id,
 * so an instance used for several calls keeps mappings from earlier ones.
 */
public abstract class SqlParsingService extends AbstractSqlParsingService {
	protected static Logger logger = Logger.getLogger(SqlParsingService.class);
	/** 维度&度量字段映射：判断是否有重复的字段，重复的字段只能查询一次 */
	protected Map<String, String> selectMap = new HashMap<String, String>();
	/** 维度或度量的辅助类 */
	protected SelectorHelper helper;
	// 数据集抽象模型
	protected DesignDataSetCommon designDataSetCommon;

	/**
	 * @param ctx
	 * @param param
	 *            参数，其中 designDataSetCommon 为抽象数据集模型
	 * @return
	 * @throws EASBizException
	 */
	@Override
	public SQLResult execute(Context ctx, Map<String, Object> param) throws EASBizException, BOSException {
		// The model must be stored under the key "designDataSetCommon"; a value of another type
		// fails this cast, while a missing one makes execute return null below.
		designDataSetCommon = (DesignDataSetCommon) param.get("designDataSetCommon");

		// Start of the timing that is reported in the debug log once the SQL is complete.
		long begin = System.currentTimeMillis();
		SQLResult result = new SQLResult();
		// resultDataset collects the first-pass field mappings that assembleSQLSelect and
		// assembleSQLOderBy search by expression; only result is returned.
		SQLResult resultDataset = new SQLResult();
		resultDataset.setValues(result.getValues());

		// A null model returns null instead of throwing, so callers must check the result.
		if (this.designDataSetCommon == null) {
			return null;
		}
		// The helper is rebuilt from the current model each call; assembleSQLSelect,
		// initOrderBySelector and getCardFilterField all read selectors through it.
		helper = new SelectorHelper(this.designDataSetCommon);
		// SQL From部分
		String from = assembleSQLFrom(ctx, result);

		// SQL select部分
		Map<String, String> select = assembleSQLSelect(ctx, result, resultDataset);
		// SQL Where部分
		String where = assembleSQLWhere(ctx, result);
		// SQL ORDERBY部分
		String orderBy = assembleSQLOderBy(resultDataset, select.get("selectDimension"), select.get("selectMeasure"));
		// 组装SQL
		String sql = assembleSQL(select.get("selectDimension"), select.get("selectDimensionGroup"), select.get("selectMeasure"), from, where, orderBy);

		long end = System.currentTimeMillis();
		// Logs the elapsed time and the SQL; for example begin 1000 and end 1012 log cost=12 ms.
		if (logger.isDebugEnabled()) {
			logger.debug(MessageFormat.format("AbstractSqlParsingService getSql cost={0} ms,sql={1} ", new Object[] { (end - begin), sql }));
		}
		// The check sees the complete SQL before it is stored, so if it throws, no SQL reaches the
		// caller.
		SecrityTableAndFieldCheckUtil.checkPrivateInSQL(ctx, sql);
		result.setSql(sql);
		// The model's params travel with the SQL, whose param conditions refer to them by name.
		result.setSourceParam(designDataSetCommon.getParams());
		result.setSqlParseLevel(SQLParseLevel.DATASET.toString());
		return result;
	}

	/**
	 * @param ctx
	 * @param sqlResult
	 * @return
	 * @throws EASBizException
	 * @Description:SQL中FROM部分 ，FORM CB_EAS_ORG o1 LEFT JOIN CB_EAS_POSITION o2 ON o1.NAME = o2.NAME AND (o1.orgid = '001' AND o2.col = 1) LEFT JOIN ...
	 */
	protected final String assembleSQLFrom(Context ctx, SQLResult sqlResult) throws EASBizException {
		// The root table is written as "<table> AS <root id> ", for example "T_ORG AS o1 ", so
		// every join condition can refer to it by its id.
		BizObjectItem bizObjectItem = designDataSetCommon.getBizObject();
		StringBuilder from = new StringBuilder();
		String tableName = getTableName(ctx, bizObjectItem);
		from.append(tableName).append(" AS ").append(bizObjectItem.getId()).append(" ");
		assembleSQLFromChildren(ctx, bizObjectItem, from, sqlResult);
		return from.toString();
	}

	protected final void assembleSQLFromChildren(Context ctx, BizObjectItem bizObjectItem, StringBuilder from, SQLResult sqlResult)
			throws EASBizException {
		// With no children the FROM part holds only the root table.
		if ((bizObjectItem.getChildren() == null) || (bizObjectItem.getChildren().isEmpty())) {
			return;
		}
		// Depth-first: each child is joined to its direct parent and its own children follow at
		// once. For root o1 with children o2 (child o3) and o4 the order is o1, o2, o3, o4, so
		// every ON clause names aliases that were declared before it.
		for (BizObjectItem each : bizObjectItem.getChildren()) {
			String tableName = getTableName(ctx, each);
			assembleSQLFromEachOn(ctx, tableName, each, bizObjectItem, from, sqlResult);
			if ((each.getChildren() != null) && (!each.getChildren().isEmpty())) {
				assembleSQLFromChildren(ctx, each, from, sqlResult);
			}
		}
	}

	/**
	 * @param ctx
	 * @param currentTableName
	 * @param current
	 * @param parent
	 * @param from
	 * @param result
	 * @Description:FORM TABLE1 LEVEL1 ON TABLE1.ID = TABLE2.ID
	 */
	protected final void assembleSQLFromEachOn(Context ctx, String currentTableName, BizObjectItem current, BizObjectItem parent, StringBuilder from,
			SQLResult result) throws EASBizException {
		// The link type is written as stored, for example "LEFT JOIN", and the child's id becomes
		// its alias.
		from.append(current.getRelation().getLinkType()).append(" ").append(currentTableName).append(" AS ").append(current.getId()).append(" ON ");
		// Conditions are appended in order with their brackets and logic symbols, and no spaces
		// are inserted between the pieces, so the stored symbols must carry the spacing the SQL
		// needs.
		for (ConditionItem condition : current.getRelation().getCondition()) {
			if (!StringUtils.isEmpty(condition.getLeftBracket())) {
				from.append(condition.getLeftBracket());
			}
			// Column-to-column comparison: the parent key is qualified with the parent id and the
			// current key with the child id, for example o1.NAME = o2.NAME.
			if ("field".equals(condition.getCompareType())) {
				String pField = getField(condition.getParentLinkKey(), parent.getId());
				String cField = getField(condition.getCurrentLinkKey(), current.getId());
				from.append(pField).append(condition.getCompareSymbol()).append(cField);
			} else if ("constant".equals(condition.getCompareType())) {
				String field = getSignField(condition, parent, current);
				String dataType = condition.getDataType();
				String symbol = condition.getCompareSymbol();
				doCompareValue(ctx, field, dataType, symbol, condition.getValue(), result, from, getSignFieldSourceRef(condition, parent, current));
			} else if ("param".equals(condition.getCompareType())) {
				String field = getSignField(condition, parent, current);
				from.append(assembleParamStr(field, condition.getCompareSymbol(), (String) condition.getValue()));
			} else if ("variable".equals(condition.getCompareType())) {
				String field = getSignField(condition, parent, current);
				from.append(assembleVariableStr(field, condition.getCompareSymbol(), (String) condition.getValue()));
			}
			if (!StringUtils.isEmpty(condition.getRightBracket())) {
				from.append(condition.getRightBracket());
			}
			if (!StringUtils.isEmpty(condition.getLogicSymbol())) {
				from.append(condition.getLogicSymbol());
			}
		}
		// The trailing space separates this join from the next one.
		from.append(" ");
	}

	/**
	 * @param selector
	 * @param fieldName 查询字段
	 * @Description:将selectorID与对应的查询字段缓存
	 */
	protected final void setFieldToSelectMap(SelectorItem selector, String fieldName) {
		// The first expression stored for an id is kept. A later call for the same id, for example
		// from getCardFilterField, leaves the earlier expression in place.
		if (selectMap.containsKey(selector.getId())) {
			return;
		}
		selectMap.put(selector.getId(), fieldName);
	}

	/**
	 * @param aggregation
	 * @param tableAlias
	 * @param fieldName
	 * @return
	 * @Description:度量字段SELECT SUM(ID) AS
	 */
	protected final String getMeasureField(String aggregation, String tableAlias, String fieldName) {
		// For example aggregation "SUM", alias o1 and field QTY give SUM(x), where x is the
		// getField expression for QTY on o1.
		return MessageFormat.format("{0}({1})", new Object[] { aggregation, getField(fieldName, tableAlias) });
	}

	/**
	 * @param tableAlias
	 * @param fieldName
	 * @return
	 * @Description:去重度量字段 SELECT COUNT(DISTINCT ID) AS
	 */
	protected final String getCountDMeasureField(String tableAlias, String fieldName) {
		// Distinct counting has its own template because "COUNT(DISTINCT x)" cannot be built from
		// a single function name the way getMeasureField does.
		return MessageFormat.format("COUNT(DISTINCT {0})", new Object[] { getField(fieldName, tableAlias) });
	}

	/**
	 * @param selector
	 * @return
	 * @throws EASBizException
	 * @Description:计算字段
	 */
	protected final String getCalculateField(SelectorItem selector) throws EASBizException {
		// A missing or empty formula returns null, and callers then use null as the field
		// expression.
		HtmlContentItem content = selector.getCalculateContent();
		if ((content == null) || (StringUtils.isEmpty(content.getText()))) {
			return null;
		}

		String text = content.getText();
		// Each loop resolves the first [table.field] token into a column expression. For example
		// in "[o1.QTY]*[o1.PRICE]" the first pass replaces "[o1.QTY]" with getField("QTY","o1").
		// String.replace swaps every copy of that token at once, so repeated references cost one
		// pass.
		while (true) {
			int beginIndex = text.indexOf("[");
			if (-1 == beginIndex) {
				break;
			}
			String tempStr = text.substring(beginIndex);
			// endIndex counts from the "[" just found. An unclosed "[" gives endIndex -1, an empty
			// token and the format error below.
			int endIndex = tempStr.indexOf("]");
			String selectorVariable = tempStr.substring(0, endIndex + 1);
			String tempField = selectorVariable.replace("[", "").replace("]", "");
			// A token must have exactly two dot-separated parts: "o1.QTY" passes, while "QTY" or
			// "a.b.c" raise PARAMS_EXCEPTION.
			if ((StringUtils.isEmpty(tempField)) || (tempField.split("\\.").length != 2)) {
				throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] {
						MessageFormat.format("calculate field formatter error : {0}.", new Object[] { tempField }) });
			}
			String[] temp = tempField.split("\\.");
			// The first part is the table id and the second the physical field name, matching
			// getField's argument order.
			String field = getField(temp[1], temp[0]);
			// An empty expression from getField counts as an unknown field and stops parsing with
			// an exception.
			if (StringUtils.isEmpty(field)) {
				throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] {
						MessageFormat.format("calculate field not exits : {0}.", new Object[] { tempField }) });
			}
			text = text.replace(selectorVariable, field);
		}
		return text;
	}

	/**
	 * @param selector
	 * @param selectMeasure
	 * @param result
	 * @return
	 * @throws EASBizException
	 * @Description:度量字段
	 */
	protected String assembleMeasureSQLSelect(SelectorItem selector, StringBuilder selectMeasure, SQLResult result) throws EASBizException {
		// A calculated measure uses its formula text as it is, without an aggregation wrapper.
		// aggregationEnum then stays null, so the mapping records no aggregation and
		// setMeasureDataType receives null.
		String fieldAlias = getFieldAlias(selector);
		AggregationEnum aggregationEnum = null;
		String field = "";
		if (selector.isCalculateField()) {
			field = getCalculateField(selector);
		} else {
			// The aggregation string is resolved through AggregationEnum, and count_distinct is
			// routed to the COUNT(DISTINCT) template.
			aggregationEnum = AggregationEnum.getEnum(selector.getAggregation());
			if (AggregationEnum.count_distinct.equals(aggregationEnum)) {
				field = getCountDMeasureField(selector.getTableId(), selector.getPhysicsName());
			} else {
				field = getMeasureField(aggregationEnum.getValue(), selector.getTableId(), selector.getPhysicsName());
			}
		}
		// The full expression is stored both in selectMap and as the mapping's query field name;
		// assembleSQLSelect later finds the mapping by that exact string.
		setFieldToSelectMap(selector, field);
		SQLFieldMappingItem item = assembleSQLFieldMappingItem(field, fieldAlias, selector);
		setMeasureDataType(selector, item, aggregationEnum);
		item.setMeasure(true);
		if (aggregationEnum != null) {
			item.setAggregation(aggregationEnum.getValue());
		}
		result.getSqlFieldMapping().add(item);
		// Appends "expr AS alias" without a separator; the caller adds the commas between items.
		selectMeasure.append(field).append(" AS ").append(fieldAlias);
		return field;
	}

	/**
	 * @param selector
	 * @param selectDimension
	 * @param selectDimensionGroup
	 * @param result
	 * @return
	 * @Description:普通维度字段
	 */
	protected String assembleDimensionSQLSelect(SelectorItem selector, StringBuilder selectDimension, StringBuilder selectDimensionGroup,
			SQLResult result) {
		String fieldAlias = getFieldAlias(selector);
		// A plain dimension uses the same qualified column in SELECT, GROUP BY and selectMap.
		String field = getField(selector.getPhysicsName(), selector.getTableId());
		SQLFieldMappingItem item = assembleSQLFieldMappingItem(field, fieldAlias, selector);
		// Only plain dimensions get reference-source information from the subclass.
		setSQLFieldMappingItemRefSource(selector, item);
		result.getSqlFieldMapping().add(item);
		setFieldToSelectMap(selector, field);
		selectDimension.append(field).append(" AS ").append(fieldAlias);
		// GROUP BY receives the bare column, without its alias.
		selectDimensionGroup.append(field);
		return field;
	}

	/**
	 * @param ctx
	 * @param selector
	 * @param selectDimension
	 * @param selectDimensionGroup
	 * @param result
	 * @return
	 * @throws EASBizException
	 * @Description:维度分组字段
	 */
	protected String assembleDimensionGroupSQLSelect(Context ctx, SelectorItem selector, StringBuilder selectDimension,
			StringBuilder selectDimensionGroup, SQLResult result) throws EASBizException {
		// The raw column is the input to the CASE expression, not the selected value.
		String fieldAlias = getFieldAlias(selector);
		String field = getField(selector.getPhysicsName(), selector.getTableId());
		DimensionCallItem dimensionCallItem = selector.getDimensionCal();

		// 构建处理Case解析数据库服务对象：根据值类型和字段来源（表DataTable或数据集DataSet）选择实现
		ICaseSqlService caseService = CaseSqlServiceFactory.getICaseSqlService(dimensionCallItem.getValueType(), selector.getSource());
		// 处理Case SQL，包括维度设置、自定义值、内置值等信息
		String calField = caseService.parsingCaseSql(ctx, dimensionCallItem, field, result);

		// 构造成查询SQL的字段
		result.getSqlFieldMapping().add(assembleSQLFieldMappingItem(calField, fieldAlias, selector));
		// The CASE expression, not the raw column, is both selected and grouped, so rows group by
		// the computed bucket value.
		setFieldToSelectMap(selector, calField);
		selectDimension.append(calField).append(" AS ").append(fieldAlias);
		selectDimensionGroup.append(calField);
		return calField;
	}

	/**
	 * @param selector
	 * @param select
	 * @param group
	 * @param result
	 * @return
	 * @throws EASBizException
	 * @Description:计算字段
	 */
	protected String assembleDimensionCalculateFieldSQLSelect(SelectorItem selector, StringBuilder select, StringBuilder group, SQLResult result)
			throws EASBizException {
		// A null formula makes text null, and "null AS alias" is then appended.
		String fieldAlias = getFieldAlias(selector);
		String text = getCalculateField(selector);
		setFieldToSelectMap(selector, text);
		result.getSqlFieldMapping().add(assembleSQLFieldMappingItem(text, fieldAlias, selector));
		select.append(text).append(" AS ").append(fieldAlias);

		// A formula without "[" or "]" refers to no column, so it is left out of GROUP BY and the
		// trailing separator the caller already appended is removed. For example "o1.A, " has its
		// last comma at index 4, and deleting indexes 4 to 6 leaves "o1.A". A formula that refers
		// to columns is grouped as a whole expression.
		if ((selector.getCalculateContent() == null) || (StringUtils.isEmpty(selector.getCalculateContent().getText()))
				|| (selector.getCalculateContent().getText().indexOf("[") == -1) || (selector.getCalculateContent().getText().indexOf("]") == -1)) {
			int index = group.lastIndexOf(",");
			int length = group.length();
			if ((length > 0) && (index != -1) && (length > index)) {
				group.delete(index, length);
			}
		} else {
			group.append(text);
		}
		return text;
	}

	protected final String assembleSQLSelectBySelectorItem(Context ctx, SelectorItem selector, StringBuilder selectDimension, StringBuilder selectDimensionGroup,
			StringBuilder selectMeasure, SQLResult result) throws EASBizException {
		// A measure is routed to the measure builder only when it has an aggregation or a formula;
		// a measure field with neither falls through and is built as a dimension. Dimensions are
		// tried as group, then calculated, then plain.
		if (selector.isMeasureField() && ((!StringUtils.isEmpty(selector.getAggregation())) || (selector.isCalculateField()))) {
			return assembleMeasureSQLSelect(selector, selectMeasure, result);
		}
		if (selector.isDimensionGroup()) {
			return assembleDimensionGroupSQLSelect(ctx, selector, selectDimension, selectDimensionGroup, result);
		} else if (selector.isCalculateField()) {
			return assembleDimensionCalculateFieldSQLSelect(selector, selectDimension, selectDimensionGroup, result);
		} else {
			return assembleDimensionSQLSelect(selector, selectDimension, selectDimensionGroup, result);
		}
	}

	/**
	 * @param ctx
	 * @param result
	 * @param resultDataset
	 * @throws EASBizException
	 * @Description:SQL中SELECT部分 select ID AS S1_1, NAME AS S1_2, sum(QTY) AS S1_3
	 */
	protected final Map<String, String> assembleSQLSelect(Context ctx, SQLResult result, SQLResult resultDataset) throws EASBizException {
		// The first pass writes into builders that are never returned. Its purpose is to fill
		// selectMap and resultDataset with every configured selector, measures first and then
		// dimensions.
		SelectorObjItem soi = this.designDataSetCommon.getSelector();
		StringBuilder selectDimensionDataset = new StringBuilder();
		StringBuilder selectDimensionGroupDataset = new StringBuilder();
		StringBuilder selectMeasureDataset = new StringBuilder();
		if ((soi.getMeasure() != null) && (!soi.getMeasure().isEmpty())) {
			int total = soi.getMeasure().size();
			for (int i = 0; i < total; i++) {
				// The comma goes before every item after the first; dimensions write it into both
				// the select and the group builders.
				if (i > 0) {
					selectMeasureDataset.append(", ");
				}
				assembleSQLSelectBySelectorItem(ctx, soi.getMeasure().get(i), selectDimensionDataset, selectDimensionGroupDataset,
						selectMeasureDataset, resultDataset);
			}
		}
		if ((soi.getDimension() != null) && (!soi.getDimension().isEmpty())) {
			int total = soi.getDimension().size();
			for (int i = 0; i < total; i++) {
				if (i > 0) {
					selectDimensionDataset.append(", ");
					selectDimensionGroupDataset.append(", ");
				}
				assembleSQLSelectBySelectorItem(ctx, soi.getDimension().get(i), selectDimensionDataset, selectDimensionGroupDataset,
						selectMeasureDataset, resultDataset);
			}
		}
		// The second pass emits only the selectors the helper returns for the init config.
		// initOrderBySelector may append to these lists, so they must be mutable.
		List<SelectorItem> dimension = helper.getDimensionSelector(soi.getDimension(), this.designDataSetCommon.getInitConfig());
		List<SelectorItem> measure = helper.getMeasureSelector(soi.getMeasure(), this.designDataSetCommon.getInitConfig());
		// 初始化排序中涉及的selector,在selector中不存在的加入到selector,目前只处理了Dimension和measure，未处理calculate的
		initOrderBySelector(dimension, measure);

		StringBuilder selectDimension = new StringBuilder();
		StringBuilder selectDimensionGroup = new StringBuilder();
		StringBuilder selectMeasure = new StringBuilder();
		boolean isGroupBy = false;
		// Any measure marks the result as grouped; dimensions alone do not.
		if ((measure != null) && (!measure.isEmpty())) {
			isGroupBy = true;
			int total = measure.size();
			for (int i = 0; i < total; i++) {
				if (i > 0) {
					selectMeasure.append(", ");
				}
				// The expression is looked up by selector id and then its first-pass mapping by
				// expression. The same mapping object is added to result, so later changes to it
				// also show in resultDataset.
				String field = selectMap.get(measure.get(i).getId());
				SQLFieldMappingItem item = findSQLFieldMappingItem(field, resultDataset);
				selectMeasure.append(field).append(" AS ").append(item.getFieldName());
				result.getSqlFieldMapping().add(item);
			}
		}

		if ((dimension != null) && (!dimension.isEmpty())) {
			int total = dimension.size();
			for (int i = 0; i < total; i++) {
				if (i > 0) {
					selectDimension.append(", ");
					selectDimensionGroup.append(", ");
				}
				SelectorItem selectorItem = dimension.get(i);
				String field = selectMap.get(selectorItem.getId());
				SQLFieldMappingItem item = findSQLFieldMappingItem(field, resultDataset);
				boolean isDrillField = selectorItem.isDrillField();
				// Drill fields are turned into a date string expression and shown as STRING. Their
				// mapping keeps the original expression as its query field name.
				if (isDrillField) {
					field = assembleField(field, selectorItem.getDrill());
					item.setShowDataType(DataType.STRING.toString());
				}
				selectDimension.append(field).append(" AS ").append(item.getFieldName());
				// indexOf is a substring test on the first-pass group text. An expression that was
				// not grouped there, such as a formula without column references, or any drill
				// field drops the pending separator instead of being grouped: "o1.A, " becomes
				// "o1.A".
				if ((selectDimensionGroupDataset.indexOf(field) == -1) && (!isDrillField)) {
					int index = selectDimensionGroup.lastIndexOf(",");
					int length = selectDimensionGroup.length();
					if ((length > 0) && (index != -1) && (length > index)) {
						selectDimensionGroup.delete(index, length);
					}
				} else {
					selectDimensionGroup.append(field);
				}
				result.getSqlFieldMapping().add(item);
			}
		}
		// Only the presence of measures decides GROUP BY; the group string is returned even when
		// this is false.
		result.setGroupBy(isGroupBy);
		// These three keys are the ones execute and assembleSQLOderBy read.
		Map<String, String> resultSelect = new HashMap<String, String>(3);
		resultSelect.put("selectDimension", selectDimension.toString());
		resultSelect.put("selectDimensionGroup", selectDimensionGroup.toString());
		resultSelect.put("selectMeasure", selectMeasure.toString());

		return resultSelect;
	}

	// 将排序中涉及但未选中的字段加入相关的selector中,该方法只处理了dimension和measure
	private void initOrderBySelector(List<SelectorItem> dimension, List<SelectorItem> measure) {
		// Order selectors that appear in neither list are appended as measures or dimensions
		// according to their kind, so the field they sort by is selected.
		List<OrderItem> orders = designDataSetCommon.getOrder();
		if ((orders == null) || (orders.isEmpty())) {
			return;
		}
		for (OrderItem order : orders) {
			// The selector is looked up by its id in the helper's mapping; an unknown id gives
			// null here.
			SelectorItem selector = helper.getSelectMapping().get(order.getSelectId());
			if (isExistsSelector(dimension, measure, selector)) {
				continue;
			}
			// A selector added here is emitted by the second pass from its first-pass selectMap
			// entry.
			if (selector.isMeasureField())
				measure.add(selector);
			else
				dimension.add(selector);
		}
	}

	// 判断该字段是否已经存在于dimension和measure数组中
	private boolean isExistsSelector(List<SelectorItem> dimension, List<SelectorItem> measure, SelectorItem selector) {
		// Selectors are matched by id, not by reference.
		if (!dimension.isEmpty()) {
			for (SelectorItem s : dimension)
				if (s.getId().equals(selector.getId()))
					return true;
		}
		if (!measure.isEmpty()) {
			for (SelectorItem s : measure) {
				if (s.getId().equals(selector.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The expression must match exactly. The first match wins, so two selectors with identical
	 * expressions share one mapping and one alias; with no match the result is null.
	 */
	private SQLFieldMappingItem findSQLFieldMappingItem(String field, SQLResult resultDataset) {
		for (SQLFieldMappingItem item : resultDataset.getSqlFieldMapping()) {
			if (field.equals(item.getQueryFieldName())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * @param ctx
	 * @param result
	 * @return
	 * @throws BOSException
	 * @throws EASBizException
	 * @Description:SQL中WHERE部分 WHERE CB_EAS_ORG.ORGID = ‘001’ AND ….
	 */
	protected final String assembleSQLWhere(Context ctx, SQLResult result) throws BOSException, EASBizException {
		// Filters are concatenated in order; no filters give an empty string rather than null.
		StringBuilder whereStr = new StringBuilder();
		List<FilterConditionItem> filters = this.designDataSetCommon.getFilter();
		if ((filters == null) || (filters.isEmpty())) {
			return whereStr.toString();
		}
		for (FilterConditionItem filter : filters) {
			if (!StringUtils.isEmpty(filter.getLeftBracket())) {
				whereStr.append(filter.getLeftBracket());
			}
			whereStr.append(assembleSQLDataSetWhere(ctx, filter, this.designDataSetCommon.getParams(), result));
			if (!StringUtils.isEmpty(filter.getRightBracket())) {
				// A right bracket and a logic symbol are each followed by a space, but a left
				// bracket is written directly against the condition.
				whereStr.append(filter.getRightBracket()).append(" ");
			}
			if (!StringUtils.isEmpty(filter.getLogicSymbol())) {
				whereStr.append(filter.getLogicSymbol()).append(" ");
			}
		}
		return whereStr.toString();
	}

	protected String assembleSQLDataSetWhere(Context ctx, FilterConditionItem filter, List<ParamsItem> params, SQLResult result) throws EASBizException,
			BOSException {
		StringBuilder whereStr = new StringBuilder();
		// The field is the qualified column, or the filter's raw name when it has no physics name.
		String field = getFilterField(filter);
		String symbol = filter.getCompareSymbol();
		String dataType = filter.getDataType();
		// Column-to-column comparison is allowed in join conditions but rejected in WHERE.
		if ("field".equals(filter.getCompareType())) {
			throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format("Not support compareType:{0} , field : {1}.",
					new Object[] { filter.getCompareType(), field }) });
		} else if ("constant".equals(filter.getCompareType())) {
			doCompareValue(ctx, field, dataType, symbol, filter.getValue(), result, whereStr, getFilterFieldSourceRef(filter));
		} else {
			if ("param".equals(filter.getCompareType())) {
				// For a param comparison the filter value is the parameter name, matched against
				// the model's params.
				ParamsItem p = getParamItem(filter.getValue(), params);
				if (p == null) {
					// The message has one placeholder, {1}, so it shows the filter value and
					// ignores the field.
					throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format("param missing , paramName : {1}.",
							new Object[] { field, filter.getValue() }) });
				}
				// A param whose data type is "variable" holds a variable name as its value, which
				// decides how the param is rendered.
				if ("variable".equals(p.getDataType())) {
					doParamVariable(ctx, p.getParamName(), (String) p.getValue(), symbol, field, whereStr);
				} else {
					// getSymbol validates the param value and may change the symbol for ENUM and
					// F7 lists; "in" and "not in" use the bracketed form.
					symbol = getSymbol(p, symbol);
					if (("in".equals(symbol)) || ("not in".equals(symbol))) {
						whereStr.append(assembleParamStrWithBracket(field, symbol, (String) filter.getValue()));
					} else {
						whereStr.append(assembleParamStr(field, symbol, (String) filter.getValue()));
					}
				}
			} else if ("variable".equals(filter.getCompareType())) {
				doVariable(ctx, (String) filter.getValue(), symbol, field, whereStr);
			}
		}
		return whereStr.toString();
	}

	/**
	 * A field alias already mapped in result reuses its expression. Otherwise the selector is
	 * built with throwaway builders, which still adds a mapping to result and an entry to
	 * selectMap.
	 */
	protected final String getCardFilterField(Context ctx, String fieldAlias, SQLResult result) throws EASBizException {
		String field = getFieldBySQLResult(fieldAlias, result);
		SelectorItem selector = helper.getSelectorItemByFieldAlias(fieldAlias);
		if (StringUtils.isEmpty(field)) {
			StringBuilder selectDimension = new StringBuilder();
			StringBuilder selectDimensionGroup = new StringBuilder();
			StringBuilder selectMeasure = new StringBuilder();
			field = assembleSQLSelectBySelectorItem(ctx, selector, selectDimension, selectDimensionGroup, selectMeasure, result);
		}
		// For a measure the raw, unaggregated column replaces the expression, so the card filter
		// compares the column itself.
		if (selector.isMeasureField()) {
			field = getField(selector.getPhysicsName(), selector.getTableId());
		}
		return field;
	}

	/**
	 * A linear search by alias that returns the first match's query expression, or null when there
	 * is none.
	 */
	protected final String getFieldBySQLResult(String fieldAlias, SQLResult result) {
		List<SQLFieldMappingItem> mappings = result.getSqlFieldMapping();
		if (!mappings.isEmpty()) {
			for (SQLFieldMappingItem item : mappings) {
				if (item.getFieldName().equals(fieldAlias)) {
					return item.getQueryFieldName();
				}
			}
		}
		return null;
	}

	/**
	 * Variable types 20 and 30 force "in" with a bracketed param and ignore the given symbol. Type
	 * 40 renders " (f >= begin AND f <= end) " from the param name with the _###BEGIN### and
	 * _###END### suffixes. Every other type uses the given symbol.
	 */
	private void doParamVariable(Context ctx, String paramName, String vName, String symbol, String field, StringBuilder whereStr) throws BOSException,
			EASBizException {
		VariableItem vi = VariableServiceFactory.getVariableItem(ctx, vName);
		if (vi == null) {
			throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { vName + " is not exists." });
		}
		if ((30 == vi.getType()) || (20 == vi.getType())) {
			symbol = "in";
			whereStr.append(assembleParamStrWithBracket(field, symbol, paramName));
		} else if (40 == vi.getType()) {
			whereStr.append(" (");
			whereStr.append(assembleParamStr(field, ">=", paramName, "_###BEGIN###"));
			whereStr.append(" AND ");
			whereStr.append(assembleParamStr(field, "<=", paramName, "_###END###"));
			whereStr.append(") ");
		} else {
			whereStr.append(assembleParamStr(field, symbol, paramName));
		}
	}

	/**
	 * Same branching as doParamVariable, but the SQL refers to the variable by its own name, and
	 * the subclass check runs first.
	 */
	private void doVariable(Context ctx, String vName, String symbol, String field, StringBuilder whereStr) throws BOSException, EASBizException {
		VariableItem vi = VariableServiceFactory.getVariableItem(ctx, vName);
		if (vi == null) {
			throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { vName + " is not exists." });
		}

		// The check runs before anything is appended, so a rejection leaves whereStr unchanged.
		checkVariable(vi);

		if ((30 == vi.getType()) || (20 == vi.getType())) {
			symbol = "in";
			whereStr.append(assembleVariableStrWithBracket(field, symbol, vName));
		} else if (40 == vi.getType()) {
			whereStr.append(" (");
			whereStr.append(assembleVariableStr(field, ">=", vName, "_###BEGIN###"));
			whereStr.append(" AND ");
			whereStr.append(assembleVariableStr(field, "<=", vName, "_###END###"));
			whereStr.append(") ");
		} else {
			whereStr.append(assembleVariableStr(field, symbol, vName));
		}
	}

	/**
	 * Lets each subclass refuse a variable by throwing before the variable is rendered into WHERE.
	 */
	protected abstract void checkVariable(VariableItem variable) throws BOSException, EASBizException;

	/**
	 * The symbol is first checked against the data type. NUMBER and INT need a Number value. Date
	 * types need a string that DateTimeUtils can parse. BOOLEAN accepts a Boolean, "1" or "0".
	 * ENUM and F7 need a List, and only these two may change the symbol. STRING and unlisted types
	 * pass without a value check.
	 */
	private String getSymbol(ParamsItem p, String symbol) throws EASBizException {
		String dataType = p.getDataType();
		Object value = p.getValue();
		String paramName = p.getParamName();
		String realSymbol = symbol;

		CheckHelper.checkCompareSymbolByDataType(dataType, symbol);
		if ((!"NUMBER".equals(dataType)) && (!"INT".equals(dataType))) {
			if (("DATE".equals(dataType)) || ("TIMESTAMP".equals(dataType)) || ("TIME".equals(dataType))) {
				if ((value instanceof String)) {
					String d = (String) value;
					try {
						// The Timestamp is discarded; it is built only to prove that the string
						// parses as a date.
						new Timestamp(DateTimeUtils.parseDate(d).getTime());
					} catch (ParseException e) {
						logger.error(e.getMessage(), e);
						throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format("paramName:{0} ,Value:{1}, is not Date Type.",
								new Object[] { paramName, String.valueOf(value) }) });
					}
				} else {
					throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format("paramName:{0} ,Value:{1}, is not Date Type.",
							new Object[] { paramName, String.valueOf(value) }) });
				}
			} else if ("ENUM".equals(dataType)) {
				if ((value instanceof List)) {
					realSymbol = CheckHelper.getCompareSymbolForEnumOrF7(symbol);
				} else {
					throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format("paramName:{0} ,Value:{1}, is not Enum Type.",
							new Object[] { paramName, String.valueOf(value) }) });
				}
			} else if ("STRING".equals(dataType)) {
				// 字符串类型无需校验
			} else if ("BOOLEAN".equals(dataType)) {
				if ((value instanceof Boolean)) {
					// 布尔值直接可用
				} else if ((value instanceof String)) {
					String temp = String.valueOf(value);
					if (("1".equals(temp)) || ("0".equals(temp))) {
						// "1"/"0" 视为布尔值
					} else {
						throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format(
								"paramName:{0} ,Value:{1}, is not Boolean Type.", new Object[] { paramName, String.valueOf(value) }) });
					}
				} else {
					throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format(
							"paramName:{0} ,Value:{1}, is not Boolean Type.", new Object[] { paramName, String.valueOf(value) }) });
				}
			} else if ("F7".equals(dataType)) {
				if ((value instanceof List)) {
					realSymbol = CheckHelper.getCompareSymbolForEnumOrF7(symbol);
				} else {
					throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format("paramName:{0} ,Value:{1}, is not F7 Type.",
							new Object[] { paramName, String.valueOf(value) }) });
				}
			}
		} else if (!(value instanceof Number)) {
			throw new DataSetException(DataSetException.PARAMS_EXCEPTION, new Object[] { MessageFormat.format("paramName:{0} ,Value:{1}, is not Number Type.",
					new Object[] { paramName, String.valueOf(value) }) });
		}
		return realSymbol;
	}

	/**
	 * Names are compared with equals against the filter value, and the first match wins; an empty
	 * list gives null without a search.
	 */
	private ParamsItem getParamItem(Object paramName, List<ParamsItem> params) {
		if (params.isEmpty()) {
			return null;
		}
		for (ParamsItem p : params) {
			if (p.getParamName().equals(paramName)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * @param field
	 * @param drill
	 * @return
	 * @Description:钻取字段，时间类型按钻取粒度拼接成字符串
	 */
	private String assembleField(String field, Drill drill) {
		// Only "time" drills produce an expression; any other drill type returns null.
		String f = null;
		if ("time".equals(drill.getType())) {
			f = parseDate(field, drill.getValue());
		}
		return f;
	}

	/**
	 * @param field
	 * @param value 时间粒度：y、M、Md、H、m、s
	 * @return
	 */
	private String parseDate(String field, String value) {
		// Each granularity includes every coarser part in the order y, M, Md, H, m, s. For example
		// "Md" builds TO_CHAR(y) || '-' || TO_CHAR(padded M) || '-' || TO_CHAR(padded Md). An
		// unknown value gives an empty string, and a null value throws NullPointerException from
		// the switch.
		StringBuilder sBuilder = new StringBuilder();
		switch (value) {
		case "H":
			parseAppendTwo(sBuilder, "y", field);
			parseAppendThree(sBuilder, "M", field, "-");
			parseAppendThree(sBuilder, "Md", field, "-");
			parseAppendThree(sBuilder, "H", field, " ");
			break;
		case "M":
			parseAppendTwo(sBuilder, "y", field);
			parseAppendThree(sBuilder, "M", field, "-");
			break;
		case "m":
			parseAppendTwo(sBuilder, "y", field);
			parseAppendThree(sBuilder, "M", field, "-");
			parseAppendThree(sBuilder, "Md", field, "-");
			parseAppendThree(sBuilder, "H", field, " ");
			parseAppendThree(sBuilder, "m", field, ":");
			break;
		case "s":
			parseAppendTwo(sBuilder, "y", field);
			parseAppendThree(sBuilder, "M", field, "-");
			parseAppendThree(sBuilder, "Md", field, "-");
			parseAppendThree(sBuilder, "H", field, " ");
			parseAppendThree(sBuilder, "m", field, ":");
			parseAppendThree(sBuilder, "s", field, ":");
			break;
		case "y":
			parseAppendTwo(sBuilder, "y", field);
			break;
		case "Md":
			parseAppendTwo(sBuilder, "y", field);
			parseAppendThree(sBuilder, "M", field, "-");
			parseAppendThree(sBuilder, "Md", field, "-");
			break;
		default:
			break;
		}
		return sBuilder.toString();
	}

	private void parseAppendYear(StringBuilder sBuilder, String value, String field) {
		// The year part is not padded; DateFunctionMappingUtil supplies the function name for the
		// granularity.
		sBuilder.append(DateFunctionMappingUtil.parseDateFunction(value)).append("(").append(field).append(")");
	}

	// 两位补零：Right(100 + 函数(字段), 2)
	private void parseAppend(StringBuilder sBuilder, String value, String field) {
		// For example month 7 gives 100 + 7 = 107, and the right two characters are "07".
		sBuilder.append("Right(100 + ").append(DateFunctionMappingUtil.parseDateFunction(value)).append("(").append(field).append(")").append(", 2)");
	}

	private void parseAppendTwo(StringBuilder sBuilder, String value, String field) {
		// Every part is wrapped in TO_CHAR so that the || joins concatenate strings.
		sBuilder.append("TO_CHAR(");
		if ("y".equals(value))
			parseAppendYear(sBuilder, value, field);
		else {
			parseAppend(sBuilder, value, field);
		}

		sBuilder.append(")");
	}

	private void parseAppendThree(StringBuilder sBuilder, String value, String field, String sym) {
		// Writes " || '<sym>' || " before the next part, for example " || '-' || ".
		sBuilder.append(" ||").append(" '").append(sym).append("' ").append("|| ");
		parseAppendTwo(sBuilder, value, field);
	}

	/**
	 * @param resultDataset
	 * @param selectd
	 * @param selectm
	 * @Description:SQL中ORDER BY部分
	 */
	protected String assembleSQLOderBy(SQLResult resultDataset, String selectd, String selectm) {
		// No orders give null, while orders that match nothing give an empty string.
		List<OrderItem> orders = this.designDataSetCommon.getOrder();
		if ((orders == null) || orders.isEmpty()) {
			return null;
		}
		int index = 0;
		StringBuilder orderStr = new StringBuilder();
		for (OrderItem order : orders) {
			// The ORDER BY uses the mapping's alias rather than the expression, so it refers to
			// the SELECT aliases; the sort method is appended as stored.
			String field = selectMap.get(order.getSelectId());
			SQLFieldMappingItem item = findSQLFieldMappingItem(field, resultDataset);
			// Matching is by substring of the select text. An expression found in both the
			// dimension and measure strings is added twice, for example "S1_1 ASC,S1_1 ASC".
			if ((!StringUtils.isEmpty(selectd)) && (selectd.indexOf(field) != -1)) {
				if (index > 0) {
					orderStr.append(",");
				}
				orderStr.append(item.getFieldName()).append(" ").append(order.getSorterMethod());
				index++;
			}
			if ((!StringUtils.isEmpty(selectm)) && (selectm.indexOf(field) != -1)) {
				if (index > 0) {
					orderStr.append(",");
				}
				orderStr.append(item.getFieldName()).append(" ").append(order.getSorterMethod());
				index++;
			}
		}
		return orderStr.toString();
	}

	/*************************************************** 帮助方法 *****************************************************/
	protected final String getSignField(ConditionItem condition, BizObjectItem parent, BizObjectItem current) {
		// The parent key takes precedence over the current key; when both are empty the result is
		// null.
		if (!StringUtils.isEmpty(condition.getParentLinkKey())) {
			return getField(condition.getParentLinkKey(), parent.getId());
		}
		if (!StringUtils.isEmpty(condition.getCurrentLinkKey())) {
			return getField(condition.getCurrentLinkKey(), current.getId());
		}
		return null;
	}

	/**
	 * Mirrors getSignField's precedence so that the field and its source reference describe the
	 * same column.
	 */
	protected final String getSignFieldSourceRef(ConditionItem condition, BizObjectItem parent, BizObjectItem current) {
		if (!StringUtils.isEmpty(condition.getParentLinkKey())) {
			return getFieldSourceRef(condition.getParentLinkKey(), parent.getId());
		}
		if (!StringUtils.isEmpty(condition.getCurrentLinkKey())) {
			return getFieldSourceRef(condition.getCurrentLinkKey(), current.getId());
		}
		return null;
	}

	/**
	 * Without a physics name the filter's name is used as it is, with no table qualification.
	 */
	protected final String getFilterField(FilterConditionItem filter) {
		if (StringUtils.isEmpty(filter.getPhysicsName())) {
			return filter.getName();
		}
		return getField(filter.getPhysicsName(), filter.getTableId());
	}

	protected final String getFilterFieldSourceRef(FilterConditionItem filter) {
		if (StringUtils.isEmpty(filter.getPhysicsName())) {
			return filter.getName();
		}
		return getFieldSourceRef(filter.getPhysicsName(), filter.getTableId());
	}

	/**
	 * The mapping's query field name is the expression that findSQLFieldMappingItem and
	 * getFieldBySQLResult match against.
	 */
	protected SQLFieldMappingItem assembleSQLFieldMappingItem(String field, String fieldAlias, SelectorItem selector) {
		SQLFieldMappingItem item = new SQLFieldMappingItem();
		item.setQueryFieldName(field);
		item.setFieldName(fieldAlias);
		item.setAlias(selector.getAlias());
		item.setDataType(selector.getDataType());
		item.setShowDataType(selector.getDataTypeTran());
		if (!StringUtils.isEmpty(selector.getFormat())) {
			item.setFormat(selector.getFormat());
			// For NUMBER display the stored format is a key that NumberFormatEnum converts; other
			// types keep the raw format.
			if ("NUMBER".equals(selector.getDataTypeTran())) {
				item.setFormat(NumberFormatEnum.getEnum(selector.getFormat()).getValue());
			}

		}
		return item;
	}

	/*********** 不同数据库的SQL模板实现 ****************/

	protected abstract String getTableName(Context ctx, BizObjectItem bizObjectItem);

	/**
	 * Receives a null aggregation for calculated measures.
	 */
	protected abstract void setMeasureDataType(SelectorItem selector, SQLFieldMappingItem item, AggregationEnum aggregationEnum);

	/**
	 * Called only from assembleDimensionSQLSelect, so only plain dimensions get a reference
	 * source.
	 */
	protected abstract void setSQLFieldMappingItemRefSource(SelectorItem selector, SQLFieldMappingItem item);

	/**
	 * @param fieldName
	 * @param tableAlias
	 * @return
	 */
	protected abstract String getField(String fieldName, String tableAlias);

	/**
	 * Used for constant comparisons in joins and filters, alongside getField for the same column.
	 */
	protected abstract String getFieldSourceRef(String fieldName, String tableAlias);
}
