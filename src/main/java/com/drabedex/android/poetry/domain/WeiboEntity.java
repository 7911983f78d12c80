/*
 * Mutable bean for one sharing platform, holding an integer id, a name and an integer icon
 * resource, each with its own getter and setter. It is Serializable through ObjectEntity. The icon
 * field starts at -1 rather than 0 until setItem_resource is called, while the id defaults to 0
 * and the name to null.
 */
package com.drabedex.android.poetry.domain;

/**
 * 分享平台
 */
public class WeiboEntity extends ObjectEntity {

    /**
     * 平台ID
     */
    private int weibo_id;

    /**
     * 平台名称
     */
    private String weibo_name;

    /**
     * 平台图标
     */
    private int item_resource = -1;

    /**
     * 获取平台ID
     */
    public int getWeibo_id() {
        return weibo_id;
    }

    /**
     * 设置平台ID
     */
    public void setWeibo_id(int weibo_id) {
        this.weibo_id = weibo_id;
    }

    /**
     * 获取平台名称
     */
    public String getWeibo_name() {
        return weibo_name;
    }

    /**
     * 设置平台名称
     */
    public void setWeibo_name(String weibo_name) {
        this.weibo_name = weibo_name;
    }

    /**
     * 获取平台图标
     */
    public int getItem_resource() {
        return item_resource;
    }

    /**
     * 设置平台图标
     */
    public void setItem_resource(int item_resource) {
        this.item_resource = item_resource;
    }

}
