/*
 * Builds a row of page-indicator dots and moves the highlight between them. creatIndexLayout makes
 * one ImageView per page, adds each to the given group and returns them in page order.
 * setIndicator later takes that list and highlights the dot at a page index.
 */
package com.obneno.ring.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obneno.ring.R;

import java.util.ArrayList;
import java.util.List;

public class IndicatorViewHelper {

    public static void setIndicator(int current, List<ImageView> indicators) {
        // A null list is ignored. current must be a valid index into the list, since any index
        // into the empty list returned for a single page throws.
        if (indicators != null) {
            for (ImageView iv : indicators) {
                iv.setImageResource(R.drawable.point_unselected);
            }
            indicators.get(current).setImageResource(R.drawable.point_selected);
        }
    }

    public static List<ImageView> creatIndexLayout(Context context, int total, int current, ViewGroup viewGroup) {
        List<ImageView> indicators = new ArrayList<>();
        // With one page or none, no dots are made, nothing is added to the group and the list
        // comes back empty.
        if (total > 1) {
            for (int i = 0; i < total; i++) {
                ImageView imageView = new ImageView(context);
                ViewGroup.LayoutParams lp;
                // Each dot is an 18 dp square; the padding of 5 below is in raw pixels.
                lp = new ViewGroup.LayoutParams(
                        (int) DensityUtil.convertDpToPixel(18, context),
                        (int) DensityUtil.convertDpToPixel(18, context)
                );
                imageView.setLayoutParams(lp);
                if (i == current) {
                    imageView.setImageResource(R.drawable.point_selected);
                } else {
                    imageView.setImageResource(R.drawable.point_unselected);
                }

                imageView.setPadding(5, 5, 5, 5);
                indicators.add(imageView);
                viewGroup.addView(indicators.get(i));
            }
            // Gives the group 10 dp of padding on the right and bottom only.
            viewGroup.setPadding(
                    0, 0,
                    (int) DensityUtil.convertDpToPixel(10, context),
                    (int) DensityUtil.convertDpToPixel(10, context)
            );
        }

        return indicators;
    }

}
