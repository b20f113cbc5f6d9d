package com.bririlix.dateconvert;

/**
 * Holds the table of world days and the table of sample entries.
 */
public interface HolidayTable {
    /*
     * Each row holds a "month-day" key, the Gregorian month, the Gregorian day and the day's
     * title. Several titles on one day are separated by line breaks.
     */
    public static final String[][] holidays = {
               { "1-1", "1", "1",
                 "\u0622\u063a\u0627\u0632 " + "\u0633\u0627\u0644 " +
                 "\u0645\u06cc\u0644\u0627\u062f\u06cc" /* Start of the Gregorian year */},
               { "2-21", "2", "21", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0632" +
                 "\u0628\u0627\u0646 \u0645\u0627\u062f\u0631\u06cc" /* International Mother Language Day */},
               { "3-8", "3", "8", "\u0631\u0648\u0632\u062c\u0647\u0627\u0646\u06cc \u0632\u0646" +
                 "\u0627\u0646" /* International Women's Day */},
               { "3-22", "3", "22", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0622\u0628"
                 /* World Water Day */},
               { "3-23", "3", "23", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0647\u0648" +
                 "\u0627\u0634\u0646\u0627\u0633\u06cc" /* World Meteorological Day */},
               { "3-27", "3", "27", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u062a\u0626" +
                 "\u0627\u062a\u0631" /* World Theatre Day */},
               { "4-7", "4", "7", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0628\u0647" +
                 "\u062f\u0627\u0634\u062a" /* World Health Day */},
               { "4-22", "4", "22", "\u062c\u0634\u0646 \u06af\u06cc\u0627\u0647 \u0622\u0648\u0631" +
                 "\u06cc\u061b \u0631\u0648\u0632 \u0632\u0645\u06cc\u0646 \u067e\u0627\u06a9" /* Plant festival; Earth Day */},
               { "5-1", "5", "1", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u06a9\u0627" +
                 "\u0631 \u0648 \u06a9\u0627\u0631\u06af\u0631" /* International Workers' Day */},
               { "5-5", "5", "5", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u0627" +
                 "\u0645\u0627" /* International Day of the Midwife */},
               { "5-8", "5", "8", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0635\u0644" +
                 "\u06cc\u0628 \u0633\u0631\u062e \u0648 \u0647\u0644\u0627\u0644 \u0627\u062d\u0645" +
                 "\u0631" /* World Red Cross and Red Crescent Day */},
               { "5-18", "5", "18", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u0648" +
                 "\u0632\u0647 \u0648 \u0645\u06cc\u0631\u0627\u062b \u0641\u0631\u0647\u0646\u06af" +
                 "\u06cc" /* World Museum and Cultural Heritage Day */},
               { "5-31", "5", "31", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0628\u062f" +
                 "\u0648\u0646 \u062f\u062e\u0627\u0646\u06cc\u0627\u062a" /* World No Tobacco Day */},
               { "6-5", "6", "5", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u062d" +
                 "\u06cc\u0637 \u0632\u06cc\u0633\u062a" /* World Environment Day */},
               { "6-10", "6", "10", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0635\u0646" +
                 "\u0627\u06cc\u0639 \u062f\u0633\u062a\u06cc" /* World Handicrafts Day */},
               { "6-12", "6", "12", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u0628" +
                 "\u0627\u0631\u0632\u0647 \u0628\u0627 \u06a9\u0627\u0631 \u06a9\u0648\u062f\u06a9" +
                 "\u0627\u0646" /* World Day Against Child Labour */},
               { "6-14", "6", "14", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0627\u0647" +
                 "\u062f\u0627\u06cc \u062e\u0648\u0646" /* World Blood Donor Day */},
               { "6-17", "6", "17", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0628\u06cc" +
                 "\u0627\u0628\u0627\u0646 \u0632\u062f\u0627\u06cc\u06cc" /* World Day to Combat Desertification */},
               { "6-26", "6", "26", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u0628" +
                 "\u0627\u0631\u0632\u0647 \u0628\u0627 \u0645\u0648\u0627\u062f \u0645\u062e\u062f" +
                 "\u0631" /* International Day Against Drug Abuse */},
               { "8-1", "8", "1", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0634\u06cc" +
                 "\u0631 \u0645\u0627\u062f\u0631" /* World Breastfeeding Day */},
               { "8-13", "8", "13", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0686\u067e" +
                 " \u062f\u0633\u062a \u0647\u0627" /* International Left-Handers Day */},
               { "8-19", "8", "19", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0639" +
                 "\u06a9\u0627\u0633\u06cc" /* World Photography Day */},
               { "8-21", "8", "21", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u0633" +
                 "\u062c\u062f" /* World Mosque Day */},
               { "9-10", "9", "10", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u067e\u06cc" +
                 "\u0634\u06af\u06cc\u0631\u06cc \u0627\u0632 \u062e\u0648\u062f\u06a9\u0634\u06cc" /* World Suicide Prevention Day */},
               { "9-11", "9", "11", "\u062d\u0645\u0644\u0647 \u0628\u0647 \u0628\u0631\u062c " +
                 "\u0647\u0627\u06cc \u062f\u0648\u0642\u0644\u0648\u06cc " +
                 "\u0645\u0631\u06a9\u0632 \u062a\u062c\u0627\u0631\u062a " +
                 "\u062c\u0647\u0627\u0646\u06cc" /* Attack on the World Trade Center twin towers */},
               { "9-13", "9", "13", "\u0631\u0648\u0632 \u06af\u0631\u0627\u0645\u06cc\u062f\u0627" +
                 "\u0634\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u0646" +
                 "\u0648\u06cc\u0633\u0627\u0646" /* Programmers' Day */},
               { "9-27", "9", "27", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u062c\u0647" +
                 "\u0627\u0646\u06af\u0631\u062f\u06cc" /* World Tourism Day */},
               { "9-21", "9", "21", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0635\u0644" +
                 "\u062d" /* International Day of Peace */},
               { "9-30", "9", "30", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0646\u0627" +
                 "\u0634\u0646\u0648\u0627\u06cc\u0627\u0646" /* World Deaf Day */ + "\n" +
                 "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u062f\u0631\u06cc\u0627\u0646" +
                 "\u0648\u0631\u062f\u06cc" /* World Maritime Day */ + "\n" +
                 "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u062a\u0631\u062c\u0645\u0647 " +
                 "\u0648 \u0645\u062a\u0631\u062c\u0645" /* International Translation Day */},
               { "10-1", "10", "1", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0633\u0627" +
                 "\u0644\u0645\u0646\u062f\u0627\u0646" /* International Day of Older Persons */},
               { "10-5", "10", "5", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u0639" +
                 "\u0644\u0645" /* World Teachers' Day */},
               { "10-9", "10", "9", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u067e\u0633" +
                 "\u062a" /* World Post Day */},
               { "10-11", "10", "11", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u062f\u062e" +
                 "\u062a\u0631" /* International Day of the Girl Child */},
               { "10-14", "10", "14", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0627\u0633" +
                 "\u062a\u0627\u0646\u062f\u0627\u0631\u062f" /* World Standards Day */},
               { "10-15", "10", "15", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0646\u0627" +
                 "\u0628\u06cc\u0646\u0627\u06cc\u0627\u0646 (\u0639\u0635\u0627\u06cc \u0633\u0641" +
                 "\u06cc\u062f)" /* World White Cane Day */},
               { "10-16", "10", "16", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u063a\u0630" +
                 "\u0627" /* World Food Day */},
               { "10-17", "10", "17", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0631\u06cc" +
                 "\u0634\u0647 \u06a9\u0646\u06cc \u0641\u0642\u0631" /* International Day for the Eradication of Poverty */},
               { "11-17", "11", "17", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0641\u0644" +
                 "\u0633\u0641\u0647" /* World Philosophy Day */},
               { "11-20", "11", "20", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u06a9\u0648" +
                 "\u062f\u06a9" /* Universal Children's Day */},
               { "11-25", "11", "25", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u0628" +
                 "\u0627\u0631\u0632\u0647 \u0628\u0627 \u062e\u0634\u0648\u0646\u062a \u0639\u0644" +
                 "\u06cc\u0647 \u0632\u0646\u0627\u0646" /* International Day for the Elimination of Violence against Women */},
               { "12-1", "12", "1", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u0628" +
                 "\u0627\u0631\u0632\u0647 \u0628\u0627 \u0627\u06cc\u062f\u0632" /* World AIDS Day */},
               { "12-3", "12", "3", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0645\u0639" +
                 "\u0644\u0648\u0644\u0627\u0646" /* International Day of Persons with Disabilities */},
               { "12-7", "12", "7", "\u0631\u0648\u0632 \u062c\u0647\u0627\u0646\u06cc \u0647\u0648" +
                 "\u0627\u067e\u06cc\u0645\u0627\u06cc\u06cc" /* International Civil Aviation Day */},
               { "12-25", "12", "25", "\u062c\u0634\u0646 \u06a9\u0631\u06cc\u0633\u0645\u0633" /* Christmas */},
    };
    /**
     * Each row holds three strings in the same order as the two labels "titleN" and "contentN",
     * then a third value, which is "1" in both rows.
     */
    public static final String[][] sampleEntries = { { "title1", "content1", "1" },
                                               { "title2", "content2", "1" },};
}
