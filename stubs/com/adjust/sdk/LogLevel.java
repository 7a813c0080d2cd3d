// Stand-in for the Adjust SDK log levels (com.adjust.sdk.LogLevel).
package com.adjust.sdk;

/**
 * Only two levels; the SDK's enum also has DEBUG, WARN, ERROR and more.
 */
public enum LogLevel { VERBOSE, INFO }
