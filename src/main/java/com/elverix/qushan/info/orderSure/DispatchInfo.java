/*
 * Serializable holder of a single settable id string and nothing else.
 */
package com.elverix.qushan.info.orderSure;

import java.io.Serializable;

public class DispatchInfo implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
