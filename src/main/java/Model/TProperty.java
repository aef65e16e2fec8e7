/*
 * Stores and reads string settings through MyPreferences, one entry per PROPERTY constant, keyed
 * by a fixed prefix plus the constant's number. Reads fall back to built-in defaults for some
 * constants when the stored value is empty.
 */
package Model;

import Service.MyPreferences;

import java.util.HashMap;
import java.util.Map;

// (1)set: برای ذخیره سازی یک property

// (2)get: برای دریافت یک property

public class TProperty {

	/**
	 * The prefix is joined with the constant's number, so USER_LINK (16) is stored under
	 * "property__16". Changing the prefix or a constant's number orphans values saved under the
	 * old key.
	 */
	private  static String preKey="property__";
	
    public enum PROPERTY {
		USER_EMAIL(0),
		USER_NAME(1),
		USER_PICTURE_URL(2),
		USER_PICTURE(3),
		USER_GENDER(4),
		USER_ID(5),

		USER_LINK(16),
		LANGUAGE (11),
		GCM_REG_ID (12),
		CATEGORY_TAB_FA (13),
		CATEGORY_TAB_EN (19),
		DEFAULT_CATEGORY_PICTURE (14),
		DEFAULT_CATEGORY_SOUND (15),
		MAIN_VERSION (17),
		CATEGORY_VERSION (18),
		PICTURE_CATEGORY_VERSION (20),
		SOUND_CATEGORY_VERSION (21),
		EFFECT_VERSION (22),
		APP_VERSION (23),
		SIGIN_MODE(24)
		;

		private final int value;
		PROPERTY (int newValue) { value = newValue; }
		public int getValue() { return value; }

		private static final Map<Integer,PROPERTY> _map = new HashMap<Integer,PROPERTY>();
		static {
			for (PROPERTY prop : PROPERTY.values())
				_map.put(prop.value, prop);
		}
		/**
		 * Reverse lookup from number to constant. A number that no constant has, such as 6, gives
		 * null.
		 */
		public static PROPERTY getValue(int prop) { return _map.get(prop); }

	}

	
	
	public static int set(PROPERTY  value, String  text) {
		MyPreferences.set(preKey  + String.valueOf(value.getValue()), text);
		return 1;
	}
	
	public static String get(PROPERTY  value) {
		String result= MyPreferences.get(preKey  + String.valueOf(value.getValue()));
		// Only the constants tested below have defaults; for any other constant the empty value is
		// returned as is.
		if (result.isEmpty()) {
			if (value==PROPERTY.APP_VERSION  ) result= String.valueOf(GlobalValue.APP_VERSION);
			if (value==PROPERTY.LANGUAGE  ) result= GlobalValue.DEFAULT_LANG();
			if (value==PROPERTY.CATEGORY_TAB_FA  ) result= "3,22,1,2,14";
			if (value==PROPERTY.CATEGORY_TAB_EN  ) result= "101,102,105,107";


			if (value==PROPERTY.MAIN_VERSION  ) result= "1";
			if (value==PROPERTY.CATEGORY_VERSION  ) result= "1";
			if (value==PROPERTY.PICTURE_CATEGORY_VERSION  ) result= "1";
			if (value==PROPERTY.SOUND_CATEGORY_VERSION  ) result= "1";
			if (value==PROPERTY.EFFECT_VERSION  ) result= "1";

			if (value==PROPERTY.DEFAULT_CATEGORY_PICTURE  ) result= "1";
			if (value==PROPERTY.DEFAULT_CATEGORY_SOUND  ) result= "1";

		}
		return result;
	}
	
}
