/*
 * One dimension or measure field: its id, which also serves as the field alias, its table and
 * physical column, data types and format, the measure's aggregation, and optional calculated
 * content, dimension grouping and drill settings.
 */
package com.dornemex.shr.dataset.model;

import com.dornemex.shr.pageset.model.Drill;

/**
 * 维度或度量字段
 */
public class SelectorItem {
	private String id;
	private String alias;
	private String tableId;
	/**
	 * Combined with tableId, this gives the source reference tableId.physicsName for data tables.
	 */
	private String physicsName;
	private String source;
	private String dataType;
	private String dataTypeTran;
	private String format;
	private boolean measureField;
	private String aggregation;
	private boolean calculateField;
	private HtmlContentItem calculateContent;
	/**
	 * When true, dimensionCal holds the groups, and CaseSqlServiceFactory picks range or list mode
	 * from its valueType.
	 */
	private boolean dimensionGroup;
	private DimensionCallItem dimensionCal;
	/**
	 * When true, drill gives the drill type and value.
	 */
	private boolean drillField;
	private Drill drill;

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}

	public String getTableId() {
		return tableId;
	}

	public String getPhysicsName() {
		return physicsName;
	}

	public String getSource() {
		return source;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDataTypeTran() {
		return dataTypeTran;
	}

	public String getFormat() {
		return format;
	}

	public boolean isMeasureField() {
		return measureField;
	}

	public String getAggregation() {
		return aggregation;
	}

	public boolean isCalculateField() {
		return calculateField;
	}

	public HtmlContentItem getCalculateContent() {
		return calculateContent;
	}

	public boolean isDimensionGroup() {
		return dimensionGroup;
	}

	public DimensionCallItem getDimensionCal() {
		return dimensionCal;
	}

	public boolean isDrillField() {
		return drillField;
	}

	public Drill getDrill() {
		return drill;
	}
}
