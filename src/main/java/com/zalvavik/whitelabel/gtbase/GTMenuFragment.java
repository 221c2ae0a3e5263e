/*
 * Base list fragment for a menu whose rows come from subclasses. The host activity is captured on
 * attach, and once the activity exists the list built by constructMenuItemList is wrapped in a
 * GTMenuAdapter and installed. Selection changes and queries then go through that adapter, and do
 * nothing or return 0 when it is absent.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTSlidingParent;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.exception.UIException;

import java.util.List;

public abstract class GTMenuFragment extends ListFragment {

    /**
     * Set only when the host activity also implements GTSlidingParent; otherwise it stays null.
     */
    protected GTSlidingParent slidingParent;
    protected GTBaseActivity parent;

    public GTMenuFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            parent = (GTBaseActivity) activity;
        } catch (ClassCastException ex) {
            // On a failed cast the error goes to App.resolveException and parent stays null, so
            // the instanceof check below also leaves slidingParent null.
            App.resolveException(new UIException(this.getClass() + ": Error while attaching to parent", ex));
        }

        if (parent instanceof GTSlidingParent){
            slidingParent = (GTSlidingParent) parent;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        lv.setBackgroundResource(R.color.holo_dark);

        // Built here rather than in the constructor, so subclasses can build their items after
        // parent has been set in onAttach.
        List<MultiMap> menuItems = constructMenuItemList();

        GTMenuAdapter adapter = new GTMenuAdapter(parent, menuItems);

        setListAdapter(adapter);
    }

    public void selectListItem(int itemPos){
        GTMenuAdapter adapter = getMenuAdapter();
        if (adapter != null)
            adapter.setSelected(itemPos);
    }

    public int getCurrentlySelectedMenuPos(){
        GTMenuAdapter adapter = getMenuAdapter();
        if (adapter != null)
            return adapter.getCurrentlySelectedPos();
        // When no GTMenuAdapter is installed, position 0 is reported.
        return 0;
    }

    public GTMenuAdapter getMenuAdapter(){
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof GTMenuAdapter){
            return (GTMenuAdapter)adapter;
        }
        return null;
    }


    protected abstract List<MultiMap> constructMenuItemList();
}
