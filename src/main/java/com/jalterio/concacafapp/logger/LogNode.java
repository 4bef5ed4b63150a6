/*
 * Contract for a sink that receives each log message via println.
 */
package com.jalterio.concacafapp.logger;

/**
 * Receives log messages.
 */
public interface LogNode {
    public void println(int priority, String tag, String msg, Throwable tr);
}
