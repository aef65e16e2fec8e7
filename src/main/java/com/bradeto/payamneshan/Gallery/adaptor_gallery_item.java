/*
 * Supplies the seven gallery tab pages and their titles to a view pager. The constructor builds
 * all titles once, from the database and string resources. getItem then picks a fragment class by
 * position. It passes the position as the "tab" argument to the list fragment, which uses it to
 * choose what to load.
 */
package com.bradeto.payamneshan.Gallery;

import Model.TCategory;
import Model.TProperty;

import Service.DatabaseHandler;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradeto.payamneshan.NenoApp;
import com.bradeto.payamneshan.R;

import java.util.List;

public class adaptor_gallery_item extends FragmentStatePagerAdapter {

    CharSequence Titles[];
    int NumbOfTabs;

   /**
    * Positions of the tabs that are not category tabs; positions 0 to 3 are category tabs and are
    * not listed here.
    */
   public enum staticTabs {
        Items(0),
        Suggested_users(4),
        New(5),
        Category(6);

        private final int value;

        staticTabs(int tabValue){
            value= tabValue;
        }

        public int getValue() {
            return value;
        }
    }

    public adaptor_gallery_item(FragmentManager fm) {
        super(fm);

        Context mContext = NenoApp.getContext();

        DatabaseHandler db = new DatabaseHandler(mContext);
        String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);

        // Active categories in the current language; the list needs at least four entries, or the
        // get calls below throw IndexOutOfBoundsException.
        List<TCategory> lstCats = db.TCategories.selectActiveCat(lang);

        CharSequence[] Titles = new CharSequence[7];
        // The first four categories go in reverse order, so tab 0 gets index 3 and tab 3 gets
        // index 0.
        Titles[0]=lstCats.get(3).title;
        Titles[1]=lstCats.get(2).title;
        Titles[2]=lstCats.get(1).title;
        Titles[3]=lstCats.get(0).title;
        Titles[staticTabs.Suggested_users.getValue()]=mContext.getString(R.string.abc_suggested_users);
        Titles[staticTabs.New.getValue()]=mContext.getString(R.string.abc_new);
        Titles[staticTabs.Category.getValue()]=mContext.getString(R.string.abc_category);

        // The local array shadows the field, so it is stored explicitly; the tab count is its
        // length, 7.
        this.Titles = Titles;
        this.NumbOfTabs = Titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (position == staticTabs.Category.getValue()) {

            fragment= new fragment_gallery_category();

        } else if (position == staticTabs.Suggested_users.getValue()) {

            fragment= new fragment_gallery_item_square();

        } else {
            // Positions 0 to 3 and New (5) share the list fragment, which reads "tab" to decide
            // its query and whether to show its button panel.
            fragment = new fragment_gallery_item();
            Bundle data = new Bundle();
            data.putInt("tab", position);
            fragment.setArguments(data);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
