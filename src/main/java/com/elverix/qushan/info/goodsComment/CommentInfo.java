/*
 * Pairs a CommentOrderInfo with a list of CommentGoodsInfo; the class does not link the goods to
 * the order, and both stay null until set.
 */
package com.elverix.qushan.info.goodsComment;

import java.util.List;

public class CommentInfo {
    private CommentOrderInfo order;
    private List<CommentGoodsInfo> goods;

    public CommentOrderInfo getOrder() {
        return order;
    }

    public void setOrder(CommentOrderInfo order) {
        this.order = order;
    }

    public List<CommentGoodsInfo> getGoods() {
        return goods;
    }

    public void setGoods(List<CommentGoodsInfo> goods) {
        this.goods = goods;
    }
}
