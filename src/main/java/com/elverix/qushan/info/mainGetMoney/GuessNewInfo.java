package com.elverix.qushan.info.mainGetMoney;

/**
 * guess_new 里的新品, 字段同 GuessPrice
 */
public class GuessNewInfo extends GuessPrice {
}
