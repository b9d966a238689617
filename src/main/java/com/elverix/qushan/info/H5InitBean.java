/*
 * Holds eight URL strings, one per page, each with a getter and setter that store and return the
 * value unchanged; the fields are independent, so setting one never touches another.
 */
package com.elverix.qushan.info;

/**
 * No constructor is declared, so the implicit no-argument one leaves all eight fields null, and
 * callers must handle a null URL for any page not yet set.
 */
public class H5InitBean {
    //积分规则
    private String creditRuleUrl;
    private String knowledgeContentUrl;
    private String knowledgeDetailFeeUrl;
    private String dishesDetailUrl;
    private String gameGrowUrl;
    //店铺介绍
    private String shopDetailUrl;
    //服务条款
    private String termsOfServiceUrl;
    //等级规则
    private String levelRuleUrl;

    /**
     * Each getter returns exactly the string last passed to its setter, with no defaulting,
     * trimming or URL check, so an empty or malformed value reaches the caller as is.
     */
    public String getCreditRuleUrl() {
        return creditRuleUrl;
    }

    public void setCreditRuleUrl(String creditRuleUrl) {
        this.creditRuleUrl = creditRuleUrl;
    }

    public String getKnowledgeContentUrl() {
        return knowledgeContentUrl;
    }

    public void setKnowledgeContentUrl(String knowledgeContentUrl) {
        this.knowledgeContentUrl = knowledgeContentUrl;
    }

    public String getKnowledgeDetailFeeUrl() {
        return knowledgeDetailFeeUrl;
    }

    public void setKnowledgeDetailFeeUrl(String knowledgeDetailFeeUrl) {
        this.knowledgeDetailFeeUrl = knowledgeDetailFeeUrl;
    }

    public String getDishesDetailUrl() {
        return dishesDetailUrl;
    }

    public void setDishesDetailUrl(String dishesDetailUrl) {
        this.dishesDetailUrl = dishesDetailUrl;
    }

    public String getGameGrowUrl() {
        return gameGrowUrl;
    }

    public void setGameGrowUrl(String gameGrowUrl) {
        this.gameGrowUrl = gameGrowUrl;
    }

    public String getShopDetailUrl() {
        return shopDetailUrl;
    }

    public void setShopDetailUrl(String shopDetailUrl) {
        this.shopDetailUrl = shopDetailUrl;
    }

    public String getTermsOfServiceUrl() {
        return termsOfServiceUrl;
    }

    public void setTermsOfServiceUrl(String termsOfServiceUrl) {
        this.termsOfServiceUrl = termsOfServiceUrl;
    }

    public String getLevelRuleUrl() {
        return levelRuleUrl;
    }

    public void setLevelRuleUrl(String levelRuleUrl) {
        this.levelRuleUrl = levelRuleUrl;
    }
}
