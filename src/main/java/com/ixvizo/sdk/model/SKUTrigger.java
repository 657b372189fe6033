/*
 * An ORMLite row that caches, for one product class and SKU, a trigger table kept as text,
 * together with the firmware version it applies to.
 */
package com.ixvizo.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 每个 class + sku 的 trigger 表（MsgBlock 的 json 数组）及其适用的固件版本。
 * 主键 id = proClass + "" + proSku，由 DataBaseUtil.saveSkuTrigger 生成
 */
@DatabaseTable
public class SKUTrigger {
    /**
     * The primary key is set by the caller and used by ORMLite as given. The value chosen there
     * decides which existing row a save replaces.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private short proClass;
    @DatabaseField
    private short proSku;
    /**
     * Signed short, so versions above 32767 come back negative.
     */
    @DatabaseField
    private short version;
    /**
     * Stored as plain text; this class neither parses nor validates it.
     */
    @DatabaseField
    private String trigger;

    public void setId(String id) {
        this.id = id;
    }

    public short getProClass() {
        return proClass;
    }

    public void setProClass(short proClass) {
        this.proClass = proClass;
    }

    public short getProSku() {
        return proSku;
    }

    public void setProSku(short proSku) {
        this.proSku = proSku;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
}
