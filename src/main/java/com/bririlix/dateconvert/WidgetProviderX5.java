package com.bririlix.dateconvert;

/** Home-screen widget X5 (layout widgetlayout_x5), filled by MainService. */
public class WidgetProviderX5 extends WidgetUpdater {
}
