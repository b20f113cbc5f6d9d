package com.bririlix.dateconvert;

/** Home-screen widget X7 (layout widgetlayout_x7), filled by MainService. */
public class WidgetProviderX7 extends WidgetUpdater {
}
