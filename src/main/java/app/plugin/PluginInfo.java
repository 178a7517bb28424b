/*
 * One plugin of the app's data file (assets/plugins.json); ui is a line about its page, rows the
 * JSON text of the page's rows.
 */
package app.plugin;

public final class PluginInfo {
    public String id;
    public String name;
    public String desc;
    public String category;
    public String version;
    public String ui;
    public String rows;
}
