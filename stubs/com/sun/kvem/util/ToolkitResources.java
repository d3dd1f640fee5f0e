/*
 * Stand-in for the host program's resource helper, which these machines
 * lack: the strings come from the bundle com/oracle/lmeditor/strings
 * that ships with the editor, and a '&' in a text marks the mnemonic.
 */
package com.sun.kvem.util;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

public class ToolkitResources {

    private static final ResourceBundle STRINGS =
        ResourceBundle.getBundle("com.oracle.lmeditor.strings");

    /** The string of the key; a key the bundle lacks comes back as itself. */
    public static String getString(String key) {
        return STRINGS.containsKey(key) ? STRINGS.getString(key) : key;
    }

    public static void setLocalizedText(JLabel label, String text) {
        label.setText(text.replaceFirst("&", ""));
        label.setDisplayedMnemonic(mnemonic(text));
    }

    public static void setLocalizedText(AbstractButton button, String text) {
        button.setText(text.replaceFirst("&", ""));
        button.setMnemonic(mnemonic(text));
    }

    /** The letter after the '&', or 0 for none. */
    private static char mnemonic(String text) {
        int i = text.indexOf('&');
        return i >= 0 && i + 1 < text.length() ? text.charAt(i + 1) : 0;
    }
}
