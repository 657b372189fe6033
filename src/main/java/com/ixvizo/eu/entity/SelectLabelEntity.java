package com.ixvizo.eu.entity;

/**
 * A label (or plan / room / scene of the scene template) offered in the label dialog, with its
 * selected mark.
 */
public class SelectLabelEntity {
    private String name;
    private String code;
    private boolean isselect;

    public SelectLabelEntity(String name, String code, boolean isselect) {
        this.name = name;
        this.code = code;
        this.isselect = isselect;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isIsselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}
