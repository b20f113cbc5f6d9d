package com.bririlix.dateconvert;

/**
 * Fields here are implicitly public static final, but the arrays stay mutable, so changing an
 * element anywhere changes it for every user.
 */
public interface HolidayTable {

	/**
	 * Concatenation of literals is a compile-time constant, so callers inline the value and must
	 * be recompiled after it changes.
	 */
	String SETTINGS_URL = "https://calendar-app.example/remote/dateconvert/setting_"
			+ "hamrahpay" + ".txt" ;

	/**
	 * Twelve entries, index-aligned with both zodiac name arrays and both description arrays;
	 * reordering one breaks the others.
	 */
	int[] ZODIAC_IMAGES = {
			R.drawable.zodiac1, R.drawable.zodiac2, R.drawable.zodiac3, R.drawable.zodiac4, R.drawable.zodiac5, R.drawable.zodiac6,
			R.drawable.zodiac7, R.drawable.zodiac8, R.drawable.zodiac9, R.drawable.zodiac10, R.drawable.zodiac11, R.drawable.zodiac12
	};
	/**
	 * Index 0 is Sunday, matching the Persian array below position for position.
	 */
	String[] WEEKDAY_NAMES_EN = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	String[] WEEKDAY_NAMES_FA = {"یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه", "شنبه"};
	/**
	 * Index 0 is the first month, so a 1-based month must be reduced by one before lookup.
	 */
	String[] GREGORIAN_MONTH_NAMES_FA = {"ژانویه", "فوریه", "مارچ", "آوریل", "می", "ژوئن", "جولای", "اگوست", "سپتامبر", "اکتبر", "نوامبر", "دسامبر"};
	String[] GREGORIAN_MONTH_NAMES_EN = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	String[] ZODIAC_NAMES_FA = {"حمل", "ثور", "جوزا", "سرطان", "اسد", "سنبله", "میزان", "عقرب", "قوس", "جدی", "دلو", "حوت"};
	String[] SOLAR_HIJRI_MONTH_NAMES_FA = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
	String[] ZODIAC_NAMES_EN = {"Hamal", "Sawr", "Jawza", "Saratan", "Asad", "Sonbola", "Mizan", "Aqrab", "Qaws", "Jadi", "Dalvae", "Hut"};
	String[] SOLAR_HIJRI_MONTH_NAMES_EN = {"Farvardin", "Ordibehesht", "Khordad", "Tir", "Mordad", "Shahrivar", "Mehr", "Aban", "Azar", "Dey", "Bahman", "Esfand"};
	String[] ISLAMIC_MONTH_NAMES_FA = {"محرم", "صفر", "ربیع الاول", "ربیع الثانی", "جمادی الاول", "جمادی الثانی", "رجب", "شعبان", "رمضان", "شوال", "ذی\u200cالقعده", "ذی\u200cالحجه"};
	String[] ISLAMIC_MONTH_NAMES_EN = {"Muharram", "Safar", "Rabi Al-Awwal", "Rabi Al-Thani", "Jamada Al-Awwal", "Jamada Al-Thani", "Rajab", "Shaban", "Ramadan", "Shawwal", "Dhul Qadah", "Dhul Hijjah"};
	String[] ZODIAC_DESCRIPTIONS_FA = {"حمل (قوچ، بره - Aries)", "ثور (گاو نر - Taurus)", "جوزا (دوپیکر - Gemini)", "سرطان (خرچنگ - Cancer)",
			"اسد (شیر - Leo)", "سنبله (خوشه - Virgo)", "میزان (ترازو - Libra)", "عقرب (Scorpios)", "قوس (کمان، کماندار - Sagittarius)",
			"جدی (بز - Capricorns)", "دلو (آبریز - Aquarius)", "حوت (ماهی - Pisces)"};
	String[] ZODIAC_DESCRIPTIONS_EN = {"Hamal (Rams, lambs - Aries)", "Sawr (bull - Taurus)", "Jawza (Two figures - Gemini)", "Saratan (Crab - Cancer)",
			"Asad (Leon - Leo)", "Sonbola (Maiden - Virgo)", "Mizan (Scale - Libra)", "Aqrab (Scorpios)", "Qaws (Bow, archer - Sagittarius)",
			"Jadi (Goat - Capricorns)", "Dalvae (Water-Bearer - Aquarius)", "Hut (Fish - Pisces)"};
	/**
	 * Not fully ascending (2459371 precedes 2459370), so lookups must scan rather than binary
	 * search.
	 */
	int[] JULIAN_DAY_NUMBERS = {
			2458929, 2458930, 2458931, 2458932, 2458940, 2458941, 2458949, 2458994, 2458995, 2459004, 2459005, 2459018, 2459062, 2459070, 2459091, 2459092, 2459131, 2459139, 2459140, 2459148,
			2459157, 2459232, 2459256, 2459271, 2459285, 2459293, 2459294, 2459295, 2459296, 2459297, 2459298, 2459303, 2459306, 2459307, 2459339, 2459348, 2459349, 2459371, 2459370, 2459372,
			2459417, 2459425, 2459445, 2459446, 2459485, 2459493, 2459495, 2459503, 2459512, 2459586, 2459622, 2459626, 2459640, 2459657, 2459659, 2459660, 2459661, 2459662, 2459663, 2459671,
			2459672, 2459693, 2459703, 2459704, 2459726, 2459735, 2459736, 2459771, 2459779, 2459799, 2459800, 2459840, 2459848, 2459850, 2459858, 2459867, 2459941, 2459980, 2459987, 2459994,
			2460012, 2460024, 2460025, 2460026, 2460027, 2460028, 2460036, 2460037, 2460048, 2460057, 2460058, 2460081, 2460100, 2460101, 2460125, 2460133, 2460153, 2460154, 2460194, 2460202,
			2460204, 2460212, 2460221, 2460296, 2460336, 2460350, 2460352, 2460367, 2460389, 2460390, 2460391, 2460392, 2460393, 2460401, 2460402, 2460411, 2460412, 2460435, 2460465, 2460466,
			2460479, 2460487, 2460507, 2460508, 2460548, 2460556, 2460558, 2460566, 2460575, 2460650, 2460690, 2460704, 2460717, 2460721, 2460754, 2460755, 2460756, 2460757, 2460758, 2460759,
			2460766, 2460767, 2460768, 2460790, 2460831, 2460832, 2460833, 2460841, 2460862, 2460863, 2460902, 2460910, 2460912, 2460920, 2460929, 2461004, 2461044, 2461058, 2461076, 2461083,
			2461111, 2461120, 2461121, 2461122, 2461123, 2461124, 2461132, 2461133, 2461145, 2461189, 2461196, 2461197, 2461217, 2461218, 2461257, 2461265, 2461267, 2461275, 2461284, 2461359,
			2461398, 2461412, 2461430, 2461448, 2461466, 2461475, 2461476, 2461485
	};
	/**
	 * Each row is {first day, last day, flag}, with first ≤ last in every row and the flag either
	 * -1 or 1.
	 */
	int[][] DAY_RANGE_FLAGS = {
			{2457458, 2457487, -1}, {2457546, 2457575, -1}, {2457664, 2457693, -1}, {2457783, 2457812, -1}, {2457843, 2457871, -1}, {2457930, 2457959, -1},
			{2458138, 2458196, -1}, {2458226, 2458255, -1}, {2458314, 2458343, -1}, {2458491, 2458550, -1}, {2458611, 2458639, -1}, {2458875, 2458904, -1},
			{2458964, 2458993, -1}, {2459082, 2459111, -1}, {2459318, 2459347, -1}, {2459407, 2459436, -1}, {2459525, 2459554, -1}, {2459702, 2459731, -1},
			{2459761, 2459790, -1}, {2459850, 2459879, -1}, {2459909, 2459938, -1}, {2460204, 2460263, -1}, {2460293, 2460322, -1}, {2460558, 2460617, -1},
			{2460677, 2460706, -1}, {2460736, 2460765, -1}, {2460824, 2460852, 1}, {2460942, 2460971, -1}, {2461031, 2461090, -1},
	};
	/**
	 * Each row is {day, length}; rows are not in ascending order of day.
	 */
	int[][] DAY_RANGE_LENGTHS = {
			{2457546, 30}, {2457783, 30}, {2457930, 30}, {2457842, 30}, {2458137, 30}, {2458226, 30},
			{2458314, 30}, {2458491, 30}, {2458610, 30}, {2458845, 30}, {2458875, 30}, {2458964, 30},
			{2459082, 30}, {2459318, 30}, {2459407, 30}, {2459525, 30}, {2459702, 30}, {2459761, 30},
			{2459850, 30}, {2459909, 30}, {2460204, 30}, {2460293, 30}, {2460558, 30}, {2460677, 30},
			{2460736, 30}, {2460824, 1}, {2460853, 30}, {2460942, 30}, {2461031, 30}
	};

	String[] API_KEYS = {"YOUR_API_KEY"} ;

	/**
	 * Each row is {key, value}, both held as strings.
	 */
	String[][] SETTING_KEY_VALUE_PAIRS = {{"24575444", "40"}, {"24577555", "50"}, {"24576666", "60"}, {"24577777", "70"}} ;
}
