/*
 * Reuses the events tab's whole flow and changes only its hooks: the news request and parser,
 * TintucGameAdapter rows, and the "count_tintuc" badge key with its own badge call.
 */
package com.valraren.gamesdk.fragments;

import android.content.Context;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.valraren.gamesdk.adapter.TintucGameAdapter;
import com.valraren.gamesdk.adapter.ViewPagerAdapter;
import com.valraren.gamesdk.core.SplayHelper;
import com.valraren.gamesdk.helper.SplayNetworkHelper;
import com.valraren.gamesdk.models.Tintuc;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The news tab: the game's news, with the number of unread items on the tab's badge.
 */
public class FragmentTinTucGameJava extends FragmentSuKienJava {

    @Override
    protected void request(long serviceId, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        // Read marks still come from the base class, keyed by item id alone in the same
        // preferences the events tab writes.
        SplayNetworkHelper.Companion.getInstance().requestDataTinTuc(serviceId, success, error);
    }

    @Override
    protected ArrayList<Tintuc> parse(JSONObject response) {
        return SplayHelper.Companion.parseJsonObjectTinTuc(response);
    }

    @Override
    protected BaseAdapter makeAdapter(ArrayList<Tintuc> list) {
        return new TintucGameAdapter(requireContext(), list);
    }

    @Override
    protected String badgeKey() {
        // Kept apart from "count_sukien" so each tab's unread count is stored separately.
        return "count_tintuc";
    }

    @Override
    protected void showBadge(Context context) {
        ViewPagerAdapter.showTintucGame(context);
    }
}
