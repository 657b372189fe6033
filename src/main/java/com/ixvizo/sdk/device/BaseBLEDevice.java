package com.ixvizo.sdk.device;

import com.j256.ormlite.field.DatabaseField;

public abstract class BaseBLEDevice {

    private String linkMac;

    @DatabaseField(id = true)
    private String mac;

    private int rssi;

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public  String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        // Stored upper-cased so the id column holds one spelling whatever case the caller uses. A
        // null mac throws here.
        this.mac = mac.toUpperCase();
    }

    public String getLinkMac() {
      String mac = this.mac;

      // pad short addresses with 'f' up to 12 hex digits
      if (mac.length() < 12) {
          // Only the copy is padded; the stored mac stays as it is. Example: "A1B2C3" gives
          // "A1B2C3ffffff".
          for (int i = mac.length(); i < 12; i++) {
              mac += "f";
          }
      }

        // Only the first 12 characters are used. Example: "A1B2C3ffffff" gives
        // "A1:B2:C3:FF:FF:FF".
        String mac6 = mac.substring(10, 12);
        String mac5 = mac.substring(8, 10);
        String mac4 = mac.substring(6, 8);
        String mac3 = mac.substring(4, 6);
        String mac2 = mac.substring(2, 4);
        String mac1 = mac.substring(0, 2);
        linkMac = mac1.toUpperCase() + ":" + mac2.toUpperCase() + ":" + mac3.toUpperCase() + ":" + mac4.toUpperCase() + ":" + mac5.toUpperCase() + ":" + mac6.toUpperCase();
        return linkMac;
    }

    public void dealSmartParam(byte[] body) {

    }
}
