/*
 * Keeps the session's chosen look and a pending forward URL with its parameters. Clearing the URL
 * also drops the parameters.
 */
package com.ibm.ccd.common.context;

import java.io.Serializable;
import java.util.HashMap;

import com.ibm.ccd.common.menu.interfaces.IColorScheme;

/** The session's look, current page and pending forward. */
public class GUIContext implements Serializable {
    private Look look = new Look("default", "#e4e4e4");
    private String forwardURL;
    private final HashMap<String, String> forwardParams = new HashMap<>();
    private int currentSubMenu;

    public Look getLook() {
        return look;
    }

    /** Picks the look of that name; an unknown name keeps the current one. */
    public void buildLook(String name) {
        // Only "default" and "classic" are known, each with its own header background colour.
        if ("default".equals(name)) {
            look = new Look("default", "#e4e4e4");
        } else if ("classic".equals(name)) {
            look = new Look("classic", "#c0c0c0");
        }
    }

    public IColorScheme getColorScheme(String name) {
        // The returned scheme ignores its argument and names a separator image: "main" gives
        // /images/menu/main_separator.gif.
        return ctx -> "<img src='/images/menu/" + name + "_separator.gif' border='0'>";
    }

    public void setJSPForwardURL(String url) {
        forwardURL = url;
        // Setting a new URL keeps parameters put in before; only null clears them.
        if (url == null) {
            forwardParams.clear();
        }
    }

    public String getJSPForwardURL() {
        return forwardURL;
    }

    public boolean isJSPForwardSet() {
        return forwardURL != null;
    }

    /**
     * Returns the live map, so callers add forward parameters to it directly.
     */
    public HashMap getJSPForwardParams() {
        return forwardParams;
    }

    public void setCurrentSubMenu(int subMenu) {
        currentSubMenu = subMenu;
    }
}
