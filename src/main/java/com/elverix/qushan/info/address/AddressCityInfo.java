package com.elverix.qushan.info.address;

import java.util.List;

/**
 * One province, city or area of the address picker; sub holds the next level.
 */
public class AddressCityInfo {

    private String name;
    private List<AddressCityInfo> sub;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AddressCityInfo> getSub() {
        return sub;
    }
}
