/*
 * A named tree leaf whose type string is set by its creator, such as LeafNodeHandler.
 */
package com.dornemex.shr.data.model.vo;

/**
 * 叶子节点：表或视图
 */
public class LeafNode extends AbstractNode {
    private String type;

    public LeafNode(String name, String type) {
        super(name);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
