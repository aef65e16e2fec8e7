/*
 * Shows one stored card by loading it through the "id" extra and drawing its colours, pictures and
 * two texts. It then wires five action buttons to the same loaded item. Share, open and analytics
 * all use the card's url and are hidden when the url is empty. Edit hands the same id on to the
 * create screen. The favourite toggle changes the in-memory item and the database together and
 * then redraws its own icon.
 */
package com.bradeto.payamneshan;

import Model.GlobalValue;
import Model.TItem;
import Model.TPicture;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.ToastMsg;
import Service.Utility;
import Service.fontFace;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows the card named by the "id" extra and holds its actions: share or open its short link,
 * edit it, see its analytics, mark it as a favourite.
 */
public class actView extends AppCompatActivity {

    /**
     * Created once per screen and used later by the favourite toggle to write the new flag.
     */
    DatabaseHandler db;
    /**
     * Loaded once in onCreate. Every button listener reads this same object, and the favourite
     * toggle changes it in place.
     */
    TItem item;
    Toolbar mActionBarToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.changeLanguage(this, TProperty.get(TProperty.PROPERTY.LANGUAGE));
        setContentView(R.layout.activity_view);
        db = new DatabaseHandler(this);
        // Everything below reads item, so a card must exist for the id given in the "id" extra.
        item = db.TItems.selectById(getIntent().getStringExtra("id"));

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setHomeAsUpIndicator(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back).sizeDp(17).color(Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) mActionBarToolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle, getString(R.string.abc_app_name));

        // The card is drawn before the buttons are set up. Both steps depend only on item.
        showCard();

        ImageView btnShare_view = actionButton(R.id.btnShare_view, GoogleMaterial.Icon.gmd_share);
        ImageView btnOpen_view = actionButton(R.id.btnOpen_view, GoogleMaterial.Icon.gmd_open_in_browser);
        ImageView btnAnalytics_view = actionButton(R.id.btnAnalytics_view, GoogleMaterial.Icon.gmd_insert_chart);
        ImageView btnEdit_view = actionButton(R.id.btnEdit_view, GoogleMaterial.Icon.gmd_edit);
        // Returns the favourite button so that its listener can be attached below.
        ImageView btnFavorite_view = setIconFavorite();

        // Cards from the gallery have no short link of their own.
        if (item.url == null || item.url.isEmpty()) {
            btnShare_view.setVisibility(View.GONE);
            btnOpen_view.setVisibility(View.GONE);
            btnAnalytics_view.setVisibility(View.GONE);
        }

        btnShare_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Only the bare url is shared, as plain text, through a chooser titled with the
                // app name.
                share.putExtra(Intent.EXTRA_TEXT, item.url);
                startActivity(Intent.createChooser(share, getString(R.string.abc_app_name)));
            }
        });
        btnOpen_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is reachable only with a non-empty url, because the button is hidden
                // otherwise.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
            }
        });
        btnAnalytics_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(actView.this, actAnalytics.class);
                // The analytics screen gets the card's url, not its id.
                intent.putExtra("url", item.url);
                startActivity(intent);
            }
        });
        btnEdit_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(actView.this, actCreate.class);
                // The id goes out under the same "id" key this screen reads, so the editor gets
                // the same card.
                intent.putExtra("id", item.id);
                startActivity(intent);
            }
        });
        btnFavorite_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped in memory first, then stored, and the icon and message are
                // both chosen from the new value. For example, false becomes true, which shows a
                // filled heart and the "added" text.
                item.favorite = !item.favorite;
                db.TItems.setFavorite(item.id, item.favorite);
                setIconFavorite();
                ToastMsg.show(actView.this, getString(item.favorite ? R.string.abc_added_to_favorites : R.string.abc_removed_from_favorites));
            }
        });
    }

    /**
     * Draws the stored card. The background colour and picture, an optional effect layer on top,
     * then the two texts in the foreground colour.
     */
    private void showCard() {
        FrameLayout frameContainer_view = (FrameLayout) findViewById(R.id.frameContainer_view);
        ImageView imgBackground_view = (ImageView) findViewById(R.id.imgBackground_view);
        ImageView imgEffect_view = (ImageView) findViewById(R.id.imgEffect_view);
        TextView txtMsg1_view = (TextView) findViewById(R.id.txtMsg1_view);
        TextView txtMsg2_view = (TextView) findViewById(R.id.txtMsg2_view);

        // Colours are stored as hex digits without the '#'. For example, "FF5722" is parsed as
        // "#FF5722", which Color.parseColor accepts with 6 or 8 digits.
        frameContainer_view.setBackgroundColor(Color.parseColor("#" + item.bgcolor));
        TPicture.picture_mode imgMode = TPicture.picture_mode.getValue(item.img_mode);
        // A user picture is loaded from the local file in item.thumbs. Any other mode gets its
        // address from GlobalValue using the mode and item.img.
        if (imgMode == TPicture.picture_mode.userpic) {
            Picasso.with(this).load(new File(item.thumbs)).into(imgBackground_view);
        } else {
            Picasso.with(this).load(GlobalValue.getModePictureStr(imgMode, item.img)).into(imgBackground_view);
        }
        // An empty effect name means no effect layer. The field must not be null, since isEmpty is
        // called on it.
        if (!item.effect.isEmpty()) {
            // The effect address is the base URL plus the name and ".png". For example, "snow"
            // becomes EFFECT_PICTURE_URL + "snow.png".
            Picasso.with(this).load(GlobalValue.EFFECT_PICTURE_URL + item.effect + ".png").into(imgEffect_view);
        }

        int foreColor = Color.parseColor("#" + item.forecolor);
        // The shadow is a translucent black behind each text, at alpha 0x40, which is 64 of 255 or
        // about 25%. Without text_shadow the background stays transparent.
        int shadow = item.text_shadow ? Color.parseColor("#40000000") : Color.TRANSPARENT;
        for (TextView txtMsg : new TextView[]{txtMsg1_view, txtMsg2_view}) {
            txtMsg.setTextColor(foreColor);
            txtMsg.setBackgroundColor(shadow);
        }
        fontFace.instance.setFont(txtMsg1_view, item.msg1);
        fontFace.instance.setFont(txtMsg2_view, item.msg2);
    }

    /**
     * Looks up an icon button, gives it a 25dp icon in the primary colour and returns it. Calling
     * it again on the same id only replaces the drawable.
     */
    private ImageView actionButton(int id, IIcon icon) {
        ImageView button = (ImageView) findViewById(id);
        button.setImageDrawable(new IconicsDrawable(this, icon).sizeDp(25).color(getResources().getColor(R.color.primary)));
        return button;
    }

    /**
     * Picks a filled or outlined heart from item.favorite. The toggle calls it after each change
     * so the icon follows the flag.
     */
    private ImageView setIconFavorite() {
        return actionButton(R.id.btnFavorite_view, item.favorite ? GoogleMaterial.Icon.gmd_favorite : GoogleMaterial.Icon.gmd_favorite_border);
    }

    /**
     * The toolbar's home arrow behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
