/*
 * Wraps a single level name string, which stays null until the setter is called.
 */
package com.elverix.qushan.info.mainLuzhuShop;

public class LuzhuUserLevelinfo {

    private String levelname;

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }
}
