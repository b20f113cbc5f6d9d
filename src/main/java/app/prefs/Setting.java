package app.prefs;

/**
 * Plain holder for one name/data row of the settings table.
 */
class Setting {

    private String name;
    private String data;
    public Setting(String name, String trip_data) {
        this.name=name;
        this.data = trip_data;
    }
    public String getData() {
        return data;
    }
    public String getName() {
        return name;
    }

}
