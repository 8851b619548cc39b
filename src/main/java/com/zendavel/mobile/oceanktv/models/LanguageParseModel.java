/*
 * Holds the list of language keys that Gson reads from the "languages" JSON array, and gives it
 * back either as the raw keys or as localized display labels taken from the app's string
 * resources.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.application.ApplicationController;

import java.util.ArrayList;

public class LanguageParseModel {

    @SerializedName("languages")
    private ArrayList<String> languageList;

    /**
     * Builds a new list of the same size and order as languageList by mapping each known key to
     * its string resource. Any key not matched falls back to the English label, so ["Cantonese",
     * "French"] gives [cantonese label, english label]. languageList must not be null, because the
     * for-each would throw on null.
     */
    public ArrayList<String> getLanguageList() {
        String tempLanguage;
        ArrayList<String> tempList = new ArrayList<String>();
        for(String arrayList : languageList){
            switch (arrayList){
                case "Mandarin":
                    // The "Mandarin" key is shown with the R.string.chinese label.
                    tempLanguage = ApplicationController.getContext().getString(R.string.chinese);
                    break;
                case "Cantonese":
                    tempLanguage = ApplicationController.getContext().getString(R.string.cantonese);
                    break;
                case "English":
                    tempLanguage = ApplicationController.getContext().getString(R.string.english);;
                    break;
                case "Spain":
                    tempLanguage = ApplicationController.getContext().getString(R.string.spain);;
                    break;
                case "Japanese":
                    tempLanguage = ApplicationController.getContext().getString(R.string.japanese);;
                    break;
                case "Korean":
                    tempLanguage = ApplicationController.getContext().getString(R.string.korean);;
                    break;
                case "Others":
                    tempLanguage = ApplicationController.getContext().getString(R.string.others);;
                    break;
                case "Taiwanese":
                    tempLanguage = ApplicationController.getContext().getString(R.string.taiwanese);;
                    break;
                default:
                    tempLanguage = ApplicationController.getContext().getString(R.string.english);;
                    break;
            }
            tempList.add(tempLanguage);
        }
        return tempList;
    }

    /**
     * Returns the unmapped keys as held in the field, for callers that need the server values
     * rather than labels.
     */
    public ArrayList<String> getLanguageValue() {
        return languageList;
    }
}
