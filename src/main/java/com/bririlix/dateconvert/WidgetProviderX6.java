package com.bririlix.dateconvert;

/** Home-screen widget X6 (layout widgetlayout_x6), filled by MainService. */
public class WidgetProviderX6 extends WidgetUpdater {
}
