/*
 * One page of article comments. total is text while pagesize is an int, so a page count needs
 * total parsed first: total "23" with pagesize 10 gives 3 pages when the result is rounded up.
 */
package com.elverix.qushan.info.mainDietician;

import com.elverix.qushan.info.mainShowWork.DishesComment;

import java.util.List;

/**
 * 营养师文章的评论列表（一页）
 */
public class DieticianCommentInfo {
    private String total;
    private int pagesize;
    private List<DishesComment> list;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public List<DishesComment> getList() {
        return list;
    }

    public void setList(List<DishesComment> list) {
        this.list = list;
    }
}
