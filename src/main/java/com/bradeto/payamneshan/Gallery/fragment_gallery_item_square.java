/*
 * Shows suggested items as a grid of square cards. onCreateView reads the suggested category for
 * the current language once and hands the list to gridViewAdaptor. For each cell the adaptor
 * inflates or reuses a card and fills its text, background, picture and optional effect overlay.
 * Tapping the card or its picture opens the item view with the item's id.
 */
package com.bradeto.payamneshan.Gallery;

import Model.GlobalValue;
import Model.TItem;
import Model.TPicture;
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
import com.bradeto.payamneshan.actView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class fragment_gallery_item_square extends Fragment {

    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_gallery_item_square, container, false);

        mContext=v.getContext();

        DatabaseHandler db = new DatabaseHandler(mContext);
        // Runs the same query the list fragment uses for the Suggested_users tab, once when the
        // view is created.
        List<TItem> _mItems = db.TItems.selectLimitByCatId(TItem.static_cat.suggestItems.getValue(), TProperty.get(TProperty.PROPERTY.LANGUAGE));

        GridView gridview_my_item = (GridView) v.findViewById(R.id.gridview_item);
        gridview_my_item.setAdapter(new gridViewAdaptor(mContext, _mItems));

        return v;

    }

    private final class gridViewAdaptor extends BaseAdapter {

        List<TItem> mItems;
        LayoutInflater mInflater;

        public gridViewAdaptor(Context context, List<TItem> _mItems) {
            mInflater = LayoutInflater.from(context);
            mItems=_mItems;
        }

        public int getCount() {
            return mItems.size();
        }

        public TItem getItem(int i) {
            return mItems.get(i);
        }

        public long getItemId(int i) {
            return 0;

        }

        /**
         * Reuses convertView when the grid passes one. A newly inflated view stores its children
         * as tags keyed by their own ids, so both paths read them back the same way below.
         */
        public View getView(int i, View convertView, final ViewGroup viewGroup) {
            View v = convertView;

            if (v == null) {
                v = mInflater.inflate(R.layout.recycler_view_card_item_square, viewGroup, false);
                v.setTag(R.id.img_thumbnail, v.findViewById(R.id.img_thumbnail));
                v.setTag(R.id.imgEffectGallery, v.findViewById(R.id.imgEffectGallery));
                v.setTag(R.id.txtDetail, v.findViewById(R.id.txtDetail));
                v.setTag(R.id.cardViewItem, v.findViewById(R.id.cardViewItem));
            }

            final ImageView img_thumbnail = (ImageView) v.getTag(R.id.img_thumbnail);
            final ImageView imgEffectGallery = (ImageView) v.getTag(R.id.imgEffectGallery);
            final TextView txtDetail = (TextView) v.getTag(R.id.txtDetail);
            final CardView cardViewMyItem = (CardView) v.getTag(R.id.cardViewItem);

            final TItem item = getItem(i);

            fontFace.instance.setFont(txtDetail, item.msg1 + "\n" + item.msg2);

            // effect must be non-null; INVISIBLE keeps the overlay's space and hides any image
            // left from a reused view.
            if (!item.effect.isEmpty() && item.effect != "") {
                imgEffectGallery.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load("http://dl.effects-cdn.example/files/effect/" + item.effect + ".png").into(imgEffectGallery);
            } else {
                imgEffectGallery.setVisibility(View.INVISIBLE);
            }

            // bgcolor lacks the '#', so "00AAFF" is parsed as "#00AAFF".
            img_thumbnail.setBackgroundColor(Color.parseColor("#" + item.bgcolor));
            // The int mode is converted to the enum once. userpic reads thumbs as a local file
            // path, and other modes get a URL from GlobalValue.
            TPicture.picture_mode img_mode= TPicture.picture_mode.getValue(item.img_mode);

            if (img_mode == TPicture.picture_mode.userpic) {
                Picasso.with(viewGroup.getContext()).load(new File(item.thumbs)).into(img_thumbnail);
            } else {
                Picasso.with(viewGroup.getContext()).load(GlobalValue.getModePictureStr(img_mode, item.thumbs)).into(img_thumbnail);
            }

            // Listeners are set on every call because the view may be reused for another item;
            // each captures the item from this call.
            cardViewMyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, actView.class);
                    intent.putExtra("id", item.id);
                    viewGroup.getContext().startActivity(intent);

                }
            });

            // The thumbnail gets the same action as the card, opening actView with the item's id.
            img_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, actView.class);
                    intent.putExtra("id", item.id);
                    viewGroup.getContext().startActivity(intent);

                }
            });

            return v;
        }
    }
}
