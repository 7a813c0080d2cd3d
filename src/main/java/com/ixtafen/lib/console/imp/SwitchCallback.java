/*
 * A two-method interface that links one console switch to app state.
 */
package com.ixtafen.lib.console.imp;

/**
 * A debug console switch: onGet gives its state, onChange is told the new one.
 */
public interface SwitchCallback {
    void onChange(boolean newValue);

    boolean onGet();
}
