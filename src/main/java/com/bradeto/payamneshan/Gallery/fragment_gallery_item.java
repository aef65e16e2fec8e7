/*
 * Shows one gallery tab as a vertical list of item cards read from the database. onCreateView
 * reads the "tab" argument and hands it to CardAdapter, which picks the query. For the New tab it
 * also wires a panel with rate and my-message buttons. Each card binds title, text, background
 * color, picture and an optional effect overlay. A tap on the heart toggles a favorite that is
 * saved at once, and a tap on the card opens the item view.
 */
package com.bradeto.payamneshan.Gallery;

import Model.GlobalValue;
import Model.TItem;
import Model.TPicture;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.ToastMsg;
import Service.Utility;
import Service.fontFace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.actMyItem;
import com.bradeto.payamneshan.actView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class fragment_gallery_item extends Fragment {

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gallery_item, container, false);

        Context mContext=container.getContext();

        // The fragment must be created with a "tab" argument, as adaptor_gallery_item does;
        // without arguments getArguments() returns null and this line throws.
        int tabPosition = getArguments().getInt("tab");

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Tells RecyclerView that its own size does not change with adapter contents, so item
        // changes need not relayout the whole view.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Items are loaded once, in the adapter constructor, so the list shows the database as it
        // was when the view was created.
        mAdapter = new CardAdapter(mContext, tabPosition);
        mRecyclerView.setAdapter(mAdapter);

        LinearLayout panelBtn = (LinearLayout) rootView.findViewById(R.id.panelBtn);

        // Only the New tab (position 5) shows the button panel; every other tab hides it with GONE
        // so it takes no space.
        if (tabPosition == adaptor_gallery_item.staticTabs.New.getValue()){

            LinearLayout btn1 = (LinearLayout) rootView.findViewById(R.id.btn1);
            TextView txt1 = (TextView) rootView.findViewById(R.id.txt1);

            LinearLayout btn2 = (LinearLayout) rootView.findViewById(R.id.btn2);
            TextView txt2 = (TextView) rootView.findViewById(R.id.txt2);

            fontFace.instance.setFont( txt1, getString(R.string.abc_rate_it));
            fontFace.instance.setFont( txt2, getString(R.string.abc_my_message));

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.showRateItDialog(getActivity());
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), actMyItem.class);
                    intent.putExtra("mode", "my_message");
                    getActivity().startActivity(intent);
                }
            });

        } else {

            panelBtn.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Holds the items for one tab and binds each to a card; listeners are attached on every bind
     * and capture the item bound at that time.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

        List<TItem> mItems = new LinkedList<TItem>();

        Context mContext;

        /**
         * Chooses the query by tab position. Suggested_users (4) loads the suggested category and
         * New (5) loads the newest items. Any other position is turned into a category id by
         * GlobalValue and loaded by that id, all in the current language.
         */
        public CardAdapter(Context context, int intexTab) {

            mContext=context;
            DatabaseHandler db = new DatabaseHandler(context);

            String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);

            if (intexTab == adaptor_gallery_item.staticTabs.Suggested_users.getValue()) {

                mItems=db.TItems.selectLimitByCatId(TItem.static_cat.suggestItems.getValue(), lang);

            } else if (intexTab == adaptor_gallery_item.staticTabs.New.getValue()) {

                mItems=db.TItems.selectNew(lang);

            } else {

                mItems=db.TItems.selectByCatId(GlobalValue.getCatIdByTabPosition(intexTab, db).id, lang);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_card_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {

            fontFace fontMng = new fontFace();

            final TItem item = mItems.get(i);

            fontMng.setFont(viewHolder.TitleGallery, item.title);
            // The detail text joins the two message fields on separate lines.
            fontMng.setFont(viewHolder.DetailGallery, item.msg1 + "\n" + item.msg2);

            // bgcolor is stored without the leading '#', so "FF8800" becomes "#FF8800";
            // Color.parseColor throws IllegalArgumentException for a value it cannot parse.
            viewHolder.PicGallery.setBackgroundColor(Color.parseColor("#" + item.bgcolor));

            // userpic items keep a local file path in thumbs and load from disk; other modes turn
            // thumbs into a URL through GlobalValue.
            if (item.img_mode == TPicture.picture_mode.userpic.getValue()) {
                Picasso.with(mContext).load(new File(item.thumbs)).into(viewHolder.PicGallery);
            } else {
                String url = GlobalValue.getModePictureStr(TPicture.picture_mode.getValue(item.img_mode), item.thumbs);
                Picasso.with(mContext).load(url).into(viewHolder.PicGallery);
            }

            // effect must be non-null. A non-empty name loads the matching PNG overlay; otherwise
            // INVISIBLE hides any overlay left from a recycled holder while keeping its space.
            if (!item.effect.isEmpty() && item.effect != "") {
                viewHolder.EffectGallery.setVisibility(ImageView.VISIBLE);
                Picasso.with(mContext).load("http://dl.effects-cdn.example/files/effect/" + item.effect + ".png").into(viewHolder.EffectGallery);
            } else {
                viewHolder.EffectGallery.setVisibility(ImageView.INVISIBLE);
            }

            // The icon is set on every bind so a recycled holder does not show the previous item's
            // favorite state.
            setIconFavorite(viewHolder.FavoritesGallery, item.favorite);

            viewHolder.FavoritesGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The in-memory flag is flipped first so the icon, the database write and the
                    // toast all use the new value, and later rebinds of this position show it too.
                    item.favorite = !item.favorite;

                    setIconFavorite(viewHolder.FavoritesGallery, item.favorite);

                    // A new DatabaseHandler is created on each click to write the flag by item id.
                    DatabaseHandler db = new DatabaseHandler(mContext);
                    db.TItems.setFavorite(item.id, item.favorite);

                    if (item.favorite) {
                        ToastMsg.show(mContext, mContext.getString(R.string.abc_added_to_favorites));
                    }else{
                        ToastMsg.show(mContext, mContext.getString(R.string.abc_removed_from_favorites));
                    }
                }
            });

            viewHolder.cardViewGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item id is the only extra passed to the detail screen.
                    Intent intent = new Intent(mContext, actView.class);
                    intent.putExtra("id", item.id);
                    mContext.startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Looks up the card's child views once per inflated card, so binds need no findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public CardView cardViewGallery;
            public ImageView PicGallery;
            public ImageView FavoritesGallery;
            public ImageView EffectGallery;
            public TextView TitleGallery;
            public TextView DetailGallery;

            public ViewHolder(View itemView) {
                super(itemView);

                cardViewGallery = (CardView) itemView.findViewById(R.id.cardViewGallery);
                PicGallery = (ImageView) itemView.findViewById(R.id.imgPicGallery);
                FavoritesGallery = (ImageView) itemView.findViewById(R.id.btnFavoritesGallery);
                EffectGallery = (ImageView) itemView.findViewById(R.id.imgEffectGallery);
                TitleGallery = (TextView) itemView.findViewById(R.id.lblTitleGallery);
                DetailGallery = (TextView) itemView.findViewById(R.id.lblDetailGallery);
            }
        }

        /**
         * Shows a filled heart for a favorite and an outline otherwise, both 25dp in the primary
         * color. getResources() belongs to the outer fragment, so the fragment must be attached
         * when this runs.
         */
        private void setIconFavorite(ImageView imageview, boolean enable) {
            if (enable){
                imageview.setImageDrawable( new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_favorite).sizeDp(25).color(getResources().getColor(R.color.primary)).contourWidthDp(1));
            }else{
                imageview.setImageDrawable( new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_favorite_border).sizeDp(25).color(getResources().getColor(R.color.primary)).contourWidthDp(1));
            }
        }

    }
}
