/*
 * Renders the profiler control page for one request. It confirms the session is logged in and
 * checks page access, then writes the shared header: session-timeout scripts, breadcrumbs and a
 * bookmark link. The body is either a privilege warning or the profiler panel. The panel probes
 * for profiler agent classes, shows tab buttons that post back a service_type, and for a chosen
 * type builds a ProfilerClient and includes a profiler-specific page. The session-scoped
 * AustinContext ctx carries locale, security, GUI, performance-log and database state through
 * every step. A finally block closes the performance log, commits or rolls back, and unregisters
 * the request; a pending GUI forward URL then redirects the request.
 */
package torvedex;

import com.ibm.ccd.common.appsvr.current.context.FuzaoRequest;
import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.enums.gen.UserSettingEnum;
import com.ibm.ccd.common.error.AustinException;
import com.ibm.ccd.common.gendb.GenSecLogUseractivity;
import com.ibm.ccd.common.gendb.GenSecLogUseractivityTable;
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
import com.ibm.ccd.connectivity.common.HTTPUtils;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.profiler.ProfilerUtils;
import com.ibm.ccd.profiler.client.ProfilerClient;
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
import org.apache.jasper.runtime.JspRuntimeLibrary;

/**
 * One servlet instance serves every request, so its static and instance fields are shared by all
 * concurrent requests and sessions, unlike the locals in _jspService.
 */
public class wpc_profiler_main extends HttpJspBase {

  /**
   * Every ctx lookup on this page is keyed by this id: URL, page id, access flags, menu, security
   * log entry and performance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_WPC_PROFILER_MAIN;
  /**
   * Set once after _jspx_init runs, behind the double-checked lock at the top of _jspService.
   */
  private static boolean _jspx_inited = false;

  /**
   * do nothing
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Escapes characters that are special in HTML text and attribute values.
   */
  private static String escapeHtml(String value) {
    // Null passes through unchanged; the callers hand it to out.print, so a missing service_name
    // shows as the text "null" in its hidden field, which the parameter parsing below treats as
    // absent.
    if (value == null) {
      return null;
    }
    // Sized to the input length as a starting capacity; each escaped character makes the result
    // longer, e.g. "a<b" becomes "a&lt;b" (6 characters).
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // The single quote is escaped too, so the result can sit in single-quoted as well as
        // double-quoted attribute values.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

   	JspFactory _jspFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;
	// Any tag handler pushed here is released in the outer finally, whatever path the request
	// takes.
	Stack _jspxTagStack = new Stack();

	try {
			// The unsynchronized test skips the lock once init has run; the second test inside the
			// lock stops two first requests from both running _jspx_init.
			if (_jspx_inited == false) {
				synchronized (this) {
					if (_jspx_inited == false) {
						_jspx_init();
						_jspx_inited = true;
					}
				}
			}
			_jspFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// The page context joins the session and gets an 8192-byte buffered writer with
			// autoflush; the buffer is what lets out.clear() discard output before the forwards
			// below.
			pageContext = _jspFactory.getPageContext(this, request, response, "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();

    out.write("<!--\n/*********************************************** {COPYRIGHT-TOP} ***\n* IBM Confidential\n* OCO Source Materials\n* 5724-I68\n*\n* \u00c2\u00a9 Copyright IBM Corp. 2008 All Rights Reserved.\n*\n* The source code for this program is not published or otherwise\n* divested of its trade secrets, irrespective of what has been\n* deposited with the U.S. Copyright Office.\n************************************************ {COPYRIGHT-END} **/\n-->\n\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n\n\n");

      out.write("\n\n");

      // switchTab stores the chosen type and clears service_name before posting TabForm, so the
      // server picks the first profiler-enabled service of the new type.
      out.write("\n\n<script>\n\n  function switchTab(serviceType){\n    var form = document.forms['TabForm'];\n    form.elements['service_type'].value = serviceType;\n    form.elements['service_name'].value = null;\n    form.submit();\n    return false;\n  }\n\n</script>\n\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n\n");

// The HTML response headers must be set before any output is flushed; the 8192-byte buffer keeps
// the response uncommitted at this point.
HTTPUtils.setHttpServletResponseHeadersForHTML(response);

      out.write("\n\n");

      out.write("\n\n\n");

      AustinContext ctx = null;
	  // Locking the session stops two concurrent requests of one session from each creating a
	  // context and overwriting the other's attribute.
	  synchronized (session) {
	    ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
	    // The first request of a session creates the context with Beans.instantiate and stores it
	    // in session scope, where every later page reads it back.
	    if (ctx == null){
	      try {
		    ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.ccd.common.context.AustinContext");
          }
	      catch (ClassNotFoundException exc) {
	        // Both failures surface as exceptions caught by the outermost catch, which hands them
	        // to handlePageException.
	        throw new InstantiationException(exc.getMessage());
	      }
	      catch (Exception exc) {
	        throw new ServletException(" Cannot create bean of class "+"com.ibm.ccd.common.context.AustinContext", exc);
	      }
	      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	    }
      }
	  ;
      out.write("\n<html ");
// A bidirectional locale makes the whole document right-to-left.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {

      out.write(" dir=\"RTL\" ");
}

      out.write(">\n");

// Every later parameter read and attribute write goes through this wrapper, not the raw request.
HttpServletRequest request_fuz = new FuzaoRequest(request);

// authentication hooks
String trigo_login            = request_fuz.getParameter("trigo_login");
boolean perform_trigo_login   = false;
boolean perform_secondary_activities = true;

// Re-initialising the context from the request happens only when checkString returns something
// other than its null default for trigo_login.
if (StringUtils.checkString(trigo_login, null) != null) {
  perform_trigo_login  = true;
}

if (perform_trigo_login) {
  ctx.initializeContextFromRequest(request_fuz);
}


// security hook
boolean validLogin = ctx.getSecurityContext().isValid();
// Without a valid login, a return URL is recorded only for the secure-invoker page or an explicit
// login attempt. Buffered output is then cleared and the request goes to the login page; the
// return leaves before the performance log or thread registration begins.
if (!validLogin) {
  String forwardURL = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
		       perform_trigo_login) ?
    request_fuz.getRequestURI() + "?" + request_fuz.getQueryString() : null;
  ctx.getGUIContext().setJSPForwardURL (forwardURL);
  out.write("\n");
  out.clear (); 
  
  pageContext.forward (Tools.getURL (ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;
}


try {

  // The matching unregisterJSP sits after the finally of this try, so the early returns after the
  // includes below still run the cleanup before leaving.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu),request_fuz);

  // Reset first so only this page's timings are in the log; the "Page::" span is closed in the
  // finally, and dump() returns the id used for the profile link.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

  //ok, it's however a valid session
  int action_id = ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view");
  boolean hasAccess = ctx.getSecurityContext().hasAccess(action_id);
  if (ObjectActionInfo.getObjectActionName(action_id).equals("PAGE_OBJ_TRIGO_ENTERPRISE__view") 
	|| ObjectActionInfo.getObjectActionName(action_id).endsWith("PANE__view") 
	|| ObjectActionInfo.getObjectActionName(action_id).endsWith("SERVER__view") ) hasAccess = true;
  // Denial does not stop rendering. It marks ctx invalid so the body prints the warning instead of
  // the panel. Pages whose id starts with HELP_ are never marked, and austinOnly applies when the
  // page is Austin-only and the user is not.
  boolean denied = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && 
                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
                   !hasAccess && 
		       (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
		       (subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
                   (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
  boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
  if ((denied || austinOnly) && !(ctx.getPageId(subMenu).indexOf("HELP_")==0)){
    ctx.setValid(false);
  }
  
  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  // Used as the company id in the security log for Austin users.
  int companyId = ctx.getCompanyId();

      out.write("\n\n");

      out.write("\n");

      out.write("\n");

      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n");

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

      out.write("\n\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n\n");

      out.write("\n");

      out.write("\n");

String fontfamily = "";
// The popup cell in the script below gets a font-family style only when GB18030_enabled is "on";
// the default is "off".
String sysgb = Configuration.getValue("GB18030_enabled", "off");
if (sysgb.equals("on")){;
	fontfamily = "style=\"font-family:\u5b8b\u4f53-18030\"";
};

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

      out.write("\n<script language=\"JavaScript\">\nvar pagectx = new Object();\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(fontfamily);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n\n    var selectedIndex = obj.selectedIndex;\n\n    // If nothing is selected the index will be -1\n    // which we don't want to attempt to retrieve the text for...\n    if (selectedIndex >= 0)\n    {\n        display+=obj.options[obj.selectedIndex].text;\n    }\n\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// The timer runs from here until the footer, so the reported server time covers header and body
// but not the finally cleanup.
AustinTimer timer = new AustinTimer();

// change the locale for this page if one is requested
String nlsLocale = request_fuz.getParameter("locale");
// The locale parameter is split on underscores into up to three parts; "pt_BR" gives lang "pt",
// country "BR" and variant "". Empty and "null" values are ignored. A match is stored on the
// session's locale context, so it also affects later pages.
if( (nlsLocale != null) && (!nlsLocale.equals("")) && (!nlsLocale.equals("null" ))){

  StringTokenizer st = null;
  String lang, country, variant = null;
  lang = "";
  country = "";
  variant = "";
  st = new StringTokenizer(nlsLocale, "_");
  if(st.hasMoreTokens()) {
    lang = st.nextToken();
    if(st.hasMoreTokens()) {
      country = st.nextToken();
      if(st.hasMoreTokens()) variant = st.nextToken();
    }
  }

  Locale nlsNewLocale = LocaleUtils.getClosestMatchingLocaleForUserInterfaceDisplay( lang, country, variant);
  if (nlsNewLocale != null) {
    ctx.getLocaleContext().setLocale(nlsNewLocale);
  }  
 }


//SECURITY LOGGING
if ((1 & ctx.getSecurityContext().getLogFlag())==1){
  int user_id    = ctx.getSecurityContext().getUserId();
  int company_id = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
  GenSecLogUseractivity ga = new GenSecLogUseractivity(user_id, company_id, subMenu, new Date());
  GenSecLogUseractivityTable.insert(ctx,ga);
}

ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// The look is rebuilt before the header prints its stylesheet, so a display_look change shows on
// this very page.
String look_id = request_fuz.getParameter("display_look");
if (null != look_id) {
  ctx.getGUIContext().buildLook(request_fuz.getParameter("display_look"));
}


      out.write("\n\n<html ");
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {

      out.write(" dir=\"RTL\" ");
}

      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle (ctx, subMenu) );
      out.write("</title>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<link rel=stylesheet type=\"text/css\" href=\"/css/tab_style.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n<script type=\"text/javascript\" src=\"/js/util/menu4_utils.js\"></script>\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n\n\nMenu.prototype.__original_destroy = Menu.prototype.destroy;\n\nMenu.prototype.destroy = function () {\n    try {\n      this.__original_destroy();\n    } catch(e) { // ignore any exception that might bethrown\n    }\n};\n\n\n</script>\n\n\n");

      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

// The timeout is in seconds and defaults to 1800; the warning comes one sixth before it. For 1800,
// countdown is 300, the scripts fire after (1800-300)*1000 = 1500000 ms, and the message shows
// 300/60 = 5 minutes.
int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800); 
int countdown = max_inactive_interval/6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    \n    if (parent){\n\t        parent.top.lastPostTime = (new Date()).valueOf();\n        }//This will take care of any child and parent frame timer issues.\n    if (opener){\n\t        opener.top.lastPostTime = (new Date()).valueOf();\n        }// This will take care of the scenario where current window is opened as a popup \n    \n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval-countdown)*1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] { (countdown/60)+"" }));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval-countdown)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval-countdown)*1000);
      // The printed number is followed by the literal "-timeSinceLastPost", so the browser waits
      // only for the time still left before the next check.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval-countdown)*1000);
      // The popup variant opens a small centred window whose form posts to /blank.jsp after the
      // user confirms, then closes the window.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n\n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] { (countdown/60)+"" })));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval-countdown)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval-countdown)*1000);
      // IE4 posts the same form into a hidden iframe instead of a popup window.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval-countdown)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval-countdown)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// breadcrumbs
StringBuffer breadcrumbs = new StringBuffer();
StringBuffer sbtemp = new StringBuffer();
TopMenu2 m = ctx.getMenu(subMenu);
IColorScheme scheme = ctx.getGUIContext().getColorScheme(m.getColorSchemeName());
breadcrumbs.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

sbtemp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbtemp.append("<b><font color='#111111'>");
sbtemp.append(m.getMainPageName(ctx));  
sbtemp.append("</font></b></td>");
while(m.getParentMenu()!=null){
  m = m.getParentMenu();
  String name = null;
  if (null != m.getParentMenu()) {
    name = m.getMainPageName(ctx);
  } else {
    name = m.getName();
  }
  // Prepending is done by starting a new buffer and appending the old contents after the new cell.
  StringBuffer previous = sbtemp;
  sbtemp = new StringBuffer();
  sbtemp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  sbtemp.append(ctx.getPageURL(m.getMainPageId()));
      sbtemp.append("'><b><font color='#111111'>");
      sbtemp.append(name); 
  sbtemp.append("</font></b></a></td>");
  sbtemp.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
  sbtemp.append(previous);
}
breadcrumbs.append(sbtemp);
breadcrumbs.append("</tr></table>");




      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\nvar page_bookmark_mylinks_groupid = '';\n");

// support for copying a page to your list of my links at bookmark icon
if ((ctx.getPageAddFlag(subMenu)) || (ctx.getPageBookmarkableFlag(subMenu))) {
  StringBuffer sbSubMenuLink = new StringBuffer( "<a class=popupMenu target=rightframe href=\""); 
  sbSubMenuLink.append(ctx.getPageURL(subMenu));
  Enumeration es = request_fuz.getParameterNames();
  //gets the parameter names
  if(es.hasMoreElements())
  {
     sbSubMenuLink.append("?");
     String sTemp = (String)es.nextElement();
     sbSubMenuLink.append(escapeHtml(sTemp));
     sbSubMenuLink.append("=");

     //gets the parameter value
     sbSubMenuLink.append(escapeHtml(request_fuz.getParameter(sTemp)));

     while (es.hasMoreElements())
     {
         sbSubMenuLink.append("&");
         sTemp = (String)es.nextElement();
         sbSubMenuLink.append(escapeHtml(sTemp));
         sbSubMenuLink.append("=");
         sbSubMenuLink.append(escapeHtml(request_fuz.getParameter(sTemp)));
     }
   }

   sbSubMenuLink.append("\"><td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
   sbSubMenuLink.append(ctx.getPageTitle(subMenu));
   sbSubMenuLink.append("</td></a>");
   String page_bookmark_mylinks_extra = sbSubMenuLink.toString();

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link markup is JS-escaped because it is placed inside a single-quoted script string.
      out.print(StringUtils.escapeForJS(page_bookmark_mylinks_extra));
      out.write("');\n           }\n        }\n    }\n");
}

      // The breadcrumb markup uses only single-quoted attributes, so it can sit inside this
      // double-quoted script string in the parent frame.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(breadcrumbs.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

// These hidden fields expose the numeric page id and the page id string to the page's scripts.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");         
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

// Header timing ends and body timing begins here; the body span is closed just after the panel, on
// both the warning and panel paths.
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// After the warning prints, validity is restored so the denial marked above does not carry over to
// the next page in this session.
if(!ctx.isValid()){
  out.println(ctx.getGUIContext().getLook().startParagraph( subMenu,ctx.getMessage(ResourceList.ADMIN_INFO_WARNING),-1));
  out.println(ctx.getMessage(ResourceList.ADMIN_INFO_HAVE_PRIVILEGE_TO_ACCESS) + "<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  // restore the context's validity once the denial has been shown
  ctx.setValid(true);
} else {

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL)));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED)));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n\n//to indicate if current user is in bidi region. \nvar isBidiUser = ");
      out.print( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ? "true" : "false" );
      out.write(";\n\n//fix WPC0003147 we need to ignore client-side length check for Japan company as its input method needs to\n//input more chars and then convert them to the final string.\nvar ignoreLengthCheck = ");
      // Client-side length checks are switched off only when the default locale is exactly
      // "ja_JP".
      out.print( Const.DEFAULT_LOCALE.equals("ja_JP") ? "true" : "false" );
      out.write(";\n\n</script>\n");

      out.write("\n\n\n");

  // A Throwable in the panel is only printed to stderr; the rest of the page still renders, though
  // the closing endParagraph is skipped.
  try{

      out.write("\n");

          out.print(ctx.getGUIContext().getLook().startParagraph( subMenu,ctx.getMessage(ResourceList.PROFILER_INFO_WPC_PROFILER),-1));

      out.write("\n");

      out.write("\n");

          // Each Class.forName probe checks whether a profiler agent API is on the classpath. Only
          // when both are missing does the page show next steps instead of the tabs.
          boolean missingYourKitProfLib = false;
          boolean missingJProfilerProfLib = false;
          try { Class.forName("com.yourkit.api.Controller");   }
              catch (ClassNotFoundException e) { missingYourKitProfLib = true; }
          
          try { Class.forName("com.jprofiler.api.agent.Controller");   }
              catch (ClassNotFoundException e) { missingJProfilerProfLib = true; }
          
          if (missingYourKitProfLib && missingJProfilerProfLib){
      
      out.write("\n\t");
      out.print( ctx.getMessage(ResourceList.PROFILER_INFO_PROFILER_LIBRARIES_MISSING_NEXT_STEPS) );
      out.write("\n");

          }else {

      out.write("\n<!-- Begin tab  -->\n<form name=\"TabForm\" action=\"/torvedex/wpc_profiler_main.jsp\" method=\"post\">\n");

          // A missing, blank or "null" service_type becomes "none", the no-selection state;
          // service_name is normalised the same way to null.
          String service_type = request_fuz.getParameter("service_type");
          if (null == service_type || 
              service_type.trim().length() == 0 ||
              service_type.trim().equals("null")) {
              service_type = "none";
          }
          String service_name = request_fuz.getParameter("service_name");
          if (null == service_name || 
              service_name.trim().length() == 0 ||
              service_name.trim().equals("null")) {
              service_name = null;
          }
          // This request's client: it stays null when service_type is "none" or the constructor
          // threw, and null selects the enable-instructions branch. message holds the red error text
          // of a failed creation, or is empty.
          ProfilerClient profClient = null;
          String message = "";
          // The included profiler page reads ctx, profiler_client and profiler_enabled from these
          // request attributes.
          request_fuz.setAttribute("ctx", ctx);

      out.write("\n<input type=\"hidden\" name=\"service_type\" value=\"");
      out.print( escapeHtml(service_type) );
      out.write("\"/>\n<input type=\"hidden\" name=\"service_name\" value=\"");
      out.print( escapeHtml(service_name) );
      out.write("\"/>\n\n");

          try {
              // With a type chosen and no name given, the first profiler-enabled service of that
              // type is used. If the lookup returns null, service_name stays null and is passed as
              // such to ProfilerClient.
              if (!service_type.equals("none")) {
                  if (null == service_name || 
                      service_name.trim().length() == 0 || 
                      service_name.equals("null")) {
                      String[] serviceNames = ProfilerUtils.findProfilerEnabledSvcNamesByType(service_type);
                      if (null != serviceNames) {
                          service_name = serviceNames[0];
                      }
                  }
                  profClient = new ProfilerClient(service_type, service_name);
                  request_fuz.setAttribute("profiler_client", profClient);
                  request_fuz.setAttribute("profiler_enabled", "true");
                  message="";
              }
          } catch ( Throwable t ) {
              t.printStackTrace();
              message=ctx.getMessage(ResourceList.PROFILER_ERROR_WITH_PROFILING) + ": " + t.getMessage();
              message = "<font color='red'>" + message + "</font>";
              request_fuz.setAttribute("profiler_enabled", "false");
          }

      out.write("\n\n");

          // Each tab button calls switchTab with its service type and posts TabForm back to this
          // page.
          ButtonList bList = null;
          bList = new ButtonList();
          bList.addButton( UtilBean.getSubmitButtonJS(ctx,
              ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_ADMIN_SERVICES_STATUS),
              "onclick='return switchTab(\"admin\")'",
              true,
              ctx.getMessage(ResourceList.PROFILER_INFO_ADMIN)) );
          bList.addButton( UtilBean.getSubmitButtonJS(ctx,
              ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_EVENT_PROC_STATUS),
              "onclick='return switchTab(\"event\")'",
              true,
              ctx.getMessage(ResourceList.PROFILER_INFO_EVENT)) );
          bList.addButton( UtilBean.getSubmitButtonJS(ctx,
              ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_QUEUE_MGR_STATUS),
              "onclick='return switchTab(\"queuemanager\")'",
              true,
              ctx.getMessage(ResourceList.PROFILER_INFO_QUEUE_MANAGER)) );
          bList.addButton( UtilBean.getSubmitButtonJS(ctx,
              ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULER_STATUS),
              "onclick='return switchTab(\"scheduler\")'",
              true,
              ctx.getMessage(ResourceList.PROFILER_INFO_SCHEDULER)) );
          bList.addButton( UtilBean.getSubmitButtonJS(ctx,
              ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_WORKFLOW_STATUS),
              "onclick='return switchTab(\"workflow\")'",
              true,
              ctx.getMessage(ResourceList.PROFILER_INFO_WORKFLOW)) );
          bList.addButton( UtilBean.getSubmitButtonJS(ctx,
              ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_APP_SERVER_STATUS),
              "onclick='return switchTab(\"appsvr\")'",
              true,
              ctx.getMessage(ResourceList.PROFILER_INFO_APPSERVER)) );
          out.println(bList);

      out.write("\n\n\n</form>\n<!-- End tab -->\n\n");

          // There are three outcomes: "none" shows a prompt, a null client shows enable
          // instructions, and a client shows the page matching its PROFILER_NAME. Any other
          // profiler name renders nothing here.
          if ("none".equals(service_type)) {
    

      out.write("\n\n    ");
      out.print( ctx.getMessage(ResourceList.PROFILER_INFO_SELECT_FROM_ABOVE) );
      out.write("<br/><br/>\n");

          } else {
              if (profClient == null) {
           
      out.write("\n            ");
      out.print( ctx.getMessage(ResourceList.PROFILER_INFO_TO_ENABLE_PROFILING) );
      out.write(" <br/>\n            ");
      out.print( ctx.getMessage(ResourceList.PROFILER_INFO_RESTART_SERVICE) );
      out.write("<br/><br/>\n            ");

			  					// The rename to "queuemgr" only changes the printed shell command,
			  					// since service_type is not read after this branch.
			  					if ("queuemanager".equals(service_type)) {
			  						service_type = "queuemgr";
			            }

      out.write("\n\t\t\t<code>. $TOP/bin/wpcprof.sh --enable --serviceType=");
      out.print( escapeHtml(service_type) );
      out.write(" --profilerName=&lt;profilerName&gt; --serviceName=&lt;serviceName&gt;</code><br/><br/>\n\n\n");

              } else {
                  String profilerName = profClient.getParameter("PROFILER_NAME");
                  if ("yourkit".equalsIgnoreCase(profilerName)) {

      out.write("\n                ");
      String includeQuery = "";
                      // message, service_name and service_type are passed as query parameters on
                      // the include URL; a null service_name is concatenated as the text "null".
                      includeQuery += "?message=" + message;
                      includeQuery += "&service_name=" + service_name;
        		      includeQuery += "&service_type=" + service_type;
	          	// The include flushes this page's buffer first. If the included page forwarded,
	          	// the forward.seen attribute is "true" and this page stops, though its finally
	          	// blocks still run.
	          	JspRuntimeLibrary.include(request_fuz, response, "/torvedex/yourkit.jsp" + includeQuery, out, true);
            if ("true".equals(request_fuz.getAttribute("javax.servlet.forward.seen"))) {
                return;
            }

      out.write("\n\n");

                  } else if ("jprofiler".equalsIgnoreCase(profilerName)) {
                  
      out.write("\n                ");
      String includeQuery = "";
                      includeQuery += "?message=" + message;
                      includeQuery += "&service_name=" + service_name;
        		      includeQuery += "&service_type=" + service_type;
	     	      	JspRuntimeLibrary.include(request_fuz, response, "/torvedex/jprofiler.jsp" + includeQuery, out, true);
            if ("true".equals(request_fuz.getAttribute("javax.servlet.forward.seen"))) {
                return;
            }

      out.write("\n\n");

                  }
              }
          }
          }
        
      out.write("\n\n\n\n");

            out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");

  	}catch(Throwable t){
	    t.printStackTrace();
  	}

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n");

      out.write("\n\n\n<!-- start footer -->\n\n");

}//end if(!ctx.isValid())
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
  
      // Client time is measured from initialTime set in the header script; the server time from
      // the timer is appended in the next block.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  try{
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    // The server time in milliseconds is recorded against this page id in the global performance
    // statistics.
    AustinPerformance.update (subMenu, timer.getDiff());
  }catch(Throwable t){
    t.printStackTrace();
  }

      out.write("\n// alert(sPerformance);\n</script>\n\n");

  out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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

  } catch (Throwable t)  {
    // For a page-level failure, the default script sends the top window to the static error page
    // with the user's locale setting. Austin users get the stack trace instead when
    // exception_visible is "true". Failures in this handling are swallowed, but the finally always
    // prints the script.
    String userLocale = StringUtils.checkString(ctx.getSecurityContext().getUserSettingValue(UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE"),"");
    String sScript = "<script language=\"JavaScript\">\n" +
                     "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + 
                     "?locale=" + userLocale + "\"\n" +
                     "</script>\n";
    try{
      if (!(t instanceof AustinException)) {
        Logger.getLogger("jsp.footer").error("Not an AustinException",t);
      }
      if ("true".equals(Configuration.getValue("exception_visible","")) &&
          ctx.isAustin()) {
          CharArrayWriter o = new CharArrayWriter(1000);
          PrintWriter p_out = new PrintWriter(o);
          t.printStackTrace(p_out);
          sScript = UtilBean.showError(ctx, o.toString());
          p_out.close();
      }
    }catch(Throwable t2){
    }finally{
      out.println(sScript);
    }
  }finally{
    try{
      // Cleanup closes the database work of the page, ends the outer timing span, and opens a
      // transaction for dump(). The dump id feeds the Page Profile link when PERF_POPUP is set in
      // the session. It then commits; any failure rolls back, and cleanUp runs either way.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      int id = ctx.getPerfLog().dump();
      
      try {
        //check perf flag and then output
        Object isPerf = ctx.getSessionContext().getFromSession("PERF_POPUP");
        if (isPerf != null && perform_secondary_activities) {
          String profileURL = Tools.getURL (ctx, ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS) +
            "?profile_id=" + id;
          String link = 
            UtilBean.getSubmitButtonJS(ctx, 
                                       "<b><u> Page Profile </u></b>", 
				  	    "onClick=\"openTrigoPopupWin('" + profileURL + "'); return false;\"",
					  false,
					  null );
          out.println(UtilBean.showResult(ctx, "Profile info for " + id + " ready at " + link ));
        }
      }catch(Throwable t3){
        Logger.getLogger("jsp.footer").error("Could not display popup",t3);
      }
      ctx.getDBContext().commit();
    }catch(Throwable t2){
      ctx.getDBContext().rollback();
      t2.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback",t2);
    }finally{
      ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterJSP(request_fuz);
  }



  String forwardURL = null;
  // A forward set during the page wins over the rendered output. Its params are appended as
  // ?k=v&k=v in map iteration order. The UTF-8 bytes are re-read as ISO8859-1, so "é" (two UTF-8
  // bytes) becomes two Latin-1 characters, matching the page's ISO-8859-1 content type.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    StringBuffer sbTemp = new StringBuffer ("");
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if (null != params && params.size() > 0) {
      int count = 0;
      Iterator it = params.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry m = (Map.Entry) it.next();
        String key = (String) m.getKey();
        String value = (String) m.getValue();
        if (count == 0) {
          sbTemp.append("?" + key + "=" + value + "");
        } else {
          sbTemp.append("&" + key + "=" + value + "");
        }
        ++count;
      }
    }
    forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(sbTemp.toString().getBytes("UTF-8"), "ISO8859-1");
    // The stored URL is cleared before forwarding so a later page in the session does not forward
    // again.
    ctx.getGUIContext().setJSPForwardURL (null);
    out.clear ();
    pageContext.forward(forwardURL);
    return;
  }

      out.write("\n");

      out.write("\n");

      out.write("\n\n");

} catch (Throwable t) {
	// Anything not handled above, including failures before ctx exists, clears the buffered output
	// and goes to the page context's error handling.
	if (out != null && out.getBufferSize() != 0) {
		out.clearBuffer();
	}
	if (pageContext != null) {
		pageContext.handlePageException(t);
	}
} finally {
	// make sure any tag handlers are cleaned up
	while (!_jspxTagStack.empty()) {
		((Tag) _jspxTagStack.pop()).release();
	}
	// The page context is released on every path, including the early returns after the forwards.
	if (_jspFactory != null) {
		_jspFactory.releasePageContext(pageContext);
	}
}

}
}
