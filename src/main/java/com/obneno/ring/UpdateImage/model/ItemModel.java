package com.obneno.ring.UpdateImage.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of a custom dial view, as ParseItemFile reads it from views/N.txt.
 */
public class ItemModel {
    private String color;
    private int width;
    private int height;
    private String path;
    private int para;
    private int showNum;
    private int posX;
    private int posY;
    private int itemType;
    private String pictureType;
    private int address;
    private int id;
    private List<Bitmap> bmpList = new ArrayList<>();

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getPara() { return para; }
    public void setPara(int para) { this.para = para; }
    public int getShowNum() { return showNum; }
    public void setShowNum(int showNum) { this.showNum = showNum; }
    public int getPosX() { return posX; }
    public void setPosX(int posX) { this.posX = posX; }
    public int getPosY() { return posY; }
    public void setPosY(int posY) { this.posY = posY; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public String getPictureType() { return pictureType; }
    public void setPictureType(String pictureType) { this.pictureType = pictureType; }
    public int getAddress() { return address; }
    public void setAddress(int address) { this.address = address; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public List<Bitmap> getBmpList() {
        return bmpList;
    }

    /**
     * One bitmap per frame: the files 0.<pictype> up to n-1.<pictype> in the folder rootPath +
     * path, or the file rootPath + path itself when it is no folder. Each frame is drawn over the
     * part of the background it covers at (posX, posY), except at 1-bit depth, where the frame
     * stays alone so its transparent pixels stay off.
     */
    public void makeBitmaps(Bitmap background, String rootPath, int bytePerPixel) {
        // Cleared first, so calling again for a new background replaces the frames instead of
        // adding to them.
        bmpList.clear();
        for (Bitmap frame : readFrames(rootPath)) {
            // At 1-bit depth the frame is kept as read; any other depth gets the background under
            // it.
            if (bytePerPixel == DialAssest.DIAL_1_BIT) {
                bmpList.add(frame);
            } else {
                bmpList.add(ParseItemFile.merageBitmap(background, frame, posX, posY));
            }
        }
    }

    /**
     * Draws the first frame onto a copy of the background at each of the showNum places, e.g. two
     * digits of a 48 pixel wide hour item at posX and posX + 24.
     */
    public Bitmap margeBackground(Bitmap background, String rootPath) {
        List<Bitmap> frames = readFrames(rootPath);
        // With no frame readable, the same background object is returned, not a copy.
        if (frames.isEmpty()) {
            return background;
        }
        // Drawn on a mutable copy, so the caller's background stays unchanged.
        Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // With showNum 0 nothing is drawn and the plain copy comes back.
        for (int i = 0; i < showNum; i++) {
            canvas.drawBitmap(frames.get(0), posX + i * (width / showNum), posY, null);
        }
        return bitmap;
    }

    private List<Bitmap> readFrames(String rootPath) {
        List<Bitmap> frames = new ArrayList<>();
        try {
            // A plain file lists no entries, so an empty listing means path names one image.
            String[] files = ParseItemFile.asset.list(rootPath + path);
            if (files == null || files.length == 0) {
                try (InputStream in = ParseItemFile.asset.open(rootPath + path)) {
                    frames.add(BitmapFactory.decodeStream(in));
                }
            } else {
                // Only the number of entries is used. With three entries, 0, 1 and 2 with the
                // pictureType suffix are opened, whatever the entries are named.
                for (int i = 0; i < files.length; i++) {
                    try (InputStream in = ParseItemFile.asset.open(rootPath + path + "/" + i + "." + pictureType)) {
                        frames.add(BitmapFactory.decodeStream(in));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frames;
    }
}
