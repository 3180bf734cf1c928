/*
 * Pages through a caller-supplied list of ImageViews, using each view itself as its page key:
 * instantiateItem adds the view at that position to the container and returns it, and destroyItem
 * removes it again.
 */
package ui.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    public ArrayList<ImageView> images;
    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This identity check holds because the key object returned for each page is the page view
        // itself.
        return (view == object);
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(images.get(position));
        return images.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    public ImagePagerAdapter(ArrayList<ImageView> images){
        this.images = images;
    }


}
