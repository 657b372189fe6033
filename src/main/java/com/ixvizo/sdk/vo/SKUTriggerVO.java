/*
 * Holds one SKU's trigger definition as received: the raw trigger string plus product class, SKU
 * and version numbers, as plain data with no parsing.
 */
package com.ixvizo.sdk.vo;

public class SKUTriggerVO {

    /**
     * 数据定义的版本
     */
    private int DataVersion;

    /**
     * 产品类型
     */
    private short ProClass;

    /**
     * skuID
     */
    private short ProSku;

    /**
     * 版本Id
     */
    private int SkuVersion;

    /**
     * 后台拿到的触发器字符串
     */
    private String TriggerSet;

    public String getTriggerSet() {
        return TriggerSet;
    }

    public void setTriggerSet(String triggerSet) {
        TriggerSet = triggerSet;
    }

    public int getSkuVersion() {
        return SkuVersion;
    }

    public void setSkuVersion(int skuVersion) {
        SkuVersion = skuVersion;
    }

    public int getDataVersion() {
        return DataVersion;
    }

    public void setDataVersion(int dataVersion) {
        DataVersion = dataVersion;
    }

    public short getProSku() {
        return ProSku;
    }

    public void setProSku(short proSku) {
        ProSku = proSku;
    }

    /**
     * The accessors for the ProClass field are named getProCls and setProCls, so trace it by those
     * names. ProClass and ProSku are shorts and only hold -32768 to 32767.
     */
    public short getProCls() {
        return ProClass;
    }

    public void setProCls(short proCls) {
        ProClass = proCls;
    }
}
