/*
 * Design of a data set: the root business object tree, the selected dimensions and measures, the
 * ids shown at first, and the ordering, filter conditions and parameters.
 */
package com.dornemex.shr.dataset.model;

import java.util.List;

/**
 * 数据集设计：业务对象、选择字段、初始显示的字段、排序、过滤、参数
 */
public class DesignDataSetCommon {
	private BizObjectItem bizObject;
	private SelectorObjItem selector;
	/**
	 * Selector ids to show at first; SelectorHelper treats a null or empty list as all of them.
	 */
	private List<String> initConfig;
	private List<OrderItem> order;
	private List<FilterConditionItem> filter;
	private List<ParamsItem> params;

	public BizObjectItem getBizObject() {
		return bizObject;
	}

	public SelectorObjItem getSelector() {
		return selector;
	}

	public List<String> getInitConfig() {
		return initConfig;
	}

	public List<OrderItem> getOrder() {
		return order;
	}

	public List<FilterConditionItem> getFilter() {
		return filter;
	}

	public List<ParamsItem> getParams() {
		return params;
	}
}
