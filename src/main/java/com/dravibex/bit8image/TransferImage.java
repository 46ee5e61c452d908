/*
 * Wraps bytes from the native transfer method in a BMP header, made of a 14-byte file header and a
 * 40-byte info header for an 8-bit-per-pixel image, with the native bytes appended right after.
 * The two header arrays are instance fields, and the short-array onTransfer rebuilds them on each
 * call by running reset first and then writing the size fields. The Bitmap and path overloads do
 * not call the native method; they return a zero-filled buffer of two bytes per pixel, or null.
 */
package com.dravibex.bit8image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * TransferImage 长度*宽 * 2 个字节长度。
 */
public class TransferImage
{
    private class RGBQUAD {
        byte rgbBlue;
        byte rgbGreen;
        byte rgbRed;
        byte rgbReserved;
    }



    /**
     * Header arrays shared by every call on this instance; reset clears them, so any value written
     * before reset is lost.
     */
    byte[] bmpHead = new byte[14];
    byte[] bmpInfo = new byte[40];

    /**
     * Clears both headers in one loop, bound-checking the shorter bmpHead, then writes the
     * signature, the header size 40, one plane, 8 bits per pixel, and the width and height as
     * little-endian 32-bit values; for example width 320 (0x140) becomes bytes 0x40, 0x01, 0, 0.
     */
    private void reset(int width,int height) {

        for (int i = 0; i < bmpInfo.length; i++) {
            bmpInfo[i] = 0;
            if (i < bmpHead.length) {
                bmpHead[i] = 0;
            }
        }

        bmpHead[0] = 'B';
        bmpHead[1] = 'M';
        //OffSet
        bmpHead[10] = 54;

        //Size
        bmpInfo[0] = 40;
        //w
        bmpInfo[4] = (byte) (width & 0x000000FF);
        bmpInfo[5] = (byte) (( width >> 8) & 0x000000FF);
        bmpInfo[6] = (byte) (( width >> 16) & 0x000000FF);
        bmpInfo[7] = (byte) (( width >> 24) & 0x000000FF);

        //h
        bmpInfo[8] = (byte) (height & 0x000000FF);
        bmpInfo[9] = (byte) (( height >> 8) & 0x000000FF);
        bmpInfo[10] = (byte) (( height >> 16) & 0x000000FF);
        bmpInfo[11] = (byte) (( height >> 24) & 0x000000FF);
        //Planes
        bmpInfo[12] = 1;
        //ColorBit
        bmpInfo[14] = 8;

        //像素 size
        bmpInfo[24] = 11;
        bmpInfo[25] = 18;
        //垂直
        bmpInfo[28] = 11;
        bmpInfo[29] = 18;

    }

    public native byte[] transfer(short[] shorts,int in_offset,int width,int height,int size);


    public byte[] onTransfer(Bitmap bitmap) {
        // Length is width times height times two, e.g. a 100x50 bitmap gives 10000 zero bytes.
        return new byte[bitmap.getWidth() * bitmap.getHeight() * 2];
    }

    /**
     * 转化操作
     */
    public byte[] onTransfer(String path) {
        // BitmapFactory.decodeFile returns null for a file it cannot decode, so the Bitmap
        // overload then throws, the exception is printed, and this method returns null.
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return onTransfer(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Output length is transfer_data.length + 54, and the same size argument is written into both
     * the file-size and image-size fields.
     */
    public byte[] onTransfer(short[] shorts,int start,int width,int height,int size) {
        byte[] transfer_data = transfer(shorts,start,width,height,size);

        reset(width,height);

        byte[] command_array =  new byte[transfer_data.length + 54];
        bmpHead[2] = (byte)(size & 0x000000FF);
        bmpHead[3] = (byte)((size >> 8) & 0x000000FF);
        bmpHead[4] = (byte)((size >> 16) & 0x000000FF);
        bmpHead[5] = (byte)((size >> 24) & 0x000000FF);

        //pixel data offset 0x436: 54 header bytes plus 1024 palette bytes
        bmpHead[10] = 54;
        bmpHead[11] = 4;
        bmpHead[12] = 0;
        bmpHead[13] = 0;
        //image size
        bmpInfo[20] = (byte)(size & 0x000000FF);
        bmpInfo[21] = (byte)((size >> 8) & 0x000000FF);
        bmpInfo[22] = (byte)((size >> 16) & 0x000000FF);
        bmpInfo[23] = (byte)((size >> 24) & 0x000000FF);

        System.arraycopy(bmpHead,0, command_array,0,bmpHead.length);
        System.arraycopy(bmpInfo,0, command_array,14,bmpInfo.length);

        System.arraycopy(transfer_data,0,command_array,54,transfer_data.length);
        return command_array;
    }

}
