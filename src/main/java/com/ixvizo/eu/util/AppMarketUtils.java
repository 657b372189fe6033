package com.ixvizo.eu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvizo.eu.entity.ChannelEntity;
import com.umeng.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;

public class AppMarketUtils {
    /**
     * These ids, "1" to "7", are compared with the Umeng channel string in getChannel and with the
     * entity id in getKeys.
     */
    public static final String PACKAGE_TENCENT_ID = "1";
    public static final String PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader";
    public static final String PACKAGE_TENCENT_URL = "https://sj.qq.com/myapp/detail.htm?apkName=com.ixvizo.eu";
    public static final String PACKAGE_MI_ID = "2";
    public static final String PACKAGE_MI_MARKET = "com.xiaomi.market";
    public static final String PACKAGE_MI_URL = "http://app.mi.com/details?id=com.ixvizo.eu";
    public static final String PACKAGE_HUAWEI_ID = "3";
    public static final String PACKAGE_HUAWEI_MARKET = "com.huawei.appmarket";
    public static final String PACKAGE_HUAWEI_URL = "https://appstore.huawei.com/app/C100422487";
    public static final String PACKAGE_OPPO_ID = "4";
    public static final String PACKAGE_OPPO_MARKET = "com.oppo.market";
    public static final String PACKAGE_VIVO_ID = "5";
    public static final String PACKAGE_VIVO_MARKET = "com.bbk.appstore";
    public static final String PACKAGE_MEIZU_ID = "6";
    public static final String PACKAGE_MEIZU_MARKET = "com.meizu.mstore";
    public static final String PACKAGE_MEIZU_URL = "http://app.meizu.com/apps/public/detail?package_name=com.ixvizo.eu";
    public static final String PACKAGE_GOOGLE_ID = "7";
    public static final String PACKAGE_GOOGLE_URL = "https://play.google.com/store/apps/details?id=com.ixvizo.eu";

    public static final String TENCENT_MARKET_PAGE = "com.tencent.pangu.link.LinkProxyActivity";
    public static final String MI_MARKET_PAGE = "com.xiaomi.market.ui.AppDetailActivity";
    public static final String HUAWEI_MARKET_PAGE = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
    public static final String OPPO_MARKET_PAGE = "a.a.a.aoz";
    public static final String VIVO_MARKET_PAGE = "com.bbk.appstore.ui.AppStoreTabActivity";
    public static final String MEIZU_MARKET_PAGE = "com.meizu.flyme.appcenter.activitys.AppMainActivity";


    public static ChannelEntity getChannel(Context mContext) {
        // Each call rebuilds the list and returns the first entry whose id equals the channel. For
        // example, channel "2" gives the Xiaomi entry, and an unknown channel gives entry 0, the
        // Tencent one.
        String channel = AnalyticsConfig.getChannel(mContext);
        List<ChannelEntity> entities = new ArrayList<>();
        entities.add(new ChannelEntity(PACKAGE_TENCENT_ID, "应用宝", PACKAGE_TENCENT_URL, PACKAGE_TENCENT_MARKET, TENCENT_MARKET_PAGE));
        entities.add(new ChannelEntity(PACKAGE_MI_ID, "小米市场", PACKAGE_MI_URL, PACKAGE_MI_MARKET, MI_MARKET_PAGE));
        entities.add(new ChannelEntity(PACKAGE_HUAWEI_ID, "华为市场", PACKAGE_HUAWEI_URL, PACKAGE_HUAWEI_MARKET, HUAWEI_MARKET_PAGE));
        // The OPPO and vivo entries carry an empty web URL.
        entities.add(new ChannelEntity(PACKAGE_OPPO_ID, "oppo市场", "", PACKAGE_OPPO_MARKET, OPPO_MARKET_PAGE));
        entities.add(new ChannelEntity(PACKAGE_VIVO_ID, "vivo市场", "", PACKAGE_VIVO_MARKET, VIVO_MARKET_PAGE));
        entities.add(new ChannelEntity(PACKAGE_MEIZU_ID, "魅族市场", PACKAGE_MEIZU_URL, PACKAGE_MEIZU_MARKET, MEIZU_MARKET_PAGE));

        // Google Play has no store package or page, and no getKeys branch checks id "7", so a
        // Google channel still targets the Tencent store.
        entities.add(new ChannelEntity(PACKAGE_GOOGLE_ID, "Google Play", PACKAGE_GOOGLE_URL, "", ""));

        for (int i = 0; i < entities.size(); i++) {
            if (channel.equals(entities.get(i).getChannelId())) {
                return entities.get(i);
            }
        }
        return entities.get(0);
    }

    public static void gotoMarket(Context context, ChannelEntity entity) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("market://details?id=" + AppUtils.getPackageName(context)));
        // getKeys always returns a filled pair, so the intent is always aimed at some store
        // package.
        String[] keys = getKeys(context, entity);
        if (keys != null) {
            // For vivo only the package is set, so the system chooses the activity inside that
            // store; every other store gets an explicit activity.
            if (keys[0].equals("com.bbk.appstore")) {
                goToMarket.setPackage(keys[0]);//vivo区分
            } else {
                goToMarket.setClassName(keys[0], keys[1]);
            }
        }
        // The fallback is always the Tencent web URL, whatever the entity's own URL is.
        if (AppUtils.isIntentAvailable(context, goToMarket)) {
            context.startActivity(goToMarket);
        } else {
            Uri uri = Uri.parse(PACKAGE_TENCENT_URL);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        }
    }

    /**
     * A branch is used only when both the id matches and that store is installed. For example,
     * with channel "2" and no Xiaomi market installed, this returns the Tencent package and page,
     * and gotoMarket may then fall back to the web page.
     */
    private static String[] getKeys(Context context, ChannelEntity entity) {
        String[] key = new String[2];
        if (entity.getChannelId().equals(PACKAGE_TENCENT_ID) && AppUtils.isPackageExist(context, PACKAGE_TENCENT_MARKET)) {
            key[0] = PACKAGE_TENCENT_MARKET;
            key[1] = TENCENT_MARKET_PAGE;
        } else if (entity.getChannelId().equals(PACKAGE_MI_ID) && AppUtils.isPackageExist(context, PACKAGE_MI_MARKET)) {
            key[0] = PACKAGE_MI_MARKET;
            key[1] = MI_MARKET_PAGE;
        } else if (entity.getChannelId().equals(PACKAGE_HUAWEI_ID) && AppUtils.isPackageExist(context, PACKAGE_HUAWEI_MARKET)) {
            key[0] = PACKAGE_HUAWEI_MARKET;
            key[1] = HUAWEI_MARKET_PAGE;
        } else if (entity.getChannelId().equals(PACKAGE_OPPO_ID) && AppUtils.isPackageExist(context, PACKAGE_OPPO_MARKET)) {
            key[0] = PACKAGE_OPPO_MARKET;
            key[1] = OPPO_MARKET_PAGE;
        } else if (entity.getChannelId().equals(PACKAGE_VIVO_ID) && AppUtils.isPackageExist(context, PACKAGE_VIVO_MARKET)) {
            key[0] = PACKAGE_VIVO_MARKET;
            key[1] = VIVO_MARKET_PAGE;
        } else if (entity.getChannelId().equals(PACKAGE_MEIZU_ID) && AppUtils.isPackageExist(context, PACKAGE_MEIZU_MARKET)) {
            key[0] = PACKAGE_MEIZU_MARKET;
            key[1] = MEIZU_MARKET_PAGE;
        } else {
            key[0] = PACKAGE_TENCENT_MARKET;
            key[1] = TENCENT_MARKET_PAGE;
        }
        return key;
    }
}
