/*
 * Opens one manga chapter passed as JSON in the launching intent and pages through its page images
 * with the pager adapter from PreviewActivity. The screen title and the title view get the same
 * text. A page label above the pager is rewritten on every page change, so it shows the current
 * page out of the total.
 */
package mobile9.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mobile9.zeus.R;

import mobile9.backend.model.MangaChapter;
import mobile9.core.App;

/**
 * Reads the chapter in "chapter_info" of the manga "manga_id" / "manga_name" page by page, under
 * the chapter's title and the page number.
 */
public class MangaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manga);

        String mangaName = getIntent().getStringExtra("manga_name");
        MangaChapter chapter = App.getGson().fromJson(getIntent().getStringExtra("chapter_info"), MangaChapter.class);
        // A chapter without a page list gets an empty array, so the adapter shows no pages and
        // pages.length stays usable in the label code below.
        final String[] pages = chapter.pages != null ? chapter.pages : new String[0];

        // With a manga name the title reads "<manga> - <chapter>", otherwise it is the chapter
        // name alone.
        String title = mangaName != null ? mangaName + " - " + chapter.name : chapter.name;
        setTitle(title);
        ((TextView) findViewById(R.id.title)).setText(title);

        final TextView pageView = (TextView) findViewById(R.id.page);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PreviewActivity.PagesAdapter(pages));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the third page shows as 3 out of pages.length.
                pageView.setText(getString(R.string.manga_page, position + 1, pages.length));
            }
        });
        // The listener only runs on a page change, so the label for the first page is set here.
        // With no pages it shows the no-pages text rather than a count of zero.
        pageView.setText(pages.length > 0 ? getString(R.string.manga_page, 1, pages.length) : getString(R.string.manga_no_pages));
    }
}
