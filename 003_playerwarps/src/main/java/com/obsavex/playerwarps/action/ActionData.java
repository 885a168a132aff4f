/*
 * Holds a tag's value and the action text that tag controls.
 */
package com.obsavex.playerwarps.action;

public class ActionData {
    final String tag, action;

    public ActionData(String tag, String action) {
        this.tag = tag;
        this.action = action;
    }
}
