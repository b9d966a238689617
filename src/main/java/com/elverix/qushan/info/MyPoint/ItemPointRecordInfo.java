/*
 * Holds one points record. MyPointAdapter shows remark as the title, shows num followed by the
 * unit text, and shows createtime as given. Every field can be read and written.
 */
package com.elverix.qushan.info.MyPoint;

/**
 * 一条露珠记录
 */
public class ItemPointRecordInfo {

    private String remark;
    /**
     * A string, so MyPointAdapter appends the unit to it without any number formatting.
     */
    private String num;
    private String createtime;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

}
