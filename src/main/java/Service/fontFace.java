/*
 * Loads font files from the app's assets, keeps one Typeface per font in static fields, and
 * applies a font together with PersianReshape-processed text to TextView, Button and CheckBox
 * widgets. Callers go through the shared instance. The shorter setFont overloads fill in the
 * default font and the widget's current text, then reach getTypeface, which loads a font on its
 * first request and reuses it afterwards. getFontTypeface(FONT_NAME) bypasses that cache and reads
 * the file on every call.
 */
package Service;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradeto.payamneshan.NenoApp;

public class fontFace
    {
        /**
         * The font caches are static, so this shared instance and any other instance see the same
         * Typeface objects.
         */
        public static fontFace instance = new fontFace();

        /**
         * Each constant carries an int value and maps to a .ttf file under the assets font folder.
         */
        public enum FONT_NAME
            {


                IRANSANS(1),
                BBC(4),
                LATO(5);
                private final int value;

                FONT_NAME(int newValue)
                    {
                        value = newValue;

                    }

                public int getValue()
                    {
                        return value;
                    }

                /**
                 * The result depends on the argument, not on the constant it is called on:
                 * IRANSANS.getPath(LATO) returns the Lato file. A null argument throws
                 * NullPointerException at the switch.
                 */
                public String getPath(FONT_NAME font_name)
                    {
                        String path = "";

                        switch (font_name)
                            {
                                case LATO:
                                    path = "font/Lato.ttf";
                                    break;
                                case IRANSANS:
                                    path = "font/iransans.ttf";
                                    break;

                                case BBC:
                                    path = "font/BBCNassim.ttf";
                                    break;


                            }
                        return path;
                    }
            }

        public static final FONT_NAME DEFAULT_FONT = FONT_NAME.IRANSANS;
        /**
         * Lazily filled caches, one per font; null means that font has not been loaded yet.
         */
        static Typeface iransans;
        static Typeface bbc;
        static Typeface lato;

        /**
         * The first request for a font loads it through getFontTypeface and stores it; later
         * requests return the same object, so all widgets share one Typeface per font.
         */
        Typeface getTypeface(FONT_NAME font_name)
            {
                Typeface result = null;

                switch (font_name)
                    {
                        case IRANSANS:
                            if (iransans == null)
                                {
                                    iransans = getFontTypeface(font_name);
                                }
                            result = iransans;
                            break;

                        case BBC:
                            if (bbc == null)
                                {
                                    bbc = getFontTypeface(font_name);
                                }
                            result = bbc;
                            break;

                        case LATO:
                            if (lato == null)
                                {
                                    lato = getFontTypeface(font_name);
                                }
                            result = lato;
                            break;

                        default:
                            if (iransans == null)
                                {
                                    iransans = getFontTypeface(font_name);
                                }
                            result = iransans;
                            break;
                    }

                return result;
            }

        /**
         * Creates a new Typeface from the asset on every call without touching the cache;
         * createFromAsset throws a RuntimeException if the file cannot be loaded.
         */
        public Typeface getFontTypeface(FONT_NAME font_name)
            {

                Context context = NenoApp.getContext();
                return Typeface.createFromAsset(context.getAssets(), font_name.getPath(font_name));
            }

        /**
         * Goes through the cache, unlike the overload above.
         */
        public Typeface getFontTypeface()
            {

                return getTypeface(DEFAULT_FONT);
            }

        public String getFontPath()
            {

                return DEFAULT_FONT.getPath(DEFAULT_FONT);
            }

        public String reShape(String label)
            {
                return PersianReshape.reshape(label);
            }

        /**
         * Any exception here is swallowed and the view is left as it was. Button and CheckBox are
         * TextViews too, but overloads are chosen by the declared type, so a reference declared as
         * Button reaches the Button version below, which catches nothing.
         */
        public void setFont(TextView view_item, String label, FONT_NAME font_name)
            {
                try
                    {

                        view_item.setTypeface(getTypeface(font_name));
                        view_item.setText(PersianReshape.reshape(label));
                    } catch (Exception ex)
                    {
                    }
            }

        public void setFont(TextView view_item, String label)
            {
                setFont(view_item, label, DEFAULT_FONT);
            }

        /**
         * Reshapes the view's current text and writes it back, so it must run after the text has
         * been set.
         */
        public void setFont(TextView view_item)
            {
                setFont(view_item, view_item.getText().toString(), DEFAULT_FONT);
            }

        /**
         * No try block here, unlike the TextView version; a failure from getTypeface or
         * PersianReshape reaches the caller.
         */
        public void setFont(Button view_item, String label, FONT_NAME font_name)
            {

                view_item.setTypeface(getTypeface(font_name));
                view_item.setText(PersianReshape.reshape(label));
            }

        public void setFont(Button view_item, String label)
            {
                setFont(view_item, label, DEFAULT_FONT);
            }

        public void setFont(Button view_item)
            {
                setFont(view_item, view_item.getText().toString(), DEFAULT_FONT);
            }

        /**
         * Behaves like the Button version, with no exception handling, even though CheckBox is
         * also a TextView.
         */
        public void setFont(CheckBox view_item, String label, FONT_NAME font_name)
            {


                view_item.setTypeface(getTypeface(font_name));
                view_item.setText(PersianReshape.reshape(label));

            }

        public void setFont(CheckBox view_item, String label)
            {
                setFont(view_item, label, DEFAULT_FONT);
            }

        public void setFont(CheckBox view_item)
            {
                setFont(view_item, view_item.getText().toString(), DEFAULT_FONT);
            }
    }
