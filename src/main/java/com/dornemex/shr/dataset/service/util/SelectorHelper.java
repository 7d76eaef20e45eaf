/*
 * Indexes a design's dimension and measure selectors by id and picks the ones shown at first.
 * Because ids double as field aliases, a query column can be mapped back to its selector.
 */
package com.dornemex.shr.dataset.service.util;

import com.dornemex.shr.dataset.model.DesignDataSetCommon;
import com.dornemex.shr.dataset.model.SelectorItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维度和度量的辅助类
 */
public class SelectorHelper {
	/** selector id到维度或度量 */
	private Map<String, SelectorItem> selectMapping = new HashMap<String, SelectorItem>();

	public SelectorHelper(DesignDataSetCommon design) {
		// The design's selector object must not be null, while a null list is skipped. Measures
		// are added after dimensions, so a measure that shares an id with a dimension replaces it.
		addSelectMapping(design.getSelector().getDimension());
		addSelectMapping(design.getSelector().getMeasure());
	}

	private void addSelectMapping(List<SelectorItem> selectors) {
		if (selectors != null) {
			for (SelectorItem selector : selectors) {
				selectMapping.put(selector.getId(), selector);
			}
		}
	}

	public Map<String, SelectorItem> getSelectMapping() {
		return selectMapping;
	}

	/**
	 * 字段别名即selector id
	 */
	public SelectorItem getSelectorItemByFieldAlias(String fieldAlias) {
		return selectMapping.get(fieldAlias);
	}

	/**
	 * 初始显示的维度，initConfig为空时为全部
	 */
	public List<SelectorItem> getDimensionSelector(List<SelectorItem> dimension, List<String> initConfig) {
		// Input order is kept: ids [a, b, c] with initConfig [c, a] give [a, c].
		return getInitSelector(dimension, initConfig);
	}

	/**
	 * 初始显示的度量，initConfig为空时为全部
	 */
	public List<SelectorItem> getMeasureSelector(List<SelectorItem> measure, List<String> initConfig) {
		return getInitSelector(measure, initConfig);
	}

	private List<SelectorItem> getInitSelector(List<SelectorItem> selectors, List<String> initConfig) {
		List<SelectorItem> result = new ArrayList<SelectorItem>();
		// A null selector list gives an empty list, not null.
		if (selectors != null) {
			for (SelectorItem selector : selectors) {
				if (initConfig == null || initConfig.isEmpty() || initConfig.contains(selector.getId())) {
					result.add(selector);
				}
			}
		}
		return result;
	}
}
