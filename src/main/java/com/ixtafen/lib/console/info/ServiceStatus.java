/*
 * A setter-only bean for one service row: its name, content text, state code and an optional tip.
 */
package com.ixtafen.lib.console.info;

/**
 * A service's status in the console. State: 0 not integrated, 1 working, 2 not working,
 * 4 working with a tip.
 */
public class ServiceStatus {
    private String name;
    private String content;
    private int state;
    private String tip;

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Any int is stored as given; only 0, 1, 2 and 4 have listed meanings.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
