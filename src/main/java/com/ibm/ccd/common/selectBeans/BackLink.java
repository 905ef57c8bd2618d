package com.ibm.ccd.common.selectBeans;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.jspTools.UtilBean;
import com.ibm.ccd.common.util.StringUtils;

/**
 * The pages to go back to, latest last, carried from page to page in the form field sBackLink. Each
 * link is a URL, a title and the form fields to post to it. The field's value holds only letters,
 * digits, '-', '_' and '.', so it can go into HTML attributes and JavaScript strings as it is.
 */
public class BackLink {
    public static final String FIELD = "sBackLink";
    private static final Pattern INPUT = Pattern.compile("<input[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("\\bname=(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern VALUE = Pattern.compile("\\bvalue=(\"[^\"]*\"|'[^']*'|[^\\s>]*)", Pattern.CASE_INSENSITIVE);

    /** Each link: url, title, then the fields' names and values. */
    private final List<String[]> links;

    /** The links the request's sBackLink field carries; none when it is missing or not readable. */
    public BackLink(HttpServletRequest request) {
        this(decode(request.getParameter(FIELD)));
    }

    private BackLink(List<String[]> links) {
        this.links = links;
    }

    /** These links and, after them, one back to the URL (this page) with the given hidden input fields. */
    public BackLink addNewLink(String url, String title, String hiddenFieldsHtml) {
        List<String> link = new ArrayList<>(List.of(url, title));
        Matcher input = INPUT.matcher(hiddenFieldsHtml);
        while (input.find()) {
            Matcher name = NAME.matcher(input.group()), value = VALUE.matcher(input.group());
            if (name.find()) {
                link.add(unquote(name.group(1)));
                link.add(value.find() ? unquote(value.group(1)) : "");
            }
        }
        List<String[]> more = new ArrayList<>(links);
        more.add(link.toArray(new String[0]));
        return new BackLink(more);
    }

    /** The value of the sBackLink field. */
    public String getCurrent() {
        StringBuilder b = new StringBuilder();
        for (String[] link : links) {
            StringBuilder l = new StringBuilder();
            for (String s : link) {
                l.append(URLEncoder.encode(s, StandardCharsets.UTF_8)).append('&');
            }
            b.append(b.length() == 0 ? "" : ".").append(Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(l.toString().getBytes(StandardCharsets.UTF_8)));
        }
        return b.toString();
    }

    /** The hidden sBackLink field, for a form. */
    public String getIntoForm() {
        return "<input type=hidden name=" + FIELD + " value='" + getCurrent() + "'>";
    }

    /** A button that posts the latest link's fields to its URL, or null when there is no link to go back to. */
    public String getBackButton(AustinContext ctx) {
        if (links.isEmpty()) {
            return null;
        }
        String[] link = links.get(links.size() - 1);
        StringBuilder form = new StringBuilder("<form method=post style='display:inline' action='")
                .append(StringUtils.escapeForHTMLNoPreserve(link[0])).append("'>");
        for (int i = 2; i + 1 < link.length; i += 2) {
            form.append("<input type=hidden name='").append(StringUtils.escapeForHTMLNoPreserve(link[i]))
                    .append("' value='").append(StringUtils.escapeForHTMLNoPreserve(link[i + 1])).append("'>");
        }
        form.append(new BackLink(links.subList(0, links.size() - 1)).getIntoForm());
        return form.append(UtilBean.getSubmitButtonJS(ctx, "&lt;&lt;&nbsp;" + StringUtils.escapeForHTMLNoPreserve(link[1]),
                "onclick='this.parentNode.submit(); return false'", true)).append("</form>").toString();
    }

    private static String unquote(String s) {
        return s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') ? s.substring(1, s.length() - 1) : s;
    }

    /** The links of a field value; only links to paths of this server are taken. */
    private static List<String[]> decode(String value) {
        List<String[]> links = new ArrayList<>();
        try {
            for (String part : value == null || value.isEmpty() ? new String[0] : value.split("\\.")) {
                String[] link = new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8).split("&", -1);
                for (int i = 0; i < link.length; i++) {
                    link[i] = URLDecoder.decode(link[i], StandardCharsets.UTF_8);
                }
                if (link.length >= 3 && link[0].startsWith("/") && !link[0].startsWith("//")) {
                    links.add(Arrays.copyOf(link, link.length - 1));
                }
            }
        } catch (IllegalArgumentException e) {
            links.clear();
        }
        return links;
    }
}
