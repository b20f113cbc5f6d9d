package com.bririlix.dateconvert;

/** Home-screen widget X1 (layout widgetlayout_x1), filled by MainService. */
public class WidgetProviderX1 extends WidgetUpdater {
}
