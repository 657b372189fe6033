/*
 * Keeps firmware-update state in the instance that getInstance creates on first use. It holds
 * cloud and local version numbers and firmware addresses per class/SKU pair, and the firmware
 * bytes, class, SKU and progress of the update in hand. Lookups build their key with
 * SKUUtil.getStringClassSKu, so a getter finds a value only when given the same class and SKU as
 * its setter. checkOTABegin reads progress on a background thread after a delay, so a non-zero
 * value set through setCurPorgress in that time prevents its failure callback.
 */
package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.util.SKUUtil;

import java.util.HashMap;
import java.util.Map;

public class OTAMaganer {
    private static volatile OTAMaganer otaMaganer;
    /**
     * Evaluated once when the class loads, so BLEApplication.getInstance() must already return an
     * instance then, or class initialisation fails.
     */
    public static final String OTAPath = BLEApplication.getInstance().getFilesDir().getAbsolutePath()+"/EuBLE";
    /**
     * key-sku cloud / local
     */
    private Map<String,Integer>skuCloudVersionMap;
    /**
     * 这里代表产品与地址的对应关系
     */
    private Map<String,String>skuFirmAddressMap;
    private byte[] curFireWare;
    private short curSku;
    private short curCls;
    private int curPorgress;

    public OTAMaganer(){
        // One map holds both cloud and local versions. The "cloud" and "local" key prefixes keep
        // the two entries for a class/SKU pair apart.
        skuCloudVersionMap = new HashMap<>();
        skuFirmAddressMap = new HashMap<>();
    }

    /**
     * 单列模式
     */
    public static OTAMaganer getInstance() {
        if (otaMaganer == null){
            synchronized (OTAMaganer.class) {
                if (otaMaganer == null) {
                    otaMaganer = new OTAMaganer();
                }
            }
        }
        return otaMaganer;
    }

    /**
     * 设置云端版本
     */
    public void setSkuCloudVersion(short Cls,short Sku,int version){
        String key ="cloud"+SKUUtil.getStringClassSKu(Cls,Sku);
        skuCloudVersionMap.put(key,version);
    }

    /**
     * 获取产品对应的版本号
     */
    public int getSkuCloudVersion(short Cls,short Sku){
        String key ="cloud"+SKUUtil.getStringClassSKu(Cls,Sku);
        // An unknown pair reads as version 0 rather than unboxing a missing Integer.
        if(!skuCloudVersionMap.containsKey(key)){
            return 0;
        }
        return skuCloudVersionMap.get(key);
    }

    /**
     * 设置本地版本
     */
    public void setSkuLocalVersion(short Cls,short Sku,int version){
        String key ="local"+SKUUtil.getStringClassSKu(Cls,Sku);
        skuCloudVersionMap.put(key,version);
    }

    /**
     * 获取版本号
     */
    public int getSkuLocalVersion(short Cls,short Sku){
        String key ="local"+SKUUtil.getStringClassSKu(Cls,Sku);
        if(!skuCloudVersionMap.containsKey(key)){
            return 0;
        }
        return skuCloudVersionMap.get(key);
    }

    /**
     * 设置新的升级固件
     */
    public void setSkuFirmAddress(short Cls,short Sku,String address){
        String key = SKUUtil.getStringClassSKu(Cls,Sku);
        skuFirmAddressMap.put(key,address);
    }

    public String getSkuFirmAddress(short Cls,short Sku){
        String key = SKUUtil.getStringClassSKu(Cls,Sku);
        // Returns an empty string, not null, when no address was set for the pair.
        if(!skuFirmAddressMap.containsKey(key)){
            return "";
        }
        return skuFirmAddressMap.get(key);
    }

    public void setCurFireWare(byte[] fireware){
        curFireWare = fireware;
    }

    public byte[] getCurFireWare(){
        return curFireWare;
    }

    public void setCurSku(short Cls,short Sku){
        curCls = Cls;
        curSku = Sku;
    }

    public short getCurSku(){
        return curSku;
    }
    public short getCurCls(){
        return curCls;
    }

    public void setCurPorgress(int curPorgress){
        this.curPorgress = curPorgress;
    }

    public int getCurPorgress(){
        return curPorgress;
    }

    /**
     * 5分钟后若OTA进度仍为0，则回调失败
     */
    public void checkOTABegin(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits five minutes (5*60*1000 ms) on its own thread. An interrupt only
                    // prints the trace and goes straight on to the check below.
                    Thread.sleep(5*60*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Fails only if all of these hold after the wait: progress is still 0, the current
                // business is 11, the current target is 10, and OPGATTAdapter has a top callback
                // that is allowed to fire. It then reports code 901 with null payloads.
                if(getCurPorgress() ==0&& getCurPorgress()!=-1&&
                        BusinessManager.getInstance().getCurrentBusiness() == 11&&
                        BusinessManager.getInstance().getCurrentTarget() == 10&&OPGATTAdapter.getInstance().getTopCallBack()!=null&&OPGATTAdapter.getInstance().isAllowCallBack()){
                    OPGATTAdapter.getInstance().getTopCallBack().onFail(901,null,null);
                }
            }
        }).start();
    }


}
