/*
 * Shows a fixed palette in a grid and puts a check mark on the colour that matches the one passed
 * in. Tapping a swatch closes the dialog and then hands that colour to the listener. The colour
 * and the listener exist only in the constructor fields, so a copy recreated by the system has
 * neither and closes itself.
 */
package com.bradeto.payamneshan.dialog;

import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bradeto.payamneshan.R;

/**
 * A choice of colours with the current one marked; a pick reports the colour and closes.
 */
public class dialogColorPicker extends DialogFragment {

    /**
     * Twenty colours, all with full alpha 0xFF. The grid shows them in this order.
     */
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFF607D8B, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF3F068E, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF009688,
            0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFF795548};

    public interface ColorPickerListener {
        void selectColor(int color);
    }

    /**
     * This is null when the no-argument constructor is used, and the swatch click then has no one
     * to report to.
     */
    private final ColorPickerListener listener;
    private final int color;

    @SuppressLint("ValidFragment")
    public dialogColorPicker(int color, ColorPickerListener listener) {
        this.color = color;
        this.listener = listener;
    }

    /**
     * This is the form the framework uses to recreate the dialog. It leaves the colour at 0 and
     * the listener null.
     */
    public dialogColorPicker() {
        this.color = 0;
        this.listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_color_picker, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        fontFace.instance.setFont(mTitle, getString(R.string.abc_select_color));

        GridView gridview_color = (GridView) v.findViewById(R.id.gridview_color);
        gridview_color.setAdapter(new gridViewAdaptor(v.getContext()));
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private final class gridViewAdaptor extends BaseAdapter {
        LayoutInflater mInflater;

        public gridViewAdaptor(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return COLORS.length;
        }

        @Override
        public Integer getItem(int i) {
            return COLORS[i];
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used, so every position reports 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view keeps the icon from its last position, which is why the else branch
            // below clears it.
            if (view == null) {
                view = mInflater.inflate(R.layout.recycler_view_card_color, viewGroup, false);
            }
            final int item = getItem(i);
            ImageView imgColor = (ImageView) view.findViewById(R.id.imgColor);
            imgColor.setBackgroundColor(item);
            // The current colour is marked with a check in a colour that shows on it.
            if ((item & 0xFFFFFF) == (color & 0xFFFFFF)) {
                // A channel sum above 382, about half of 765, means a light swatch, which gets a
                // black check. For example, white sums to 765 and gets black, while 0xFF3F51B5
                // sums to 63+81+181=325 and gets white.
                int checkColor = Color.red(item) + Color.green(item) + Color.blue(item) > 382 ? Color.BLACK : Color.WHITE;
                imgColor.setImageDrawable(new IconicsDrawable(view.getContext(), GoogleMaterial.Icon.gmd_check).color(checkColor).paddingDp(8));
            } else {
                imgColor.setImageDrawable(null);
            }
            imgColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, so the listener can open other
                    // UI straight away.
                    getDialog().dismiss();
                    listener.selectColor(item);
                }
            });
            return view;
        }
    }
}
