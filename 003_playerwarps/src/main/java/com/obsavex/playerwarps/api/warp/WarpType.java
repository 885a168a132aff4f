package com.obsavex.playerwarps.api.warp;

/**
 * How a warp was made: by command or menu, or from a sign.
 */
public enum WarpType {
    NORMAL,
    SIGN
}
