/*
 * Holds one screen layout (name, background bitmap, item list, address, id) and turns its items
 * into a byte block. viewToData writes a 4-byte header, then one fixed-size descriptor per item.
 * The version argument picks the descriptor layout. Each item's resource id comes from two chained
 * maps keyed by the view name plus the item index. Each image count comes from getImageCount,
 * which lists the entries under dir plus the item's path.
 */
package com.obneno.ring.UpdateImage.model;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class ViewModel {
    /**
     * Empty by default. viewToData puts it in front of each item index to build nameIds keys, so a
     * view named clock looks up clock0, clock1 and so on.
     */
    private String name = "";
    private List<ItemModel> itemList;
    private Bitmap background;
    private int address;
    private int id;

    /**
     * Items of this type ignore their own para value and get one of the two hour-format codes
     * below instead.
     */
    private static final int ITEM_TYPE_HOUR = 4;
    private static final int HOUR_FORMAT_12 = 8;
    private static final int HOUR_FORMAT_24 = 9;

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    public Bitmap getBackground() {
        return background;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ItemModel> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemModel> itemList) {
        this.itemList = itemList;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the header plus the descriptors, or 4 zero bytes when there are no items. For every
     * item the nameIds-then-resIds chain must give a value, because unboxing a null into int
     * throws NullPointerException. A showNum of zero throws ArithmeticException.
     */
    public byte[] viewToData(String dir, Map<String, Integer> nameIds, Map<Integer, Integer> resIds, boolean is24Hour, int version) {
        if (itemList == null || itemList.isEmpty()) {
            return new byte[4];
        }

        int offset = 0;
        // Only version 2 widens each descriptor to 20 bytes; every other value keeps the 16-byte
        // layout.
        if (version == 2) {
            offset = 4;
        }

        byte[] itemDescriptorBuf = new byte[16 + offset];
        // Example: three items at version 2 give 4 + 20 * 3 = 64 bytes, with item 1 starting at
        // offset 24. Header bytes 2 and 3 stay zero.
        byte[] viewBuf = new byte[4 + itemDescriptorBuf.length * itemList.size()];

        // Header byte 0 is 0x80 (-128 as a signed byte) and byte 1 is the item count.
        viewBuf[0] = -128;
        viewBuf[1] = (byte) itemList.size();

        for (int idx = 0; idx < itemList.size(); idx++) {
            ItemModel item = itemList.get(idx);

            if (offset == 0) {
                // In the 16-byte layout, position and size take one byte each, so only their low 8
                // bits are kept.
                viewBuf[4 + idx * itemDescriptorBuf.length + 0] = (byte) item.getItemType();
                viewBuf[4 + idx * itemDescriptorBuf.length + 1] = (byte) item.getPosX();
                viewBuf[4 + idx * itemDescriptorBuf.length + 2] = (byte) item.getPosY();
                viewBuf[4 + idx * itemDescriptorBuf.length + 3] = (byte) item.getWidth();
                viewBuf[4 + idx * itemDescriptorBuf.length + 4] = (byte) item.getHeight();
                int id = resIds.get(nameIds.get(getName() + idx));
                // The resource id is written big-endian: 0x01020304 becomes 01 02 03 04.
                viewBuf[4 + idx * itemDescriptorBuf.length + 5] = (byte) ((id >> 24) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 6] = (byte) ((id >> 16) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 7] = (byte) ((id >> 8) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 8] = (byte) (id & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 9] = 0;
                viewBuf[4 + idx * itemDescriptorBuf.length + 10] = 0;
                viewBuf[4 + idx * itemDescriptorBuf.length + 11] = getImageCount(dir, item);
                // Width per shown unit, by integer division: width 60 with showNum 6 gives 10.
                viewBuf[4 + idx * itemDescriptorBuf.length + 12] = (byte) ((item.getWidth() / item.getShowNum()));

                int pva = item.getPara();
                if (item.getItemType() == ITEM_TYPE_HOUR) {
                    pva = is24Hour ? HOUR_FORMAT_24 : HOUR_FORMAT_12;
                }

                // Para is written little-endian in three bytes, so bits above 23 are dropped. An
                // hour item with is24Hour set gives 09 00 00.
                viewBuf[4 + idx * itemDescriptorBuf.length + 13] = (byte) (pva & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 14] = (byte) ((pva >> 8) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 15] = (byte) ((pva >> 16) & 255);
            } else {
                viewBuf[4 + idx * itemDescriptorBuf.length + 0] = (byte) item.getItemType();
                // In the 20-byte layout, position and size take two bytes each, high byte first.
                // The id, the zero pair, the image count, the width ratio and para follow as in
                // the short layout, four bytes later.
                viewBuf[4 + idx * itemDescriptorBuf.length + 1] = (byte) ((item.getPosX() >> 8) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 2] = (byte) (item.getPosX() & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 3] = (byte) ((item.getPosY() >> 8) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 4] = (byte) (item.getPosY() & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 5] = (byte) ((item.getWidth() >> 8) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 6] = (byte) (item.getWidth() & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 7] = (byte) ((item.getHeight() >> 8) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 8] = (byte) (item.getHeight() & 255);
                int id = resIds.get(nameIds.get(getName() + idx));
                viewBuf[4 + idx * itemDescriptorBuf.length + 9] = (byte) ((id >> 24) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 10] = (byte) ((id >> 16) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 11] = (byte) ((id >> 8) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 12] = (byte) (id & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 13] = 0;
                viewBuf[4 + idx * itemDescriptorBuf.length + 14] = 0;
                viewBuf[4 + idx * itemDescriptorBuf.length + 15] = getImageCount(dir, item);
                viewBuf[4 + idx * itemDescriptorBuf.length + 16] = (byte) ((item.getWidth() / item.getShowNum()));

                int pva = item.getPara();
                if (item.getItemType() == ITEM_TYPE_HOUR) {
                    pva = is24Hour ? HOUR_FORMAT_24 : HOUR_FORMAT_12;
                }

                viewBuf[4 + idx * itemDescriptorBuf.length + 17] = (byte) (pva & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 18] = (byte) ((pva >> 8) & 255);
                viewBuf[4 + idx * itemDescriptorBuf.length + 19] = (byte) ((pva >> 16) & 255);
            }
        }

        return viewBuf;
    }

    /**
     * Counts the entries listed under dir plus the item's path and logs the result. A listing
     * exception is printed and gives 1, the same as a null or empty listing.
     */
    byte getImageCount(String dir, ItemModel itemModel) {
        String path = dir + itemModel.getPath();
        String[] listFile = null;
        try {
            listFile = ParseItemFile.asset.list(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte ret = 1;
        if (listFile != null  && !(listFile.length == 0)) {
            ret = (byte) listFile.length;
        }
        Log.d("ParseItemFile", path + " count " + ret);
        return ret;
    }
}
