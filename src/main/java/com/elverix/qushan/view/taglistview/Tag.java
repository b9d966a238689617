package com.elverix.qushan.view.taglistview;

import java.io.Serializable;

/**
 * One tag of a TagListView: its text, an id and whether it is checked. Serializable, as the
 * search history stores its tags in a serialized record.
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private int tagId;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
