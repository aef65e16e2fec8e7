/*
 * Reads the categories for the stored language from the database once, when the view is created.
 * It shows them in a grid through an inner BaseAdapter. Tapping a card opens actListItem with the
 * category's id and title as extras.
 */
package com.bradeto.payamneshan.Gallery;

import Model.GlobalValue;
import Model.TCategory;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.fontFace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.actListItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of the categories of the current language; a tap lists the cards of that category.
 */
public class fragment_gallery_category extends Fragment {

    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery_category, container, false);
        // This must be set before the adapter is built, because the adapter's inflater field is
        // initialised from mContext.
        mContext = v.getContext();

        DatabaseHandler db = new DatabaseHandler(mContext);
        List<TCategory> cats = db.TCategories.selectAll(TProperty.get(TProperty.PROPERTY.LANGUAGE));

        GridView gridview_category = (GridView) v.findViewById(R.id.gridview_category);
        // The list is fixed at creation; later database changes show only when the view is created
        // again.
        gridview_category.setAdapter(new gridViewAdaptor(cats));
        return v;
    }

    private final class gridViewAdaptor extends BaseAdapter {

        List<TCategory> mItems;
        LayoutInflater mInflater = LayoutInflater.from(mContext);

        public gridViewAdaptor(List<TCategory> _mItems) {
            mItems = _mItems;
        }

        public int getCount() {
            return mItems.size();
        }

        public TCategory getItem(int i) {
            return mItems.get(i);
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(R.layout.recycler_view_card_category, viewGroup, false);
                // Child views are cached as tags on the recycled row, keyed by their own ids, so
                // each later bind skips findViewById.
                v.setTag(R.id.imgCategory, v.findViewById(R.id.imgCategory));
                v.setTag(R.id.txtCategory, v.findViewById(R.id.txtCategory));
                v.setTag(R.id.cardViewCategory, v.findViewById(R.id.cardViewCategory));
            }
            ImageView imgCategory = (ImageView) v.getTag(R.id.imgCategory);
            TextView txtCategory = (TextView) v.getTag(R.id.txtCategory);
            CardView cardViewCategory = (CardView) v.getTag(R.id.cardViewCategory);

            final TCategory item = getItem(i);
            fontFace.instance.setFont(txtCategory, item.title);
            // The stored color must be hex digits that Color.parseColor accepts after '#';
            // anything else throws IllegalArgumentException.
            imgCategory.setBackgroundColor(Color.parseColor("#" + item.color));
            // The picture name is appended to CATEGORY_PICTURE_URL; Picasso loads it
            // asynchronously into the recycled view.
            Picasso.with(mContext).load(GlobalValue.CATEGORY_PICTURE_URL + item.picture).into(imgCategory);

            // The listener is replaced on every bind, so a recycled row always opens the category
            // it shows now.
            cardViewCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, actListItem.class);
                    // Sent as an int, matching getIntExtra("id", 0) in actListItem.
                    intent.putExtra("id", item.id.intValue());
                    intent.putExtra("title", item.title);
                    startActivity(intent);
                }
            });
            return v;
        }
    }
}
