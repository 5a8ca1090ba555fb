/*
 * Adds the same horizontal margin, read once from a dimension resource, to the left and right of
 * every RecyclerView item.
 */
package app.wallpaper.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import plmaster.wallpaper.ghost.R;

public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public HorizontalSpaceDecoration(Context context) {
        Resources resources = context.getResources();
        this.margin = (int) resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Top and bottom stay 0, so items are only spaced sideways, and each gap between two items
        // is twice the margin.
        outRect.left = outRect.right = margin;
    }
}
