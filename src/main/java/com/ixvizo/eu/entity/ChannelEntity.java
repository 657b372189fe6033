package com.ixvizo.eu.entity;

/**
 * An app store (distribution channel): its id ("1".."7", see AppMarketUtils), its name, the web
 * page of this app there, and the store app's package and page.
 */
public class ChannelEntity {
    private String channelId;
    private String channelName;
    private String url;
    private String marketPackage;
    private String marketPage;

    public ChannelEntity(String channelId, String channelName, String url, String marketPackage, String marketPage) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.url = url;
        this.marketPackage = marketPackage;
        this.marketPage = marketPage;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
