package com.bririlix.dateconvert;

/** Home-screen widget X4 (layout widgetlayout_x4), filled by MainService. */
public class WidgetProviderX4 extends WidgetUpdater {
}
