/*
 * Passes App's context and a null second argument to YFDataAgent.init.
 */
package com.ixtafen.service.core;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import app.App;

/** Starts the YF data agent for the services. */
public class YFDataAgentHelper {
    public static void init() {
        YFDataAgent.init(App.getContext(), null);
    }
}
