/*
 * Keeps name/data text pairs in a "setting" table of a SQLite database that SQLiteAssetHelper
 * opens from an asset, and serves them as a small preference store. Int and long values go through
 * putString as decimal text, and putString counts matching rows before it updates or inserts. Each
 * getter loads every row with getSettings and returns the first exact name match. It falls back to
 * the given default when the name is blank, nothing matches, or the text will not parse.
 * getInstance shares one instance built on the application context.
 */
package app.prefs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class PrefsDatabase extends SQLiteAssetHelper {
    private static PrefsDatabase instance = null;
    SQLiteDatabase database;
    public PrefsDatabase(Context context) {
        super(context,"pref.db", null, 1);
        setForcedUpgradeVersion(1);
        database=getReadableDatabase();
        Logger.logVerbose("AAA", "new Share DB");
    }
    public static PrefsDatabase getInstance(Context mContext) {
        if(instance==null)
        instance = new PrefsDatabase(mContext.getApplicationContext());
        return instance;
    }

    public void removeSetting(String name) {
        database=getReadableDatabase();
        // rawQuery runs the statement once the cursor is moved
        Cursor c=database.rawQuery("DELETE FROM setting WHERE name=? ", new String[]{String.valueOf(name)});
        c.moveToFirst();
        c.close();
    }
    public int getInt(String name,int def){
        // A null, empty or whitespace-only name returns def without reading the table.
        if(name==null||name.trim().length()==0)
            return def;
        ArrayList<Setting> settings=getSettings();
        for(int i=0;i<settings.size();i++){
            if(name.equals(settings.get(i).getName())){
                try {
                    // For example, data "42" returns 42, but "12x" or a value too large for an int
                    // throws here and yields def.
                    int num = Integer.parseInt(settings.get(i).getData());
                    return num;
                } catch (NumberFormatException nfe) {
                    return def;
                }
            }
        }
        return def;
    }
    public long getLong(String name,long def){
        if(name==null||name.trim().length()==0)
            return def;
        ArrayList<Setting> settings=getSettings();
        for(int i=0;i<settings.size();i++){
            if(name.equals(settings.get(i).getName())){
                try {
                    // A value such as "3000000000" parses here even though getInt would return its
                    // default for it.
                    long num = Long.parseLong(settings.get(i).getData());
                    return num;
                } catch (NumberFormatException nfe) {
                    return def;
                }
            }
        }
        return def;
    }
    public ArrayList<Setting> getSettings(){
        database=getReadableDatabase();
        // No WHERE clause, so every lookup reads the whole table.
        Cursor c=database.rawQuery("SELECT s.name, s.data  FROM setting AS s ", null);
        c.moveToFirst();
        ArrayList<Setting> settings=new ArrayList<>();
        // On an empty table the cursor starts after the last row, so the method returns an empty
        // list.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            settings.add(new Setting(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("data"))));
        }
        c.close();
        return settings;
    }
    public String getString(String name,String def){
        if(name==null||name.trim().length()==0)
            return def;
        ArrayList<Setting> settings=getSettings();
        for(int i=0;i<settings.size();i++){
            if(name.equals(settings.get(i).getName())){
                try {
                   // Returns the stored text unchanged, which is null if the column holds NULL.
                   return settings.get(i).getData();
                } catch (Exception nfe) {
                    return def;
                }
            }
        }
        return def;
    }
    public void putInt(String name, int v) {
        // The int is stored as decimal text, so -5 becomes "-5" and getInt parses it back.
        putString(name,""+v);
    }

    public void putLong(String name, long v) {
        putString(name,""+v);
    }

    public void putString(String name, String v) {
        database=getReadableDatabase();
        Cursor c=database.rawQuery("SELECT Count(name) AS count FROM setting WHERE name = ? ", new String[]{String.valueOf(name)});
        // A count above zero chooses UPDATE, which rewrites data on every row with this name.
        if(c.moveToFirst()&&c.getInt(c.getColumnIndex("count"))>0){
            c.close();
            c=database.rawQuery("UPDATE setting SET data= ? WHERE name = ?  ", new String[]{String.valueOf(v), String.valueOf(name)});
            c.moveToFirst();
            c.close();
        }else{
            c.close();
            // Reached when no row has this name or the count query returned nothing.
            c=database.rawQuery("INSERT INTO setting (\"name\", \"data\") VALUES (?, ?)", new String[]{String.valueOf(name), String.valueOf(v)});
            c.moveToFirst();
            c.close();
        }
    }
}
