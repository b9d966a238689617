/*
 * Wraps one level name string, held as PersonalInfo's level field.
 */
package com.elverix.qushan.info.personal;

public class PersonalLevelInfo {
    private String levelname;

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }
}
