/*
 * Holds one setting entry from the checkNewVersion reply, with var_value and ext1 as strings.
 */
package com.obneno.ring.model;

public class VersionModel {
    private String ext1;
    private String var_value;

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getVar_value() {
        return var_value;
    }

    public void setVar_value(String var_value) {
        this.var_value = var_value;
    }
}
