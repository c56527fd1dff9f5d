/*
 * Shows a file, passed as JSON in the intent, as a full-screen image pager. It pages through the
 * file's preview images, or only its thumbnail when there are none, and opens on the requested
 * page. PagesAdapter builds one image view per page and is package-visible, so the manga reader
 * reuses it.
 */
package mobile9.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mobile9.zeus.R;

import mobile9.backend.model.GalleryFile;
import mobile9.core.App;

/**
 * Shows the preview pages of the file in "file_info" full screen, starting at "position" and
 * paging left and right.
 */
public class PreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);

        GalleryFile file = App.getGson().fromJson(getIntent().getStringExtra("file_info"), GalleryFile.class);
        setTitle(file.name);
        // a file without preview pages shows its thumbnail
        String[] pages = file.previews != null && file.previews.length > 0
                ? file.previews : new String[] {file.thumb};

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagesAdapter(pages));
        // position defaults to 0. ViewPager clamps a position past the last page to the last page,
        // and a negative one to 0.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    /**
     * One image per page, loaded by Picasso.
     */
    static class PagesAdapter extends PagerAdapter {
        /**
         * Keeps the caller's array itself, not a copy. getCount reads its length, so it must not
         * be null.
         */
        private final String[] pages;

        PagesAdapter(String[] pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A null or empty URL leaves the page blank instead of being passed to Picasso.
            if (pages[position] != null && !pages[position].isEmpty()) {
                App.getPicasso().load(pages[position]).into(image);
            }
            // ViewPager only shows views that the adapter attaches here, filling the pager in both
            // directions.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the ImageView that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
