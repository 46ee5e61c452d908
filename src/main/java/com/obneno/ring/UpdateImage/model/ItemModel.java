package com.obneno.ring.UpdateImage.model;

import android.graphics.Bitmap;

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

    public void makeBitmaps(Bitmap background, String rootPath, int bytePerPixel) {
    }

    public Bitmap margeBackground(Bitmap background, String rootPath) {
        return background;
    }
}
