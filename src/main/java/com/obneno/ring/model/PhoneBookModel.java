/*
 * Holds a contact's name and number, stored through LitePal. toBytes packs them into a fixed
 * 64-byte record. The record has two halves. Bytes 0–1 hold the name length (low byte first) and
 * the name bytes start at 2. Bytes 32–33 hold the phone length and the digits start at 34.
 */
package com.obneno.ring.model;

import com.obneno.ring.service.BluetoothLeService;

import org.litepal.crud.DataSupport;

public class PhoneBookModel extends DataSupport {

    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Truncates this object's own name and phoneNumber fields before encoding, so the shorter
     * values stay on the object afterwards.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[64];
        try {
            if (this.name.length() > 15)
                this.name = this.name.substring(0, 15);
            // Multi-byte names get a tighter limit of 10 chars, so their encoded bytes take up
            // less of the name half.
            if (isContainChinese(this.name))
                if (this.name.length() > 10)
                    this.name = this.name.substring(0, 10);
            if (this.phoneNumber.length() > 15)
                this.phoneNumber = this.phoneNumber.substring(0, 15);
            // The "unicode" charset encodes as UTF-16 and adds a two-byte byte-order mark, which
            // is why the length and copy below skip the first 2 bytes.
            byte[] nameBytes = this.name.getBytes("unicode");
            byte[] phoneNO = this.phoneNumber.getBytes();
            byte[] nameBytes_ = BluetoothLeService.chkTextByteOrder(nameBytes);
            // Example: if nameBytes_ is 8 bytes long, then bytes[0]=6 and bytes[1]=0, and bytes
            // 2–7 receive the encoded name.
            bytes[0] = (byte) (nameBytes_.length - 2);
            bytes[1] = (byte) ((nameBytes_.length - 2) >> 8);
            bytes[32] = (byte) (phoneNO.length);
            bytes[33] = (byte) (phoneNO.length >> 8);
            System.arraycopy(nameBytes_, 2, bytes, 2, nameBytes_.length - 2);
            System.arraycopy(phoneNO, 0, bytes, 34, phoneNO.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Returns true when the default-charset encoding has more bytes than the string has chars.
     * That happens for any char outside the single-byte range, not only Chinese.
     */
    public boolean isContainChinese(String str) {
        int strLen = str.getBytes().length;
        if (strLen > str.length()) {
            return true;
        } else {
            return false;
        }
    }
}
