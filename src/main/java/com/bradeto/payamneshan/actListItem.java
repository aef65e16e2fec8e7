/*
 * Shows the cards of one category in a grid. They are read once from the database by the "id"
 * extra and the stored language; the "title" extra becomes the toolbar title. Each cell shows the
 * two messages, the background color, a thumbnail and an effect picture. A tap opens actView with
 * the card's id.
 */
package com.bradeto.payamneshan;

import Model.GlobalValue;
import Model.TItem;
import Model.TPicture;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.Utility;
import Service.fontFace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import java.util.List;

/**
 * The cards of one category, named by the "id" and "title" extras, in the current language.
 */
public class actListItem extends AppCompatActivity {

    Context mContext;
    Toolbar mActionBarToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once and used both for the locale and for the query, so the screen and its data
        // agree.
        String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);
        Utility.changeLanguage(this, lang);
        setContentView(R.layout.activity_list_item);
        // Must be set before the adapter is built, because the adapter's inflater field is
        // initialised from it.
        mContext = getApplicationContext();

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setHomeAsUpIndicator(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back).sizeDp(17).color(Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) mActionBarToolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle, getIntent().getStringExtra("title"));

        DatabaseHandler db = new DatabaseHandler(this);
        // A missing "id" extra defaults to 0.
        List<TItem> items = db.TItems.selectByCatId(getIntent().getIntExtra("id", 0), lang);

        GridView gridview_item = (GridView) findViewById(R.id.gridview_item);
        gridview_item.setAdapter(new gridViewAdaptor(items));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private final class gridViewAdaptor extends BaseAdapter {

        List<TItem> mItems;
        LayoutInflater mInflater = LayoutInflater.from(mContext);

        public gridViewAdaptor(List<TItem> _mItems) {
            mItems = _mItems;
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

        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View v = convertView;
            // Rows are recycled; the child views are looked up again on each bind.
            if (v == null) {
                v = mInflater.inflate(R.layout.recycler_view_card_item_square, viewGroup, false);
            }
            ImageView img_thumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);
            ImageView imgEffectGallery = (ImageView) v.findViewById(R.id.imgEffectGallery);
            TextView txtDetail = (TextView) v.findViewById(R.id.txtDetail);

            final TItem item = getItem(i);
            // The two messages are shown on separate lines.
            fontFace.instance.setFont(txtDetail, item.msg1 + "\n" + item.msg2);
            // The stored bgcolor must be hex digits that Color.parseColor accepts after '#';
            // anything else throws IllegalArgumentException.
            img_thumbnail.setBackgroundColor(Color.parseColor("#" + item.bgcolor));
            TPicture.picture_mode img_mode = TPicture.picture_mode.getValue(item.img_mode);
            // For a user picture, thumbs is a local file path. For every other mode it is passed
            // to GlobalValue.getModePictureStr to build the URL.
            if (img_mode == TPicture.picture_mode.userpic) {
                Picasso.with(mContext).load(new File(item.thumbs)).into(img_thumbnail);
            } else {
                Picasso.with(mContext).load(GlobalValue.getModePictureStr(img_mode, item.thumbs)).into(img_thumbnail);
            }
            // The effect picture URL is EFFECT_PICTURE_URL plus the effect name plus ".png".
            Picasso.with(mContext).load(GlobalValue.EFFECT_PICTURE_URL + item.effect + ".png").into(imgEffectGallery);

            // The listener is replaced on every bind, so a recycled row opens the card it
            // currently shows.
            v.findViewById(R.id.cardViewItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(actListItem.this, actView.class);
                    intent.putExtra("id", item.id);
                    startActivity(intent);
                }
            });
            return v;
        }
    }
}
