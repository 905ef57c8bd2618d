/*
 * Renders an administration page that shows the statistics and contents of one of several object
 * caches and lets the user flush it. Each request finds or creates the session's AustinContext,
 * sends users without a valid security context to the login page, checks page-level access, and
 * then writes the header, breadcrumb and session-timeout scripts. The cache is chosen from the
 * cache_type parameter and flushed when doit is flush_cache. Its counters and cached objects are
 * written as a paged table, with refresh, flush and selector controls that resubmit
 * spec_cache_form. Once past the login check, errors become a redirect script, and a finally block
 * releases database resources, commits or rolls back, and unregisters the thread before any
 * pending forward stored in the GUI context is followed.
 */
package pelbedex;

import com.ibm.ccd.common.appsvr.current.context.FuzaoRequest;
import com.ibm.ccd.common.cache.WorkflowQueryCacheManager;
import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.enums.gen.ObjectCacheType;
import com.ibm.ccd.common.enums.gen.UserSettingEnum;
import com.ibm.ccd.common.error.AustinException;
import com.ibm.ccd.common.gendb.GenSecLogUseractivity;
import com.ibm.ccd.common.gendb.GenSecLogUseractivityTable;
import com.ibm.ccd.common.interpreter.engine.ScriptCache;
import com.ibm.ccd.common.jspTools.TableBean;
import com.ibm.ccd.common.jspTools.UtilBean;
import com.ibm.ccd.common.locale.ResourceList;
import com.ibm.ccd.common.logger.Logger;
import com.ibm.ccd.common.menu.Tools;
import com.ibm.ccd.common.menu.TopMenu2;
import com.ibm.ccd.common.menu.interfaces.IColorScheme;
import com.ibm.ccd.common.security.ObjectActionInfo;
import com.ibm.ccd.common.util.ButtonList;
import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.Const;
import com.ibm.ccd.common.util.FuzaoThread;
import com.ibm.ccd.common.util.LocaleUtils;
import com.ibm.ccd.common.util.StringUtils;
import com.ibm.ccd.common.web.webobjects.controls.SelectInputCtrl;
import com.ibm.ccd.connectivity.common.HTTPUtils;
import com.ibm.ccd.content.common.LookupTableCache;
import com.ibm.ccd.element.common.AttrGroupCache;
import com.ibm.ccd.element.common.SpecLoader;
import com.ibm.ccd.element.interfaces.ICache;
import com.ibm.ccd.element.interfaces.ICacheable;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.soap.common.WSDLCache;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Page servlet whose whole request handling runs in _jspService; the only shared state is the
 * static page id and the init flag.
 */
public class spec_cache extends HttpJspBase {

  /**
   * Page identifier passed to every page-specific lookup below (URL, page id, title, menu, access
   * action, performance key); being static, it is the same for every instance.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SPEC_CACHE;
  Logger logger = Logger.getLogger("jsp.subspec_popup");

    /**
     * Guards the one-time call to _jspx_init; it is tested both outside and inside a synchronized
     * block so the init step runs once even when the first requests arrive together.
     */
    private static boolean _jspx_inited = false;

    /**
     * Init hook with an empty body, so the one-time step amounts to setting the flag.
     */
    public final void _jspx_init() throws JspException {}

    // Escapes a value for output inside an HTML attribute
    private static String escapeHtmlAttr(String value) {
        // A null value yields the four-character text null rather than an empty attribute.
        if (value == null) return "null";
        // Ampersand is replaced first so the ampersands introduced by the later entities are not
        // escaped a second time; for example a"<b becomes a&quot;&lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }

    /**
     * Handles one request from start to finish: context setup, login and access checks, page
     * output, cache work, error handling, database cleanup and an optional final forward, all
     * written through the buffered JspWriter.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        // Any tags pushed here are released in the outermost finally, whatever path the request
        // takes.
        Stack _jspxTagStack = new Stack();
        try {
            // Double-checked test of the static flag so that the synchronized block is entered
            // only while initialization has not yet happened.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session and an 8192-byte buffer with auto-flush; the buffer is what lets
            // out.clear() discard earlier output before the forwards further down.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!-- {COPYRIGHT-TOP} -\n- Licensed Materials - Property of Sample Vendor\n- 5724-I68\n-\n- (C) Copyright Sample Vendor 2000, 2006\n-\n- US Government Users Restricted Rights - Use, duplication, or\n- disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n- {COPYRIGHT-END} -->\n\n");
 		
    		
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n");			
	out.write("\n");	
	out.write("\n");	
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
    out.write("\n\n");

	// Sets the HTML response headers while nothing has been committed yet, since headers cannot
	// change after the buffer is flushed.
	HTTPUtils.setHttpServletResponseHeadersForHTML(response);
	
    out.write("\n\n");

    
	out.write("\n\n\n");
	
  			 AustinContext austinCtx = null;
  			// Locks the session so that two concurrent requests in one session cannot each create
  			// and store their own context.
  			synchronized(session){
   				austinCtx = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
   				if (austinCtx == null){
   					try {
   						// Both failure branches rethrow, and the outermost catch hands them to
   						// handlePageException.
   						austinCtx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.ccd.common.context.AustinContext");
   					} catch (ClassNotFoundException e) {
   						throw new InstantiationException(e.getMessage());
   					} catch (Exception e) {
   						throw new ServletException(" Cannot create bean of class com.ibm.ccd.common.context.AustinContext", e);
   					}
   					// Stored in session scope so later requests from the same session reuse this
   					// context and its login state.
   					pageContext.setAttribute("ctx", austinCtx, PageContext.SESSION_SCOPE);
   				}
   			}

	out.write("\n<html ");

	// Adds right-to-left direction when the context locale is in a bidi region.
	if(LocaleUtils.isBidiRegion(austinCtx.getLocaleContext().getLocale())) { 
	out.write(" dir=\"RTL\" ");
} 
	out.write(">\n");
  // Every parameter read below goes through this wrapper rather than through the raw request.
  HttpServletRequest mywrapped = new FuzaoRequest(request);

  // Never changed, so whether the profile link is shown depends only on the PERF_POPUP session
  // value checked in the finally block.
  boolean forceperfpopup = true;
  
  // A trigo_login parameter marks a login submission; it triggers re-initializing the context from
  // the request before validity is tested.
  String rawloginidstr = StringUtils.checkString(mywrapped.getParameter("trigo_login"), null);

  if (null != rawloginidstr)
  {
    // Reset the austinCtx with correct locale before trying to validate it.
    austinCtx.initializeContextFromRequest(mywrapped);
  }
  // Unauthenticated path: record where to return after login, then forward to the login page
  // without rendering anything else.
  if (!austinCtx.getSecurityContext().isValid()) {
    String desiredURL = null;
    // The return URL is kept only for the secure invoker page or a login submission; otherwise
    // null is stored, which replaces any earlier return URL.
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
        null != rawloginidstr	)
    {
      desiredURL = mywrapped.getRequestURI() + "?" + mywrapped.getQueryString();
    }
    austinCtx.getGUIContext().setJSPForwardURL(desiredURL);
    out.write("\n");
    // Discards the buffered markup so the forward can proceed; forwarding fails once the response
    // has been committed.
    out.clear();
    String fwdurl = new StringBuffer().append(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString();
    pageContext.forward( fwdurl );
    return;
  } else { 
    // Re-register current thread to be associated with JSP
    
	 try {FuzaoThread.registerJSP(austinCtx.getPageURL(subMenu), mywrapped);
    	// Resets the performance log and opens the Page:: section, which is closed in the same
    	// finally block.
    	austinCtx.getPerfLog().reset();
	    austinCtx.getPerfLog().begin("Page::" + austinCtx.getPageURL(subMenu));

	     // check page level access
	    int actionid = ObjectActionInfo.getObjectActionId(austinCtx.getPageId(subMenu) + "__view");
	
	    boolean is_valid = austinCtx.getSecurityContext().hasAccess(actionid);

    // Actions named PAGE_OBJ_TRIGO_ENTERPRISE__view, or ending in PANE__view or SERVER__view,
    // count as granted whatever hasAccess returned.
    if ( ObjectActionInfo.getObjectActionName(actionid).equals("PAGE_OBJ_TRIGO_ENTERPRISE__view")  || ObjectActionInfo.getObjectActionName(actionid).endsWith("PANE__view") || ObjectActionInfo.getObjectActionName(actionid).endsWith("SERVER__view")  )
    {
        is_valid = true;
    }
    
	    // True only when access was denied and the page is none of the listed exempt pages.
	    boolean no_privilege = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
	         (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
	         !is_valid) &&
	        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
	        (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
	        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
	        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
	
	    // Invalidates when privilege is missing, or when the page is flagged for Austin only and
	    // the user isn't Austin; pages whose id starts with HELP_ (indexOf returns 0) are never
	    // invalidated.
	    if ((no_privilege || austinCtx.getPageAustinOnlyFlag(subMenu) && !austinCtx.isAustin()) &&
	        austinCtx.getPageId(subMenu).indexOf("HELP_") != 0)
	    {
	      // A false flag makes the body print a privilege warning instead of the cache view; the
	      // body then sets it back to true.
	      austinCtx.setValid(false);
	    }
	    austinCtx.getGUIContext().setCurrentSubMenu(subMenu);    
	
  
	
	int companyId = -1;

	// Kept for the activity log, which uses it only for Austin users.
	companyId = austinCtx.getCompanyId();

	out.write("\n\n");
	out.write("\n");
	out.write("\n");
	out.write("<!-- \n-- Sample Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Sample Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Sample Vendor.\n-->\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");	
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	 String fontStyle = "";
    // With GB18030_enabled set to on, the tooltip cell below gets a font-family style; otherwise
    // fontStyle stays empty.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on")){
        fontStyle = "style=\"font-family:宋体-18030\"";
    }
	out.write("\n\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
	// Client-side show(obj) puts the selected option's text in an IE popup, first showing it at
	// zero position to measure scrollWidth, then re-showing it at the event offset with that
	// width.
	out.write("\n<script language=\"JavaScript\">\nvar pagectx = new Object();\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print( fontStyle);
	out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n\n    var selectedIndex = obj.selectedIndex;\n\n    // If nothing is selected the index will be -1\n    // which we don't want to attempt to retrieve the text for...\n    if (selectedIndex >= 0)\n    {\n        display+=obj.options[obj.selectedIndex].text;\n    }\n\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
	// Started here and stopped in the footer script, so the reported server time covers header,
	// body and cache work.
	AustinTimer austinTimer = new AustinTimer();
    String llocale =  mywrapped.getParameter("locale");
    // A missing, empty or literal "null" locale parameter leaves the context locale unchanged.
    if ((null != llocale) && !llocale.equals("") && (!llocale.equals("null"))) {
        String country = "";
        String variant = "";
        String language = "";
        // Splits on underscores: fr_CA gives language fr, country CA and an empty variant; because
        // empty tokens are skipped, _CA gives language CA.
        StringTokenizer st = new StringTokenizer(llocale, "_");
        if (st.hasMoreTokens()) {
            language = st.nextToken();
            if (st.hasMoreTokens()) {
                country = st.nextToken();
                if (st.hasMoreTokens()) {
                    variant = st.nextToken();
                }
            }
        }
        // A null match leaves the current locale in place.
        Locale l = LocaleUtils.getClosestMatchingLocaleForUserInterfaceDisplay(language, country, variant);
        if (null != l) {
            austinCtx.getLocaleContext().setLocale(l);
        }
    }
    
    
        // logging
        final int flg = austinCtx.getSecurityContext().getLogFlag();
        // Only bit 0 of the log flag enables activity logging: a flag of 1 or 3 logs, 2 does not.
        if ((1 & flg) == 1) {
            int luserid = austinCtx.getSecurityContext().getUserId();
            // Austin users are logged against the context's company; other users against their own
            // security-context company.
            int lcompanyid = austinCtx.isAustin() ? companyId : austinCtx.getSecurityContext().getCompanyId();
            GenSecLogUseractivityTable.insert(austinCtx, 
                new GenSecLogUseractivity(luserid, lcompanyid,
                    subMenu, new Date()));
        }  
    austinCtx.getLocalContext().setPage(subMenu);

    austinCtx.getPerfLog().begin("Page::Header::" + austinCtx.getPageURL(subMenu));

    
    // A display_look parameter rebuilds the look before its stylesheet is written further down, so
    // this must run first.
    if (null != mywrapped.getParameter("display_look"))
    {
        austinCtx.getGUIContext().buildLook((mywrapped.getParameter("display_look")));
    }

	out.write("\n\n<html ");

	if(LocaleUtils.isBidiRegion(austinCtx.getLocaleContext().getLocale())) { 
	out.write(" dir=\"RTL\" ");
} 
	out.write(">\n<head>\n<title>");
	out.print( Tools.displayTitle(austinCtx, subMenu));
	out.write("</title>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<link rel=stylesheet type=\"text/css\" href=\"/css/tab_style.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
	out.print( Const.CHARSET_VALUE);
	out.write("\">\n\n");
	out.print( UtilBean.getHeadFont());
	out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
	out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n<script type=\"text/javascript\" src=\"/js/util/menu4_utils.js\"></script>\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n\n\nMenu.prototype.__original_destroy = Menu.prototype.destroy;\n\nMenu.prototype.destroy = function () {\n    try {\n      this.__original_destroy();\n    } catch(e) { // ignore any exception that might bethrown\n    }\n};\n\n\n</script>\n\n\n");
	out.write("\n\n");
	out.print( austinCtx.getGUIContext().getLook().getStyleSheet());
	out.write("\n\n");
	out.print( UtilBean.getAppFont(austinCtx));
	out.write("\n\n");

  // Session timeout in seconds, 1800 when the configuration value is absent.
  int max_inact_intrvl = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
  // Warning lead time: with 1800 seconds this is 300, so the scripts check at (1800 - 300) * 1000
  // = 1500000 ms and the message shows 300 / 60 = 5 minutes.
  int time_to_display_timeout_alert = max_inact_intrvl/6;

	// Recording the post time here and in the parent and opener frames keeps all related windows
	// counting from this page load.
	out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    \n    if (parent){\n\t        parent.top.lastPostTime = (new Date()).valueOf();\n        }//This will take care of any child and parent frame timer issues.\n    if (opener){\n\t        opener.top.lastPostTime = (new Date()).valueOf();\n        }// This will take care of the scenario where current window is opened as a popup \n    \n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
	out.print( (max_inact_intrvl - time_to_display_timeout_alert)*1000 );
	out.write(")\n        {\n            if (window.confirm(\"");
	out.print(austinCtx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
            new Object[]
            {
                new StringBuffer().append(time_to_display_timeout_alert/60).append("").toString()
            }));
	// Confirming submits the hidden reset form to /blank.jsp, which keeps the session alive, and
	// schedules the next check a full interval later.
	out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print( (max_inact_intrvl - time_to_display_timeout_alert)*1000 );
	out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print((max_inact_intrvl - time_to_display_timeout_alert)*1000 );
	// Before the threshold, the next check is scheduled for the remaining time, the threshold
	// minus the time already elapsed.
	out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
	out.print( (max_inact_intrvl - time_to_display_timeout_alert)*1000 );
	// Other browsers get a small popup that writes its own form and confirm; the message goes
	// through escapeForJS because it sits inside a JavaScript string written by writeln.
	out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n\n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
	out.print(StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
              new Object[]
              {
                  new StringBuffer().append(time_to_display_timeout_alert/60).append("").toString()
              })));
	out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print((max_inact_intrvl - time_to_display_timeout_alert)*1000);
	out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print((max_inact_intrvl - time_to_display_timeout_alert)*1000 );
	// IE4 uses a hidden iframe and an in-page form; any other browser uses the popup variant.
	out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print( (max_inact_intrvl - time_to_display_timeout_alert)*1000 );
	out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print( (max_inact_intrvl - time_to_display_timeout_alert)*1000 );
	out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
	out.print( UtilBean.getToolbarPos(austinCtx));
	out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
	 StringBuffer menu_buffer = new StringBuffer();
    StringBuffer menupart = new StringBuffer();
    // Breadcrumb: starts with the current page's name, unlinked, then prepends each ancestor as a
    // link plus a separator; the top ancestor shows getName, the others their main page name. For
    // a chain A, B, C the cells read A, separator, B, separator, C.
    TopMenu2 top = austinCtx.getMenu(subMenu);
    IColorScheme colorScheme = austinCtx.getGUIContext().getColorScheme(top.getColorSchemeName());
    menu_buffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    menupart.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    menupart.append("<b><font color='#111111'>");
    menupart.append(top.getMainPageName(austinCtx));
    menupart.append("</font></b></td>");
    while(top.getParentMenu() != null)
    {
      top = top.getParentMenu();
      String name = (null == top.getParentMenu()) ?
                    top.getName() : top.getMainPageName(austinCtx);
      // Keeping the previous cells and appending them after the new ancestor cell is what builds
      // the path in top-down order.
      StringBuffer oldPart = menupart;
      menupart = new StringBuffer();
      menupart.append("<td valign='middle' nowrap style='font-size:7pt'>");
      menupart.append("<a target=rightframe href='");
      menupart.append(austinCtx.getPageURL(top.getMainPageId()));
      menupart.append("'><b><font color='#111111'>");
      menupart.append(name);
      menupart.append("</font></b></a></td>");
      menupart.append(new StringBuffer().append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(austinCtx)).append("</td>").toString());
      menupart.append(oldPart);
    }
    menu_buffer.append(menupart);
    menu_buffer.append("</tr></table>");

	out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\nvar page_bookmark_mylinks_groupid = '';\n");
	
  // The page link is offered to the left frame only for pages flagged as addable or bookmarkable.
  if (austinCtx.getPageAddFlag(subMenu) || austinCtx.getPageBookmarkableFlag(subMenu))
  {
      String uniqueHTML = "";
      {
          // This link is placed inside an href attribute, which is why names and values are
          // escaped for HTML and pairs are joined with "&amp;".
          StringBuffer unique = new StringBuffer("<a class=popupMenu target=rightframe href=\"");
          unique.append(austinCtx.getPageURL(subMenu));
          // Rebuilds the current request's parameters: the first pair follows "?" and later pairs
          // follow "&amp;", for example ?cache_type=x&amp;doit=y; with no parameters the link is
          // the bare page URL.
          Enumeration e = mywrapped.getParameterNames();
          if (e.hasMoreElements())
          {
              unique.append("?");
              String element = (String) e.nextElement();
              unique.append(escapeHtmlAttr(element));
              unique.append("=");
              unique.append(escapeHtmlAttr(mywrapped.getParameter(element)));
              while (e.hasMoreElements())
              {
                 unique.append("&amp;");
                 element = (String) e.nextElement();
                 unique.append(escapeHtmlAttr(element));
                 unique.append("=");
                 unique.append(escapeHtmlAttr(mywrapped.getParameter(element)));
              }
          }
          unique.append("\"");
          unique.append("><td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
          unique.append(austinCtx.getPageTitle(subMenu));
          unique.append("</td></a>");
          uniqueHTML = unique.toString();
      }

	out.write("\n   page_bookmark_mylinks_submenu_id = '");
	out.print( austinCtx.getPageId(subMenu) );
	// The link is added only when the top frame, content frame, left frame and its
	// LastVisitedModule instance all exist.
	out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
	out.print( subMenu );
	out.write("', '");
	// Escaped for JavaScript because the HTML is placed inside a single-quoted literal.
	out.print(StringUtils.escapeForJS(uniqueHTML));
	out.write("');\n           }\n        }\n    }\n");
	
  }

	out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
	// The breadcrumb markup is written into the parent window's path_of_active_page element when
	// it exists.
	out.print( menu_buffer.toString());
	out.write("\";\n    }\n}\n\n</script>\n\n");
        out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" +
        austinCtx.getPageId(subMenu) + "'>");
    
  
    // Closes the header timing section and opens the body section, which is closed after the body
    // below.
    austinCtx.getPerfLog().end("Page::Header::" + austinCtx.getPageURL(subMenu));

    
    austinCtx.getPerfLog().begin("Page::Body::" + austinCtx.getPageURL(subMenu));
  
    // With an invalid flag the page shows a warning and the privilege message instead of the cache
    // view.
    if (!austinCtx.isValid())
    {
        out.println(austinCtx.getGUIContext().getLook().startParagraph(
              subMenu,
              austinCtx.getMessage(
                ResourceList.ADMIN_INFO_WARNING), -1));
        out.println(new StringBuffer()
                    .append(austinCtx.getMessage(
                      ResourceList.ADMIN_INFO_HAVE_PRIVILEGE_TO_ACCESS))
                    .append("<br>").toString());
        out.println(austinCtx.getGUIContext().getLook().endParagraph());
        // Reset so the invalid flag does not carry over to the next page rendered with this
        // session's context.
        austinCtx.setValid(true);
    }
    else
    {

	out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
	out.print(StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL)));
	out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
	out.print(StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED)));
	out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n\n//to indicate if current user is in bidi region. \nvar isBidiUser = ");
	out.print(LocaleUtils.isBidiRegion(austinCtx.getLocaleContext().getLocale()) ? "true" : "false");
	out.write(";\n\n//fix WPC0003147 we need to ignore client-side length check for Japan company as its input method needs to\n//input more chars and then convert them to the final string.\nvar ignoreLengthCheck = ");
	// Client-side length checks are skipped only when the default locale is ja_JP.
	out.print( Const.DEFAULT_LOCALE.equals("ja_JP") ? "true" : "false" );
	out.write(";\n\n</script>\n");

	// The form posts back to this same page; the scripts below set doit and cache_type before
	// submitting.
	out.write("\n<form method=post name=spec_cache_form action='");
	out.print( Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_SPEC_CACHE));
	out.write("'>\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=cache_type value='");
	// The current cache type is echoed so that refresh and flush keep the same cache; with no
	// parameter the field holds the text null.
	out.print( escapeHtmlAttr(mywrapped.getParameter("cache_type")));
	out.write("'>\n</form>\n\n\n<script language=\"JavaScript\">\n    function flushCache()\n    {\n        var formObj = document.spec_cache_form;\n        formObj.doit.value = 'flush_cache';\n        formObj.submit();\n        return true;\n    }\n\n    function refreshDisplay()\n    {\n        var formObj = document.spec_cache_form;\n        formObj.doit.value = '';\n        formObj.submit();\n        return true;\n    }\n\nfunction displayCache(val)\n{\n    var formObj = document.spec_cache_form;\n    formObj.doit.value = '';\n    formObj.cache_type.value = val;\n    formObj.submit();\n    return true;\n}\n\n</script>\n\n\n");
	out.write("\n\n");
	String doit = mywrapped.getParameter("doit");
    // A null lookup result falls back to SPEC_ENUM just below.
    ObjectCacheType cache_enum = ObjectCacheType.getEnumFromDbName( mywrapped.getParameter("cache_type") );

    ICache objcache = null;
    String title = null;
    
    if (cache_enum==null)
    {
        cache_enum = ObjectCacheType.SPEC_ENUM;
    }
    
    // The three switches run in sequence and each assigns again: codes 0 to 4 end with the same
    // cache in every switch, 5 is set only by the second switch, 6 and 7 only by the third, and
    // any other code leaves objcache null.
    switch (cache_enum.num) {
        case 4:
            objcache = AttrGroupCache.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_ATTRIBUTE_COLLECTIONS_CACHE);
            break;
    case 1:
            objcache = LookupTableCache.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_LOOKUP_TABLE_CACHE);
            break;          
        case 2:
            objcache = austinCtx.getSecurityContext().getRoleCache();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_ROLE_CACHE);
            break;
        case 3:
            objcache = austinCtx.getSecurityContext().getAccessCache();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_ACCESS_CACHE);
            break; 
        
        case 0:
            objcache = SpecLoader.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_SPEC_CACHE);
            break;
        
        default:
    break;
    }

    switch (cache_enum.num) {
        case 4:
            objcache = AttrGroupCache.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_ATTRIBUTE_COLLECTIONS_CACHE);
            break;
    case 1:
            objcache = LookupTableCache.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_LOOKUP_TABLE_CACHE);
            break;          
        case 2:
            objcache = austinCtx.getSecurityContext().getRoleCache();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_ROLE_CACHE);
            break;
        case 3:
            objcache = austinCtx.getSecurityContext().getAccessCache();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_ACCESS_CACHE);
            break; 
        
        case 0:
            objcache = SpecLoader.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_SPEC_CACHE);
            break;
        // The WSDL cache is set here and left unchanged by the third switch, whose default branch
        // does nothing.
        case 5:
            objcache = WSDLCache.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_WSDL_CACHE);
            break;
        
        default:
    break;
    }

    switch (cache_enum.num) {
        case 4:
            objcache = AttrGroupCache.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_ATTRIBUTE_COLLECTIONS_CACHE);
            break;
        // The workflow definition cache is chosen only in this last switch.
        case 6:
            objcache = WorkflowQueryCacheManager.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_WORKFLOW_DEFINITION_CACHE);
            break;
    case 1:
            objcache = LookupTableCache.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_LOOKUP_TABLE_CACHE);
            break;          
        case 2:
            objcache = austinCtx.getSecurityContext().getRoleCache();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_ROLE_CACHE);
            break;
        case 3:
            objcache = austinCtx.getSecurityContext().getAccessCache();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_ACCESS_CACHE);
            break;
        case 0:
            objcache = SpecLoader.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_SPEC_CACHE);
            break;
        // The script cache is chosen only in this last switch.
        case 7:
            objcache = ScriptCache.getInstance();
            title = austinCtx.getMessage(ResourceList.SPEC_INFO_SCRIPT_CACHE);
            break;
        default:
    break;
    }

    // The flush runs before the counters are read, so the figures below are taken after it.
    if ("flush_cache".equals(doit)) {
        objcache.flushCache();
    }

  ButtonList buttons = new ButtonList();
  
  // With objcache null these calls throw, and the outer catch replaces the page with the error
  // redirect script.
  int max_cach_siz    = objcache.getCacheSize();
  int objs_in_cach    = objcache.getCachedObjectCount();
  long cach_hits      = objcache.getCacheHits();
  long cach_reqs      = objcache.getCacheRequests();
  // Hits times 100 over requests, rounded: 30 hits in 40 requests gives 75; zero requests with
  // zero hits gives NaN, which rounds to 0.
  long hit_perc = Math.round((((double) (cach_hits*100)/cach_reqs)));

	out.write("\n<br>\n");
	out.print(austinCtx.getMessage(ResourceList.SPEC_INFO_RECENT_OBJ_TOP_LIST));
	out.write("<br>\n");
	out.print(austinCtx.getMessage(ResourceList.SPEC_INFO_OBJ_CACHE));
	out.write("<b>");
	out.print(objs_in_cach);
	out.write("</b><br>\n");
	out.print(austinCtx.getMessage(ResourceList.SPEC_INFO_MAX_CACHE));
	out.write("<b>");
	out.print(max_cach_siz);
	out.write("</b><br>\n");
	out.print(austinCtx.getMessage(ResourceList.SPEC_INFO_CACHE_HITS));
	out.write("<b>");
	out.print(cach_hits);
	out.write("</b><br>\n");
	out.print(austinCtx.getMessage(ResourceList.SPEC_INFO_CACHE_REQ));
	out.write("<b>");
	out.print(cach_reqs);
	out.write("</b><br>\n");
	out.print(austinCtx.getMessage(ResourceList.SPEC_INFO_CACHE_HIT_PERCENTAGE));
	
	out.write("\n<b>");
	out.print(hit_perc);
	out.write("%</b><br><br>\n<hr>\n\n");
	
	try {

            // A null list shows the content-not-available message; a non-null empty list shows the
            // cache-empty message.
            ICacheable[] objlist = objcache.getCachedObjects();
            String[] headers = {
                         "   ",
                         austinCtx.getMessage(ResourceList.GENERAL_INFO_NAME),
                        austinCtx.getMessage(ResourceList.GENERAL_INFO_VERSION)
                         };
            String [] widths    = {"40", null, null };
            // Three columns: a 40-wide row number, then name and version.
            TableBean tb = new TableBean(mywrapped,austinCtx,subMenu,title,headers.length,headers,widths,"");

            if (null != objlist)
            {
                tb.setMsgIfEmpty(austinCtx.getMessage(ResourceList.SPEC_INFO_CACHE_EMPTY));
            }
            else
            {
                tb.setMsgIfEmpty(austinCtx.getMessage(ResourceList.SPEC_INFO_CONTENT_NOT_AVLBL));
            }
            // The table pages through the cached objects 25 rows at a time.
            tb.setPageSize(25);
            if (null != objlist)
            {
                // Walks the array backwards so the last element is listed first: with three
                // objects, i = 2 is row 1 and i = 0 is row 3.
                for (int i = objlist.length - 1; i >= 0; i--) {
                    ICacheable obj = objlist[i];
                    // The headers array is reused to carry each row's three cells.
                    headers[0] = (new StringBuffer().append(objlist.length - i).append("").toString());
                    headers[1] = obj.getName();
                    // The version cell is filled only for objects that implement IVersioned;
                    // others get an empty string.
                    headers[2] = obj instanceof IVersioned ? (new StringBuffer().append(((IVersioned) obj).getVersionId()).append("").toString()) : "";
                  tb.addRow(headers);
                }
            }
	    out.println( tb.displayTable() );
	    out.println( TableBean.displayForm(austinCtx,mywrapped,subMenu,true) );
	}
	catch (Exception e)
	{
  	        // A failure while listing is printed and reported with the cache name and exception
  	        // text, and the page goes on to draw the buttons.
  	        e.printStackTrace();
	    out.println(austinCtx.getMessage(ResourceList.SPEC_ERROR_ERROR_CACHE_INFO,
	      new Object[]{cache_enum.toString(austinCtx), e.toString()}));
	}

        
        String refreshOnClick = "onclick='refreshDisplay(); return false'";
        String flushOnClick = "onclick='flushCache(); return false'";

        // Changing the selector resubmits the form with the chosen cache's db name as cache_type.
        String jsFuncCallStr = "displayCache(this.value); return false";
        
    SelectInputCtrl ctrl = new SelectInputCtrl(austinCtx,
                                             "selectCache",
                                             ObjectCacheType.getStrValues(austinCtx),
                                             ObjectCacheType.getDbNames(), true, false);
    ctrl.setProperty("onchange", jsFuncCallStr);
    // Preselects the cache now shown so the control matches the table.
    ctrl.setValue(cache_enum.db);
        
    // Refresh resubmits with an empty doit, re-reading the counters without flushing.
    buttons.addButton(UtilBean.getSubmitButtonJS(austinCtx, austinCtx.getImage(ResourceList.COMMON_IMAGE_REFRESH),
           austinCtx.getMessage(ResourceList.GENERAL_INFO_REFRESH), refreshOnClick, true, null));
    // Flush sets doit to flush_cache, so the next request flushes before reading the counters.
    buttons.addButton(UtilBean.getSubmitButtonJS(austinCtx, 
            austinCtx.getMessage(ResourceList.SPEC_INFO_FLUSH_CACHE),
                    flushOnClick, true, null)); 
    
    buttons.addButton( austinCtx.getMessage(ResourceList.SPEC_INFO_DISPLAY_CACHE,
                                            new Object[]{ctrl.toString()}));
	
	out.write("\n\n");
	// The scroller is built from the same button list and written before the buttons themselves.
	out.print( austinCtx.getGUIContext().getLook().getScroller(subMenu, buttons));
	out.write("\n");
	out.print(  buttons.display() );	 
	out.write("\n\n\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n\n<!-- start footer -->\n\n");
  }
   
  // Closes the body timing section opened after the header.
  austinCtx.getPerfLog().end("Page::Body::" + austinCtx.getPageURL(subMenu));
  
	out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    
    // Timer problems are only printed, so the footer and the rest of the page still get written.
    try {
        austinTimer.stop();

        // Appends the server time to the client-side sPerformance string started in the script
        // above.
        out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");

        // Records this page's server time under its page id.
        AustinPerformance.update(subMenu, austinTimer.getDiff());

    } 
    catch (Throwable t) {
        t.printStackTrace();
    }

	out.write("\n// alert(sPerformance);\n</script>\n\n");

    out.println( austinCtx.getGUIContext().getLook().displayBottomRow(subMenu) );

	out.write("\n\n</body>\n</html>\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");	
	out.write("\n");					
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");	

	out.write("\n\n");		
	out.write("\n");	
    } catch (Throwable t){
      String errorOutput = new StringBuffer()
      .append("<script language=\"JavaScript\">\ntop.document.location.href = \"")
      .append(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_STATIC_ERROR))
      .append("?locale=" + StringUtils.checkString(austinCtx.getSecurityContext().getUserSettingValue(UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE"), ""))
              .append("\"\n" + "</script>\n").toString();
      try {
          CharArrayWriter cw;
          PrintWriter pw;

          // AustinException failures are not logged here; every other Throwable is logged with its
          // stack trace.
          if (!(t instanceof AustinException)) {
              Logger.getLogger("jsp.footer").error("Not an AustinException", t);
          }

          // When exception_visible is true and the user is Austin, the stack trace is shown
          // instead of the redirect.
          if ("true".equals(Configuration.getValue("exception_visible", ""))&& austinCtx.isAustin()) {
              cw = new CharArrayWriter(1000);
            pw = new PrintWriter(cw);
            t.printStackTrace(pw);
              errorOutput = UtilBean.showError(austinCtx, cw.toString());
            pw.close();
          }
      } catch(Throwable t1) {
      } finally{          
          // Runs even when building the trace fails, so one form of error output is always
          // written.
          out.println(errorOutput);
      
      }
  }

    finally {
	try {   

            {
// Clean up all objects            

                 austinCtx.getDBContext().cleanUp();
                 // Closes the Page:: section begun right after the thread was registered.
                 austinCtx.getPerfLog().end(
                       "Page::" + austinCtx.getPageURL(subMenu));

                 austinCtx.getDBContext().useTransaction();

                // 
                // Trigo Performance Console popup code.
                //
                int logId = austinCtx.getPerfLog().dump();
                // A failure while showing the profile link is only logged, so the commit below
                // still runs.
                try
                {
                  {
                    // Show the perf report?                         
                    if (austinCtx.getSessionContext().getFromSession("PERF_POPUP") != null && forceperfpopup ) 
                    {                        
                        // Links to the profile analysis page for the log id returned by dump.
                        String resultsLink = Tools.getURL(austinCtx,
                                  ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS);
                        resultsLink += "?profile_id=" + logId;

                        String path = UtilBean.getSubmitButtonJS(austinCtx,
                                                                 "<b><u> Page Profile </u></b>",
                                                                 new StringBuffer("onClick=\"openTrigoPopupWin('")
                                                                 .append(resultsLink)
                                                                 .append("'); return false;\"").toString(), false,
                                                                 null);

                        
                        out.println(UtilBean.showResult(austinCtx, "Profile info for " + logId 
                                                        + " ready at "+ path ));
                      
                    }
                  }
                }
                catch (Throwable t)
                {
                  Logger.getLogger("jsp.footer").error("Could not display popup", t);
                }
                // Commit happens only when every step above succeeds; any Throwable goes to the
                // rollback.
                austinCtx.getDBContext().commit(); 
            } 
      
	 }catch (Throwable t){
		// Rolls back the transaction opened by useTransaction.
		austinCtx.getDBContext().rollback();
		t.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", t);	
	 } finally{
		// Cleanup runs after both commit and rollback.
		austinCtx.getDBContext().cleanUp();
	 }

        // Ends the thread registration made after the access check.
        FuzaoThread.unregisterJSP(mywrapped);
    }

   }
        // A forward URL stored in the GUI context is followed after the page is done, with its
        // stored parameters appended.
        if ((null != austinCtx) && (null != austinCtx.getGUIContext()) && (austinCtx.getGUIContext().isJSPForwardSet())) 
        {
            StringBuffer param=new StringBuffer("");
            HashMap forwardParamsMap=austinCtx.getGUIContext().getJSPForwardParams();
            // Builds the query: the first pair after "?" and the rest after "&", in map iteration
            // order, without URL encoding; for example a=1 and b=2 give ?a=1&b=2.
            if (null!=forwardParamsMap&&forwardParamsMap.size()>0) {
                Set set=forwardParamsMap.entrySet();
                Iterator it=set.iterator();
                Map.Entry entry;
                String key;
                String value;
                int cnt=0;
                while (it.hasNext()) {
                    entry=(Map.Entry)it.next();
                    key=(String)entry.getKey();
                    value=(String)entry.getValue();
                    if (cnt==0)
                        param.append( new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
                    else{
                        param.append( new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
                       
                    }
                    cnt++;
                }
            }
            // The UTF-8 bytes of the query are read back as ISO8859-1, one character per byte, so
            // a two-byte character such as é turns into two characters.
            String fwd=new StringBuffer().append(austinCtx.getGUIContext().getJSPForwardURL()).append(new String(param.toString().getBytes("UTF-8"),"ISO8859-1")).toString(); 
            // The stored URL is cleared once it has been read for this forward.
            austinCtx.getGUIContext().setJSPForwardURL(null);
            // Clears the buffered page so the forward can still replace the response.
            out.clear();
            pageContext.forward(fwd);
            return;
        } 
	

    out.write("\n");	
	out.write("\n");	
	out.write("\n\n\n");
    } catch (Throwable t) {
        // Drops partial output before the container's error handling writes its own response.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // Releases tags and returns the page context on every path, forwards and errors included.
        while (!_jspxTagStack.empty())
            ((Tag)_jspxTagStack.pop()).release();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }        
        
    }

}
