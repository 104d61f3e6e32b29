/*
 * Feeds a two-tab pager, with position 0 for the "Sự kiện" fragment and 1 for the "Tin tức"
 * fragment. It also builds each tab's custom view from the notification_badge layout. The views
 * found while inflating are kept in fields, and the adapter uses them to switch title colors and
 * show unread-count badges. The badge views are static, so showTintucGame and showTintucSuKien can
 * be called without an adapter, but only after the matching getTabView method has run. Counts are
 * read from SharedPrefHelper under "count_tintuc" and "count_sukien".
 */
package com.valraren.gamesdk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valraren.gamesdk.fragments.FragmentSuKienJava;
import com.valraren.gamesdk.fragments.FragmentTinTucGameJava;
import com.valraren.gamesdk.utils.SharedPrefHelper;
import com.valraren.splay.R;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    Context context;

    private static final String TAG = "ViewPagerAdapter";

    /**
     * Its length of 2 sets getCount, and the getTabView methods index into it by position.
     */
    private String[] tabTitles = new String[]{"Sự kiện", "Tin tức"};
    TextView txt_sukien , txt_tintuc;
    /**
     * Static, so all adapter instances share one set of badge views, and each call to a getTabView
     * method replaces the previous set.
     */
    private static TextView txt_number_sukien,txt_number_tintuc;
    private static FrameLayout fl_image_sukien,fl_image_tintuc;

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Needs getTabViewTinTuc to have run, since only it assigns these views. For example, a stored
     * count of 3 sets the text to "3" and leaves the badge visible, while 0 hides the badge with
     * GONE.
     */
    public static void showTintucGame(Context context){
        fl_image_tintuc.setVisibility(View.VISIBLE);
        if (SharedPrefHelper.INSTANCE.readInteger(context, "count_tintuc",0)!=0){
            txt_number_tintuc.setText(SharedPrefHelper.INSTANCE.readInteger(context,"count_tintuc",0)+"");
        }else {
            fl_image_tintuc.setVisibility(View.GONE);
        }
    }

    /**
     * Works the same way as showTintucGame, but for the "count_sukien" key and the event tab
     * badge.
     */
    public static void showTintucSuKien(Context context){
        fl_image_sukien.setVisibility(View.VISIBLE);
        if (SharedPrefHelper.INSTANCE.readInteger(context, "count_sukien",0)!=0){
            Log.i(TAG, "showTintucSuKien - enable");
            txt_number_sukien.setText(SharedPrefHelper.INSTANCE.readInteger(context,"count_sukien",0)+"");
        }else {
            Log.i(TAG, "showTintucSuKien - disable");
            fl_image_sukien.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new fragment each call, and null for positions other than 0 and 1. Both branches
     * also color the event title as focused and the news title as unfocused, which needs both tab
     * views to be built already.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position == 1) {
            fragment = new FragmentTinTucGameJava();
            txt_sukien.setTextColor(context.getResources().getColor(R.color.txt_color_focus));
            txt_tintuc.setTextColor(context.getResources().getColor(R.color.txt_unfocus));
        }else {
            if (position == 0) {
                fragment = new FragmentSuKienJava();
                txt_sukien.setTextColor(context.getResources().getColor(R.color.txt_color_focus));
                txt_tintuc.setTextColor(context.getResources().getColor(R.color.txt_unfocus));
            }
        }

        return fragment;
    }


    /**
     * No text title is given here; tab titles are set on the views built by the getTabView
     * methods.
     */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Inflated with no parent. The title and badge views are stored in fields for later color and
     * count updates, and position must be a valid tabTitles index.
     */
    public View getTabViewSuKien(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.notification_badge, null);
        txt_sukien = v.findViewById(R.id.text);
        txt_sukien.setText(tabTitles[position]);
        txt_number_sukien = v.findViewById(R.id.txt_number);
        fl_image_sukien = v.findViewById(R.id.fl_image);
        return v;
    }

    public View getTabViewTinTuc(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.notification_badge, null);
        txt_tintuc = v.findViewById(R.id.text);
        txt_tintuc.setText(tabTitles[position]);
        txt_number_tintuc = v.findViewById(R.id.txt_number);
        fl_image_tintuc = v.findViewById(R.id.fl_image);
        return v;
    }

    /**
     * Focuses the event title and unfocuses the news title. Both tab views must exist.
     */
    public void setTextColorSuKien(){
        txt_sukien.setTextColor(context.getResources().getColor(R.color.txt_color_focus));
        txt_tintuc.setTextColor(context.getResources().getColor(R.color.txt_unfocus));

    }
    /**
     * Does the reverse of setTextColorSuKien, focusing the news title instead.
     */
    public void setTextColorTinTuc(){
        txt_sukien.setTextColor(context.getResources().getColor(R.color.txt_unfocus));
        txt_tintuc.setTextColor(context.getResources().getColor(R.color.txt_color_focus));

    }
}
