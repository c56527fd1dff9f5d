/*
 * Declares a TabLayout subclass with no behavior of its own; its one constructor hands the context
 * and layout attributes straight to TabLayout.
 */
package mobile9.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The tab strip under the toolbar (R.id.tab_strip), a TabLayout inflated from the activity's
 * layout.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
