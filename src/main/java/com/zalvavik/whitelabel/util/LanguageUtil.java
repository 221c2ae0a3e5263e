package com.zalvavik.whitelabel.util;

import android.content.Context;

import com.zalvavik.whitelabel.component.App;

public class LanguageUtil {

    /**
     * This array and languageCode are parallel and must keep the same length and order. Index 0
     * maps to a null code.
     */
    public static String[] languages = {"Default", "English", "中文(简体)","中文(繁體)", "Bahasa Melayu", "Svenska", "Turkish"};
    public static String[] languageCode = {null, "en", "zh", "zh-rTW", "ms", "sv", "tr"};

    public static void updateLocale(Context context, String language){
        int selectedLanguage = 0;

        //Find the code for the language
        for (int i = 0; i < languages.length; i++){
            if (languages[i].equals(language)){
                selectedLanguage = i;
                break;
            }
        }
        // A language name that is not in the list leaves the index at 0, the default locale.
        App.setLocale(context,languageCode[selectedLanguage]);
    }
}
