/*
 * Loads a layout description from a JSON asset into a list of views and items, then packs their
 * images and layout into one byte array. The constructor parses the JSON into the first view and
 * appends three default-constructed views. createBytes walks that list, decoding each view's
 * background and item bitmaps from assets under the root directory, encoding each one as a 1-bit
 * or 16-bit RGB565 block, and recording per-image addresses in three shared maps that the view
 * records are built from. bytes_size, fixed at construction, chooses one-byte or two-byte width
 * and height in every image header and sets a flag in the top-level header. The first preview
 * method and the position setters work only on the first view.
 */
package com.obneno.ring.UpdateImage.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.dravibex.bit8image.TransferImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseItemFile {
    private static final String TAG = ParseItemFile.class.getSimpleName();

    /**
     * Views in creation order: the one parsed from JSON (absent if parsing failed), then three
     * default-constructed views. createBytes writes a record for every entry.
     */
    ArrayList<ViewModel> viewList = new ArrayList<>();
    /**
     * Maps an image index to the offset of its encoded pixel block. Indices run 0, 1, 2 and so on
     * across all views, so createBytes can walk them by counting up to size().
     */
    HashMap<Integer, Integer> itemAddrMap = new HashMap<>();
    /**
     * Maps an image index to the offset of that image's 4-byte entry in the address table; it is
     * handed to viewToData.
     */
    HashMap<Integer, Integer> id_list_addr = new HashMap<>();
    /**
     * The key is the view name plus the item position, so name "a" and item 2 give "a2". The value
     * is the index of that item's first image.
     */
    HashMap<String, Integer> src_id_map = new HashMap<>();

    /**
     * Static, so each new instance replaces the AssetManager that every instance uses.
     */
    static AssetManager asset;
    private String rootPath;
    /**
     * 0 gives one-byte width and height in image headers. 2 gives two-byte big-endian sizes plus
     * two extra bytes before the pixels. Other values give two-byte sizes without the extra bytes.
     */
    private int bytes_size = 0;
    /**
     * 0xffffffff means the 1-bit encoder takes its colour from the image instead.
     */
    private int oneColor = 0xffffffff;

    /**
     * @param path    asset path
     */
    public ParseItemFile(Context context, String dir, String path, int bytes, int oneC) {
        asset = context.getAssets();
        rootPath = dir;
        bytes_size = bytes;
        oneColor = oneC;
        try {
            // read from json
            readDirs(path);
            // readDirs catches its own errors, so these three views are appended even when the
            // JSON fails to load.
            viewList.add(new ViewModel());
            viewList.add(new ViewModel());
            viewList.add(new ViewModel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the array as uppercase hex, two digits per byte, under an empty tag.
     */
    private void writeByte(byte[] tar, String path) {
        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < tar.length; i++) {
                sb.append(String.format("%02X", tar[i]));
            }
            Log.d("", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param path asset path
     * @throws IOException io_exception
     */
    private void readDirs(String path) throws IOException {
        // Only one asset path is read. Its loop index becomes the view id, so this view gets id 0.
        String[] staticDirs = new String[]{
                path,
        };
        for (int i = 0; i < staticDirs.length; i++) {
            ViewModel viewModel = new ViewModel();
            viewModel.setId(i);
            viewModel.setName(staticDirs[i]);
            try (InputStream inputStream = asset.open(staticDirs[i])) {
                // The buffer is sized from available() and filled by a single read, and the bytes
                // are decoded with the platform default charset.
                int size = inputStream.available();

                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                ArrayList<ItemModel> itemList = new ArrayList<>();

                String value = new String(buffer);
                JSONArray jsonArray = new JSONArray(value);
                for (int j = 0; j < jsonArray.length(); j++) {
                    ItemModel itemModel = new ItemModel();
                    JSONObject child = jsonArray.getJSONObject(j);
                    itemList.add(itemModel);
                    itemModel.setColor(child.optString("color"));
                    itemModel.setHeight(child.optInt("h"));
                    itemModel.setWidth(child.optInt("w"));
                    itemModel.setPath(child.optString("path"));
                    itemModel.setPara(child.optInt("para"));
                    itemModel.setShowNum(child.getInt("show_num"));
                    // pos holds "x,y" with spaces stripped first, so " 12, 34" gives x 12 and y
                    // 34. A missing or malformed pos, or a missing show_num, itemtype or pictype,
                    // throws. The catch below then drops the whole view, because it is only added
                    // after the loop.
                    String[] posStr = child.optString("pos").replace(" ", "").split(",");
                    itemModel.setPosX(Integer.parseInt(posStr[0]));
                    itemModel.setPosY(Integer.parseInt(posStr[1]));
                    itemModel.setItemType(child.getInt("itemtype"));
                    itemModel.setPictureType(child.getString("pictype"));
                }
                viewModel.setItemList(itemList);
                viewList.add(viewModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A background set through setBackground is returned as is. Otherwise the background item's
     * file under rootPath is decoded and copied pixel by pixel into an RGB_565 bitmap, which drops
     * alpha.
     */
    private Bitmap getBackgroundBitmap(ViewModel viewModel) {
        if (viewModel.getBackground() != null) {
            return viewModel.getBackground();
        }
        ItemModel item = getBackgroundItem(viewModel);
        Bitmap bmp = null;
        if (item == null) {
            Log.e(TAG, "can't find the background item");
            return null;
        }
        try (InputStream in = asset.open(rootPath + item.getPath())) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A background that can't be read leaves no background, as a missing item does.
        if (bmp == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);
        for (int i = 0; i < bmp.getWidth(); i++) {
            for (int j = 0; j < bmp.getHeight(); j++) {
                bitmap.setPixel(i, j, bmp.getPixel(i, j));
            }

        }
        return bitmap;
    }

    /**
     * If no item has the background type, the first item is used. An empty list would throw here;
     * createBytes avoids that by skipping empty views.
     */
    private ItemModel getBackgroundItem(ViewModel viewModel) {
        for (ItemModel item : viewModel.getItemList()) {
            // 254 marks the background item
            if (item.getItemType() == ItemType.ITEM_BACKGROUND) {
                return item;
            }
        }
        return viewModel.getItemList().get(0);
    }

    /**
     * 合并两张图片
     */
    public static Bitmap merageBitmap(Bitmap bm1, Bitmap bm2, int startx, int starty) {
        // With no base bitmap, bm2 itself is returned, not a copy.
        if (null == bm1) {
            return bm2;
        }
        // Crops from bm1 an area of bm2's size at (startx, starty), then draws bm2 over it on a
        // new RGB_565 bitmap, so the result has bm2's size. The crop must lie inside bm1 or
        // createBitmap throws.
        Bitmap bmp = Bitmap.createBitmap(bm1, startx, starty, bm2.getWidth(), bm2.getHeight());
        // 创建一个新的和SRC长度宽度一样的位图
        Bitmap bitmap = Bitmap.createBitmap(bm2.getWidth(), bm2
                .getHeight(), Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(bitmap);
        cv.drawBitmap(bmp, 0, 0, null);
        cv.drawBitmap(bm2, 0, 0, null);
        return bitmap;
    }

    /**
     * Every style other than DIAL_1_BIT uses the 16-bit encoder.
     */
    private byte[] bitmapToByte(Bitmap bitmap, int style) {
        if (style != DialAssest.DIAL_1_BIT) {
            return bmpByte16Bit(bitmap);
        }
        return bmpByteOneBit(bitmap, oneColor);
    }

    private byte[] bmpByteOneBit(Bitmap b, int color) {
        int bits = 0;
        if (bytes_size == 2) {
            bits = 2;
        }
        int const_bits[] = new int[]{0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};
        // Bitmap bytes round up. A 10x3 image has 30 pixels, so (30+7)/8 = 4 bytes follow the
        // 8-byte header, 12 bytes in all, or 14 when bytes_size is 2.
        byte[] re = new byte[(b.getWidth() * b.getHeight() + 7) / 8 + 8 + bits];
        // Save Height, Width and bytes
        if (bytes_size == 0) {
            // Sizes are cut to their low byte here, so a width of 300 is stored as 44.
            re[0] = (byte) b.getWidth();
            re[1] = (byte) b.getHeight();
            re[2] = (byte) 0x01;
            re[3] = 0x00;
            re[4] = 0x00;
            re[5] = 0x00;
            re[6] = 0x00;
            re[7] = (byte) 0x00;
        } else {
            re[0] = (byte) ((b.getWidth() >> 8) & 0xff);
            re[1] = (byte) ((b.getWidth()) & 0xff);
            re[2] = (byte) ((b.getHeight() >> 8) & 0xff);
            re[3] = (byte) ((b.getHeight()) & 0xff);
            re[4] = (byte) 0x01;
            re[5] = 0x00;
            re[6] = 0x00;
            re[7] = (byte) 0x00;
        }

        int pix = 0;
        int temp_color = 0xffffffff;
        for (int j = 0; j < b.getHeight(); j++) {
            for (int i = 0; i < b.getWidth(); i++) {
                pix = b.getPixel(i, j);
                // Pixels are packed row by row, least significant bit first. Pixel (3,1) in a
                // width-10 image is number 13, stored in bit 5 (mask 0x20) of byte 8 + bits + 1.
                int bits_index = (j * b.getWidth() + i) % 8;
                int bitmap_index = (j * b.getWidth() + i) / 8 + 8 + bits;
                int tmp = re[bitmap_index];
                // A pixel is off when it is fully transparent or pure black; any other pixel sets
                // its bit.
                if ((pix >> 24 & 0xff) == 0 || (pix & 0x00FFFFFF) == 0) {
                    tmp = tmp & (~const_bits[bits_index]);
                } else {
                    tmp = (tmp | const_bits[bits_index]) & 0xff;
                    // The first fully opaque non-black pixel supplies the colour as RGB565 masked
                    // to 16 bits. If there is none, temp_color stays 0xffffffff and its low two
                    // bytes are written as 0xFF 0xFF.
                    if (temp_color == 0xffffffff
                            && (pix >> 24 & 0xff) == 255
                            && (pix & 0x00FFFFFF) != 0) {
                        temp_color = colortoRGB565(pix) & 0xffff;
                    }
                }

                re[bitmap_index] = (byte) tmp;
            }
        }
        // A caller-given colour other than 0xffffffff overrides the one found in the image.
        if (color != 0xffffffff) {
            temp_color = color;
        }
        // The colour goes high byte first into header bytes bits+3 and bits+4.
        re[bits + 3] = (byte) ((temp_color >> 8) & 0xff);//MSB
        re[bits + 4] = (byte) (temp_color & 0xff);//LSB
        return re;
    }

    /**
     * Places TransferImage's output from offset 54 onward behind an 8-byte header with depth 0x08.
     * Byte 3 keeps only the low byte of the source length.
     */
    private byte[] bmpByte8Bit(Bitmap bitmap) {
        byte[] source = new TransferImage().onTransfer(bitmap);
        byte[] re = new byte[((source.length - 54 + 8))];
        re[0] = (byte) bitmap.getWidth();
        re[1] = (byte) bitmap.getHeight();

        re[2] = (byte) 0x08;
        re[3] = (byte) source.length;
        re[4] = 0x00;
        re[5] = 0x00;
        re[6] = 0x00;
        re[7] = (byte) 0x0;
        System.arraycopy(source, 54, re, 8, re.length - 8);
        return re;
    }

    /**
     * Each pixel, in row-major order, becomes the one-byte index of its RGB565 value in colors; a
     * colour that isn't found maps to index 0.
     */
    private byte[] getColorIndex(Bitmap bitmap, int[] colors) {
        byte[] re = new byte[bitmap.getWidth() * bitmap.getHeight()];
        for (int j = 0; j < bitmap.getHeight(); j++) {
            for (int i = 0; i < bitmap.getWidth(); i++) {
                int color = 0xffff & colortoRGB565(bitmap.getPixel(i, j));
                int index = indexOfColors(colors, color);
                re[j * bitmap.getWidth() + i] = (byte) (index & 0xff);
            }
        }
        return re;
    }

    private int indexOfColors(int[] colors, int color) {
        for (int j = 0; j < colors.length; j++) {
            if (colors[j] == color)
                return j;
        }
        return 0;
    }

    /**
     * Collects distinct RGB565 values in scan order, at most 256, and stops scanning once the
     * limit is reached. It then sorts the colour array ascending and returns its first local_num
     * entries.
     */
    private int[] readBitmapColors(Bitmap bitmap) {
        int local_num = 0;
        int colors[] = new int[256 + 1];
        boolean b_exist = false;
        for (int j = 0; j < bitmap.getHeight(); j++) {
            for (int i = 0; i < bitmap.getWidth(); i++) {
                int color = 0xffff & colortoRGB565(bitmap.getPixel(i, j));
                if (local_num == 0) {
                    colors[local_num++] = color;
                    continue;
                }
                b_exist = false;
                for (int n = 0; n < local_num; n++) {
                    if (color == colors[n]) {
                        b_exist = true;
                        break;
                    }
                }
                if (b_exist)
                    continue;
                if (local_num < 256) {
                    colors[local_num] = color;
                    local_num++;
                } else {
                    Log.e(TAG, "color size more than 256");
                    break;
                }
            }
            if (local_num >= 256) {
                break;
            }
        }

        int[] colorReturn = new int[local_num];
        for (int i = 0; i < 256 + 1; i++) {
            for (int j = 0; j < 256 + 1 - i - 1; j++) {
                if (colors[j] > colors[j + 1]) {
                    int temp = colors[j];
                    colors[j] = colors[j + 1];
                    colors[j + 1] = temp;
                }
            }
        }
        for (int i = 0; i < local_num; i++) {
            colorReturn[i] = colors[i];
        }
        return colorReturn;

    }

    private byte[] bmpByte16Bit(Bitmap bitmap) {
        int bits = 0;
        if (bytes_size == 2) {
            bits = 2;
        }
        ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buf);
        // A 2x2 image takes 2*2*2 = 8 pixel bytes after the 8-byte header, 16 bytes in all, or 18
        // when bytes_size is 2.
        byte[] re = new byte[bitmap.getWidth() * bitmap.getHeight() * 2 + 8 + bits];
        int reCount = 0;
        if (bytes_size == 0) {
            re[reCount++] = (byte) bitmap.getWidth();
            re[reCount++] = (byte) bitmap.getHeight();
            re[reCount++] = (byte) 0x10;
            re[reCount++] = 0x00;
            re[reCount++] = 0x00;
            re[reCount++] = 0x00;
            re[reCount++] = 0x00;
            re[reCount++] = (byte) 0x00;
        } else {
            re[reCount++] = (byte) ((bitmap.getWidth() >> 8) & 0xff);
            re[reCount++] = (byte) ((bitmap.getWidth()) & 0xff);
            re[reCount++] = (byte) ((bitmap.getHeight() >> 8) & 0xff);
            re[reCount++] = (byte) ((bitmap.getHeight()) & 0xff);
            re[reCount++] = (byte) 0x10;
            re[reCount++] = 0x00;
            re[reCount++] = 0x00;
            re[reCount++] = (byte) 0x00;
        }
        // With bytes_size 2, the two extra bytes stay zero between the header and the pixels.
        reCount += bits;
        for (int j = 0; j < bitmap.getHeight(); j++) {
            for (int i = 0; i < bitmap.getWidth(); i++) {
                // Pixels go out row by row as RGB565, high byte first; the byte casts drop the
                // sign of the short.
                short color = colortoRGB565(bitmap.getPixel(i, j));
                re[reCount++] = (byte) (color >> 8);
                re[reCount++] = (byte) (color & 0xff);
            }
        }
        return re;
    }

    /**
     * Builds the packed image. The layout is a 32-byte header, then pixel data from offset 32,
     * then one 4-byte address per image, then the view records, then a view count and the view
     * address table. Everything is written into a fixed 800 KiB buffer, so a larger result throws
     * ArrayIndexOutOfBoundsException. Returns null when a view's background can't be read.
     */
    public byte[] createBytes(boolean is24Hour, boolean isRange, int bytePerPixel, boolean isHelath) {
        byte[] re = new byte[1024 * 800];
        // Holds one slot per image, so more than 768 images across all views overflow it.
        int idList_address[] = new int[768];
        // Pixel data starts right after the 32-byte header.
        int dota_address = 32;
        int index = 0;
        // The maps are cleared so that a repeated call rebuilds every index from 0.
        itemAddrMap.clear();
        id_list_addr.clear();
        src_id_map.clear();
        // This removes the first type-19 item of each view from the model itself, before any index
        // is assigned. Each further call with is24Hour removes one more such item, if one is
        // left.
        if (is24Hour) {
            for (int i = 0; i < viewList.size(); i++) {
                ViewModel viewModel = viewList.get(i);
                if (viewModel.getItemList() == null || viewModel.getItemList().size() == 0) {
                    continue;
                }
                List<ItemModel> list = viewModel.getItemList();
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getItemType() == ItemType.ITEM_AMPM) {
                        list.remove(j);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < viewList.size(); i++) {
            ViewModel viewModel = viewList.get(i);
            ItemModel currentItem;
            if (viewModel.getItemList() == null || viewModel.getItemList().size() == 0) {
                continue;
            }

            // If any view's background can't be obtained, the whole build returns null, leaving
            // the maps partly filled.
            Bitmap background = getBackgroundBitmap(viewModel);
            if (background == null) {
                return null;
            }
            // Backgrounds are always 16-bit, whatever bytePerPixel says. A 240x240 background with
            // bytes_size 0 takes 240*240*2+8 = 115208 bytes, so the next block starts at 32+115208
            // = 115240.
            byte[] bytes_dota = bitmapToByte(background, DialAssest.DIAL_16_BIT);
            //得到每个图片或数据的地址
            idList_address[index] = dota_address;
            System.arraycopy(bytes_dota, 0, re, dota_address, bytes_dota.length);
            itemAddrMap.put(index, dota_address);

            // Item 0 is recorded as the background with one image, even when getBackgroundItem
            // picked another item.
            src_id_map.put(viewModel.getName() + 0, index);
            viewModel.setId(i);
            currentItem = viewModel.getItemList().get(0);
            currentItem.setAddress(dota_address);
            currentItem.setId(index);
            idList_address[index++] = dota_address;
            dota_address = dota_address + bytes_dota.length;

            for (int j = 1; j < viewModel.getItemList().size(); j++) {
                currentItem = viewModel.getItemList().get(j);
                // Each later item renders its frames against the background, and every frame gets
                // the next image index.
                currentItem.makeBitmaps(background, rootPath, bytePerPixel);
                // The key is stored before the frames, so it points at the item's first image.
                // setAddress and setId below leave the item holding its last frame's address and
                // index.
                src_id_map.put(viewModel.getName() + j, index);
                for (int k = 0; k < currentItem.getBmpList().size(); k++) {
                    Bitmap bitmap = currentItem.getBmpList().get(k);
                    byte[] bmpSource;
                    // isHelath forces 1-bit encoding for every item frame, overriding
                    // bytePerPixel.
                    if (isHelath) {
                        bmpSource = bmpByteOneBit(bitmap, oneColor);
                    } else {
                        bmpSource = bitmapToByte(bitmap, bytePerPixel);
                    }
                    idList_address[index] = dota_address;
                    System.arraycopy(bmpSource, 0, re, dota_address, bmpSource.length);
                    currentItem.setAddress(dota_address);
                    itemAddrMap.put(index, dota_address);
                    currentItem.setId(index++);
                    dota_address = dota_address + bmpSource.length;
                }
            }

        }


        Log.d(TAG, "data head address: " + dota_address);
        int imgId_address = dota_address;
        int viewList_address = 0;
        // The address table follows the pixel data, with one big-endian 4-byte entry per image
        // index, so three images make a 12-byte table.
        for (int i = 0; i < itemAddrMap.size(); i++) {
            int address = itemAddrMap.get(i);
            id_list_addr.put(i, imgId_address);
            re[imgId_address] = (byte) ((address >> 24) & 0xff);
            re[imgId_address + 1] = (byte) ((address >> 16) & 0xff);
            re[imgId_address + 2] = (byte) ((address >> 8) & 0xff);
            re[imgId_address + 3] = (byte) ((address) & 0xff);
            imgId_address = imgId_address + 4;

        }

        viewList_address = imgId_address;
        // Every view gets a record, and empty views get null maps. The range flag passed on is
        // true only when both is24Hour and isRange are set.
        for (int i = 0; i < viewList.size(); i++) {
            ViewModel viewModel = viewList.get(i);
            byte[] bytes_view;
            if (viewModel.getItemList() == null || viewModel.getItemList().isEmpty()) {
                bytes_view = viewModel.viewToData(rootPath, null, null, (is24Hour && isRange), bytes_size);
            } else {
                bytes_view = viewModel.viewToData(rootPath, src_id_map, id_list_addr, (is24Hour && isRange), bytes_size);
            }
            System.arraycopy(bytes_view, 0, re, viewList_address, bytes_view.length);

            // Each view's start offset is kept for the view table written below.
            viewList.get(i).setAddress(viewList_address);
            viewList_address = viewList_address + bytes_view.length;
        }

        // the view table follows the view data; its start goes into the header
        int dataEnd = viewList_address;
        int listSize = viewList.size();
        // The view count is stored little-endian, unlike the big-endian addresses that follow it.
        re[dataEnd++] = (byte) ((listSize) & 0xff);
        re[dataEnd++] = (byte) ((listSize >> 8) & 0xff);
        re[dataEnd++] = (byte) ((listSize >> 16) & 0xff);
        re[dataEnd++] = (byte) ((listSize >> 24) & 0xff);
        for (int i = 0; i < viewList.size(); i++) {
            int address = viewList.get(i).getAddress();
            re[dataEnd++] = (byte) ((address >> 24) & 0xff);
            re[dataEnd++] = (byte) ((address >> 16) & 0xff);
            re[dataEnd++] = (byte) ((address >> 8) & 0xff);
            re[dataEnd++] = (byte) ((address) & 0xff);
        }

        // Header bytes 0-15 hold four big-endian offsets: pixel data start (32), address table
        // start, view records start and view table start.
        re[0] = (byte) 0;
        re[1] = (byte) 0;
        re[2] = (byte) 0;
        re[3] = (byte) 32;
        re[4] = (byte) (dota_address >> 24);
        re[5] = (byte) (dota_address >> 16);
        re[6] = (byte) (dota_address >> 8);
        re[7] = (byte) (dota_address & 0xff);
        re[8] = (byte) (imgId_address >> 24);
        re[9] = (byte) (imgId_address >> 16);
        re[10] = (byte) (imgId_address >> 8);
        re[11] = (byte) (imgId_address & 0xff);
        re[12] = (byte) (viewList_address >> 24);
        re[13] = (byte) (viewList_address >> 16);
        re[14] = (byte) (viewList_address >> 8);
        re[15] = (byte) (viewList_address & 0xff);
        // Bytes 20-23 hold a fixed marker and byte 24 records whether bytes_size is 2. The other
        // header bytes stay zero from the new array.
        re[20] = 0x55;
        re[21] = (byte) 0xee;
        re[22] = (byte) 0xdd;
        re[23] = (byte) 0xaa;
        re[24] = bytes_size == 2 ? (byte) 0x2 : 0;
        Log.d(TAG, "data size: " + dataEnd);
        // Only the used part of the 800 KiB buffer is returned.
        byte[] bytes = new byte[dataEnd];
        System.arraycopy(re, 0, bytes, 0, dataEnd);
        return bytes;
    }

    /**
     * A null or empty list gives four zero bytes. Otherwise, after a 4-byte zero prefix, each item
     * writes its type, x, y, width and height as single bytes, keeping only their low 8 bits.
     */
    private byte[] viewBytes(ArrayList<ItemModel> itemModels) {
        if (itemModels == null || itemModels.isEmpty()) {
            return new byte[]{0x00, 0x00, 0x00, 0x00};
        }
        byte[] re = new byte[4 + 16 * itemModels.size()];
        int temp = 4;
        for (int i = 0; i < itemModels.size(); i++) {
            ItemModel model = itemModels.get(i);
            re[temp++] = (byte) model.getItemType();
            re[temp++] = (byte) model.getPosX();
            re[temp++] = (byte) model.getPosY();
            re[temp++] = (byte) model.getWidth();
            re[temp++] = (byte) model.getHeight();
        }
        return re;

    }


    /**
     * The same bitmap goes to every view with a non-null item list. getBackgroundBitmap then
     * returns it without loading or converting any asset.
     */
    public void setBackground(Bitmap background) {
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getItemList() == null) {
                continue;
            }
            viewList.get(i).setBackground(background);
        }
    }

    /**
     * The argument is replaced by a decoded fixed asset under rootPath, named by DialAssest.TEST,
     * and is kept only when opening that asset throws. Items 1 onward of the first view are then
     * merged onto it in list order.
     */
    public Bitmap prevBitmap(Bitmap backgroud) {
        ViewModel viewModel = viewList.get(0);
        try {
            String path = rootPath + "/\u80cc\u666f\u56fe\u7247/" + DialAssest.TEST + ".bmp";
            try (InputStream in = asset.open(path)) {
                backgroud = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 1; i < viewModel.getItemList().size(); i++) {
            backgroud = viewModel.getItemList().get(i).margeBackground(backgroud, rootPath);
        }
        return backgroud;
    }

    /**
     * The path is opened as given, without rootPath, and the image is laid over the background at
     * (0,0). A null background yields the decoded image, and any failure yields null.
     */
    public Bitmap prevBitmap(Bitmap backgroud, String path) {
        Bitmap bitmap;
        try (InputStream in = asset.open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
            backgroud = merageBitmap(backgroud, bitmap, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
            backgroud = null;
        }
        return backgroud;
    }

    /**
     * Logs b as uppercase hex after the given label.
     */
    private void printHex(byte[] b, String addtion) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02X", b[i]));

        }
        Log.d(TAG, addtion + " hex: " + sb.toString());
    }

    public void setStepPos(int x, int y) {
        setItemPost(ItemType.ITEM_STEP, x, y);
    }

    public void setShopPos(int x, int y) {
        setItemPost(ItemType.ITEM_SHOE, x, y);
    }

    /**
     * Only the first view is searched, and only the first item of the given type is moved; with no
     * match, nothing changes.
     */
    public void setItemPost(int type, int x, int y) {
        ViewModel viewModel = viewList.get(0);
        ItemModel item = null;
        for (int i = 0; i < viewModel.getItemList().size(); i++) {
            if (viewModel.getItemList().get(i).getItemType() == type) {
                item = viewModel.getItemList().get(i);
                break;
            }
        }
        if (item != null) {
            item.setPosX(x);
            item.setPosY(y);
        }
    }

    /**
     * Rebuilds 0xRRGGBB, then keeps the top 5, 6 and 5 bits, so 0xFF8040 gives 0xF800 | 0x0400 |
     * 0x0008 = 0xFC08. Alpha is ignored. Values of 0x8000 and above come back negative as a short,
     * so callers mask with 0xffff or split them into bytes.
     */
    private short colortoRGB565(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = (color) & 0xff;
        color = r * 256;
        color += g;
        color *= 256;
        color += b;
        color = (color & 0x00F80000) >> 8
                | (color & 0x0000FC00) >> 5
                | (color & 0x000000F8) >> 3;
        return (short) color;
    }
}
