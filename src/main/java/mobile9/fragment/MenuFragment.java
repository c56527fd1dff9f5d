/*
 * Lists the drawer's two entries and reports taps to the host activity through Listener. A row's
 * position indexes both TARGETS and TAGS. The tapped target is sent along with whether the
 * fragment in R.id.container already carries that target's tag. Tapping the title only asks for
 * the drawer to close. The list stays empty until refresh fills it, and refresh relies on the
 * adapter that onCreateView makes.
 */
package mobile9.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mobile9.zeus.R;

/**
 * The drawer menu: home and downloads, listed by refresh once the links document is loaded.
 * Choosing the screen already showing only closes the drawer.
 */
public class MenuFragment extends Fragment {

    /**
     * Implemented by the host activity; onAttach keeps it only when the context implements it.
     */
    public interface Listener {
        void onNavigate(String target, boolean alreadyShowing);

        void onDrawerCloseRequested();
    }

    /**
     * Indexed by list position, so its order must match the rows added in refresh and the entries
     * of TAGS.
     */
    private static final String[] TARGETS = {"home", "downloads"};
    /**
     * The container tags MainActivity gives the screens of TARGETS.
     */
    private static final String[] TAGS = {"section", "download"};

    private Listener listener;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        view.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDrawerCloseRequested();
                }
            }
        });
        // Made empty here; refresh must run after this point, since it fills the adapter made
        // here.
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                if (listener != null) {
                    Fragment current = getFragmentManager().findFragmentById(R.id.container);
                    // Example: tapping row 0 while the container holds a fragment tagged "section"
                    // sends ("home", true); a missing fragment or any other tag gives false.
                    boolean showing = current != null && TAGS[position].equals(current.getTag());
                    listener.onNavigate(TARGETS[position], showing);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks after detaching reach no activity.
        listener = null;
    }

    public void refresh() {
        // Clearing first keeps repeated refreshes from duplicating rows; home is added at position
        // 0 and downloads at 1, matching TARGETS and TAGS.
        adapter.clear();
        adapter.add(getString(R.string.menu_home));
        adapter.add(getString(R.string.menu_downloads));
    }
}
