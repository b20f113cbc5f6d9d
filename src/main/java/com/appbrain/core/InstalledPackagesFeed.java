/*
 * Keeps a persisted summary of the installed packages. It records how many packages came from the
 * two known installer packages and how many of those were first installed within 7 and 30 days. It
 * also holds the earliest non-system install time, a count of packages whose name hash is in a
 * known set, and a bit set of environment checks. readValue, writeValue and fetchValue plug into
 * the preference-cached base class; fetchValue rescans on a background executor and hands the new
 * summary to the callback.
 */
package com.appbrain.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.appbrain.common.AppContext;
import com.appbrain.common.BackgroundExecutor;
import com.appbrain.common.ErrorLogger;
import com.appbrain.common.InstallStore;
import com.appbrain.common.PackageNameHasher;
import com.appbrain.common.PrefCachedValue;
import com.appbrain.common.PreferenceStore;
import com.appbrain.common.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects statistics about the installed packages.
 */
public final class InstalledPackagesFeed extends PrefCachedValue {

  private static final InstalledPackagesFeed INSTANCE = new InstalledPackagesFeed();

  /**
   * flags holds up to two ints: index 0 is the count of packages with a known name hash, and index
   * 1 is the environment bits.
   */
  static final class PackageStats {
    private final long olaTimestamp;
    private final int acCount;
    private final int ac7Count;
    private final int ac30Count;
    private final int[] flags;

    private PackageStats(long olaTimestamp, int acCount, int ac7Count, int ac30Count, int[] flags) {
      this.olaTimestamp = olaTimestamp;
      this.acCount = acCount;
      this.ac7Count = ac7Count;
      this.ac30Count = ac30Count;
      this.flags = flags;
    }

    final int getAcCount() {
      return acCount;
    }

    final int getAc7Count() {
      return ac7Count;
    }

    final int getAc30Count() {
      return ac30Count;
    }

    final int[] getFlags() {
      return flags;
    }

    final long getOlaTimestamp() {
      return olaTimestamp;
    }
  }

  @Override
  protected final Object readValue(PreferenceStore prefs) {
    long olaTimestamp = prefs.getLong("pref_ola", 0L);
    // A missing count reads as -1 and a missing timestamp as 0.
    int acCount = prefs.getInt("pref_ac", -1);
    int ac7Count = prefs.getInt("pref_ac7", -1);
    int ac30Count = prefs.getInt("pref_ac30", -1);
    int[] flags;
    int prefFlags1 = prefs.getInt("pref_f", -1);
    // The second flag is read only when the first exists, so the array has 0, 1 or 2 entries.
    if (prefFlags1 >= 0) {
      int prefFlags2 = prefs.getInt("pref_f2", -1);
      if (prefFlags2 >= 0) {
        flags = new int[]{prefFlags1, prefFlags2};
      } else {
        flags = new int[]{prefFlags1};
      }
    } else {
      flags = new int[0];
    }
    return new PackageStats(olaTimestamp, acCount, ac7Count, ac30Count,
        flags);
  }

  @Override
  protected final void writeValue(SharedPreferences.Editor editor, Object data) {
    PackageStats packageStats = (PackageStats) data;
    editor.putLong("pref_ola", packageStats.getOlaTimestamp());
    editor.putInt("pref_ac", packageStats.getAcCount());
    editor.putInt("pref_ac7", packageStats.getAc7Count());
    editor.putInt("pref_ac30", packageStats.getAc30Count());
    // Flag entries are written only when present, mirroring readValue.
    if (packageStats.getFlags().length > 0) {
      editor.putInt("pref_f", packageStats.getFlags()[0]);
    }
    if (packageStats.getFlags().length > 1) {
      editor.putInt("pref_f2", packageStats.getFlags()[1]);
    }
  }

  @Override
  protected final void fetchValue(final ResultCallback callback) {
    // Read on the calling thread; it seeds the earliest-install search and is the fallback result
    // on repeated failures.
    final PackageStats stats = (PackageStats) getValue();
    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // The callback is invoked on the background thread, not on the caller's thread.
        List packages = InstallStore.getInstalledPackages();
        PackageStats packageStats = buildStats(stats, packages);
        callback.onResult(packageStats);
      }
    });
  }

  public static InstalledPackagesFeed getInstance() {
    return INSTANCE;
  }

  private static PackageStats buildStats(PackageStats stats, List packages) {
    PackageStatsCollector collector = new PackageStatsCollector(stats.getOlaTimestamp());

    PackageManager packageManager = InstallStore.getPackageManager();
    int strikeCount = 0;
    for (PackageInfo packageInfo : (List<PackageInfo>) packages) {
      try {
        String installingPackage;
        installingPackage = packageManager.getInstallerPackageName(packageInfo.packageName);
        collector.addPackage(packageInfo, installingPackage);
      } catch (Throwable t) {
        // Single failures are skipped; the third one reports an error and returns the previous
        // stats unchanged, discarding the partial counts.
        strikeCount++;
        if (strikeCount == 3) {
          ErrorLogger.reportError("vectorfeed", t);
          return stats;
        }
      }
    }
    collector.computeEnvironmentFlags();
    // The flags array is the collector's counts, whose index 1 was just filled by
    // computeEnvironmentFlags.
    return new PackageStats(collector.earliestNonSystemInstall, collector.totalInstalls,
        collector.installedLast7Days, collector.installedLast30Days, collector.counts);
  }

  private static final class PackageStatsCollector {

    private static final Set KNOWN_INSTALLERS =
        new HashSet(Arrays.asList("com.android.vending", "com.google.android.feedback"));
    private final List packages = new ArrayList();
    private final long last30DaysThreshold;
    private final long last7DaysThreshold;
    private int totalInstalls;
    private int installedLast7Days;
    private int installedLast30Days;
    private int[] counts = new int[2];
    private long earliestNonSystemInstall;

    final void computeEnvironmentFlags() {
      Context context = AppContext.get();
      int flags = 0;
      // Whether there are shared prefs.
      SharedPreferences sp = context.getSharedPreferences(
          EncodedStrings.decode(EncodedStrings.PREFS_NAME), 0);
      // Each check sets its own bit, e.g. a non-empty preference file plus only the second
      // presence check gives 1 | 4 = 5.
      if (sp.getAll().size() > 0) {
        flags |= 1;
      }

      if (AdMessages.isPresent(EncodedStrings.decode(EncodedStrings.FIRST_CHECK))) {
        flags |= 2;
      }
      if (AdMessages.isPresent(EncodedStrings.decode(EncodedStrings.SECOND_CHECK))) {
        flags |= 4;
      }
      counts[1] = flags;
    }

    final void addPackage(PackageInfo packageInfo, String installingPackage) {
      // A null or other installer skips the install counts, but the name-hash check below still
      // runs for every package.
      if (KNOWN_INSTALLERS.contains(installingPackage)) {
        totalInstalls++;
        long packageTime = packageInfo.firstInstallTime;
        packages.add(packageInfo);
        if (packageTime > last30DaysThreshold) {
          installedLast30Days++;
        }
        if (packageTime > last7DaysThreshold) {
          installedLast7Days++;
        }
        // The time replaces the current earliest one when it is later than the cutoff constant and
        // is either earlier than the current value or the current value is at or below that
        // cutoff, as the initial 0 is; system apps never count.
        if (packageTime > 1199145600000L  // 01 Jan 08
            && (packageTime < earliestNonSystemInstall || earliestNonSystemInstall <= 1199145600000L)) {
          ApplicationInfo applicationInfo = packageInfo.applicationInfo;
          if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            earliestNonSystemInstall = packageTime;
          }
        }
      }
      // The hash is narrowed to int before the set lookup.
      int hash = (int) PackageNameHasher.hash(packageInfo.packageName);
      if (KnownPackageHashes.HASHES.contains(hash)) {
        counts[0]++;
      }
    }

    PackageStatsCollector(long olaTimestamp) {
      earliestNonSystemInstall = olaTimestamp;
      // Thresholds are now minus 30 and 7 days in milliseconds; an install counts only if it is
      // strictly after them.
      last30DaysThreshold = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
      last7DaysThreshold = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
    }
  }

  private InstalledPackagesFeed() {
    // Passes the preference key and an interval of one hour in milliseconds to the base class.
    super("pref_vector", 60 * 60 * 1000L);
  }
}
