/*
 * Holds the app's fixed configuration and small helpers that turn stored item fields into full
 * download addresses. The address helpers pick a host prefix from a mode enum. For a mode they
 * don't handle, they return the stored value unchanged, so callers can pass any mode.
 * getCatIdByTabPosition keeps a static cached list of active categories, rebuilt only when the
 * language, category version or either tab property changes, and maps the four tab positions onto
 * that list in reverse. market_mode converts between its constants and their integer codes in both
 * directions.
 */
package Model;

import Service.DatabaseHandler;
import Service.Utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bradeto.payamneshan.NenoApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GlobalValue {
    public static final String CONFIGURATION_URL = "http://www.greetingapp.example/json/configuration_15.json";
    public static final int APP_VERSION = 15;
    /**
     * Fixed store constant for this build; its integer code is available through the instance
     * getValue() of market_mode.
     */
    public static final market_mode APP_MARKET = market_mode.myket;
    public static int maxItemInTabs = 50;
    public static final String EFFECT_URL = "http://www.greetingapp.example/json/effect.json";
    public static final String CATEGORY_URL = "http://www.greetingapp.example/json/category.json";
    public static final String PICTURE_CATEGORY_URL = "http://www.greetingapp.example/json/category_picture.json";
    public static final String EFFECT_PICTURE_URL = "http://dl.greetingapp.example/files/effect/";
    public static final String CATEGORY_PICTURE_URL = "http://dl.greetingapp.example/files/category/";
    public static final String SOUND_CATEGORY_URL = "http://www.greetingapp.example/json/category_sound.json";
    public static final String SITE_URL = "dl.greetingapp.example/index.html";
    /**
     * Builds the per-category JSON file address: the mode picks a file prefix and the category id
     * follows, so cat_id 7 in sound mode ends in tsound_7.json. Any other mode leaves the prefix
     * empty, giving just the id, and a null cat_id is concatenated as the text null.
     */
    public static final String ITEMS_URL(Integer cat_id, TUpdate.update_mode mode) {
        String prefix = "";
        switch (mode) {
            case item:
                prefix = "titem_";
                break;
            case sound:
                prefix = "tsound_";
                break;
            case picture:
                prefix = "tpicture_";
                break;
            default:
                break;
        }
        return "http://www.greetingapp.example/json/" + prefix + cat_id + ".json";
    }

    public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
    public static final String App_FOLDER = "payamneshan";
    public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/urlshortener ";
    public static final String FTP_FOLDER = "/public_html/";
    public static final String FTP_HOST = "ftp.greetingapp.example";
    public static final String FTP_PASS = "greetingapp";
    public static final String FTP_USER = "payamneshan";
    public static final String HOST_URL = "";

    public static final boolean appIsFree=false;
    public static String DEFAULT_LANG() {
        return "fa";
    }

    /**
     * Builds the built-in default message item. Only "fa" and "en" get the populated fields, each
     * call with a fresh random id and the current date. Any other language, including null, gets a
     * TItem carrying only its constructor defaults.
     */
    public static TItem DEFAULT_MESSAGE_ITEM(String lang) {
        TItem obj = new TItem();
        if ("fa".equals(lang) || "en".equals(lang)) {
            obj.id = UUID.randomUUID().toString();
            obj.date = Utility.getCurrentDate();
            obj.cat_id = TItem.static_cat.defaultItem.getValue();
            obj.effect = "firework";
            obj.bgcolor = "3f068e";
            obj.forecolor = "ffffff";
            // img, thumbs and music are relative paths; the mode values stored beside them select
            // the default-host branch in getModePictureStr and getModeSoundStr when they are
            // turned into full addresses.
            obj.img = "02/Cute_Romantic_Quote.jpg";
            obj.thumbs = "thumb/02/Cute_Romantic_Quote.jpg";
            obj.img_mode = TPicture.picture_mode.payamneshan.getValue();
            obj.msg1 = "";
            obj.msg2 = "";
            obj.show_user_profile = false;
            obj.text_shadow = true;
            obj.lang = lang;
            obj.music = "02/Naser Cheshmazar 4.mp3";
            obj.music_mode = TSound.sound_mode.payamneshan.getValue();
            obj.link = "";
            obj.link_mode = "";
            obj.tag = "";
        }
        return obj;
    }

    /**
     * Store identifiers, each with a fixed integer code.
     */
    public enum market_mode {
        play(1), cafebazaar(2), myket(3), iranapps(4);

        /**
         * Reverse lookup from code to constant, filled once by the static block after all
         * constants exist.
         */
        private final static Map<Integer, market_mode> _map = new HashMap<Integer, market_mode>();

        static {
            for (market_mode item : values())
                _map.put(item.value, item);
        }

        private final int value;

        market_mode(int newValue) {
            value = newValue;
        }

        /**
         * Returns the constant for a code, or null when no constant has that code, for example 5.
         */
        public static market_mode getValue(int prop) {
            return _map.get(prop);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Cache shared by every caller of getCatIdByTabPosition; lstCatTabKey records the property
     * values the list was built from.
     */
    private static List<TCategory> lstCatTab = null;
    private static String lstCatTabKey = null;

    /**
     * Maps a tab position to a category. The cache key concatenates language, category version and
     * both tab lists, so changing any of them forces a reload through selectActiveCat. Positions 0
     * to 3 read the list backwards: with tabs "5,8,2,9", position 0 returns category 9 and
     * position 3 returns 5. Any other position returns an empty TCategory. A list shorter than
     * four entries makes get(3) throw for position 0.
     */
    public static TCategory getCatIdByTabPosition(int position, DatabaseHandler db) {
        String lang = TProperty.get(TProperty.PROPERTY.LANGUAGE);
        String key = lang + TProperty.get(TProperty.PROPERTY.CATEGORY_VERSION) + TProperty.get(TProperty.PROPERTY.CATEGORY_TAB_FA) + TProperty.get(TProperty.PROPERTY.CATEGORY_TAB_EN);
        if (lstCatTab == null || !key.equals(lstCatTabKey)) {
            lstCatTab = db.TCategories.selectActiveCat(lang);
            lstCatTabKey = key;
        }
        return position == 0 ? lstCatTab.get(3) : (position == 1 ? lstCatTab.get(2) : (position == 2 ? lstCatTab.get(1)
                : (position == 3 ? lstCatTab.get(0) : new TCategory())));
    }

    /**
     * Reads the installed package's version name through the application context; if the package
     * lookup fails, the result stays "0".
     */
    public static String appVersion() {
        String version = "0";
        try {
            Context context = NenoApp.getContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * Prefixes the stored picture value with the host its mode refers to. For a null mode or a
     * mode without a branch, the value comes back unchanged.
     */
    public static String getModePictureStr(TPicture.picture_mode modePicture, String item_picture) {
        String picture = item_picture;
        if (modePicture == TPicture.picture_mode.userpic) {
            picture = "https://docs.google.com/uc?id=" + item_picture;
        } else if (modePicture == TPicture.picture_mode.wallpapersdb) {
            picture = "http://www.wallpapersdb.org/" + item_picture;
        } else if (modePicture == TPicture.picture_mode.payamneshan) {
            picture = "http://dl.greetingapp.example/files/pic/" + item_picture;
        } else if (modePicture == TPicture.picture_mode.postcards_org) {
            picture = "http://www.postcards.org/postcards/pix/" + item_picture;
        } else if (modePicture == TPicture.picture_mode.gifmambo) {
            picture = "http://www.gifmambo.com/media/" + item_picture;
        }
        return picture;
    }

    /**
     * Same scheme for sounds; one mode also appends .mp3, so its stored value is the name without
     * an extension.
     */
    public static String getModeSoundStr(TSound.sound_mode modeSound, String item_sound) {
        String sound = item_sound;
        if (modeSound == TSound.sound_mode.uservoice) {
            sound = "https://docs.google.com/uc?id=" + item_sound;
        } else if (modeSound == TSound.sound_mode.payamneshan) {
            sound = "http://dl.greetingapp.example/files/sound/" + item_sound;
        } else if (modeSound == TSound.sound_mode.sedayab) {
            sound = "http://file.sedayab.com/" + item_sound + ".mp3";
        } else if (modeSound == TSound.sound_mode.soundfox) {
            sound = "http://soundfox.net/audio/" + item_sound;
        } else if (modeSound == TSound.sound_mode.freemusicarchive) {
            sound = "http://freemusicarchive.org/music/download/" + item_sound;
        }
        return sound;
    }

    /**
     * For the default-host mode, a value that already contains "http" anywhere is kept as a full
     * address; otherwise it is prefixed with the thumbnail folder. That mode needs a non-null
     * value because indexOf is called on it. One other mode wraps the value in a 150 by 150 resize
     * request with .jpg added.
     */
    public static String getModeSoundThumbStr(TSound.sound_mode soundMode, String item_Thumb) {
        String sound = item_Thumb;
        if (soundMode == TSound.sound_mode.payamneshan) {
            if(item_Thumb.indexOf("http")!=-1)
            {
                sound = item_Thumb;
            }else{
                sound = "http://dl.greetingapp.example/files/sound/thumb/" + item_Thumb;
            }
        } else if (soundMode == TSound.sound_mode.sedayab) {
            sound = "http://www.sedayab.com/Project/size.php?width=150&height=150&img=" + item_Thumb + ".jpg";
        }
        return sound;
    }

}
