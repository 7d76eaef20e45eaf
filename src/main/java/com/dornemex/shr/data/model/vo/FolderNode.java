/*
 * A folder in the entity tree whose children keep insertion order. Adapters create one per
 * getUsableEntities call, named after the source.
 */
package com.dornemex.shr.data.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录节点
 */
public class FolderNode extends AbstractNode {
    private List<AbstractNode> children = new ArrayList<AbstractNode>();

    public FolderNode(String name) {
        super(name);
    }

    public void addChild(AbstractNode child) {
        children.add(child);
    }

    public List<AbstractNode> getChildren() {
        return children;
    }
}
