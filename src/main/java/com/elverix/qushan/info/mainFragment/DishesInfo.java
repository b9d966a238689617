package com.elverix.qushan.info.mainFragment;

/**
 * 首页菜品 (未使用)
 */
public class DishesInfo {
}
