/*
 * Builds table HTML in memory: the constructor fixes the caption, headers and widths, addRow
 * queues rows, and displayTable writes the table plus numbered page links when there is more than
 * one page. The links work only with displayForm for the same subMenu; its form
 * tablebean_form_<subMenu> carries tb_page, a link sets that field and submits, and displayTable
 * on the next request reads it back to choose the page.
 */
package com.ibm.ccd.common.jspTools;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.menu.Tools;
import com.ibm.ccd.common.util.StringUtils;

/**
 * An HTML table with a caption, headers and rows. With a page size it shows one page of rows, the
 * one named by the request parameter tb_page; its page links submit the form of displayForm.
 */
public class TableBean {
    public static final String PAGE_PARAM = "tb_page";

    private final HttpServletRequest request;
    private final int subMenu;
    private final String caption;
    private final int columns;
    private final String[] headers, widths;
    /**
     * Each entry holds two arrays: the cells at index 0 and the per-cell attributes at index 1.
     */
    private final List<String[][]> rows = new ArrayList<>();
    private String msgIfEmpty;
    private int pageSize, type;

    public TableBean(HttpServletRequest request, AustinContext ctx, int subMenu, String caption, int columns,
            String[] headers, String[] widths) {
        this(request, ctx, subMenu, caption, columns, headers, widths, "");
    }

    public TableBean(HttpServletRequest request, AustinContext ctx, int subMenu, String caption, int columns,
            String[] headers, String[] widths, String extra) {
        this.request = request;
        this.subMenu = subMenu;
        this.caption = caption;
        this.columns = columns;
        this.headers = headers == null ? null : headers.clone();
        this.widths = widths == null ? null : widths.clone();
    }

    public void setMsgIfEmpty(String msg) {
        msgIfEmpty = msg;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    /** Type 1 is a plain table inside another: no border and no caption. */
    public void setType(int type) {
        this.type = type;
    }

    public void addRow(String[] cells) {
        addRow(cells, null);
    }

    /** A row, with an attribute string (such as "colspan=2") for each cell. */
    public void addRow(String[] cells, String[] attributes) {
        // Cells must not be null; null attributes are stored as an empty array, so every cell of
        // that row gets a bare td.
        rows.add(new String[][] { cells.clone(), attributes == null ? new String[0] : attributes.clone() });
    }

    public String displayTable() {
        StringBuilder b = new StringBuilder("<table class='tablebean' cellspacing=0 cellpadding=2 border=" + (type == 1 ? 0 : 1) + ">");
        if (type != 1 && caption != null && caption.length() > 0) {
            b.append("<caption>").append(caption).append("</caption>");
        }
        if (headers != null) {
            b.append("<tr>");
            for (int i = 0; i < headers.length; i++) {
                // A width applies only where the widths array reaches that header and holds a
                // non-null entry; a shorter widths array leaves the remaining headers unsized.
                String width = widths != null && i < widths.length && widths[i] != null ? " width=" + widths[i] : "";
                b.append("<th").append(width).append(">").append(headers[i]).append("</th>");
            }
            b.append("</tr>");
        }
        // Ceiling division: 23 rows at 10 per page give (23 + 9) / 10 = 3 pages; no rows still
        // give one page, and a page size of 0 or less shows every row on one page.
        int pages = pageSize > 0 ? Math.max(1, (rows.size() + pageSize - 1) / pageSize) : 1;
        // A requested page past the end falls back to the last one: asking for page 5 of 3 shows
        // rows 20 to 22 (from 20, to min(23, 30)).
        int page = Math.min(currentPage(request), pages);
        int from = pageSize > 0 ? (page - 1) * pageSize : 0;
        int to = pageSize > 0 ? Math.min(rows.size(), from + pageSize) : rows.size();
        for (String[][] row : rows.subList(from, to)) {
            b.append("<tr>");
            for (int i = 0; i < row[0].length; i++) {
                b.append(i < row[1].length ? "<td " + row[1][i] + ">" : "<td>").append(row[0][i]).append("</td>");
            }
            b.append("</tr>");
        }
        // The empty message spans the constructor's column count and appears only when no row was
        // added at all.
        if (rows.isEmpty() && msgIfEmpty != null) {
            b.append("<tr><td colspan=").append(columns).append(">").append(msgIfEmpty).append("</td></tr>");
        }
        b.append("</table>");
        if (pages > 1) {
            b.append("<div class='pages'>");
            for (int p = 1; p <= pages; p++) {
                // The current page is plain bold text; every other number is a link whose script
                // fills the form's tb_page field and submits it.
                b.append(p == page ? "<b>" + p + "</b> " : "<a href='#' onclick='var f = document.tablebean_form_" + subMenu
                        + "; f." + PAGE_PARAM + ".value = " + p + "; f.submit(); return false'>" + p + "</a> ");
            }
            b.append("</div>");
        }
        return b.toString();
    }

    private static int currentPage(HttpServletRequest request) {
        // A null request means page 1, and any lower number is raised to 1.
        return request == null ? 1 : Math.max(1, StringUtils.checkInt(request.getParameter(PAGE_PARAM), 1));
    }

    public static String displayForm(AustinContext ctx, HttpServletRequest request, int subMenu) {
        return displayForm(ctx, request, subMenu, false);
    }

    /**
     * The form the page links submit: the page number and, when kept, the request's other
     * parameters but for the action (doit) and the sign-in ones, which must not run again.
     */
    public static String displayForm(AustinContext ctx, HttpServletRequest request, int subMenu, boolean keepParameters) {
        StringBuilder b = new StringBuilder("<form name=tablebean_form_" + subMenu + " method=post action='"
                + Tools.getURL(ctx, subMenu) + "'>");
        // The keepParameters test sits in the loop condition, so with false no parameter is
        // copied.
        for (Enumeration<String> e = request.getParameterNames(); keepParameters && e.hasMoreElements();) {
            String name = e.nextElement();
            // tb_page is skipped because the form appends its own.
            if (!name.equals(PAGE_PARAM) && !name.equals("doit") && !name.startsWith("trigo_")) {
                b.append("<input type=hidden name='").append(StringUtils.escapeForHTMLNoPreserve(name)).append("' value='")
                        .append(StringUtils.escapeForHTMLNoPreserve(request.getParameter(name))).append("'>");
            }
        }
        // The hidden field starts at the current page, so submitting the form without a link keeps
        // the same page.
        return b.append("<input type=hidden name=" + PAGE_PARAM + " value='" + currentPage(request) + "'></form>").toString();
    }
}
