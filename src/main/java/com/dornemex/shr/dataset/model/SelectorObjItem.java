/*
 * The selected fields, split into dimension and measure lists; SelectorHelper indexes both lists
 * by id and skips a null list.
 */
package com.dornemex.shr.dataset.model;

import java.util.List;

/**
 * 选择的维度和度量
 */
public class SelectorObjItem {
	private List<SelectorItem> dimension;
	private List<SelectorItem> measure;

	public List<SelectorItem> getDimension() {
		return dimension;
	}

	public List<SelectorItem> getMeasure() {
		return measure;
	}
}
