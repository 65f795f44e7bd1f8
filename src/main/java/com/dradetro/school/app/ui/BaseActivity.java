package com.dradetro.school.app.ui;

import android.app.Activity;
import android.content.res.Configuration;

import com.dradetro.school.app.util.SharePrefUtil;

import java.util.Locale;

/**
 * Base of the app's activities: applies the language chosen in the settings.
 */
public class BaseActivity extends Activity {

	/**
	 * Applies the stored language (pref "lang": "zh-rTW", "eng" or empty).
	 */
	public void loadLocale() {
		changeLang(SharePrefUtil.getString("lang", ""));
	}

	/**
	 * Makes lang the default locale and the resources' locale. An empty language means "zh-rTW".
	 */
	public void changeLang(String lang) {
		if (lang.equalsIgnoreCase(""))
			lang = "zh-rTW";
		Locale myLocale = lang.equals("zh-rTW") ? Locale.TRADITIONAL_CHINESE : new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}
}
