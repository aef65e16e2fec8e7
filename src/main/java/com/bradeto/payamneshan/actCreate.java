/*
 * Runs the screen where a user builds a greeting card. It loads a new default item or a stored one
 * into defaultItem, draws it as a background picture, gradients, two text lines, an effect icon, a
 * profile picture and a link icon, and saves through a dialog. A side drawer, the toolbar and taps
 * on the card open selection dialogs. Each dialog reports back through a listener field that
 * updates both the views and defaultItem, so defaultItem always holds what will be previewed or
 * saved. The background picture can only be drawn after the first layout pass, because its size
 * comes from the measured container.
 */
package com.bradeto.payamneshan;

import Model.GlobalValue;
import Model.TEffect;
import Model.TItem;
import Model.TLink;
import Model.TPicture;
import Model.TProperty;
import Model.TSound;

import Service.DatabaseHandler;
import Service.ImageUtility;
import Service.MyPreferences;
import Service.Utility;
import Service.fontFace;
import Service.googleLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.bradeto.payamneshan.dialog.dialogEditAllMsg;
import com.bradeto.payamneshan.dialog.dialogEditMsg;
import com.bradeto.payamneshan.dialog.dialogElementColor;
import com.bradeto.payamneshan.dialog.dialogSelectEffect;
import com.bradeto.payamneshan.dialog.dialogSelectPicture;
import com.bradeto.payamneshan.dialog.dialogSelectSound;
import com.bradeto.payamneshan.dialog.dialogSelectVoice;
import com.bradeto.payamneshan.dialog.dialogSetLink;
import com.bradeto.payamneshan.dialog.dialogShowProfile;
import com.bradeto.payamneshan.dialog.dialogSoundPlay;
import com.bradeto.payamneshan.dialog.dialogUrlShort;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.software.shell.fab.ActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.UUID;

public class actCreate extends AppCompatActivity {

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. A target with
     * nothing else pointing to it could be garbage collected before the bitmap arrives.
     */
    Target target;

    /**
     * Application context, set in onCreate. It is used for Picasso loads, database access and
     * density conversion, so none of these hold on to the activity.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Category ids passed to the picture and sound pickers. They start from stored properties,
     * then follow the category of the last item the user picked, so each picker reopens where the
     * user left off.
     */
    private int default_picture_cat;
    private int default_sound_cat;
    private ActionButton fabMusic;
    private ActionButton fabVoice;
    private FrameLayout frameContainer_create;
    private ImageView imgBackground_create;
    private ImageView imgTopGradient_create;
    private ImageView imgBottomGradient_create;
    private TextView txtMsg1_create;
    private TextView txtMsg2_create;
    private ImageView imgProfile_create;
    private ImageView imgEffect_create;
    private ImageView imgLink_create;
    private ProgressWheel progress_create;
    /**
     * Drawer built in onCreate. The back key, the toolbar settings item and the first-run hint all
     * open or close it, and it stays null until onCreate has built it.
     */
    private Drawer.Result result = null;

    /**
     * Id of the sound picked in this session. While it stays empty, the music button builds a
     * playable source from defaultItem.music instead.
     */
    private String default_sound_id = "";

    /**
     * The card being edited. Every listener below writes into it, and preview and save read it.
     * Once onCreate has run, it is not null.
     */
    private TItem defaultItem = null;

    private Toolbar mActionBarToolbar;


    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 2002;

    /**
     * Looks up only the views that are still null, so calling it again (as setBackgroundImg does)
     * does not repeat lookups that already succeeded.
     */
    void initView() {
        if (frameContainer_create == null) frameContainer_create = (FrameLayout) findViewById(R.id.frameContainer_create);
        if (imgBackground_create == null) imgBackground_create = (ImageView) findViewById(R.id.imgBackground_create);
        if (imgTopGradient_create == null) imgTopGradient_create = (ImageView) findViewById(R.id.imgTopGradient_create);
        if (imgBottomGradient_create == null) imgBottomGradient_create = (ImageView) findViewById(R.id.imgBottomGradient_create);
        if (txtMsg1_create == null) txtMsg1_create = (TextView) findViewById(R.id.txtMsg1_create);
        if (txtMsg2_create == null) txtMsg2_create = (TextView) findViewById(R.id.txtMsg2_create);
        if (imgProfile_create == null) imgProfile_create = (ImageView) findViewById(R.id.imgProfile_create);
        if (imgEffect_create == null) imgEffect_create = (ImageView) findViewById(R.id.imgEffect_create);
        if (imgLink_create == null) imgLink_create = (ImageView) findViewById(R.id.imgLink_create);
        if (progress_create == null) progress_create = (ProgressWheel) findViewById(R.id.progress_create);
    }

    /**
     * Sets up the toolbar, drawer, floating buttons and the card, then wires every tap target to
     * its dialog. The language switch runs before setContentView, so the layout is inflated after
     * the locale change.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mActivity =  this;
        // This handler is used later to read the default item or the item named by the "id" extra.
        DatabaseHandler db = new DatabaseHandler(mContext);

        String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);
        Utility.changeLanguage(this, lang);

        setContentView(R.layout.activity_create);
        initView();

        //------------------ Start TOOLBAR  -------------
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setHomeAsUpIndicator(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back).sizeDp(17).color(Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Add title font
        TextView mTitle = (TextView) mActionBarToolbar.findViewById(R.id.toolbar_title);
        // Sets the fixed toolbar title text through fontFace, so it uses the app's typeface.
        fontFace.instance.setFont(mTitle, "کارت پستال موزیکال");
        //---------------------- END TOOLBAR  -----------

        result = new Drawer()
                .withActivity(this)
                .withDrawerWidthDp(185)
                .addDrawerItems(
                        genMenuItem(R.string.abc_save, GoogleMaterial.Icon.gmd_done, 1 , getResources().getColor(R.color.colorPrimary)),
                        genMenuItem(R.string.abc_preview, GoogleMaterial.Icon.gmd_public, 2 , 0),
                        new SectionDrawerItem(),
                        genMenuItem(R.string.abc_picture, GoogleMaterial.Icon.gmd_photo, 3 , 0),
                        genMenuItem(R.string.abc_sound, GoogleMaterial.Icon.gmd_volume_up, 4 , 0),
                        genMenuItem(R.string.abc_voice, GoogleMaterial.Icon.gmd_mic, 5 , 0),
                        genMenuItem(R.string.abc_message, GoogleMaterial.Icon.gmd_message, 6 ,0),
                        genMenuItem(R.string.abc_effect, GoogleMaterial.Icon.gmd_flash_on, 7 , 0),
                        genMenuItem(R.string.abc_colors, GoogleMaterial.Icon.gmd_brush, 8 , 0),
                        genMenuItem(R.string.abc_invite_link, GoogleMaterial.Icon.gmd_insert_link, 10 ,0)
                ).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener(){
                    // Maps a drawer item identifier to its action. The numbers must match those
                    // given to genMenuItem above. Identifiers with no branch, and clicks with no
                    // drawer item, do nothing.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        if (drawerItem != null) {
                            if (drawerItem.getIdentifier() == 1){
                                // Save
                                saveMessage();
                            }
                            else if (drawerItem.getIdentifier() == 2){
                                // Preview
                                String Url = "http://" + TItem.ObjectToUrl(defaultItem, true, false);
                                // Opens the preview address in whatever app handles ACTION_VIEW,
                                // such as a browser. The address is built from the current
                                // defaultItem, so unsaved edits show up in it.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(Url));
                                startActivity(i);
                            }
                            else if (drawerItem.getIdentifier() == 3){
                                // Picture
                                show_dialogSelectPic();
                            }
                            else if (drawerItem.getIdentifier() == 4){
                                // Sound
                                show_dialogSelectSound();
                            }
                            else if (drawerItem.getIdentifier() == 5){
                                // Voice
                                show_dialogSelectVoice();
                            }
                            else if (drawerItem.getIdentifier() == 6){
                                // EditMessage
                                show_dialogEditAllMsg();
                            }
                            else if (drawerItem.getIdentifier() == 7){
                                // Effect
                                show_dialogSelectEffect();
                            }
                            else if (drawerItem.getIdentifier() == 8){
                                // Color
                                show_dialogElementColor();
                            }
                            else if (drawerItem.getIdentifier() == 9){
                                // Profile
                                show_dialogShowProfile();
                            }
                            else if (drawerItem.getIdentifier() == 10){
                                // Set Link
                                show_dialogSetLink();
                            }
                        }
                    }
                })
                .withDrawerGravity(Gravity.END).build();

        // Create ActionButton
        fabMusic = (ActionButton) findViewById(R.id.btnMusic_create);
        // Both floating buttons get a white background and an icon in the primary color, padded by
        // 4dp.
        fabMusic.setButtonColor(Color.WHITE);
        IIcon musicIcon = GoogleMaterial.Icon.gmd_play_arrow;
        fabMusic.setImageDrawable(new IconicsDrawable(this, musicIcon).colorRes(R.color.primary).paddingDp(4));

        fabVoice = (ActionButton) findViewById(R.id.btnVoice_create);
        fabVoice.setButtonColor(Color.WHITE);
        IIcon voiceIcon = GoogleMaterial.Icon.gmd_mic;
        fabVoice.setImageDrawable(new IconicsDrawable(this, voiceIcon).colorRes(R.color.primary).paddingDp(4));

        // With no extras, a new card starts from the language's default item, with empty texts and
        // hint text shown. With an "id" extra, the stored item is loaded and its texts are shown.
        if (defaultItem == null) {
            // Bundle value
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                // New
                defaultItem = db.TItems.defaultItem(lang);
                // The texts are cleared so the hint strings shown in the views are never saved as
                // message content.
                defaultItem.msg1 = "";
                defaultItem.msg2 = "";
                fontFace.instance.setFont(txtMsg1_create, getString(R.string.abc_enter_message_here));
                fontFace.instance.setFont(txtMsg2_create, getString(R.string.abc_enter_name_here));
            } else {
                // Edit
                String id = extras.getString("id");
                // The id comes from the launching intent. The loaded item is then used directly,
                // so what is shown depends on whatever selectById returns.
                defaultItem = db.TItems.selectById(id);
                fontFace.instance.setFont(txtMsg1_create, defaultItem.msg1);
                fontFace.instance.setFont(txtMsg2_create, defaultItem.msg2);
            }
        }
        // Both the new and the edit path end here with a fresh random id, the current date, the
        // user-items category and the active language. An edited card is therefore stored as a
        // separate item, not as the one it was loaded from.
        defaultItem.id = UUID.randomUUID().toString();
        defaultItem.date = Utility.getCurrentDate();
        defaultItem.cat_id = TItem.static_cat.userItems.getValue();
        defaultItem.lang = lang;

        // forecolor and bgcolor are kept as hex digits without '#', so every use adds the prefix
        // before Color.parseColor. A malformed value throws IllegalArgumentException here.
        setBackgroundColor(defaultItem.bgcolor);
        txtMsg1_create.setTextColor(Color.parseColor("#" + defaultItem.forecolor));
        txtMsg2_create.setTextColor(Color.parseColor("#" + defaultItem.forecolor));
        progress_create.setBarColor(Color.parseColor("#" + defaultItem.forecolor));

        // Applies the saved shadow flag and loads the effect icon from the effect image server,
        // named by the effect id.
        this.setTextShadow(defaultItem.text_shadow);
        Picasso.with(mContext).load("http://dl.greetings.example/files/effect/" + defaultItem.effect + ".png").into(imgEffect_create);

        // Get the view tree observer from the view, and add a
        // global layout listener to obtain the width & height.
        ViewTreeObserver vto = frameContainer_create.getViewTreeObserver();
        // The measured size of frameContainer_create is zero until the first layout, and
        // setBackgroundImg scales the picture to that size. So the first background load waits for
        // this callback.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Remove the previous global layout listener if not do that, the listener is called twice
                frameContainer_create.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                TPicture.picture_mode imgMode = TPicture.picture_mode.getValue(defaultItem.img_mode);
                String picUrl;
                // User pictures are loaded from the stored thumbs value, which setBackgroundImg
                // treats as a file path. Every other mode builds its address from the mode and the
                // picture name.
                if (imgMode == TPicture.picture_mode.userpic) {
                    picUrl = defaultItem.thumbs;
                } else {
                    picUrl = GlobalValue.getModePictureStr(imgMode, defaultItem.img);
                }
                setBackgroundImg(picUrl, imgMode, defaultItem.bgcolor);
            }
        });

        // Integer.parseInt throws NumberFormatException if either stored default category is empty
        // or not a number.
        default_picture_cat = Integer.parseInt(TProperty.get(TProperty.PROPERTY.DEFAULT_CATEGORY_PICTURE));
        default_sound_cat = Integer.parseInt(TProperty.get(TProperty.PROPERTY.DEFAULT_CATEGORY_SOUND));

        imgBackground_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialogSelectPic();
            }
        });

        // When the profile is shown, the current user's name, link and picture are copied from
        // properties into the item, so a reloaded item carries the present values.
        setProfile(defaultItem.show_user_profile);
        if (defaultItem.show_user_profile) {
            defaultItem.user_name = TProperty.get(TProperty.PROPERTY.USER_NAME);
            defaultItem.user_url = TProperty.get(TProperty.PROPERTY.USER_LINK);
            defaultItem.user_picture = TProperty.get(TProperty.PROPERTY.USER_PICTURE_URL);
        }

        // A non-empty link_mode must contain an underscore. Index 1 is the picture part, for
        // example "a_b" gives "b", and a value with no underscore would throw
        // ArrayIndexOutOfBoundsException.
        if (!defaultItem.link_mode.isEmpty()) {
            // link_mode is "<mode>_<picture>"
            Picasso.with(mContext).load(TLink.getPictureUrl(defaultItem.link_mode.split("[_]")[1])).into(imgLink_create);
        }
        //---------------------------------------------------------
        //----------------- Message 1 Listener --------------------
        final dialogEditMsg.EditMsgClickListener mEditMsgClickListener = new dialogEditMsg.EditMsgClickListener() {
            // Listener for the first text line. A new text changes only msg1, but a new color
            // changes both lines because the item stores one forecolor for both.
            @Override
            public void changeMessage(String msg) {
                fontFace.instance.setFont(txtMsg1_create, msg);
                defaultItem.msg1 = msg;
            }

            // The int color is stored as hex for the item and applied directly to the views, so
            // the two stay in step.
            @Override
            public void selectMessageColor(int color) {
                // HEX
                String HexColor = ImageUtility.convertIntToHex(color);
                defaultItem.forecolor = HexColor;
                // Set text color
                txtMsg1_create.setTextColor(color);
                txtMsg2_create.setTextColor(color);
            }
        };

        // Opens the message dialog with the current msg1, the "msg1" mode and the current text
        // color. The dialog reports back through mEditMsgClickListener.
        txtMsg1_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("msg", defaultItem.msg1);
                args.putString("mode", "msg1");
                args.putInt("color", Color.parseColor("#" + defaultItem.forecolor));

                dialogEditMsg actionbarDialog = new dialogEditMsg(mEditMsgClickListener);
                actionbarDialog.setArguments(args);
                actionbarDialog.show(getFragmentManager(), "tag");
            }
        });
        //--------------- End Message 1 Listener ----------------
        //---------------------------------------------------------
        //---------------------------------------------------------
        //----------------- Message 2 Listener --------------------
        final dialogEditMsg.EditMsgClickListener mEditMsgClickListener2 = new dialogEditMsg.EditMsgClickListener() {
            @Override
            public void changeMessage(String msg) {
                fontFace.instance.setFont(txtMsg2_create, msg);
                defaultItem.msg2 = msg;
            }

            @Override
            public void selectMessageColor(int color) {
                // HEX
                String HexColor = ImageUtility.convertIntToHex(color);
                defaultItem.forecolor = HexColor;
                // Set text color
                txtMsg1_create.setTextColor(color);
                txtMsg2_create.setTextColor(color);
            }
        };

        txtMsg2_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("msg", defaultItem.msg2);
                args.putString("mode", "msg2");
                args.putInt("color", Color.parseColor("#" + defaultItem.forecolor));

                dialogEditMsg actionbarDialog = new dialogEditMsg(mEditMsgClickListener2);
                actionbarDialog.setArguments(args);
                actionbarDialog.show(getFragmentManager(), "tag");
            }
        });
        //--------------- End Message 2 Listener ----------------
        //---------------------------------------------------------
        imgEffect_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialogSelectEffect();
            }
        });

        imgProfile_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialogShowProfile();
            }
        });

        imgLink_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialogSetLink();
            }
        });

        // The drawer opens by itself once, 500 ms after the first launch. The preference is then
        // set to "1", so later launches skip this.
        if (MyPreferences.get("learned_create_card").equals("")) {
            Utility.delayTime(500, this, new Utility.IDelayTime() {
                @Override
                public void callback() {
                    result.openDrawer();
                    MyPreferences.set("learned_create_card", "1");
                }
            });
        }
    }

    private void showCaseSequence(){
    }

    /**
     * Shows the user's picture with rounded corners when enabled, or clears the image when
     * disabled. If the stored picture address is empty, nothing is loaded and the image view keeps
     * what it had.
     */
    private void setProfile(boolean enable) {
        if (enable) {
            new DatabaseHandler(this);
            String userPic = TProperty.get(TProperty.PROPERTY.USER_PICTURE_URL);
            if (!userPic.isEmpty()) {
                Picasso.with(mContext)
                    .load(userPic)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Bitmap newBitmap = ImageUtility.getRoundedShape(bitmap);
                            imgProfile_create.setImageBitmap(newBitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
            }
        }
        else {
            imgProfile_create.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * The shadow flag is passed as a string, and the dialog's reply arrives in
     * mEditAllMsgClickListener.
     */
    private void show_dialogEditAllMsg() {
        Bundle args = new Bundle();
        args.putString("msg1", defaultItem.msg1);
        args.putString("msg2", defaultItem.msg2);
        args.putString("text_shadow", String.valueOf(defaultItem.text_shadow));

        dialogEditAllMsg actionbarDialog = new dialogEditAllMsg(mEditAllMsgClickListener);
        actionbarDialog.setArguments(args);
        actionbarDialog.show(getFragmentManager(), "tag");
    }

    /**
     * Applies both texts and the shadow flag to the views, then stores them in the item, so what
     * is shown and what is saved agree.
     */
    dialogEditAllMsg.EditAllMsgClickListener mEditAllMsgClickListener = new dialogEditAllMsg.EditAllMsgClickListener() {
        @Override
        public void change(String msg1, String msg2, boolean textShadow) {
            fontFace.instance.setFont(txtMsg1_create, msg1);
            fontFace.instance.setFont(txtMsg2_create, msg2);
            setTextShadow(textShadow);

            defaultItem.msg1 = msg1;
            defaultItem.msg2 = msg2;
            defaultItem.text_shadow = textShadow;
        }
    };

    private void show_dialogSelectSound() {
        dialogSelectSound dialog = new dialogSelectSound(default_sound_cat, selectSoundClickListener);
        dialog.show(getFragmentManager(), "tag");
    }
    /**
     * Stores the chosen music address and mode in the item. It also remembers the sound's category
     * and id, so the picker and the music button start from this sound next time.
     */
    dialogSelectSound.SelectSoundClickListener selectSoundClickListener = new dialogSelectSound.SelectSoundClickListener() {
        @Override
        public void selectSound(TSound item) {
            defaultItem.music = item.url;
            defaultItem.music_mode = item.mode.getValue();

            default_sound_cat = item.cat_id;
            default_sound_id = item.id;
        }
    };

    private void show_dialogSelectVoice() {
        dialogSelectVoice dialog = new dialogSelectVoice(selectVoiceClickListener);
        dialog.show(getFragmentManager(), "tag");
    }
    dialogSelectVoice.SelectVoiceClickListener selectVoiceClickListener = new dialogSelectVoice.SelectVoiceClickListener() {
        @Override
        public void selectVoice(TSound item) {
            // The voice is stored by the sound's id, not its url as music is.
            defaultItem.voice = item.id;
        }
    };

    private void show_dialogSelectEffect() {
        dialogSelectEffect dialog = new dialogSelectEffect(selectEffectClickListener);
        dialog.show(getFragmentManager(), "tag");
    }
    /**
     * Swaps the effect icon, loaded by the new effect id, and stores that id in the item.
     */
    dialogSelectEffect.SelectEffectClickListener selectEffectClickListener = new dialogSelectEffect.SelectEffectClickListener() {
        @Override
        public void selectEffect(TEffect item) {
            Picasso.with(mContext).load("http://dl.greetings.example/files/effect/" + item.id + ".png").into(imgEffect_create);
            defaultItem.effect = item.id;
        }
    };

    private void show_dialogShowProfile() {
        dialogShowProfile dialog = new dialogShowProfile(showProfileChangeListener);
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * Turning the profile on copies the user's name, link and picture from properties into the
     * item. Turning it off clears all three to empty strings, so a saved card carries no profile
     * data.
     */
    dialogShowProfile.ShowProfileChangeListener showProfileChangeListener = new dialogShowProfile.ShowProfileChangeListener() {
        @Override
        public void change(boolean enable) {
            defaultItem.show_user_profile = enable;
            setProfile(enable);
            if (enable) {
                new DatabaseHandler(mContext);
                defaultItem.user_name = TProperty.get(TProperty.PROPERTY.USER_NAME);
                defaultItem.user_url = TProperty.get(TProperty.PROPERTY.USER_LINK);
                defaultItem.user_picture = TProperty.get(TProperty.PROPERTY.USER_PICTURE_URL);
            }
            else {
                defaultItem.user_name = "";
                defaultItem.user_url = "";
                defaultItem.user_picture = "";
            }
        }
    };

    /**
     * Splits link_mode back into mode and picture for the dialog. An empty link_mode gives empty
     * strings for both.
     */
    private void show_dialogSetLink() {
        String _mode = "";
        String _picture = "";
        if (!defaultItem.link_mode.isEmpty()) {
            _mode = defaultItem.link_mode.split("[_]")[0];
            _picture = defaultItem.link_mode.split("[_]")[1];
        }
        dialogSetLink dialog = new dialogSetLink(_mode, _picture, defaultItem.link, setLinkListener);
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * An empty mode clears link_mode and the link icon. Otherwise link_mode becomes mode + "_" +
     * picture, the form that show_dialogSetLink and onCreate split. The link text is stored in
     * both cases.
     */
    dialogSetLink.SetLinkListener setLinkListener = new dialogSetLink.SetLinkListener() {
        @Override
        public void setLink(String mode, String picture, String link) {
            if (mode.isEmpty()) {
                defaultItem.link_mode = mode;
                imgLink_create.setImageResource(android.R.color.transparent);
            }
            else {
                defaultItem.link_mode = mode + "_" + picture;
                Picasso.with(mContext).load(TLink.getPictureUrl(picture)).into(imgLink_create);
            }

            defaultItem.link = link;
        }
    };

    private void show_dialogElementColor() {
        dialogElementColor dialog = new dialogElementColor(Color.parseColor("#" + defaultItem.forecolor), Color.parseColor("#" + defaultItem.bgcolor), selectColorlistener);
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * A new background color redraws both fade gradients in that color and recolors the container,
     * without reloading the picture.
     */
    dialogElementColor.SelectColorListener selectColorlistener = new dialogElementColor.SelectColorListener() {
        @Override
        public void selectBackgroundColor(int color) {
            // HEX
            String HexColor = ImageUtility.convertIntToHex(color);
            //---------------------------------------
            createGradientShape(imgTopGradient_create, "#00" + HexColor, "#FF" + HexColor);
            // The "#00" and "#FF" prefixes add full transparency and full opacity, so HexColor
            // must be six hex digits for the resulting strings to parse.
            createGradientShape(imgBottomGradient_create, "#FF" + HexColor, "#00" + HexColor);
            setBackgroundColor(HexColor);
            //---------------------------------------
            defaultItem.bgcolor = HexColor;
        }

        // Recolors both text lines and stores the hex form as the item's forecolor.
        @Override
        public void selectMessageColor(int color) {
            // HEX
            String HexColor = ImageUtility.convertIntToHex(color);

            txtMsg1_create.setTextColor(color);
            txtMsg2_create.setTextColor(color);

            defaultItem.forecolor = HexColor;
        }
    };

    private void show_dialogSelectPic() {
        dialogSelectPicture actionbarDialog = new dialogSelectPicture(default_picture_cat, mSelectPicClickListener);
        actionbarDialog.show(getFragmentManager(), "tag");
    }

    /**
     * Applying a picture also applies its paired background and text colors, so a pick from the
     * picture dialog replaces any colors chosen before. Picture, mode, thumbnail and both colors
     * are then written into the item.
     */
    dialogSelectPicture.SelectPicClickListener mSelectPicClickListener = new dialogSelectPicture.SelectPicClickListener() {
        @Override
        public void selectPicture(TPicture item) {
            // The next opening of the picture picker starts in this picture's category.
            default_picture_cat = item.cat_id;
            String picture = item.picture;
            String picUrl;
            if (item.mode == TPicture.picture_mode.userpic) {
                picUrl = item.thumb;
            } else {
                picUrl = GlobalValue.getModePictureStr(item.mode, item.picture);
            }
            setBackgroundImg(picUrl, item.mode, item.color);

            txtMsg1_create.setTextColor(Color.parseColor("#" + item.fore_color));
            txtMsg2_create.setTextColor(Color.parseColor("#" + item.fore_color));
            progress_create.setBarColor(Color.parseColor("#FF" + item.fore_color));

            setBackgroundColor(item.color);
            //-----------------------------------------------------------
            defaultItem.img = item.picture;
            defaultItem.img_mode = item.mode.getValue();
            defaultItem.thumbs = item.thumb;
            defaultItem.bgcolor = item.color;
            defaultItem.forecolor = item.fore_color;
        }
    };

    /**
     * A color of 0 means "use the default" and is replaced by black for the selected icon and
     * text. The identifier is what onItemClick tests in onCreate.
     */
    private PrimaryDrawerItem genMenuItem(int title, IIcon icon, int identify , int color) {
        if (color == 0) {
            color = Color.BLACK;
        }

        return new PrimaryDrawerItem()
                .withName(title)
                .withIcon(icon)
                .withSelectedIconColor(color)
                .withSelectedTextColor(color)
                .withTypeface(fontFace.instance.getFontTypeface())
                .withIdentifier(identify);
    }

    /**
     * The shadow is a backdrop behind each line: black at alpha 0x40, about 25% opacity, or fully
     * transparent when off.
     */
    private void setTextShadow(boolean Enable) {
        if (Enable) {
            txtMsg1_create.setBackgroundColor(Color.parseColor("#40000000"));
            txtMsg2_create.setBackgroundColor(Color.parseColor("#40000000"));
        }
        else {
            txtMsg1_create.setBackgroundColor(Color.TRANSPARENT);
            txtMsg2_create.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * bgcolor is hex without '#', for example "336699" becomes "#336699".
     */
    private void setBackgroundColor(String bgcolor) {
        frameContainer_create.setBackgroundColor(Color.parseColor("#" + bgcolor));
    }

    /**
     * Clears the old picture, hides both gradients and shows the progress wheel, then loads the
     * new image into target. The loaded bitmap is scaled to the container width and framed by
     * fades in bgColor. It must run after layout, because it reads measured sizes.
     */
    private void setBackgroundImg(String imageUrl, TPicture.picture_mode mode, String bgColor) {
        // Makes sure the views are found even if this is called before the lookups in onCreate
        // have happened.
        initView();

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // Both sides are converted by the same factor, so the dp units cancel in the ratio
                // below. Only the aspect ratio matters.
                float picWidth = ImageUtility.convertPixelsToDp(bitmap.getWidth(), mContext);
                float picHeight = ImageUtility.convertPixelsToDp(bitmap.getHeight(), mContext);

                int ContainerWidth = frameContainer_create.getMeasuredWidth();
                int ContainerHeight = frameContainer_create.getMeasuredHeight();

                //----------------------------------------------------
                //------- scale the picture to the container width ---
                int picHeightNew = (int) ((ContainerWidth / picWidth) * picHeight);
                // Worked example: a 1080x1920 px container and a bitmap of 360x240 dp give a new
                // height of 1080/360*240 = 720. picTop is (1920-720)/2-100 = 500, so the picture
                // sits 100 px above centre, and fadeHeight is 720/7 = 102.
                int picTop = ((ContainerHeight - picHeightNew) / 2) - 100;
                int fadeHeight = picHeightNew / 7;

                FrameLayout.LayoutParams paramsImgBack = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                paramsImgBack.setMargins(0, picTop, 0, 0);
                // The bitmap is resized to exactly the container width and the computed height,
                // then placed at picTop through its margins.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, ContainerWidth, picHeightNew, true);
                imgBackground_create.setImageBitmap(scaled);
                imgBackground_create.setLayoutParams(paramsImgBack);

                //---------- second
                FrameLayout.LayoutParams paramsImgFadeT =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fadeHeight);
                // The top fade starts at the picture's top edge and runs fadeHeight pixels down.
                // Its gradient goes from fully opaque bgColor at the top to transparent, blending
                // the edge into the background.
                paramsImgFadeT.setMargins(0, picTop, 0, 0);
                createGradientShape(imgTopGradient_create, "#00" + bgColor, "#FF" + bgColor);
                imgTopGradient_create.setLayoutParams(paramsImgFadeT);
                imgTopGradient_create.setVisibility(View.VISIBLE);

                //---------- third
                FrameLayout.LayoutParams paramsImgFadeB =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fadeHeight);
                // The bottom fade ends at the picture's bottom edge. In the example its top margin
                // is 500+720-102 = 1118.
                paramsImgFadeB.setMargins(0, picTop + picHeightNew - fadeHeight, 0, 0);
                createGradientShape(imgBottomGradient_create, "#FF" + bgColor, "#00" + bgColor);
                imgBottomGradient_create.setLayoutParams(paramsImgFadeB);
                imgBottomGradient_create.setVisibility(View.VISIBLE);

                // hide progress
                progress_create.setVisibility(View.GONE);
            }

            // On failure nothing is changed, so the progress wheel stays visible and both
            // gradients stay hidden.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // These resets run before the load starts, so a slow load never shows the old picture with
        // new gradients.
        imgBackground_create.setImageResource(android.R.color.transparent);
        imgBottomGradient_create.setVisibility(View.GONE);
        imgTopGradient_create.setVisibility(View.GONE);
        progress_create.setVisibility(View.VISIBLE);

        // A user picture is a local path and is loaded from a File. Every other mode is loaded as
        // an address.
        if (mode == TPicture.picture_mode.userpic) {
            Picasso.with(mContext)
                .load(new File(imageUrl))
                .into(target);
        } else {
            Picasso.with(mContext)
                .load(imageUrl)
                .into(target);
        }
    }

    /**
     * Builds a rectangle gradient drawn from bottom to top: color1 at the bottom and color2 at the
     * top. Both must be strings Color.parseColor accepts.
     */
    private void createGradientShape(ImageView image, String color1, String color2) {
        GradientDrawable gradientT = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{ Color.parseColor(color1), Color.parseColor(color2) });
        gradientT.setShape(GradientDrawable.RECTANGLE);
        image.setImageDrawable(gradientT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create, menu);

        MenuItem menuItemSetting = menu.findItem(R.id.action_settings);
        IIcon settingIcon = GoogleMaterial.Icon.gmd_settings;
        // Replaces the settings item's icon with a white gear sized for the action bar.
        menuItemSetting.setIcon(new IconicsDrawable(this, settingIcon).actionBar().color(Color.WHITE));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds the drawer's state to the bundle before the normal activity state is saved.
     */
    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(result.saveInstanceState(outState));
    }

    /**
     * The up arrow behaves like the back key, so it closes an open drawer first. The settings item
     * opens the drawer, and any other item is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean r;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                r = true;
                break;

            case R.id.action_settings:
                result.openDrawer();
                r = true;
                break;

            default:
                r = super.onOptionsItemSelected(item);
                break;
        }

        return r;
    }

    /**
     * Saving is handed to dialogUrlShort with the current item, including every unsaved edit made
     * on this screen.
     */
    private void saveMessage() {
        dialogUrlShort dialog = new dialogUrlShort(defaultItem);
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * When the drawer is open, back only closes it. The activity finishes only on a back press
     * with the drawer closed.
     */
    @Override
    public void onBackPressed() {
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Opens the sound player. With no sound picked this session, it passes a source built from the
     * item's stored music and mode. Otherwise it passes the picked id with an empty source. A
     * sound chosen in the player updates the item and the remembered category and id, just as the
     * sound picker does.
     */
    public void onActionButtonClickMusic(View view) {
        String soundSrc = "";
        if (default_sound_id.equals("")) {
            soundSrc = GlobalValue.getModeSoundStr(TSound.sound_mode.getValue(defaultItem.music_mode), defaultItem.music);
        }
        dialogSoundPlay dialog = dialogSoundPlay.newInstance(default_sound_id, soundSrc, default_sound_cat, true);
        dialog.setListener(new dialogSoundPlay.listener() {
            @Override
            public void select(TSound item) {
                defaultItem.music = item.url;
                defaultItem.music_mode = item.mode.getValue();
                default_sound_cat = item.cat_id;
                default_sound_id = item.id;
            }
        });
        dialog.show(getFragmentManager(), "");
    }
    /**
     * The voice button opens the same voice picker as the drawer's voice entry.
     */
    public void onActionButtonClickVoice(View view) {
        show_dialogSelectVoice();
    }

    /**
     * All activity results, such as those from a Google sign-in flow, are handed to googleLogin
     * along with this activity.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){
        googleLogin.onActivityResult(this, requestCode, resultCode, data);
    }
}
