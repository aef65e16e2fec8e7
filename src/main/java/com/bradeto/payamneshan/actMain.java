/*
 * Builds the main screen after applying the stored language, but only when Utility.checkAppVersion
 * returns false. The screen has a toolbar, a ViewPager of gallery tabs with a floating add button,
 * and a navigation drawer whose header shows the stored user profile. One click listener routes
 * drawer items by numeric identifier: fixed identifiers open specific screens, and any other
 * identifier is taken as a category id and opens a list screen. The built drawer is kept in
 * MainMenu, which stays null when the version check returns true, so onSaveInstanceState and
 * onBackPressed both test it before use. A back press closes an open drawer first, and may then
 * ask for a store rating before the activity finishes.
 */
package com.bradeto.payamneshan;

import Model.GlobalValue;
import Model.TCategory;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.MyPreferences;
import Service.ToastMsg;
import Service.Utility;
import Service.fontFace;
import Service.googleLogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.bradeto.payamneshan.Gallery.adaptor_gallery_item;
import com.bradeto.payamneshan.Tab.SlidingTabLayout;
import com.software.shell.fab.ActionButton;

import java.util.List;

public class actMain extends AppCompatActivity {

    /**
     * Created while the activity is constructed, with the activity as context. Its TCategories
     * table supplies the category entries that are appended to the drawer.
     */
    private DatabaseHandler db = new DatabaseHandler(this);
    /**
     * Holds the drawer once it is built at the end of onCreate. It stays null when the version
     * check skips the UI, so every later use checks it for null first.
     */
    private Drawer.Result MainMenu = null;
    /**
     * Account header with the single stored profile; it is passed into the drawer builder so the
     * header sits at the top of the menu.
     */
    private AccountHeader.Result headerResult = null;
    /**
     * The pager and tabs are linked through setViewPager, so a swipe and a tab tap move the same
     * page.
     */
    ViewPager pager;
    adaptor_gallery_item adapter;
    SlidingTabLayout tabs;
    Toolbar mActionBarToolbar;
    ActionButton actionButton;
    /**
     * The activity and its application context are kept in fields so the anonymous listeners and
     * dialogs can reach them. Both are assigned only on the UI path of onCreate.
     */
    Activity mActivity;
    Context mContext;
    /**
     * Google sign-in helper that the header's profile click uses. Its result comes back through
     * onActivityResult.
     */
    googleLogin mngGoogle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is read and applied before any layout is inflated, so views and getString
        // calls use that locale. The same value later filters which categories are loaded.
        String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);
        Utility.changeLanguage(actMain.this, lang);

        // The whole UI is built only when this check returns false. Otherwise no layout is set
        // here and MainMenu remains null.
        if (!Utility.checkAppVersion(this)) {
            //**************************************************************  View
            setContentView(R.layout.activity_main);

            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mActionBarToolbar);
            // The default title is hidden because a custom TextView inside the toolbar shows the
            // title in the app font.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView mTitle = (TextView) mActionBarToolbar.findViewById(R.id.toolbar_title);
            fontFace.instance.setFont(mTitle, "کارت پستال موزیکال");
            mActivity = this;
            mContext = getApplicationContext();
            mngGoogle = new googleLogin();

            // PagerAdapter & ViewPager
            adapter = new adaptor_gallery_item(getSupportFragmentManager());
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            // The pager opens on the New tab, which is why the floating button is shown at the end
            // of its setup.
            pager.setCurrentItem(adaptor_gallery_item.staticTabs.New.getValue());
            // Tabs
            tabs = (SlidingTabLayout) findViewById(R.id.tabs);
            tabs.setDistributeEvenly(true);
            tabs.setViewPager(pager);
            // Hides the floating button while the Category tab is current and shows it on every
            // other tab. The listener reads actionButton only when it is invoked, so it relies on
            // the field being assigned just below before any position event arrives.
            tabs.setOnPosition(new SlidingTabLayout.setOnPositionListener() {
                @Override
                public void onPosition(int position) {
                    if (position == adaptor_gallery_item.staticTabs.Category.getValue()) {
                        actionButton.hide();
                    }else{
                        actionButton.show();
                    }
                }
            });
            // Floating Action Button
            actionButton = (ActionButton) findViewById(R.id.fab_activity_action_button);
            actionButton.setButtonColor(getResources().getColor(R.color.colorPrimary));
            actionButton.setImageResource(R.drawable.fab_plus_icon);
            actionButton.setShowAnimation(ActionButton.Animations.SCALE_UP);
            actionButton.setHideAnimation(ActionButton.Animations.SCALE_DOWN);
            actionButton.show();

            //**************************************************************  Menu
            String user_name = TProperty.get(TProperty.PROPERTY.USER_NAME);
            String user_picture = TProperty.get(TProperty.PROPERTY.USER_PICTURE_URL);
            String user_email = TProperty.get(TProperty.PROPERTY.USER_EMAIL);

            IProfile profile = new ProfileDrawerItem().withName(user_name).withEmail(user_email);
            // An icon is set only when the stored picture URL is non-empty. An empty value leaves
            // the profile without an icon.
            if (!user_picture.isEmpty())
                profile.withIcon(user_picture);
            // Profile switching is disabled for the single profile, so a click on the header
            // profile goes straight to the listener below. That click signs the user in or out.
            headerResult = new AccountHeader()
                    .withActivity(this)
                    .withHeaderBackground(R.drawable.header)
                    .withSelectionListEnabledForSingleProfile(false)
                    .addProfiles(profile)
                    .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                        @Override
                        public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                            // A sign-in mode of "2" means signed in. Any other value starts Google
                            // sign-in, and "2" instead asks to confirm sign-out.
                            String user_mode = TProperty.get(TProperty.PROPERTY.SIGIN_MODE);
                            if (!user_mode.equals("2")) {
                                // Sign in with Google API
                                mngGoogle.getUsername(mActivity,"");
                            } else {
                                // Sign out Google API
                                AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                                alertDialog.setTitle("کارت پستال موزیکال");
                                alertDialog.setMessage("آیا می خواهید از حساب کاربری خارج شوید؟");
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بله ", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Sign-out sets the mode back to "1" and blanks every
                                        // stored profile field, resetting the user id to "0". It
                                        // then restarts this activity so the header is rebuilt
                                        // from the cleared values.
                                        TProperty.set(TProperty.PROPERTY.SIGIN_MODE, "1");
                                        TProperty.set(TProperty.PROPERTY.USER_EMAIL, "");
                                        TProperty.set(TProperty.PROPERTY.USER_NAME, "");
                                        TProperty.set(TProperty.PROPERTY.USER_ID, "0");
                                        TProperty.set(TProperty.PROPERTY.USER_PICTURE_URL, "");
                                        TProperty.set(TProperty.PROPERTY.USER_LINK, "");
                                        TProperty.set(TProperty.PROPERTY.USER_GENDER, "");
                                        mActivity.finish();
                                        Intent intent_main = new Intent(mContext, actMain.class);
                                        startActivity(intent_main);
                                    }
                                });
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "خیر", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                                alertDialog.show();
                            }
                            return false;
                        }
                    })
                    .withSavedInstance(savedInstanceState)
                    .build();

            // Active categories for the current language; after the drawer's own items, each one
            // becomes a drawer entry.
            List<TCategory> lstCats = db.TCategories.selectActiveCat(lang);

            // The channel entry is built by hand because its icon is a drawable resource rather
            // than an IIcon. Its identifier 3003 is matched in the click listener.
            PrimaryDrawerItem mnuTelegram = new PrimaryDrawerItem()
                    .withName(getString(R.string.abc_channel))
                    .withSelectedTextColor(Color.BLACK)
                    .withTypeface(fontFace.instance.getFontTypeface())
                    .withIdentifier(3003)
                    .withTag(getString(R.string.abc_channel));
            mnuTelegram.setIcon(ContextCompat.getDrawable(mContext, R.drawable.telegram));

            //Now create your drawer and pass the AccountHeader.Result
            Drawer main_menu = new Drawer(this)
                .withRootView(R.id.drawer_container)
                .withToolbar(mActionBarToolbar)
                .withActionBarDrawerToggleAnimated(true)
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                // Add new item
                .addDrawerItems(
                                genMenuItem(R.string.abc_create_message, GoogleMaterial.Icon.gmd_add, 1000),
                                genMenuItem(R.string.abc_my_message, GoogleMaterial.Icon.gmd_person,1001),
                                genMenuItem(R.string.abc_favorites, GoogleMaterial.Icon.gmd_favorite, 1002),
                                genMenuItem(R.string.abc_our_product, GoogleMaterial.Icon.gmd_shop, 1004),
                                genMenuItem(R.string.abc_settings, GoogleMaterial.Icon.gmd_settings, 1012),
                                genMenuItem("قوانین", GoogleMaterial.Icon.gmd_info, 3004),
                                mnuTelegram
                )
                .addStickyDrawerItems(
                        new SecondaryDrawerItem().withName(getString(R.string.abc_contact)).withIcon(GoogleMaterial.Icon.gmd_headset_mic).withIdentifier(1010).withTypeface(fontFace.instance.getFontTypeface())
                )

                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        //check if the drawerItem is set.
                        //there are different reasons for the drawerItem to be null
                        //--> click on the header
                        //--> click on the footer
                        //those items don't contain a drawerItem
                        if (drawerItem != null) {
                            // Stays null for branches that start their own activity or show a
                            // dialog. Only a non-null intent is started after the chain of checks.
                            Intent intent = null;
                            int itemId = drawerItem.getIdentifier();
                            // Identifiers 1001 and 1002 both open actMyItem and differ only in the
                            // "mode" extra. actMyItem reads that extra to choose its title and
                            // which items it queries.
                            if (itemId == 1000) {
                                intent = new Intent(mActivity, actCreate.class);
                            }else if (itemId == 1001) {
                                intent = new Intent(mActivity, actMyItem.class);
                                intent.putExtra("mode", "my_message");
                            }else if (itemId == 1002) {
                                intent = new Intent(mActivity, actMyItem.class);
                                intent.putExtra("mode", "favorites");
                            }else if (itemId == 3003){
                                // Tries the app URI scheme first. If no app handles it,
                                // startActivity throws, and the same channel is opened through its
                                // web link instead.
                                try {
                                    Intent intentTlg = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=Musical_postcards"));
                                    startActivity(intentTlg);
                                } catch (Exception e) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("https://t.me/musical_postcards"));
                                    startActivity(i);
                                }
                            }else if (itemId == 3004){
                                Utility.showDialogTermOfUse(mActivity);
                            }else if (itemId == 1003){
                                intent = new Intent(mActivity, actAlert.class);
                                intent.putExtra("mode", "original");
                            }else if (itemId == 1004){
                                intent = new Intent(mActivity, ProductActivity.class);
                            }else if (itemId == 1010) {
                                intent = new Intent(mActivity, actContact.class);

                            } else if (itemId == 1012) {
                                // Settings finishes this activity before opening, unlike the other
                                // entries, which leave it on the back stack.
                                finish();
                                Intent intent_setting = new Intent(mActivity, actSetting.class);
                                mActivity.startActivity(intent_setting);
                            } else {
                                // Any unmatched identifier is treated as a category id, because
                                // category entries use item.id as identifier and their title as
                                // tag. Example: a category with id 7 and title "Birthday" opens
                                // actListItem with extras id=7 and title="Birthday".
                                intent = new Intent(mActivity, actListItem.class);
                                intent.putExtra("id", itemId);
                                intent.putExtra("title", drawerItem.getTag().toString());
                            }
                            if (intent != null) {
                                mActivity.startActivity(intent);
                            }
                        }
                    }
                })
                .withSavedInstance(savedInstanceState);

            // The category section header and one entry per active category are appended to the
            // unbuilt builder after the fixed items and the listener are configured. Building
            // afterwards yields MainMenu with every entry in place.
            main_menu.addDrawerItems(
                        new SectionDrawerItem().withName(R.string.abc_category).withTypeface(fontFace.instance.getFontTypeface())
            );
            for (TCategory item : lstCats) {
                main_menu.addDrawerItems(genMenuItem(item.title, GoogleMaterial.Icon.gmd_label, item.id));
            }
            MainMenu = main_menu.build();
        }
    }


    //save and restore the drawer state
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When the drawer exists, it writes its state into the bundle before the superclass saves
        // it. withSavedInstance in onCreate then restores that state when the activity is
        // recreated.
        if (MainMenu != null) {
            super.onSaveInstanceState(MainMenu.saveInstanceState(outState));
        } else {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        //handle the back press: close the drawer first and if the drawer is closed close the activity
        if (MainMenu != null && MainMenu.isDrawerOpen()) {
            MainMenu.closeDrawer();
        } else {
            // ارزیابی در دانلود از کافه بازار
            if (GlobalValue.APP_MARKET == GlobalValue.market_mode.cafebazaar) {
                final Context mContext = getApplicationContext();

                // check Is Rate app yet
                String Is_Rate = MyPreferences.get("rate_it");
                // "rate_it" is empty until the user has said yes once. After that, back finishes
                // without asking.
                if (Is_Rate.isEmpty()) {
                    // cafe bazaar , rate app
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("کارت پستال موزیکال");
                    alertDialog.setMessage("به این برنامه 5 ستاره می دهید؟؟");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بله حتما", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                //  Rate app in Cafebazaar
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                // The store page for this package is requested with ACTION_EDIT
                                // and restricted to the store app's package. If that app is
                                // missing, startActivity throws and a toast is shown instead.
                                intent.setData(Uri.parse("bazaar://details?id=" + mContext.getPackageName()));
                                intent.setPackage("com.farsitel.bazaar");
                                startActivity(intent);
                            } catch (Exception e) {
                                //  Cafebazaar is not installed
                                ToastMsg.show(mContext, mContext.getString(R.string.abc_cafe_bazar_no_install));
                            }
                            // The flag is recorded even when the store app is missing, so the
                            // prompt never returns. After a yes the activity stays open, and only
                            // the no button finishes it.
                            MyPreferences.set("rate_it", "1");
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "خیر", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            actMain.this.finish();
                        }
                    });
                    alertDialog.show();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Opens the create screen, the same target as drawer identifier 1000. It uses mActivity, which
     * is set only on the UI path of onCreate.
     */
    public void onActionButtonClick(View view) {
        Intent intent = new Intent(mActivity, actCreate.class);
        startActivity(intent);
    }

    /**
     * The title doubles as the tag, which the category branch of the click listener passes on as
     * the "title" extra. Selected icon and text are drawn black.
     */
    private PrimaryDrawerItem genMenuItem(String title, IIcon icon, int identify)
    {
        return new PrimaryDrawerItem()
                .withName(title)
                .withIcon(icon)
                .withSelectedIconColor(Color.BLACK)
                .withSelectedTextColor(Color.BLACK)
                .withTypeface(fontFace.instance.getFontTypeface())
                .withIdentifier(identify)
                .withTag(title);
    }
    /**
     * Overload for string resources; it resolves the text with getString so the locale applied in
     * onCreate is used.
     */
    private PrimaryDrawerItem genMenuItem(int title, IIcon icon, int identify)
    {
        return genMenuItem(getString(title), icon, identify);
    }

    /*
    Passes the Google sign-in result on
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded, with this activity, to the sign-in helper, which
        // completes the login started from the header.
        googleLogin.onActivityResult(this, requestCode, resultCode, data);
    }
}
