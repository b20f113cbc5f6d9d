/*
 * Immutable name and data pair for one row of the setting table, built by
 * PrefsDatabase.getSettings.
 */
package app.prefs;

class Setting {

    private String name;
    private String data;
    public Setting(String name, String data) {
        this.name=name;
        this.data = data;
    }
    public String getData() {
        return data;
    }
    public String getName() {
        return name;
    }

}
