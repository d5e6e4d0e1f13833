package it.ixdavia.doghealth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

/**
 * The side drawer of MainActivity. Each entry of fragment_menu_drawer carries one of the
 * R.id.menu_* ids; a tap closes the drawer and hands that id to the activity. The action bar's
 * home button opens and closes the drawer.
 */
public class MenuDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity. itemId is the R.id of the tapped entry, not a position.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int itemId);
    }

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the home button reach onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup menu = (ViewGroup) inflater.inflate(R.layout.fragment_menu_drawer, container, false);

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed at once, without the slide: the entry opens a screen or a dialog on top.
                if (drawerLayout != null && fragmentContainerView != null) {
                    drawerLayout.closeDrawer(fragmentContainerView, false);
                }
                if (callbacks != null) {
                    callbacks.onNavigationDrawerItemSelected(v.getId());
                }
            }
        };
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).setOnClickListener(itemClickListener);
        }

        return menu;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Joins the fragment to the drawer. fragmentId is the id of this fragment's view in the
     * activity's layout, a drawer child of drawerLayout. The action bar gets the drawer
     * indicator as its home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);

        // The indicator is drawn once the drawer's state is known, after the activity's creation.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
