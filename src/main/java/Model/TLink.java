package Model;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The link a card can carry: its kind (a web page or a store page) and the picture of its button.
 * Kind ids and picture names hold no '_', since a card stores them as "<mode>_<picture>".
 */
public class TLink {

    public static final String PICTURE_URL = "http://dl.greetingapp.example/files/link/";

    public static class TLink_mode {
        public String id;
        public String title;
        public String url;

        public TLink_mode(String _id, String _title, String _url) {
            this.id = _id;
            this.title = _title;
            this.url = _url;
        }

        @Override
        public String toString() {
            return title;
        }

        /**
         * Titles follow the LANGUAGE property: Persian when it is "fa", English otherwise. Each
         * call builds a new list.
         */
        public static List<TLink_mode> getAll() {
            boolean fa = "fa".equals(TProperty.get(TProperty.PROPERTY.LANGUAGE));
            List<TLink_mode> result = new LinkedList<>();
            result.add(new TLink_mode("web", fa ? "وب سایت" : "Website", "http://www.site.com"));
            result.add(new TLink_mode("cafebazaar", fa ? "کافه بازار" : "Cafe Bazaar", "http://cafebazaar.ir/app/com.example.app"));
            return result;
        }
    }

    public static List<String> getPicture() {
        return Arrays.asList("visit", "download", "install", "more");
    }

    /**
     * For example "visit" gives PICTURE_URL followed by "visit.png".
     */
    public static String getPictureUrl(String name) {
        return PICTURE_URL + name + ".png";
    }
}
