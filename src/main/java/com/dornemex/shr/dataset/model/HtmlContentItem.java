/*
 * Holds a single text value, such as SQL or calculation content.
 */
package com.dornemex.shr.dataset.model;

/**
 * 文本内容
 */
public class HtmlContentItem {
	private String text;

	public String getText() {
		return text;
	}
}
