/*
 * Loads a list for the stored service id, parses it and shows it in a ListView. The five protected
 * hooks (request, parse, makeAdapter, badgeKey, showBadge) are what the news subclass swaps. A
 * read mark is a shared-preference integer keyed by the item id. Every load or tap recounts the
 * unread items into the badge key and then asks ViewPagerAdapter to show the badge.
 */
package com.valraren.gamesdk.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;

import com.valraren.gamesdk.adapter.TintucAdapter;
import com.valraren.gamesdk.adapter.ViewPagerAdapter;
import com.valraren.gamesdk.core.SplayHelper;
import com.valraren.gamesdk.helper.SplayNetworkHelper;
import com.valraren.gamesdk.helper.SplayPrefHelper;
import com.valraren.gamesdk.models.Tintuc;
import com.valraren.gamesdk.utils.SharedPrefHelper;
import com.valraren.gamesdk.widgets.DetailTinTucDialog;
import com.valraren.splay.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The events tab: the game's events, unread ones highlighted and counted on the tab's badge. A tap
 * marks the event read and opens its detail. FragmentTinTucGameJava is the news tab.
 */
public class FragmentSuKienJava extends Fragment {

    protected final String TAG = getClass().getSimpleName();
    protected ListView listView;
    /**
     * Starts empty and is replaced by showList with the very list given to the adapter, so a row's
     * position indexes the same item here.
     */
    protected ArrayList<Tintuc> items = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_tintuc, container, false);
        listView = view.findViewById(R.id.lv_tintuc);
        listView.setOnItemClickListener((parent, row, position, id) -> openItem(items.get(position)));
        request(SplayPrefHelper.Companion.getInstance(requireContext()).getServiceId(),
                response -> {
                    // isAdded guards showList, which calls requireContext and would throw once the
                    // fragment is detached. On error the list stays empty and only a log line is
                    // written.
                    if (isAdded()) showList(parse(response));
                },
                error -> Log.e(TAG, "request " + error));
        return view;
    }

    protected void request(long serviceId, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        SplayNetworkHelper.Companion.getInstance().requestDataSukien(serviceId, success, error);
    }

    protected ArrayList<Tintuc> parse(JSONObject response) {
        return SplayHelper.Companion.parseJsonObjectSukien(response);
    }

    protected BaseAdapter makeAdapter(ArrayList<Tintuc> list) {
        return new TintucAdapter(requireContext(), list);
    }

    protected String badgeKey() {
        return "count_sukien";
    }

    protected void showBadge(Context context) {
        ViewPagerAdapter.showTintucSuKien(context);
    }

    /** Counts the items not read yet and shows the count on the tab's badge. */
    private void updateBadge() {
        Context context = requireContext();
        int unread = 0;
        for (Tintuc item : items) {
            // An item is read when the value stored under its id equals the id. Item 42 reads the
            // default 0 and counts as unread; after openItem writes 42 under "42", it no longer
            // counts.
            if (SharedPrefHelper.INSTANCE.readInteger(context, "" + item.getMId(), 0) != item.getMId()) unread++;
        }
        SharedPrefHelper.INSTANCE.writeInteger(context, badgeKey(), unread);
        showBadge(context);
    }

    private void showList(ArrayList<Tintuc> list) {
        items = list;
        listView.setAdapter(makeAdapter(list));
        updateBadge();
    }

    private void openItem(Tintuc item) {
        Context context = requireContext();
        // The read mark is written first, then the rows are redrawn and the badge recounted, all
        // before the detail dialog opens.
        SharedPrefHelper.INSTANCE.writeInteger(context, "" + item.getMId(), item.getMId());
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        updateBadge();
        new DetailTinTucDialog(item.getMId(), "", context).show(getParentFragmentManager(), "DetailTinTucDialog");
    }
}
