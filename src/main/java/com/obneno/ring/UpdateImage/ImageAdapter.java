/*
 * RecyclerView adapter that shows one image per asset path, decoding it from the app's assets each
 * time a row is bound. A tap on an image reports its position through AdapterCallback, if one is
 * set. The list size follows the files list, and a null list shows nothing.
 */
package com.obneno.ring.UpdateImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.R;

import java.io.InputStream;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<String> files;
    AdapterCallback callback;
    int platform;

    public ImageAdapter(Context context, ArrayList<String> files, int platform){
        this.context = context;
        this.files = files;
        this.platform = platform;
    }

    public void setCallback(AdapterCallback callback){
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes on the row's root are not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.item_online, null, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        ImageView itemImage = h.itemView.findViewById(R.id.iv_item);
        try {
            Bitmap bmp;
            // The image is decoded again on every bind, with no caching. If it fails, a recycled
            // row keeps its previous image and click listener.
            try (InputStream open = context.getAssets().open(files.get(position))) {
                bmp = BitmapFactory.decodeStream(open);
            }

            itemImage.setImageBitmap(bmp);

            // The position is captured at bind time. Taps before a callback is set do nothing.
            itemImage.setOnClickListener(v->{
                if(callback!= null){
                    callback.selectedItem(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }
}
