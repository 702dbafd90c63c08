/*
 * A plain pair of an icon resource id and its title text.
 */
package com.JaltaTix.model;

public class IconTitle {

    public int icon;
    public String title;

    public IconTitle(int icon, String title) {
        this.title = title;
        this.icon = icon;
    }
}
