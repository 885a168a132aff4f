package com.obsavex.playerwarps.listeners.block.sign;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign layouts the sign listener reads from config: warpSignLines is the finished layout of a
 * warp sign, removeSignLines the lines written on a warp sign once its warp is removed. Both are
 * empty until the listener fills them.
 */
public final class SignSettings {

    public static List<String> warpSignLines = new ArrayList<>();
    public static List<String> removeSignLines = new ArrayList<>();

    private SignSettings() {
    }
}
