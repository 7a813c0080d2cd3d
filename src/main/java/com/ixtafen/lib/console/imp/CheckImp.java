/*
 * Implementations return the current check results as a non-null list.
 */
package com.ixtafen.lib.console.imp;

import androidx.annotation.NonNull;

import com.ixtafen.lib.console.info.CheckStatus;

import java.util.List;

/**
 * A list of checks shown in the debug console.
 */
public interface CheckImp {
    @NonNull
    List<CheckStatus> onGetStatus();
}
