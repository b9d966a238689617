/*
 * Carries one delivery address as String fields, plus a local isCheck flag that address lists use
 * to mark the chosen entry. The class is Serializable and isCheck is not transient, so the flag is
 * written and restored along with the address data whenever the object goes through Java
 * serialization.
 */
package com.elverix.qushan.info.address;

import java.io.Serializable;

public class AddressInfo implements Serializable {

    private String id;
    private String realname;
    private String mobile;
    private String province;
    private String city;
    private String area;
    private String address;
    /**
     * isdefault is held as a String rather than a boolean, so callers compare it as text; the
     * values it can take are not defined in this class.
     */
    private String isdefault;
    private String gender;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public String getGender() {
        return gender;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Local pick state of the address lists, not part of the server data.
     */
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
