/*
 * Lets the user pick a link kind from a spinner, type its address and choose one picture from a
 * grid, then returns all three values through SetLinkListener. The constructor seeds mode, picture
 * and link. The spinner listener rewrites mode and the URL hint, and the grid adapter rewrites
 * picture and highlights the chosen cell. OK checks that a picture and an address are present
 * before handing them back; Delete hands back three empty strings, and Help opens a web page.
 */
package com.bradeto.payamneshan.dialog;

import Model.TLink;

import Service.ToastMsg;
import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradeto.payamneshan.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class dialogSetLink extends DialogFragment {

    /**
     * Values go through the constructor rather than arguments, so on recreation the no-arg
     * constructor leaves them empty and the listener null, and the dialog closes.
     */
    @SuppressLint("ValidFragment")
    public dialogSetLink(String mode, String picture, String link, SetLinkListener linkListener) {
        this.listener = linkListener;
        this.mode = mode;
        this.picture = picture;
        this.link = link;
    }

    public dialogSetLink() {
        this.listener = null;
        this.mode = "";
        this.picture = "";
        this.link = "";
    }

    /**
     * Seeded by the constructor and then overwritten by the UI: mode by the spinner, picture by a
     * grid tap, and link when OK is pressed.
     */
    private String mode, picture, link;
    private final SetLinkListener listener;
    /**
     * Set in onCreateView and read by gridViewAdaptor's field initializer, so the adapter can only
     * be built after this assignment.
     */
    private Context mContext;
    private Activity mActivity;

    public interface SetLinkListener {
        void setLink(String mode, String picture, String link);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_link, container, false);
        mActivity = getActivity();
        mContext = v.getContext();

        final Spinner drdMode = (Spinner) v.findViewById(R.id.drdMode);
        GridView gridview_picture = (GridView) v.findViewById(R.id.gridview_picture);
        final TextView txtUrl = (TextView) v.findViewById(R.id.txtURL);
        final List<TLink.TLink_mode> link_modes = TLink.TLink_mode.getAll();

        txtUrl.setText(link);

        // The spinner shows each mode's title through fontFace in the primary color, with text
        // size 17 for the closed spinner and 15 for dropdown rows.
        ArrayAdapter<TLink.TLink_mode> adapter = new ArrayAdapter<TLink.TLink_mode>(mContext, android.R.layout.simple_spinner_dropdown_item, link_modes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(17);
                ((TextView) v).setTextColor(getResources().getColor(R.color.colorPrimary));
                if (position <= link_modes.size()) {
                    fontFace.instance.setFont(((TextView) v), link_modes.get(position).title);
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows are built with the same getView layout as the closed spinner and
                // then resized.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(15);
                ((TextView) v).setTextColor(getResources().getColor(R.color.colorPrimary));
                if (position <= link_modes.size()) {
                    fontFace.instance.setFont(((TextView) v), link_modes.get(position).title);
                }
                return v;
            }
        };

        // The listener is attached before the selection is set, so the initial selection also
        // fires it and the hint and mode follow the preselected entry.
        drdMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TLink.TLink_mode item = (TLink.TLink_mode) drdMode.getSelectedItem();
                txtUrl.setHint(item.url);
                mode = item.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        drdMode.setAdapter(adapter);

        // Finds the mode passed in and falls back to index 0 when nothing matches. With the no-arg
        // constructor's empty mode, the first mode is selected and its id replaces mode.
        int selectPosition = 0;
        for (int i = 0; i <= link_modes.size() - 1; i++) {
            if (link_modes.get(i).id.equals(mode)) {
                selectPosition = i;
                break;
            }
        }
        drdMode.setSelection(selectPosition);

        // The grid lists the picture names from TLink.getPicture; picture holds one of these names
        // once a cell is tapped.
        gridview_picture.setAdapter(new gridViewAdaptor(TLink.getPicture()));

        final Button btnOk = (Button) v.findViewById(R.id.btnOk);
        fontFace.instance.setFont(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed address is read only when OK is pressed, overwriting the link passed
                // in.
                link = txtUrl.getText().toString();
                // The picture is checked before the address, so a press with neither filled shows
                // only the picture toast.
                if (picture.isEmpty()) {
                    ToastMsg.show(mContext, "تصویر انتخاب نشده است");
                } else if (link.isEmpty()) {
                    ToastMsg.show(mContext, "آدرس لینک وارد نشده است");
                } else {
                    getDialog().dismiss();
                    listener.setLink(mode, picture, link);
                }
            }
        });

        final Button btnDelete = (Button) v.findViewById(R.id.btnDelete);
        fontFace.instance.setFont(btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete closes the dialog and passes empty strings for mode, picture and link.
                getDialog().dismiss();
                listener.setLink("", "", "");
            }
        });

        final Button btnHelp = (Button) v.findViewById(R.id.btnHelp);
        fontFace.instance.setFont(btnHelp);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://dl.linkhelp.example/help_link.html"));
                startActivity(i);
            }
        });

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
        /**
         * Runs when the adapter is constructed, using the mContext set in onCreateView.
         */
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        List<String> pictures;

        public gridViewAdaptor(List<String> _pictures) {
            pictures = _pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public String getItem(int i) {
            return pictures.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            View v = view;
            if (v == null) {
                v = mInflater.inflate(R.layout.recycler_view_card_button, viewGroup, false);
                v.setTag(R.id.layoutButton, v.findViewById(R.id.layoutButton));
                v.setTag(R.id.imgButton, v.findViewById(R.id.imgButton));
            }
            final ImageView imgButton = (ImageView) v.getTag(R.id.imgButton);
            final RelativeLayout layoutButton = (RelativeLayout) v.getTag(R.id.layoutButton);
            final String item = getItem(i);

            // The cell image is loaded from the URL TLink.getPictureUrl builds from the picture
            // name.
            Picasso.with(mContext).load(TLink.getPictureUrl(item)).into(imgButton);
            // Redrawn cells keep the highlight on the currently chosen picture, including one
            // passed in through the constructor.
            if (picture.equals(item)) {
                layoutButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                layoutButton.setBackgroundColor(Color.WHITE);
            }

            layoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //remove back for all and select one
                    for (int k = 0; k <= pictures.size() - 1; k++) {
                        // getChildAt indexes only the cells currently attached to the grid and
                        // returns null beyond them, so those are skipped; then the tapped cell is
                        // highlighted.
                        View anotherView = viewGroup.getChildAt(k);
                        if (anotherView != null) {
                            ((RelativeLayout) anotherView.getTag(R.id.layoutButton))
                                    .setBackgroundColor(Color.WHITE);
                        }
                    }
                    layoutButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    // Stores the chosen name so that OK's empty check passes and the name is
                    // handed back.
                    picture = item;
                }
            });
            return v;
        }
    }
}
