package app.ui;

public final class Site {
    public long rowId;
    public String name;
    public String url;
    public String shareCode;
    public boolean builtin;
}
