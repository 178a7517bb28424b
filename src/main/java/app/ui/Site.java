/*
 * One row of the site table: a site of the express page, with its share code once made.
 */
package app.ui;

public final class Site {
    public long rowId;
    public String name;
    public String url;
    public String shareCode;
    public boolean builtin;
}
