/*
 * Opens a phone maker's own auto-start or background-launch settings screen. openAutoStartSettings
 * probes installed packages in a fixed order, and the first match selects one vendor method; that
 * method launches an explicit component with startActivityForResult and, where it has
 * alternatives, tries the next activity when a launch throws. Every launch passes through
 * launchComponent, which needs the Context to be an Activity and rethrows failures so the vendor
 * methods can fall back. The result is true once a launch call returns without throwing, false
 * when no known package is present or every candidate throws. isAutoStartSupported checks the same
 * package fields without launching anything.
 */
package app.prefs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class AutoStartSettingsOpener {
    private String xiaomiBrand = "xiaomi";
    /**
     * The package and activity strings below become explicit ComponentNames; each vendor group
     * pairs a package with one or more activity classes inside it.
     */
    private String miuiSecurityPackage = "com.miui.securitycenter";
    private String miuiAutoStartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity";
    private String letvBrand = "letv";
    private String letvSafePackage = "com.letv.android.letvsafe";
    private String letvAutoBootActivity = "com.letv.android.letvsafe.AutobootManageActivity";
    private String honorBrand = "honor";
    private String huaweiBrand = "huawei";
    private String huaweiManagerPackage = "com.huawei.systemmanager";
    private String huaweiProtectActivity = "com.huawei.systemmanager.optimize.process.ProtectActivity";
    private String huaweiStartupActivity = "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity";
    private String oppoBrand = "oppo";
    private String colorOsPackage = "com.coloros.safecenter";
    private String oppoSafePackage = "com.oppo.safe";
    private String colorOsStartupActivity = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
    private String oppoStartupActivity = "com.oppo.safe.permission.startup.StartupAppListActivity";
    private String colorOsStartupAppActivity = "com.coloros.safecenter.startupapp.StartupAppListActivity";
    private String vivoBrand = "vivo";
    private String iqooSecurePackage = "com.iqoo.secure";
    private String vivoPermissionPackage = "com.vivo.permissionmanager";
    private String iqooWhiteListActivity = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
    private String vivoBgStartupActivity = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
    private String iqooBgStartupManager = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";
    private String samsungBrand = "samsung";
    private String samsungLoolPackage = "com.samsung.android.lool";
    private String samsungBatteryActivity = "com.samsung.android.sm.ui.battery.BatteryActivity";
    private String dewavBrand = "dewav";
    private String dewavPackage = "com.dewav.dwappmanager";
    private String dewavWhiteListActivity = "com.dewav.dwappmanager.memory.SmartClearupWhiteList";
    private String htcBrand = "htc";
    private String htcPitroadPackage = "com.htc.pitroad";
    private String htcLandingPageActivity = "com.htc.pitroad.landingpage.activity.LandingPageActivity";
    private String asusBrand = "asus";
    private String asusMobileManagerPackage = "com.asus.mobilemanager";
    private String asusAutoStartActivity = "com.asus.mobilemanager.autostart.AutoStartActivity";
    private String asusFunctionActivity = "com.asus.mobilemanager.entry.FunctionActivity";
    /**
     * A URI, not a class name; it becomes the Intent data for the second Asus attempt.
     */
    private String asusAutoStartUri = "mobilemanager://function/entry/AutoStart";
    private String iqooBrand = "iqoo";
    /**
     * These hold the same package and activity strings as the iqoo entries in the vivo group;
     * openIqooSettings uses these copies.
     */
    private String iqooPackage = "com.iqoo.secure";
    private String iqooAddWhiteListActivity = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
    private String iqooBgStartupActivity = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";

    /**
     * Tries AutoStartActivity first; if that launch throws, opens FunctionActivity with
     * asusAutoStartUri as data. False only when the package is missing or both launches throw.
     */
    private boolean openAsusSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, asusMobileManagerPackage)) {
            try {
                startComponent(context, asusMobileManagerPackage, asusAutoStartActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    launchComponent(context, asusMobileManagerPackage, asusFunctionActivity, asusAutoStartUri, requestCode);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * One activity and no fallback: a failed launch is printed and reported as false.
     */
    private boolean openDewavSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, dewavPackage)) {
            try {
                startComponent(context, dewavPackage, dewavWhiteListActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Single attempt; a failure falls through to the shared return false, the same outcome as the
     * other single-attempt methods.
     */
    private boolean openHtcSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, htcPitroadPackage)) {
            try {
                startComponent(context, htcPitroadPackage, htcLandingPageActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Two candidates in the same package, ProtectActivity first and StartupAppControlActivity
     * second; each failure is printed before the next attempt.
     */
    private boolean openHuaweiSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, this.huaweiManagerPackage)) {
            try {
                startComponent(context, this.huaweiManagerPackage, huaweiProtectActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    startComponent(context, this.huaweiManagerPackage, huaweiStartupActivity, requestCode);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Tries AddWhiteListActivity, then BgStartUpManager, both inside iqooPackage.
     */
    private boolean openIqooSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, iqooPackage)) {
            try {
                startComponent(context, iqooPackage, iqooAddWhiteListActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    startComponent(context, iqooPackage, iqooBgStartupActivity, requestCode);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    private boolean openLetvSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, this.letvSafePackage)) {
            try {
                startComponent(context, this.letvSafePackage, letvAutoBootActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Entered when either package exists, yet the three attempts alternate packages:
     * colorOsPackage, then oppoSafePackage, then colorOsPackage's startupapp activity. An attempt
     * naming an absent package throws and moves on, so a device with only oppoSafePackage succeeds
     * on the second try.
     */
    private boolean openColorOsSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, colorOsPackage) || isPackageInstalled(context, oppoSafePackage)) {
            try {
                startComponent(context, colorOsPackage, colorOsStartupActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    startComponent(context, oppoSafePackage, oppoStartupActivity, requestCode);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        startComponent(context, colorOsPackage, colorOsStartupAppActivity, requestCode);
                        return true;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
    }

    private boolean openSamsungSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, samsungLoolPackage)) {
            try {
                startComponent(context, samsungLoolPackage, samsungBatteryActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same three-step shape as the ColorOS method: iqooSecurePackage's whitelist screen,
     * vivoPermissionPackage's background-startup screen, then iqooSecurePackage's
     * BgStartUpManager.
     */
    private boolean openVivoSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, iqooSecurePackage) || isPackageInstalled(context, vivoPermissionPackage)) {
            try {
                startComponent(context, iqooSecurePackage, iqooWhiteListActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    startComponent(context, vivoPermissionPackage, vivoBgStartupActivity, requestCode);
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        startComponent(context, iqooSecurePackage, iqooBgStartupManager, requestCode);
                        return true;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Single attempt at the MIUI autostart manager; any launch failure gives false.
     */
    private boolean openXiaomiSettings(Context context, int requestCode) {
        if (isPackageInstalled(context, miuiSecurityPackage)) {
            try {
                startComponent(context, miuiSecurityPackage, miuiAutoStartActivity, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A null name counts as not installed instead of reaching the PackageManager.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flag 128 is GET_META_DATA; the returned info is not kept, only whether
            // NameNotFoundException is thrown decides the answer.
            context.getPackageManager().getApplicationInfo(packageName, 128);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startComponent(Context context, String packageName, String activityName, int requestCode) {
        // The empty data string makes launchComponent skip setData, so the intent carries only the
        // component.
        launchComponent(context, packageName, activityName, "", requestCode);
    }

    private void launchComponent(Context context, String packageName, String activityName, String data, int requestCode) {
        try {
            Intent intent = new Intent();
            // An explicit component sends the intent to exactly this package and activity;
            // startActivityForResult throws, for instance ActivityNotFoundException, when that
            // activity is absent, and those throws drive the fallbacks.
            intent.setComponent(new ComponentName(packageName, activityName));
            if (data != null && data.length() > 0) {
                intent.setData(Uri.parse(data));
            }
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing after printing is what lets each vendor method move to its next
            // candidate; swallowing the exception here would make every attempt report success.
            throw e;
        }
    }

    /**
     * Order decides the vendor: the first installed package wins and its method's result is
     * returned as is, even when false, with no later vendor tried. A device with both the MIUI and
     * Samsung packages, for example, only ever gets the MIUI screen.
     */
    public boolean openAutoStartSettings(Context context, int requestCode) {
        String brand = Build.BRAND.toLowerCase();
        if (isPackageInstalled(context, miuiSecurityPackage)) {
            return openXiaomiSettings(context, requestCode);
        }
        if (isPackageInstalled(context, letvSafePackage)) {
            return openLetvSettings(context, requestCode);
        }
        if (isPackageInstalled(context, this.huaweiManagerPackage)) {
            return openHuaweiSettings(context, requestCode);
        }
        if (isPackageInstalled(context, colorOsPackage) || isPackageInstalled(context, oppoSafePackage)) {
            return openColorOsSettings(context, requestCode);
        }
        if (isPackageInstalled(context, this.iqooSecurePackage) || isPackageInstalled(context, vivoPermissionPackage)) {
            return openVivoSettings(context, requestCode);
        }
        if (isPackageInstalled(context, htcPitroadPackage)) {
            return openHtcSettings(context, requestCode);
        }
        if (isPackageInstalled(context, samsungLoolPackage)) {
            return openSamsungSettings(context, requestCode);
        }
        if (isPackageInstalled(context, dewavPackage)) {
            return openDewavSettings(context, requestCode);
        }
        if (isPackageInstalled(context, asusMobileManagerPackage)) {
            return openAsusSettings(context, requestCode);
        }
        if (isPackageInstalled(context, iqooPackage)) {
            return openIqooSettings(context, requestCode);
        }
        return false;
    }

    /**
     * Checks the same package fields as openAutoStartSettings, so true means that method will pick
     * a vendor, not that its launch will succeed.
     */
    public boolean isAutoStartSupported(Context context) {
        String brand = Build.BRAND.toLowerCase();
        return isPackageInstalled(context, miuiSecurityPackage) ||
                isPackageInstalled(context, letvSafePackage) ||
                isPackageInstalled(context, this.huaweiManagerPackage) ||
                isPackageInstalled(context, htcPitroadPackage) ||
                isPackageInstalled(context, samsungLoolPackage) ||
                isPackageInstalled(context, dewavPackage) ||
                isPackageInstalled(context, asusMobileManagerPackage) ||
                isPackageInstalled(context, iqooPackage) ||
                isPackageInstalled(context, colorOsPackage) ||
                isPackageInstalled(context, oppoSafePackage) ||
                isPackageInstalled(context, this.iqooSecurePackage) ||
                isPackageInstalled(context, vivoPermissionPackage);
    }
}
