package com.welvanex.ikeyholder;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One key of the list: the four fields the native store keeps for a record.
 */
public class iKey {
    private String title;
    private String id;
    private String passwd;
    private String url;

    public iKey(String title, String id, String passwd, String url) {
        this.title = title;
        this.id = id;
        this.passwd = passwd;
        this.url = url;
    }

    public String getTitle() { return title; }

    public String getId() { return id; }

    public String getPasswd() { return passwd; }

    public String getUrl() { return url; }

    /**
     * The favicon at the root of the url's site, "http://" assumed when the url has no scheme:
     * "mail.example/inbox" gives "http://mail.example/favicon.ico". An empty or unreadable url
     * gives "", which iKeyICOManager.loadICO takes as no address.
     */
    public String getFaviconUrl() {
        if (url == null || url.trim().length() == 0)
            return "";

        String u = url.trim();
        if (!u.contains("://"))
            u = "http://" + u;

        try {
            URL site = new URL(u);
            if (site.getHost().length() == 0)
                return "";
            return new URL(site.getProtocol(), site.getHost(), site.getPort(), "/favicon.ico").toString();
        } catch (MalformedURLException e) {
            return "";
        }
    }
}
