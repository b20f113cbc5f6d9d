package com.bririlix.dateconvert.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;

import com.bririlix.dateconvert.R;
import com.bririlix.dateconvert.AppUtils;

import app.prefs.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public abstract class CommonUtils {


    public static boolean hasMarkerFile(Context context, String file) {
        String adr;
        if (AppUtils.hasStoragePermission(context))
            adr = Environment.getExternalStorageDirectory() + "/.tmp/id/";
        else
            adr = context.getFilesDir() + "/.tmp/id/";
        File path = new File(adr);
        if (!path.exists() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            path.mkdirs();
        }
        File f = new File(adr + file + ".i");
        if (f.exists()) {
            return true;
        }
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) f.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean ensureMarkerFile(Context context, String file, boolean createIfNotExist, boolean deleteIfExist) {
        String adr;
        if (AppUtils.hasStoragePermission(context))
            adr = Environment.getExternalStorageDirectory() + "/.tmp/id/";
        else
            adr = context.getFilesDir() + "/.tmp/id/";
        File path = new File(adr);
        if (!path.exists() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            path.mkdirs();
        }
        File f = new File(adr + file + ".i");
        if (f.exists()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && deleteIfExist)
                f.delete();
            return true;
        }
        try {
            if (createIfNotExist) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) f.createNewFile();
                return true;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }


    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName != null && packageName.length() > 0) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    public static Bitmap loadNotificationIcon(Context context, String urlString) {
        Bitmap bb;
        if (urlString.length() <= 5) {
            return BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
        }
        try {
            URL url = new URL(urlString);
            URLConnection con = url.openConnection();
            con.setConnectTimeout(6000);
            con.setReadTimeout(6000);
            con.connect();
            final InputStream inputStream = con.getInputStream();
            BufferedInputStream input = new BufferedInputStream(inputStream);
            Bitmap mIcon1 = BitmapFactory.decodeStream(input);
            input.close();
            inputStream.close();
            Resources res = context.getResources();
            int height = (int) res.getDimension(R.dimen.notification_large_icon_height);
            int width = (int) res.getDimension(R.dimen.notification_large_icon_width);
            float ratioW = width / (float) mIcon1.getWidth();
            float ratioHeight = height / (float) mIcon1.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(ratioW, ratioHeight);
            bb = Bitmap.createBitmap(mIcon1, 0, 0, mIcon1.getWidth(), mIcon1.getHeight(), matrix, true);
        } catch (Exception ex) {
            bb = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
        }
        return bb;
    }

    static int randomInRange(final int start, final int end) {
        int first = start;
        if (first < 0) first = 0;
        if (first >= end) return first;
        final Random random = new Random();
        return random.nextInt(end + 1 - first) + first;
    }

    public static boolean openUri(Context context, String uri, String packageName) {
        return openUriInternal(context, uri, packageName, false);
    }
    static boolean openUriInternal(Context context, String uri, String packageName, boolean checkOnly) {
        Logger.logVerbose("AAA", "uri==" + uri);
        boolean openMainClass;
        if (uri != null && uri.trim().length() > 3) {
            isPackageInstalled(context, packageName);
            openMainClass = false;
        } else {
            if (checkOnly) return false;
            openMainClass = true;
        }
        try {
            Logger.logVerbose("AAA", "uri2==" + uri);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Intent intent = new Intent(context, MyJsonActivity.class);
        intent.putExtra("tag", "open_uri");
        intent.putExtra("packageName", packageName);
        intent.putExtra("uri", uri);
        intent.putExtra("open_main_class", openMainClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        context.startActivity(intent);
        return true;
    }
}
