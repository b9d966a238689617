/*
 * Carries the id and type that a link passes on; both are Strings with getters only.
 */
package com.elverix.qushan.info.mainFragment;

/**
 * 链接参数
 */
public class ParamInfo {
    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
