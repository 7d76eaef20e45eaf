/*
 * A tree of business objects (tables): each node has an id, a table name, child nodes, and the
 * relation that joins it to its parent.
 */
package com.dornemex.shr.dataset.model;

import java.util.List;

/**
 * 业务对象（表）及其关联的子对象
 */
public class BizObjectItem {
	private String id;
	private String tableName;
	/**
	 * Each child carries, in its own relation, how it joins this node.
	 */
	private List<BizObjectItem> children;
	private RelationItem relation;

	public String getId() {
		return id;
	}

	public String getTableName() {
		return tableName;
	}

	public List<BizObjectItem> getChildren() {
		return children;
	}

	public RelationItem getRelation() {
		return relation;
	}

	/**
	 * 与父对象的关联：连接类型（如LEFT JOIN）及条件
	 */
	public static class RelationItem {
		private String linkType;
		/**
		 * The parentLinkKey and currentLinkKey of each condition name the fields on the two sides
		 * of the join.
		 */
		private List<ConditionItem> condition;

		public String getLinkType() {
			return linkType;
		}

		public List<ConditionItem> getCondition() {
			return condition;
		}
	}
}
