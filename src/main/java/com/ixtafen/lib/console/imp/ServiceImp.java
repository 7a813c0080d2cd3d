/*
 * Implementations return the service's current ServiceStatus, never null.
 */
package com.ixtafen.lib.console.imp;

import androidx.annotation.NonNull;

import com.ixtafen.lib.console.info.ServiceStatus;

/**
 * A service whose status the debug console shows.
 */
public interface ServiceImp {
    @NonNull
    ServiceStatus onGetStatus();
}
