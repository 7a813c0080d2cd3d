/*
 * A setter-only bean that holds a check's name, tag and state code.
 */
package com.ixtafen.lib.console.info;

/**
 * One check of a console check list. State: 0 not checked, 1 passed, 2 failed.
 */
public class CheckStatus {
    private String name;
    private String tag;
    private int state;

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * There is no range check, so callers must keep to 0, 1 or 2.
     */
    public void setState(int state) {
        this.state = state;
    }
}
