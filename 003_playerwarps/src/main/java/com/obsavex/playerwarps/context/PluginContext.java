package com.obsavex.playerwarps.context;

/**
 * The plug-in as a component registry holds it.
 */
public interface PluginContext {
}
