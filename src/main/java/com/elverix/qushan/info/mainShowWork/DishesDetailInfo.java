/*
 * Pairs an ItemShowWorkInfo with a like count and two int flags, all exposed through plain getters
 * and setters. Unset ints read as 0 and the dishes reference as null.
 */
package com.elverix.qushan.info.mainShowWork;

/**
 * 菜谱详情页的返回
 */

public class DishesDetailInfo {

    private int likecount;
    private ItemShowWorkInfo dishes;
    /**
     * isfavorite and islike are ints rather than booleans, so callers test them against numbers.
     */
    private int isfavorite;
    private int islike;

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public ItemShowWorkInfo getDishes() {
        return dishes;
    }

    public void setDishes(ItemShowWorkInfo dishes) {
        this.dishes = dishes;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }
}
