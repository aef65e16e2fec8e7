/*
 * Shows a dialog listing effects in a grid and reports the tapped one to a
 * SelectEffectClickListener. When the view is created, gridViewAdaptor loads the effects for the
 * current language setting from the local database. Each card then draws the effect's title, a
 * circle in the effect's color and an icon downloaded by effect id. Tapping a card calls the
 * listener with that effect and then closes the dialog.
 */
package com.bradeto.payamneshan.dialog;

import Model.TEffect;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradeto.payamneshan.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class dialogSelectEffect extends DialogFragment {
    //<editor-fold desc="Members">

    private final SelectEffectClickListener listener;

    public dialogSelectEffect() {
        this.listener = null;
    }

    //</editor-fold>
    public interface SelectEffectClickListener {
        /**
         * Called with the tapped effect while the dialog is still showing. It is dismissed right
         * after the call.
         */
        void selectEffect(TEffect effect);
    }
    /**
     * Takes the selection callback directly. The no-argument constructor leaves listener null, but
     * a dialog the system restores closes at once, so tapping an effect calls listener without a
     * null check.
     */
    @SuppressLint("ValidFragment")
    public dialogSelectEffect(final SelectEffectClickListener listener) {
        this.listener = listener;
    }
    //<editor-fold desc="Override">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_select_effect, container, false);

        Context mContext = v.getContext();

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The toolbar title is set through fontFace, as the card titles are.
        fontFace.instance.setFont(mTitle, mContext.getString(R.string.abc_select_effect));

        GridView gridview_effect = (GridView) v.findViewById(R.id.gridview_effect);
        // The adapter reads the database as soon as it is built, so the list is loaded on the
        // thread running onCreateView.
        gridview_effect.setAdapter(new gridViewAdaptor(mContext));


        return v;
    }
    //</editor-fold>

    //<editor-fold desc="dialogSelectEffect">
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    //</editor-fold>

    //<editor-fold desc="gridViewAdaptor">

    private final class gridViewAdaptor extends BaseAdapter {
        LayoutInflater mInflater;
        List<TEffect> mItems;

        public gridViewAdaptor(Context context) {
            mInflater = LayoutInflater.from(context);
            DatabaseHandler db = new DatabaseHandler(context);
            // The effects are read once, filtered by the stored LANGUAGE property. The grid does
            // not change if the table changes while the dialog is open.
            mItems = db.TEffects.selectAll(TProperty.get(TProperty.PROPERTY.LANGUAGE));
        }

        @Override
        public int getCount() {
            return mItems.size();
        }


        @Override
        public TEffect getItem(int i) {
            return mItems.get(i);
        }


        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.recycler_view_card_effect, viewGroup, false);

                // All four child views are stored as tags keyed by their own ids, so recycled
                // cards skip the lookups.
                view.setTag(R.id.imgIconEffect, view.findViewById(R.id.imgIconEffect));
                view.setTag(R.id.imgIconBgEffect, view.findViewById(R.id.imgIconBgEffect));
                view.setTag(R.id.lblTitleEffect, view.findViewById(R.id.lblTitleEffect));
                view.setTag(R.id.frame_effect, view.findViewById(R.id.frame_effect));
            }
            ImageView imgIconEffect = ((ImageView) view.getTag(R.id.imgIconEffect));
            ImageView imgIconBgEffect = ((ImageView) view.getTag(R.id.imgIconBgEffect));
            TextView lblTitleEffect = ((TextView) view.getTag(R.id.lblTitleEffect));
            FrameLayout frame_effect = ((FrameLayout) view.getTag(R.id.frame_effect));

            final TEffect item = getItem(i);

            fontFace.instance.setFont(lblTitleEffect, item.title);

            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            // item.color holds hex digits without the '#': FF8800 becomes #FF8800.
            // Color.parseColor throws IllegalArgumentException for text it cannot parse.
            oval.getPaint().setColor(Color.parseColor("#" + item.color));
            oval.getPaint().setAntiAlias(true);
            // The 50 by 50 intrinsic size gives the ImageView a size to lay out the oval, which a
            // bare ShapeDrawable does not report.
            oval.setIntrinsicHeight(50);
            oval.setIntrinsicWidth(50);
            imgIconBgEffect.setImageDrawable(oval);


            // The icon URL is built from the effect id, so id 7 loads 7.png from the effect
            // folder.
            Picasso.with(view.getContext()).load("http://dl.app-site.example/files/effect/" + item.id + ".png").into(imgIconEffect);

            frame_effect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the listener runs before the dismiss, the opposite order to the picture
                    // dialog.
                    listener.selectEffect(item);
                    getDialog().dismiss();
                }
            });
            return view;
        }
    }
//</editor-fold>
}
