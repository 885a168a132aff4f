package com.obsavex.playerwarps.context.components.module;

/**
 * A part of the plug-in that a component registry holds and switches off on shutdown.
 */
public interface Module {

    void disable();
}
