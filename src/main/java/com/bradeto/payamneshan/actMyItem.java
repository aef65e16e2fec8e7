/*
 * Shows a grid of either the user's own messages or the favorite items, chosen by the "mode"
 * extra, and lets each one be opened or deleted. onCreate queries the database for the chosen mode
 * and passes the list to the inner adapter. For each card, the adapter binds the text, background
 * colour, effect overlay and thumbnail. Deleting removes the row from the database and from the
 * shared list, then installs a fresh adapter over the same list so the grid redraws.
 */
package com.bradeto.payamneshan;

import Model.GlobalValue;
import Model.TItem;
import Model.TPicture;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.ToastMsg;
import Service.fontFace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class actMyItem extends AppCompatActivity {
    Context mContext;
    Toolbar mActionBarToolbar;
    /**
     * Created with the activity as context; it serves both the queries in onCreate and the deletes
     * in the adapter.
     */
    DatabaseHandler db = new DatabaseHandler(this);
    /**
     * Kept in a field so the delete handler can replace its adapter after removing an item.
     */
    GridView gridview_my_item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_item);
        mContext = getApplicationContext();

        // Starts as an empty list, so a missing extras bundle or an unrecognised mode shows an
        // empty grid rather than passing null to the adapter.
        List<TItem> _mItems = new LinkedList<>();

        mActionBarToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mActionBarToolbar);
        // The up indicator is an icon-font arrow drawn in white at 17dp, replacing the default
        // toolbar arrow.
        getSupportActionBar().setHomeAsUpIndicator(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back).sizeDp(17).color(Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView)mActionBarToolbar.findViewById(R.id.toolbar_title);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String mode = extras.getString("mode");
            // "my_message" lists items in the user-items category for the current language, while
            // "favorites" queries without a language argument.
            if(mode.equals("my_message")) {
                fontFace.instance.setFont(mTitle, getString(R.string.abc_my_message));
                _mItems = db.TItems.selectByCatId(TItem.static_cat.userItems.getValue(), TProperty.get(TProperty.PROPERTY.LANGUAGE));
            }else if(mode.equals("favorites")) {
                fontFace.instance.setFont(mTitle, getString(R.string.abc_favorites));
                _mItems = db.TItems.selectFavorites();
            }
        }

        gridview_my_item = (GridView) findViewById(R.id.gridview_my_item);
        // The application context given here is used by the adapter for inflating rows and for
        // Picasso loads.
        gridview_my_item.setAdapter(new gridViewAdaptor(mContext,_mItems));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //**********************************************************************************************
    private final class gridViewAdaptor extends BaseAdapter {
        /**
         * The inflater comes from the context passed in. The list is held by reference, so
         * removals in the delete handler change the same data that getCount and getItem read.
         */
        LayoutInflater mInflater;
        List<TItem> mItems;
        public gridViewAdaptor(Context context,List<TItem> _mItems ) {
            mInflater = LayoutInflater.from(context);
            mItems = _mItems;
        }


        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public TItem getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            View v = view;
            ImageView img_thumbnail;
            ImageView imgEffectGallery;
            ImageView imgClose;
            TextView txtDetail;
            CardView cardViewMyItem;

            // Child views are stored as tags on the inflated row, keyed by their own ids. A
            // recycled row reads them back without another findViewById.
            if (v == null) {
                // inflate the layout
                v = mInflater.inflate(R.layout.recycler_view_card_my_item, viewGroup, false);
                v.setTag(R.id.img_thumbnail, v.findViewById(R.id.img_thumbnail));
                v.setTag(R.id.imgEffectGallery, v.findViewById(R.id.imgEffectGallery));
                v.setTag(R.id.imgClose, v.findViewById(R.id.imgClose));
                v.setTag(R.id.txtDetail, v.findViewById(R.id.txtDetail));
                v.setTag(R.id.cardViewMyItem, v.findViewById(R.id.cardViewMyItem));
            }
            img_thumbnail = (ImageView) v.getTag(R.id.img_thumbnail);
            imgEffectGallery = (ImageView) v.getTag(R.id.imgEffectGallery);
            imgClose = (ImageView) v.getTag(R.id.imgClose);
            txtDetail = (TextView) v.getTag(R.id.txtDetail);
            cardViewMyItem = (CardView) v.getTag(R.id.cardViewMyItem);
            final TItem item = getItem(i);
            // The card text is the item's two message fields on separate lines.
            fontFace.instance.setFont(txtDetail, item.msg1 + "\n" + item.msg2);

            // An empty effect hides the overlay; a recycled row shows it again for an item with one.
            if (!item.effect.isEmpty() && item.effect != "") {
                imgEffectGallery.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load("http://dl.postcards.example/files/effect/" + item.effect + ".png")
                        .into(imgEffectGallery);
            } else {
                imgEffectGallery.setVisibility(View.INVISIBLE);
            }
            // The stored colour has no leading hash, so "ff8800" becomes "#ff8800".
            // Color.parseColor throws IllegalArgumentException for a value it cannot parse.
            img_thumbnail.setBackgroundColor(Color.parseColor("#" + item.bgcolor));
            // User pictures are loaded from the local file path kept in thumbs. Every other mode
            // is turned into a load source by GlobalValue.getModePictureStr.
            TPicture.picture_mode img_mode = TPicture.picture_mode.getValue(item.img_mode);
            if(img_mode == TPicture.picture_mode.userpic)
            {
                Picasso.with(viewGroup.getContext())
                        .load(new File(item.thumbs))
                        .into(img_thumbnail);
            }else {
                Picasso.with(viewGroup.getContext())
                        .load(GlobalValue.getModePictureStr(img_mode, item.thumbs))
                        .into(img_thumbnail);
            }

            // Both the card and the thumbnail open actView with the item's id, so tapping either
            // area has the same effect.
            cardViewMyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, actView.class);
                    intent.putExtra("id", item.id);
                    viewGroup.getContext().startActivity(intent);
                }
            });
            // The close icon is drawn white with a 1dp contour each time the row is bound.
            imgClose.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_close)
                    .color(Color.WHITE).contourWidthDp(1));

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the activity rather than on the application context,
                    // because an AlertDialog needs an activity window to show.
                    AlertDialog alertDialog = new AlertDialog.Builder(actMyItem.this).create();
                    alertDialog.setTitle(getString(R.string.abc_delete));
                    alertDialog.setMessage(getString(R.string.abc_delete_question));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.abc_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Delete the item and refresh the grid
                            db.TItems.delete(mItems.get(i).id);
                            mItems.remove(i);
                            ToastMsg.show(mContext,getString(R.string.abc_deleted));
                            gridview_my_item.setAdapter(new gridViewAdaptor(mContext, mItems));
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.abc_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    alertDialog.show();
                }
            });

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
