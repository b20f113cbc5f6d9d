package com.bririlix.dateconvert;

/** Home-screen widget X3 (layout widgetlayout_x3), filled by MainService. */
public class WidgetProviderX3 extends WidgetUpdater {
}
