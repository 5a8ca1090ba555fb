/*
 * Builds the ViewPager2 page transform that lets neighbouring pages peek in at smaller height, and
 * animates a quote label into view.
 */
package app.wallpaper.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import plmaster.wallpaper.ghost.R;

public class ViewPagerUtils {
    public static ViewPager2.PageTransformer createPageTransformer(Context context) {
        Resources resources = context.getResources();
        float viewPagerNextItemVisibility = resources.getDimension(R.dimen.viewpager_next_item_visible);
        float currentItemHorizontalMargin = resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin);
        float pageTranslationX = viewPagerNextItemVisibility + currentItemHorizontalMargin;
        return (page, position) -> {
            // The shift per page is the visible width of the next item plus one and a half
            // margins.
            ViewPagerUtils.transformPage(pageTranslationX + currentItemHorizontalMargin / 2, page, position);
        };
    }

    private static void transformPage(float pageTranslationX, View page, float position) {
        // Position 0 is the centred page; position 1 shifts left by one shift unit and scales to
        // 0.75 height, so neighbours are pulled toward the centre.
        page.setTranslationX(-pageTranslationX * position);
        // the next line scales the item's height
        page.setScaleY(
                1 - (0.25f * Math.abs(position)));
    }

    /**
     * Starts the label invisible, one label-height above its place, then fades it in while sliding
     * it down.
     */
    public static void showQuote(TextView quoteView, String quote) {
        quoteView.setAlpha(0F);
        quoteView.setTranslationY(-quoteView.getHeight());
        quoteView.setText(quote);
        quoteView
                .animate()
                .translationY(0)
                .alpha(1F);
    }
}
