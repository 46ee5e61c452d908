/*
 * Supplies a RecyclerView with one row per entry of files. Each row loads the asset at
 * files[position], hands it to the matching ParseItemFile with a cover path built from assetPath,
 * and shows the preview that comes back. Image and mask sizes come from the UpdateImage
 * singleton's width and height, scaled by one_dp. A click sends the position to the callback and
 * moves the corner drawable from the last highlighted mask view to the clicked one.
 */
package com.obneno.ring.UpdateImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.R;
import com.obneno.ring.UpdateImage.model.ParseItemFile;

import java.io.InputStream;
import java.util.List;

/**
 * files sets the row count. items needs at least as many entries as files, or that row's image is
 * skipped. mask is the currently highlighted row's view, selected its position.
 */
public class CustomAdapter extends RecyclerView.Adapter {

    Context context;
    String assetPath;
    String[] files;
    View mask;
    /**
     * Starts at 0, so the first row is highlighted before any click, and setFiles does not reset
     * it.
     */
    int selected = 0;
    AdapterCallback callback;
    List<ParseItemFile> items;

    /**
     * Does not notify the adapter, so set this before rows bind; a null list makes items.get throw
     * inside the try, and the row keeps no new image.
     */
    public void setItems(List<ParseItemFile> items) {
        this.items = items;
    }

    public CustomAdapter(Context context,String[] files){
        this.context = context;
        this.files = files;
    }

    /**
     * Joined directly with "custom/cover/", so it needs its own trailing separator; for example
     * "a/" gives "a/custom/cover/3.png" for row 3.
     */
    public void setAssetPath(String path) {
        this.assetPath = path;
    }

    public void setFiles(String[] files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.image_item,null,false);
        ImageView iv = root.findViewById(R.id.iv_item);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        // The image is width by height dp and the mask is 5 dp larger each way, e.g. a 40x40
        // setting gives a 45x45 dp mask.
        int one_dp = context.getResources().getDimensionPixelSize(R.dimen.one_dp);
        lp.width = one_dp * UpdateImage.getInstance().getWidth();
        lp.height = one_dp * UpdateImage.getInstance().getHeight();
        iv.setLayoutParams(lp);

        View v = root.findViewById(R.id.v_mask);
        RelativeLayout.LayoutParams maskLp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        maskLp.width = one_dp * (UpdateImage.getInstance().getWidth() + 5);
        maskLp.height = one_dp * (UpdateImage.getInstance().getHeight() + 5);
        v.setLayoutParams(maskLp);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ImageView iv = holder.itemView.findViewById(R.id.iv_item);
        View v = holder.itemView.findViewById(R.id.v_mask);
        // The selected row (the first until one is clicked) is highlighted; a recycled view bound
        // to another row loses the highlight.
        if (position == selected) {
            mask = v;
            v.setBackground(context.getResources().getDrawable(R.drawable.image_mask_corner));
        } else {
            v.setBackground(context.getResources().getDrawable(R.drawable.image_mask));
        }

        try {
            Bitmap bitmap;
            // The stream is closed even if decoding fails; a missing asset throws and is caught
            // below, so a recycled view keeps its earlier image and click listener.
            try (InputStream in = context.getAssets().open(files[position])) {
                bitmap = BitmapFactory.decodeStream(in);
            }

           Bitmap preview =  items.get(position).prevBitmap(bitmap, assetPath + "custom/cover/" + position + ".png");

            iv.setImageBitmap(preview);
            // The listener captures this binding's position and mask view; the old mask is cleared
            // before the new one gets the corner drawable.
            iv.setOnClickListener(v1 -> {
                if(callback != null) {
                    callback.selectedItem(position);
                }
                if(mask != null) {
                    mask.setBackground(context.getResources().getDrawable(R.drawable.image_mask));
                }
                mask = v;
                selected = position;
                v.setBackground(context.getResources().getDrawable(R.drawable.image_mask_corner));

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.length;
    }
}
