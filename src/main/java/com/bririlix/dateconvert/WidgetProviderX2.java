package com.bririlix.dateconvert;

/** Home-screen widget X2 (layout widgetlayout_x2), filled by MainService. */
public class WidgetProviderX2 extends WidgetUpdater {
}
