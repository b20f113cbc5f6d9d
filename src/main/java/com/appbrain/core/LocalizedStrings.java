/*
 * Looks a text up by id in a two-column table chosen by language.
 */
package com.appbrain.core;

/**
 * The texts of the SDK's local banner: ids 0 to 3 are the headline of each banner style, 4, 23
 * and 24 the button label of each text size. Farsi has its own texts; other languages read the
 * English ones.
 */
final class LocalizedStrings {
    private static final String[][] EN = {
            {"0", "Discover more free apps"}, {"1", "Apps picked for you"}, {"2", "Try a popular app"},
            {"3", "New apps every day"}, {"4", "Install"}, {"23", "Get"}, {"24", "Free download"}};
    private static final String[][] FA = {
            {"0", "برنامه های رایگان بیشتر"}, {"1", "برنامه های پیشنهادی"}, {"2", "یک برنامه محبوب"},
            {"3", "برنامه های تازه هر روز"}, {"4", "نصب"}, {"23", "دریافت"}, {"24", "دانلود رایگان"}};

    static String get(int id, String lang) {
        // Only the exact code "fa" picks the Farsi table; null or any other code, e.g. "fa-IR",
        // falls back to English.
        String[][] table = "fa".equals(lang) ? FA : EN;
        for (String[] row : table)
            if (row[0].equals(String.valueOf(id))) return row[1];
        return "";
    }
}
