/*
 * Holds a search history as a list of Tag objects; because the class is Serializable, serializing
 * it needs each Tag in that list to be serializable as well.
 */
package com.elverix.qushan.info;

import com.elverix.qushan.view.taglistview.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索记录
 */
public class SearchRecordInfo implements Serializable {
    private List<Tag> record;

    public List<Tag> getRecord() {
        return record;
    }

    public void setRecord(List<Tag> record) {
        this.record = record;
    }
}
