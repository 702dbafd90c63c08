/*
 * Holds an integer value with a text label through plain getters and setters; neither field is
 * checked.
 */
package com.ecommerce.modulelib.model;

public class FilterOption {

    private int value;
    private String label;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
