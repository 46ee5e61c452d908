/*
 * Wraps a list item view for a RecyclerView adapter, adding no fields or behavior.
 */
package com.obneno.ring.UpdateImage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
