package rux.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import rux.app.R;
import rux.app.app.BaseFragment;
import rux.widget.SlidingTabLayout;
import rux.widget.ViewPagerAdapter;

/**
 * Hosts two tabs, List and Map, in a ViewPager with evenly spaced sliding tabs.
 */
public class TabLayoutFragment extends BaseFragment {

    ViewPagerAdapter adapter;
    ViewPager pager;
    
    SlidingTabLayout tabs;
    /**
     * Titles must have Numboftabs entries. The adapter receives both values.
     */
    CharSequence Titles[] = { "List", "Map" };
    int Numboftabs = 2;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance ) {

        rootView = inflater.inflate(R.layout.tab_control, container, false);
        setBackGround(rootView);
        // Creating The ViewPagerAdapter and Passing Fragment Manager,Titles fot the Tabs and Number Of Tabs.
        adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(), Titles, Numboftabs, new ArrayList<>());

        // Assigning ViewPager View and setting the adapter
        pager = rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // Assiging the Sliding Tab Layout View
        tabs = rootView.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The same color is used for every tab position.
                return getResources().getColor(R.color.beige);
            }
        });

        tabs.setCustomTabView(R.layout.custom_tab_layout, R.id.text_item);
        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);
    }

    public void loadData(){

        // Calls instantiateItem with a null container to get the current page. The second call
        // repeats the lookup. Data is loaded only when the current page is a NearbySitesFragment.
        if(adapter.instantiateItem(null, pager.getCurrentItem()) instanceof NearbySitesFragment){
            ((NearbySitesFragment) adapter.instantiateItem(null, pager.getCurrentItem())).loadData();
        }

    }

}
