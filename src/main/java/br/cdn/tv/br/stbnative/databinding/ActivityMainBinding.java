/*
 * Inflates activity_main.xml, whose root must be a DrawerLayout, and keeps its navigation view,
 * six buttons, child menu, channel list, category grid, content frame and other views as fields.
 * Each is looked up once by id. rootView and drawerLayout are the same object.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import br.cdn.tv.br.stbnative.R;

import com.google.android.material.navigation.NavigationView;

/** View binding of activity_main.xml, written by hand. */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * The same object as drawerLayout, kept for getRoot.
     */
    private final DrawerLayout rootView;
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;
    public final Button categoryButton;
    public final Button channelButton;
    public final Button menuButton;
    public final Button vodView;
    public final Button profileButton;
    public final Button searchButton;
    public final LinearLayout childMenu;
    public final TextView emptyView;
    public final RecyclerView channelList;
    public final TextView titleText;
    public final VerticalGridView categoryGrid;
    public final FrameLayout contentFrame;
    public final LinearLayout menuLayout;

    private ActivityMainBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        // The drawer is the root itself, not a child found by id.
        this.drawerLayout = rootView;
        this.navigationView = rootView.findViewById(R.id.navigationView);
        this.categoryButton = rootView.findViewById(R.id.categoryButton);
        this.channelButton = rootView.findViewById(R.id.channelButton);
        this.menuButton = rootView.findViewById(R.id.menuButton);
        this.vodView = rootView.findViewById(R.id.vodView);
        this.profileButton = rootView.findViewById(R.id.profileButton);
        this.searchButton = rootView.findViewById(R.id.searchButton);
        this.childMenu = rootView.findViewById(R.id.childMenu);
        this.emptyView = rootView.findViewById(R.id.emptyView);
        this.channelList = rootView.findViewById(R.id.channelList);
        this.titleText = rootView.findViewById(R.id.titleText);
        this.categoryGrid = rootView.findViewById(R.id.categoryGrid);
        // The XML id is content_frame, unlike this field's name.
        this.contentFrame = rootView.findViewById(R.id.content_frame);
        this.menuLayout = rootView.findViewById(R.id.menuLayout);
    }

    @Override
    public DrawerLayout getRoot() {
        // Returns DrawerLayout rather than View, so callers can use drawer methods without a cast.
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Throws ClassCastException if the layout's root is not a DrawerLayout; the null parent
        // drops the root's layout params.
        return new ActivityMainBinding((DrawerLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
