/*
 * Describes a runtime table: a name, display names keyed by language, a source text, an optional
 * custom SQL item and an ordered field list that addTablePeerFields appends to.
 */
package com.dornemex.shr.data.model.runtime;

import com.dornemex.shr.dataset.model.CustomSQLItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 运行时表结构
 */
public class Table {
    private String name;
    /** 多语言名称 */
    private Map<String, String> displayName;
    private String source;
    private CustomSQLItem customSQLItem;
    /**
     * Starts empty rather than null. getFields returns this live list, so callers add fields
     * through it without a setter.
     */
    private List<TableField> fields = new ArrayList<TableField>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getDisplayName() {
        return displayName;
    }

    public void setDisplayName(Map<String, String> displayName) {
        this.displayName = displayName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCustomSQLItem(CustomSQLItem customSQLItem) {
        this.customSQLItem = customSQLItem;
    }

    public List<TableField> getFields() {
        return fields;
    }
}
