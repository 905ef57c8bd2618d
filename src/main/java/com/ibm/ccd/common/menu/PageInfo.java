/*
 * Loads the page registry once, at class load, into a map from page id to entry; get serves
 * lookups and throws for ids the file does not define.
 */
package com.ibm.ccd.common.menu;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.ibm.ccd.common.locale.ResourceList;

/** One entry of the page registry, pages.properties: url|title|austin-only|add|bookmarkable|menu. */
public class PageInfo {
    private static final Map<Integer, PageInfo> PAGES = new HashMap<>();

    public final String idName, url, title;
    public final boolean austinOnly, add, bookmarkable;
    public final TopMenu2 menu;

    static {
        Properties p = new Properties();
        try (InputStream in = PageInfo.class.getResourceAsStream("/pages.properties")) {
            p.load(in);
            for (String idName : p.stringPropertyNames()) {
                // Each key must name a public static int field of ResourceList; that field's value
                // becomes the page id, and a missing field stops class loading.
                int id = ResourceList.class.getField(idName).getInt(null);
                PAGES.put(id, new PageInfo(id, idName, p.getProperty(idName).split("\\|")));
            }
        } catch (IOException | ReflectiveOperationException e) {
            // Any load failure makes the class unusable rather than leaving a partial registry.
            throw new ExceptionInInitializerError(e);
        }
    }

    private PageInfo(int id, String idName, String[] f) {
        this.idName = idName;
        url = f[0];
        title = f[1];
        austinOnly = Boolean.parseBoolean(f[2]);
        add = Boolean.parseBoolean(f[3]);
        bookmarkable = Boolean.parseBoolean(f[4]);
        // A two-level menu: a node titled with the page's title whose parent is a node named by
        // the sixth field, both pointing at this page.
        menu = new TopMenu2(title, id, new TopMenu2(f[5], id, null));
    }

    public static PageInfo get(int id) {
        PageInfo page = PAGES.get(id);
        if (page == null) {
            throw new IllegalArgumentException("No page with id " + id);
        }
        return page;
    }
}
