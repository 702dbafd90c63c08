package com.norvalia.beans;

import java.util.ArrayList;

/** A group of top-up requests: its code, its name and the rows under it. */
public class MenuCategory {

    private String code;
    private String name;
    private ArrayList<ProductItem> children;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public ArrayList<ProductItem> getChildren() { return children; }

    public void setChildren(ArrayList<ProductItem> children) { this.children = children; }
}
