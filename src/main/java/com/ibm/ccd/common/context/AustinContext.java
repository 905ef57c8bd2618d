/*
 * Holds one session's sub-contexts and signs the user in from a request. Sign-in swaps in a fresh
 * SecurityContext and GUIContext that share the session's single DBContext, and it loads the user
 * row. It then sets the locale from the user's locale setting and gives the connection back to the
 * pool. Message, image and button-label lookups all read one properties bundle in the current
 * locale, and they return the key itself when no entry exists. The managers reach the company id
 * through this context at call time.
 */
package com.ibm.ccd.common.context;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.common.enums.gen.UserSettingEnum;
import com.ibm.ccd.common.menu.PageInfo;
import com.ibm.ccd.common.menu.TopMenu2;
import com.ibm.ccd.common.util.LocaleUtils;
import com.ibm.ccd.common.util.StringUtils;

/** The session's context: who is signed in, the locale, the look, the database and the managers. */
public class AustinContext implements Serializable {
    private static final String BUNDLE = "com.ibm.ccd.common.locale.messages";

    private final LocaleContext localeContext = new LocaleContext();
    private final DBContext dbContext = new DBContext();
    private final LocalContext localContext = new LocalContext();
    private final SessionContext sessionContext = new SessionContext();
    private final PerfLog perfLog = new PerfLog(dbContext);
    private SecurityContext securityContext = new SecurityContext(dbContext);
    private GUIContext guiContext = new GUIContext();
    private boolean valid = true;

    public AustinContext() {
    }

    /**
     * Signs in with the request's trigo_login, trigo_password and trigo_company. The context starts
     * anew; wrong credentials leave it not signed in.
     */
    public void initializeContextFromRequest(HttpServletRequest request) {
        // A fresh SecurityContext starts unsigned, so a failed sign-in leaves valid false and the
        // company id 0. The locale context is kept, so an earlier locale stays.
        securityContext = new SecurityContext(dbContext);
        guiContext = new GUIContext();
        valid = true;
        try {
            if (securityContext.signIn(request.getParameter("trigo_login"), request.getParameter("trigo_password"),
                    request.getParameter("trigo_company"))) {
                // Appending "__" ensures three parts. "fr_CA" becomes "fr_CA__", which splits to
                // fr, CA, "", and the fallback "en" from StringUtils.checkString gives en, "", "".
                String[] l = (StringUtils.checkString(securityContext.getUserSettingValue(UserSettingEnum.LOCALE_ENUM.db, null), "en") + "__").split("_", -1);
                Locale locale = LocaleUtils.getClosestMatchingLocaleForUserInterfaceDisplay(l[0], l[1], l[2]);
                // With no close match the locale is left as it was.
                if (locale != null) {
                    localeContext.setLocale(locale);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SQLException from the query, surfaces as
            // IllegalStateException. The finally block still rolls back and returns the
            // connection.
            throw new IllegalStateException("Sign-in failed", e);
        } finally {
            dbContext.cleanUp();
        }
    }

    public String getMessage(String key) {
        return getMessage(key, null);
    }

    public String getMessage(String key, Object[] args) {
        String text = bundleText(key);
        // With args the text is a MessageFormat pattern: "Found {0}" with {3} gives "Found 3".
        // Without args the text is returned as written, quotes and braces included.
        return args == null ? text : new MessageFormat(text, localeContext.getLocale()).format(args);
    }

    private String bundleText(String key) {
        try {
            // The no-fallback control skips the JVM default locale but still falls back to the
            // base bundle. A key missing there, or a missing bundle, yields the key.
            return ResourceBundle.getBundle(BUNDLE, localeContext.getLocale(),
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String getJavaScriptMessage(String key) {
        return StringUtils.escapeForJS(getMessage(key));
    }

    /** The path of the image. */
    public String getImage(String key) {
        // Image paths and button labels are bundle entries too, so an unknown key comes back
        // unchanged.
        return bundleText(key);
    }

    public String getImageSrc(String key) {
        return getImage(key);
    }

    /** The image tag with the label after it. */
    public String getImageString(String key, String label) {
        // The label serves both as alt text and as visible text after a non-breaking space.
        return "<img src='" + getImage(key) + "' border='0' alt='" + label + "'>&nbsp;" + label;
    }

    public String getImageString(String key, String align, int border) {
        return "<img src='" + getImage(key) + "' align='" + align + "' border='" + border + "'>";
    }

    /** The label of a button. */
    public String getMap(String key) {
        return bundleText(key);
    }

    public LocaleContext getLocaleContext() {
        return localeContext;
    }

    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    public GUIContext getGUIContext() {
        return guiContext;
    }

    public DBContext getDBContext() {
        return dbContext;
    }

    public LocalContext getLocalContext() {
        return localContext;
    }

    /**
     * WorkflowMgr only stores this reference and reads the company id at call time, so it follows
     * whichever SecurityContext sign-in installs.
     */
    private final WorkflowMgr workflowMgr = new WorkflowMgr(this);

    public WorkflowMgr getWorkflowMgr() {
        return workflowMgr;
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }

    private final CatalogMgr catalogMgr = new CatalogMgr(this);

    public CatalogMgr getCatalogMgr() {
        return catalogMgr;
    }

    public PerfLog getPerfLog() {
        return perfLog;
    }

    public ReportMgr getReportMgr() {
        // Builds a new ReportMgr on each call, sharing the session's DBContext.
        return new ReportMgr(dbContext);
    }

    public String getPageURL(int page) {
        return PageInfo.get(page).url;
    }

    public String getPageId(int page) {
        return PageInfo.get(page).idName;
    }

    public String getPageTitle(int page) {
        return PageInfo.get(page).title;
    }

    public boolean getPageAustinOnlyFlag(int page) {
        return PageInfo.get(page).austinOnly;
    }

    public boolean getPageAddFlag(int page) {
        return PageInfo.get(page).add;
    }

    public boolean getPageBookmarkableFlag(int page) {
        return PageInfo.get(page).bookmarkable;
    }

    public TopMenu2 getMenu(int page) {
        return PageInfo.get(page).menu;
    }

    /** Whether the user belongs to the installation's own company. */
    public boolean isAustin() {
        return securityContext.isHost();
    }

    public int getCompanyId() {
        return securityContext.getCompanyId();
    }

    /** False while the page the user asked for must show the no-privilege warning. */
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
