/*
 * Shows a dialog that runs a paged image search against a remote JSON search service and lets the
 * user pick one result. The search button and the keyboard's search action reset pageStart to 0
 * and call searchImage. Next and Prev move pageStart within 0..pageCount and call it again.
 * searchImage fetches the page on a background thread, reads the result URLs and counts, and then
 * posts back to the UI thread to fill the grid through gridViewAdaptor. Tapping a thumbnail closes
 * the dialog and hands its URL to the SelectPicClickListener given at construction.
 */
package com.bradeto.payamneshan.dialog;

import Service.fontFace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bradeto.payamneshan.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dialogSearchPicture extends DialogFragment {
    //<editor-fold desc="Members">
    private static Integer pageSize = 8;
    Context mContext;
    Activity mActivity;
    GridView gridview_picture;
    TextView txtSearchResult;
    ImageView btnSearch_picture, btnNext, btnPrev;
    EditText txtSearch;
    ProgressWheel progress1;
    RelativeLayout panelPagination;
    private final SelectPicClickListener listener;
    /**
     * Zero-based index of the page shown. The request asks for results starting at pageStart *
     * pageSize, so with pageSize 8, page 2 starts at result 16.
     */
    private Integer pageStart = 0;
    /**
     * Index of the last page, set by each search that parses fully. Next stops once pageStart
     * reaches it.
     */
    private Integer pageCount = 0;

    //</editor-fold>

    public interface SelectPicClickListener {
        /**
         * Receives the URL of the tapped result, after the dialog has been dismissed.
         */
        void selectPicture(String url);
    }

    /**
     * Takes the selection callback directly. The no-argument constructor leaves listener null, but
     * a dialog the system restores closes at once, so tapping a picture calls listener without a
     * null check.
     */
    @SuppressLint("ValidFragment")
    public dialogSearchPicture(final SelectPicClickListener listener) {
        this.listener = listener;
    }

    public dialogSearchPicture() {
        this.listener = null;
    }

    //<editor-fold desc="Override">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_picture, container, false);
        mContext = v.getContext();
        mActivity = getActivity();

        // The views are kept in fields because searchImage and its background thread update them
        // long after this method returns.
        btnSearch_picture = (ImageView) v.findViewById(R.id.btnSearch_picture);
        txtSearch = (EditText) v.findViewById(R.id.txtSearch);
        gridview_picture = (GridView) v.findViewById(R.id.gridview_picture);
        txtSearchResult = (TextView) v.findViewById(R.id.txtSearchResult);
        btnNext = (ImageView) v.findViewById(R.id.btnNext);
        btnPrev = (ImageView) v.findViewById(R.id.btnPrev);
        progress1 = (ProgressWheel) v.findViewById(R.id.progress1);
        panelPagination = (RelativeLayout) v.findViewById(R.id.panelPagination);

        btnSearch_picture.setImageDrawable(
                new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_search)
                        .color(getResources().getColor(R.color.colorPrimary)));

        btnNext.setImageDrawable(
                new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_navigate_next)
                        .color(getResources().getColor(R.color.colorPrimary)));

        btnPrev.setImageDrawable(
                new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_navigate_before)
                        .color(getResources().getColor(R.color.colorPrimary)));

        //<editor-fold desc="txtSearch.setOnEditorActionListener">
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed. Returning false for any other action lets
                // the editor handle it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A new query always starts again from the first page.
                    pageStart = 0;
                    searchImage();
                    handled = true;
                }
                return handled;
            }
        });
        //</editor-fold>

        //<editor-fold desc="btnSearch_picture.setOnClickListener">
        btnSearch_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageStart = 0;
                searchImage();
            }
        });
        //</editor-fold>

        //<editor-fold desc="btnNext.setOnClickListener">
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageCount is 0 until a search with more than one page succeeds, so Next and Prev
                // do nothing before then.
                if (pageCount != 0) {
                    // pageCount is the last page's index, so the last reachable pageStart equals
                    // pageCount. With pageCount 2, the pages are 0, 1 and 2.
                    if (pageStart < pageCount) {
                        pageStart++;
                        searchImage();
                    }
                }
            }
        });
        //</editor-fold>
        //<editor-fold desc="btnPrev.setOnClickListener">
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCount != 0) {
                    // Stops at page 0, so the request's start offset never goes negative.
                    if (pageStart != 0) {
                        pageStart--;
                        searchImage();
                    }

                }
            }
        });
        //</editor-fold>

        return v;
    }
    //</editor-fold>

    //<editor-fold desc="Private Function ">
    private void searchImage() {

        // Hide Keyboard
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

        // Before the request, the spinner is shown, the pagination panel is hidden and the grid is
        // emptied with an adapter built from null. Stale thumbnails and page controls therefore
        // stay hidden while the new page loads.
        progress1.setVisibility(View.VISIBLE);
        panelPagination.setVisibility(View.GONE);
        gridview_picture.setAdapter(new gridViewAdaptor(mContext, null));

        // The network read runs off the main thread, and each view change made with its result is
        // posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ctlError = false;
                try {
                    // The typed text is URL-encoded as UTF-8, so spaces and non-ASCII letters
                    // survive in the query string.
                    String searchKey = URLEncoder.encode(txtSearch.getText().toString(), "utf-8");
                    // rsz asks for pageSize results and start is the zero-based offset of the
                    // first one. pageStart 1 gives start=8 and pageStart 2 gives start=16.
                    URL url = new URL("https://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=" + searchKey + "&imgsz=small|medium|large&rsz=" + String.valueOf(pageSize) + "&start=" + String.valueOf(pageStart * pageSize) + "&as_filetype=jpg&userip=INSERT-USER-IP");
                    URLConnection connection = url.openConnection();
                    connection.addRequestProperty("Referer", "http://www.app-site.example");
                    String line;
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Lines are appended without their line breaks, which is harmless because JSON
                    // does not depend on them.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    final JSONObject json = new JSONObject(builder.toString());
                    // A missing responseData, results or cursor key throws JSONException, which
                    // leads to the error branch below.
                    final JSONArray searchList = json.getJSONObject("responseData").getJSONArray("results");
                    // The result count is kept as text because it is only shown in the page label.
                    final String resultCountStr = json.getJSONObject("responseData").getJSONObject("cursor").getString("resultCount");

                    // The last page's index, derived from the estimated result count
                    pageCount = (Integer.parseInt(json.getJSONObject("responseData").getJSONObject("cursor").getString("estimatedResultCount")) - 1) / pageSize;

                    // searchList and resultCountStr are final so that this runnable can read them
                    // on the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridview_picture.setAdapter(new gridViewAdaptor(mContext, searchList));
                            // The label shows the page one-based: pageStart 0 reads as page 1,
                            // followed by the service's resultCount.
                            fontFace.instance.setFont(txtSearchResult, mActivity.getString(R.string.abc_page) + " " + (pageStart + 1) + " " + mActivity.getString(R.string.abc_of) + " " + resultCountStr);

                            progress1.setVisibility(View.GONE);
                            panelPagination.setVisibility(View.VISIBLE);

                        }
                    });

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    ctlError = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ctlError = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    ctlError = true;
                }
                // After a caught failure only the spinner is hidden. The grid stays empty and the
                // pagination panel stays hidden, as they were set at the start of searchImage.
                if (ctlError) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress1.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();


    }
    //</editor-fold>

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Restored by the system, it has lost its listener and what it was given: it closes.
        if (savedInstanceState != null) dismiss();
        // requestFeature has to run before the dialog's content is set, so the title bar is
        // removed here in onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    //<editor-fold desc="gridViewAdaptor">

    private final class gridViewAdaptor extends BaseAdapter {
        LayoutInflater mInflater;
        List<String> mItems;

        /**
         * When built with null, only an empty list is made and mInflater stays null. This causes
         * no harm because getView is not called while getCount returns 0.
         */
        public gridViewAdaptor(Context context, JSONArray searchList) {
            try {
                mItems = new LinkedList<>();

                if (searchList != null) {
                    mInflater = LayoutInflater.from(context);
                    for (int i = 0; i <= searchList.length() - 1; i++) {
                        // Only each result's url field is kept. If one item lacks it,
                        // JSONException ends the loop and the grid shows the items read before it.
                        mItems.add(searchList.getJSONObject(i).getString("url"));
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }


        @Override
        public String getItem(int i) {
            return mItems.get(i);
        }


        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.recycler_view_card_picture, viewGroup, false);

                // The thumbnail view is stored as a tag on the card, so a recycled card reuses it
                // without another findViewById.
                view.setTag(R.id.img_thumbnail, view.findViewById(R.id.img_thumbnail));
            }
            ImageView img_thumbnail = ((ImageView) view.getTag(R.id.img_thumbnail));

            final String url = getItem(i);
            // The placeholder is set first so a recycled card does not show the previous result's
            // image while Picasso loads the new one. Failed loads show no_image_available instead.
            img_thumbnail.setImageResource(R.drawable.pre_image);
            Picasso.with(viewGroup.getContext()).load(url)
                    .error(R.drawable.no_image_available)
                    .into(img_thumbnail);
            // The listener is replaced on each bind, so a recycled card reports the URL of the
            // position it now shows.
            img_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first and the URL is passed on afterwards.
                    getDialog().dismiss();
                    listener.selectPicture(url);
                }
            });


            return view;
        }
    }
//</editor-fold>
}
