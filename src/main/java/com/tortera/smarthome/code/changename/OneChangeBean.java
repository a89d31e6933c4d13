package com.tortera.smarthome.code.changename;

/**
 * One icon of the image list: its id, name and the path of the picture on the image host.
 */
public class OneChangeBean {
    private int id;
    private String name;
    private String url;

    public OneChangeBean() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "OneChangeBean [id=" + id + ", name=" + name + ", url=" + url + "]";
    }
}
