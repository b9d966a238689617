/*
 * One page of work comments: the list, total as text and pagesize as an int; total must be parsed
 * before it is used in page arithmetic.
 */
package com.elverix.qushan.info.mainShowWork;

import java.util.List;

/**
 * 作品评论列表
 */
public class DishesCommentInfo {
    private List<DishesComment> list;
    private String total;
    private int pagesize;

    public List<DishesComment> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }

    public int getPagesize() {
        return pagesize;
    }
}
