package com.elverix.qushan.constant;

/**
 * The web pages' URLs; Util/h5init fills them when MainActivity starts.
 */
public class UrlConstant {
    public static String CREDIT_RULE_URL = "";
    public static String KNOWLEDGE_CONTENT_URL = "";
    public static String KNOWLEDGEDETIAL_URL = "";
    public static String DISHES_DETIAL_URL = "";
    public static String GAME_GROW_URL = "";
    public static String SHOP_DETAIL_URL = "";
    public static String TERMS_OF_SERVICE_URL = "";
    public static String LEVEL_RULE_URL = "";
}
