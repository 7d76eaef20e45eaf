/*
 * Abstract base class whose only state is a private name, readable through getName.
 */
package com.dornemex.shr.data.model.designtime;

/**
 * 数据源
 */
public abstract class AbstractSource {
    private String name;

    public String getName() {
        return name;
    }
}
