/*
 * The base of the entity tree; each node carries only a name, fixed at construction.
 */
package com.dornemex.shr.data.model.vo;

/**
 * 树节点
 */
public abstract class AbstractNode {
    private String name;

    protected AbstractNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
