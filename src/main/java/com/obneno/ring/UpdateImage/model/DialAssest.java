/*
 * Locates a watch-dial asset folder from the screen size and lists what it holds. The constructor
 * picks a folder prefix such as "240x240/" once. Each listing method then appends a fixed sub-path
 * to it ("online/effect", "online/bin", "custom/background" or "custom/views") and asks the
 * AssetManager for that folder's entries. The static support check works without an instance.
 */
package com.obneno.ring.UpdateImage.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.obneno.ring.UpdateImage.UpdateImage;

import java.util.ArrayList;
import java.util.HashMap;

public class DialAssest {
    private static final String TAG = DialAssest.class.getSimpleName();
    public static final String TEST = null;

    private static final String PATH_135X240 = "135x240/";
    private static final String PATH_240X240 = "240x240/";
    private static final String PATH_240X240_8 = "240x240_8/";

    private static final String PATH_128x128 = "128x128/";
    private static final String PATH_160X80 = "160x80/";
    private static final String PATH_80X160 = "80x160/";
    private static final String PATH_80X160_1 = "80x160_1/";

    private static final String PATH_128X220 = "128x220/";

    /**
     * Colour-depth codes; of these, only DIAL_16_BIT is compared in the shown code, to choose
     * between the two 240x240 folders.
     */
    public static final int DIAL_16_BIT= 0;
    public static final int DIAL_8_BIT = 1;
    public static final int DIAL_4_BIT = 2;
    public static final int DIAL_2_BIT = 3;
    public static final int DIAL_1_BIT = 4;


    public static final int DEFAULT_DIAL = DIAL_16_BIT;

    HashMap<Integer, String> items;
    HashMap<Integer, String> effects;
    private Context context;
    private String path;
    private int flashSize = 0;
    private int platform = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Changes only the per-view value that customItems passes; the folder already chosen in the
     * constructor is not recomputed.
     */
    public void setPlatform(int p){
        platform = p;
    }

    public DialAssest(Context c, int cut_w, int cut_h, int flash, int color, int platform){
        items = new HashMap<Integer, String>();
        effects = new HashMap<Integer, String>();
        this.platform = platform;
        context = c;
        flashSize = flash;
        width = cut_w;
        height = cut_h;

        // Only the six sizes below set path; for any other size it stays null. An 80x160 screen
        // uses 80x160_1/ on PLATFORM_YICHIP and 80x160/ otherwise.
        if(cut_w == 80 && cut_h == 160){
            path = (platform == UpdateImage.PLATFORM_YICHIP) ? PATH_80X160_1 : PATH_80X160;
        }else if(cut_w == 135 && cut_h == 240){
            path = PATH_135X240;
        }else if(cut_w == 240 && cut_h == 240){
            // A color of 0 selects 240x240/; any other value selects 240x240_8/.
            path = color == DIAL_16_BIT ? PATH_240X240 : PATH_240X240_8;
        }else if(cut_w == 128 && cut_h == 128){
            path = PATH_128x128;
        }else if(cut_w == 160 && cut_h == 80){
            path = PATH_160X80;
        }else if(cut_w == 128 && cut_h == 220){
            path = PATH_128X220;
        }

    }
    /**
     * Map keys and names come only from the entry count, not the listed names: three entries give
     * {0:"1.png", 1:"2.png", 2:"3.png"}. If listing throws, the map is returned with whatever was
     * added before that.
     */
    public HashMap<Integer, String> onlineEffect(){
        AssetManager am = context.getAssets();
        String path_effect = path + "online/effect";
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        try{
            String[] array = am.list(path_effect);
            for(int i=0; i<array.length; i++){
                map.put(i , (i+1)+".png");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Same counting scheme as onlineEffect with a .bin suffix, so files there are expected to be
     * named 1.bin, 2.bin and so on.
     */
    public HashMap<Integer, String> onlineBin(){
        AssetManager am = context.getAssets();
        String path_bin = path + "online/bin";
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        try{
            String[] array = am.list(path_bin);
            for(int i=0; i<array.length; i++){
                map.put(i , (i+1)+".bin");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns full asset paths such as "240x240/custom/background/<name>", built from the listed
     * names; if listing throws, null is returned.
     */
    public String[] customBackground(){
        AssetManager am = context.getAssets();
        String path_bg = path + "custom/background";
        Log.d(TAG, path_bg);
        String[] array = null;
        try{
            String[] files = am.list(path_bg);
            array = new String[TEST == null ? files.length : 1];
            for(int i=0; i<files.length; i++){
                array[i] = path_bg + '/' + files[i];
                if(TEST != null)
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return array;
    }

    public ArrayList<ParseItemFile> customItems(int type){
        AssetManager am = context.getAssets();
        String path_txt = path + "custom/views";
        Log.d(TAG, path_txt);
        ArrayList<ParseItemFile> itemList = new ArrayList<ParseItemFile>();
        try{
            String[] files = am.list(path_txt);
            // per-view values passed to ParseItemFile on platform 5
            int oneColors[] = {0xffff, 0xfdfb, 0x18a2, 0x293};
            // Each view file is opened as views/<i>.txt by index, so the listing supplies only the
            // count; platforms other than YICHIP pass -1 instead of a table value.
            for(int i=0; i<files.length; i++){
                ParseItemFile pif = new ParseItemFile(context, path + "custom", path + "custom/views/" + i + ".txt", type,
                        platform == UpdateImage.PLATFORM_YICHIP ? oneColors[i] : -1
                );
                itemList.add(pif);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TEST != null) {
            itemList = testItems();
        }
        return itemList;
    }

    private ArrayList<ParseItemFile> testItems(){
        ArrayList<ParseItemFile> itemList = new ArrayList<ParseItemFile>();
        ParseItemFile pif = new ParseItemFile(context, "test/"+TEST+"/idle_view", "test/"+TEST+"/idle_view" + "/views/"+TEST+".txt", 0,
         -1);
        itemList.add(pif);
        return itemList;
    }

    public String getAssetPath(){
        return path;
    }

    /**
     * Checks the folder named w + "x" + h without a trailing slash, e.g. 240 and 240 give
     * "240x240". Returns true only when that folder lists at least one entry, and false if listing
     * throws.
     */
    public static boolean support(Context c, int w, int h){
        AssetManager am = c.getAssets();
        String path = w + "x" + h;
        boolean support = false;
        try{
            String[] files = am.list(path);
            int size = files.length;
            support |= (size != 0);
        }catch(Exception e){
            e.printStackTrace();
        }
        return support;
    }
}
