/*
 * Serves the HTML page for creating, checking and saving a dynamic item selection, which is a
 * named query over a catalog. `_jspService` gets or creates the session-scoped `AustinContext` and
 * forwards to the login page when its security context is not valid. It then checks page access
 * and writes the shared header: session-timeout scripts, the breadcrumb path and the bookmark
 * link. The body reads the catalog from the session basket and acts on the `doit` parameter
 * (`edit`, `query_edit_form_validate`, `query_edit_form_save`) before it renders the query form,
 * the buttons and a preview form. Finally blocks end the performance log, commit or roll back its
 * data and release the page context, and a pending forward stored in the GUI context is followed
 * last.
 */
package cynetra;

import com.ibm.ccd.common.appsvr.current.context.FuzaoRequest;
import com.ibm.ccd.common.austinBeans.CatalogBean;
import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.enums.gen.DynamicRuleTypeEnum;
import com.ibm.ccd.common.enums.gen.SelectionTypeEnum;
import com.ibm.ccd.common.enums.gen.UserSettingEnum;
import com.ibm.ccd.common.error.AustinException;
import com.ibm.ccd.common.gendb.GenCtgSelSelectionTable;
import com.ibm.ccd.common.gendb.GenSecLogUseractivity;
import com.ibm.ccd.common.gendb.GenSecLogUseractivityTable;
import com.ibm.ccd.common.jspTools.TableBean;
import com.ibm.ccd.common.jspTools.UtilBean;
import com.ibm.ccd.common.locale.ResourceList;
import com.ibm.ccd.common.logger.Logger;
import com.ibm.ccd.common.menu.Tools;
import com.ibm.ccd.common.menu.TopMenu2;
import com.ibm.ccd.common.menu.interfaces.IColorScheme;
import com.ibm.ccd.common.security.ObjectActionInfo;
import com.ibm.ccd.common.security.ObjectTypeInfo;
import com.ibm.ccd.common.selectBeans.BackLink;
import com.ibm.ccd.common.selectBeans.ISelectBean;
import com.ibm.ccd.common.selectBeans.SelectBeanManager;
import com.ibm.ccd.common.util.ButtonList;
import com.ibm.ccd.common.util.Checks;
import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.Const;
import com.ibm.ccd.common.util.FuzaoThread;
import com.ibm.ccd.common.util.LocaleUtils;
import com.ibm.ccd.common.util.SessionBeanBasket;
import com.ibm.ccd.common.util.StringUtils;
import com.ibm.ccd.common.web.webobjects.Form;
import com.ibm.ccd.connectivity.common.HTTPUtils;
import com.ibm.ccd.content.common.DynamicSelection;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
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
 * Servlet page class whose only per-request work is in `_jspService`; the class itself holds only
 * static values and the one-time init flag, so it keeps no request state between calls.
 */
public class cat_item_sel_dynamic
extends HttpJspBase
{
	/**
	 * Page identifier used throughout the request for the URL, title, permission id, menu,
	 * bookmark and performance-log labels; being static, it is the same for every request and
	 * every thread.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC;
	
	
	//////////////////////////////////////////////////////////////////
	//                                                              //
	//  CVS header                                                  //
	//                                                              //
	//////////////////////////////////////////////////////////////////
	static final String cvsHeader = "$Header: //depot/dev/release/5_3_2/main/src/java/com/ibm/ccd/content/jsp/cat_item_sel_dynamic.jsp#1 $";
	static final String cvsTagName = "$Name:  $";
	
	//////////////////////////////////////////////////////////////////
	//                                                              //
	//  HTTPJspPage methods                                         //
	//                                                              //
	//////////////////////////////////////////////////////////////////
	private static boolean _jspx_inited = false;

	/**
	 * Empty hook that `_jspService` calls before it sets `_jspx_inited`, so one-time setup added
	 * here runs ahead of the first request that gets past the flag check.
	 */
	public final void _jspx_init() throws JspException {
	}
	/**
	 * Handles one request from start to end; any `Throwable` escaping the inner handling reaches
	 * the outer catch, which clears unflushed output and passes the error to
	 * `handlePageException`, and the outer finally always releases the page context.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;


		// Any tag left on this stack is released in the outer finally block, in last-pushed-first
		// order.
		Stack _jspx_bodyTagStack = new Stack();

		try {
			// The flag is checked once without the lock and again inside it, so requests after the
			// first skip the synchronized block entirely.
			if (!_jspx_inited) {
				synchronized (this) {
					if (!_jspx_inited) {
						_jspx_init();
						_jspx_inited = true;
					}
				}
			}
			_jspxFactory = JspFactory.getDefaultFactory();
			// Set before `getPageContext` obtains the writer, so the page writer encodes its
			// output as ISO-8859-1.
			response.setContentType("text/html;charset=ISO-8859-1");
			// Uses a session and an 8192-character buffer with autoflush; the buffer is what lets
			// the later `out.clear()` calls discard written text before a forward, as long as that
			// text has not been flushed yet.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();

out.write("<!--\n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n-->\n\n");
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
out.write("\r\n");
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
out.write("\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");

// Applies the shared HTML response headers before any page markup is produced.
HTTPUtils.setHttpServletResponseHeadersForHTML(response);

out.write("\n\n");
out.write("\n\n\n");

  AustinContext ctx = null;
  // Locking on the session keeps two concurrent requests of the same session from each creating
  // and storing a separate context.
  synchronized (session) {
      ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (null == ctx) {
          try {
              // Creates the context through `Beans.instantiate` with this class's loader; a
              // missing class becomes an `InstantiationException` and any other failure a
              // `ServletException`, and both leave through the outer catch.
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                      "com.ibm.ccd.common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class com.ibm.ccd.common.context.AustinContext", exc);
          }
          // Stored in session scope so every later page of this session finds and reuses the same
          // context.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
  }

out.write("\n");
out.write("<html ");

    // Marks the whole document right-to-left when the user's locale belongs to a bidi region.
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
        out.write(" dir=\"RTL\" ");
    }

out.write(">\n");

  // Every parameter read below goes through this wrapper rather than the raw request.
  HttpServletRequest trigoRequest = new FuzaoRequest(request);
  boolean showProfilePopup = true;
  // An empty or missing `trigo_login` becomes null; when present, the context is filled from the
  // request before the validity check.
  String trigoLogin = StringUtils.checkString(trigoRequest.getParameter("trigo_login"), null);
  //////////////////////////////////////////////////////////////////
  //    Initialize & Check Context   ///////////////////////////////
  //////////////////////////////////////////////////////////////////
  if (null != trigoLogin) {
        ctx.initializeContextFromRequest(trigoRequest);
  }
  //////////////////////////////////////////////////////////////////
  
  if (!ctx.getSecurityContext().isValid()) {
      // The return address is only kept for the secure-invoker page or a request carrying
      // `trigo_login`; for example, URI `/p.jsp` with query `a=1` becomes `/p.jsp?a=1`, while
      // other pages store null and the login page uses its own default.
      String forwardTarget = (cat_item_sel_dynamic.subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) ? 
                    trigoRequest.getRequestURI() + "?" + trigoRequest.getQueryString()
                    : 
                    null;
      ctx.getGUIContext().setJSPForwardURL(forwardTarget);
      out.write("\n");
      // Discards anything already buffered, because the forward needs an uncommitted response and
      // must not carry this page's partial output.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      // Stops here so nothing else is written after the forward; the outer finally still releases
      // the page context.
      return;
  }

// Its catch replaces the page with an error redirect script, and its finally closes the
// performance log, settles the database transaction and unregisters the request.
try {

    ////////////////////////////////////////////////////////////////////
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu), trigoRequest ); 
    ////////////////////////////////////////////////////////////////////
    
    // ended in the finally block below
    ctx.getPerfLog().reset();
    // Starts the whole-page performance segment; the reset before it drops any entries left from
    // an earlier request of this session.
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
  
    //  Validate page and permissions
    int pageAccessId = ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view");
    // The action id is built from the page id plus `__view`, so a page id `X` is checked against
    // the action named `X__view`.
    boolean hasAccessToPage = ctx.getSecurityContext().hasAccess(pageAccessId);

    // pane, server and enterprise pages are always accessible
    String objActionName = ObjectActionInfo.getObjectActionName(pageAccessId);
    // Actions for the enterprise page, or ending in `PANE__view` or `SERVER__view`, are granted
    // regardless of the user's rights.
    if(objActionName.equals("PAGE_OBJ_TRIGO_ENTERPRISE__view") || objActionName.endsWith("PANE__view") || objActionName.endsWith("SERVER__view"))
    {
        hasAccessToPage = true;
    }

    // True only when access was denied and the page is none of the listed pages that stay open
    // without the view right.
    boolean noAccessToPage = 
            (    subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
              && !hasAccessToPage
              && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
              && subMenu != ResourceList.PAGE_OBJ_RENDERER
              && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
            );
    // A page flagged as Austin-only is also refused when the context is not in Austin mode, even
    // if the view right is held.
    if (   noAccessToPage  
        || 
           ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) 
    {
        // Fail all page loads except the HELP pages.
        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) 
    {
        ctx.setValid(false);
        }
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu );
    int companyId = ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n-->\n");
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

String fontStyle = "";

// The font style is injected into the popup markup only when the `GB18030_enabled` setting is
// `on`; otherwise it stays empty.
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
{
    fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
}

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// Client-side helper that shows the selected option's text in a popup; it first shows the popup at
// zero width to measure the text's scroll width, hides it, then shows it at that width next to the
// pointer.
out.write("\n<script language=\"JavaScript\">\nvar pagectx = new Object();\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n\n    var selectedIndex = obj.selectedIndex;\n\n    // If nothing is selected the index will be -1\n    // which we don't want to attempt to retrieve the text for...\n    if (selectedIndex >= 0)\n    {\n        display+=obj.options[obj.selectedIndex].text;\n    }\n\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n</script>\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

 // Measures server time for the page; it is stopped at the end of the body and its difference is
 // written into the client performance script and recorded for this page.
 AustinTimer timer = new AustinTimer(); 

  String localeStr = trigoRequest.getParameter("locale");
  // An empty value or the literal text `null` is treated as no locale request.
  if (null != localeStr && !localeStr.equals("") && !localeStr.equals("null")) {
      String lang = "";
      String country = "";
      String variant = "";
      // Splits on underscores: `de_DE_EURO` gives language `de`, country `DE`, variant `EURO`,
      // while `fr` gives only the language and leaves the other two empty.
      StringTokenizer st = new StringTokenizer(localeStr, "_");
      if (st.hasMoreTokens()) {
          lang = st.nextToken();
          if (st.hasMoreTokens()) {
              country = st.nextToken();
              if (st.hasMoreTokens())
                  variant = st.nextToken();
          }
      }
      Locale newLoc = LocaleUtils.getClosestMatchingLocaleForUserInterfaceDisplay(lang, country, variant);
      // When no close match exists the context keeps its current locale.
      if(newLoc != null)
      {
              ctx.getLocaleContext().setLocale(newLoc);
      }
  }
  // Log the page visit when the lowest log flag bit is set
  if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
      int userId = ctx.getSecurityContext().getUserId();
      int logCompanyId;
      // In Austin mode the visit is logged against the company the context works in; otherwise it
      // uses the user's own company from the security context.
      if (ctx.isAustin()) {
          logCompanyId = companyId;
      } else {
          logCompanyId = ctx.getSecurityContext().getCompanyId();
      }
      GenSecLogUseractivity useractivity = new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date());
      GenSecLogUseractivityTable.insert(ctx, useractivity);
  }
  ctx.getLocalContext().setPage(subMenu);
  // Header segment of the performance log; it is ended just before the body segment begins, after
  // the hidden page fields are written.
  ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
  
  // A `display_look` parameter rebuilds the GUI look before any of its style sheet or fonts are
  // written.
  if (null != trigoRequest.getParameter("display_look")) {
      ctx.getGUIContext().buildLook(trigoRequest.getParameter("display_look"));    
  }

out.write("\n\n<html ");

    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
        out.write(" dir=\"RTL\" ");
    }

out.write(">\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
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

// Timeout values come from `max_inactive_interval` in seconds; with the default 1800 the warning
// window is 300 seconds, so the client check fires after (1800 - 300) * 1000 = 1,500,000 ms and
// the message reports 300 / 60 = 5 minutes.
int maxInactiveSeconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // default = 30 minutes
   int warningSeconds     = maxInactiveSeconds / 6; // default = 5 minutes

// On expiry of the delay the script asks the user to keep the session; confirming submits a hidden
// form to reset the server session and re-arms the timer, and an early check re-arms it for only
// the remaining time.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    \n    if (parent){\n\t        parent.top.lastPostTime = (new Date()).valueOf();\n        }//This will take care of any child and parent frame timer issues.\n    if (opener){\n\t        opener.top.lastPostTime = (new Date()).valueOf();\n        }// This will take care of the scenario where current window is opened as a popup \n    \n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveSeconds - warningSeconds) * 1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(warningSeconds / 60) + ""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveSeconds - warningSeconds) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveSeconds - warningSeconds) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveSeconds - warningSeconds) * 1000);
// The non-IE4 variant writes a small popup window whose own script asks the question, submits the
// reset form and re-arms the timer through `opener`.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n\n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
// Escaped for JavaScript because the message lands inside a quoted string that is itself inside a
// `writeln` call.
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(warningSeconds / 60) + ""})));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveSeconds - warningSeconds) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveSeconds - warningSeconds) * 1000);
// IE4 gets a hidden iframe as the reset form's target, so the reset request does not navigate the
// current page.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveSeconds - warningSeconds) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveSeconds - warningSeconds) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
// Breadcrumb table sent to the parent frame; `path` holds its cells and is built from the current
// page upward.
StringBuffer pathHtml = new StringBuffer();


StringBuffer path = new StringBuffer();


// The page's own menu entry is the starting point of the breadcrumb, and its colour scheme
// supplies the separator image.
TopMenu2 obj = ctx.getMenu(subMenu);
IColorScheme scheme = ctx.getGUIContext().getColorScheme(obj.getColorSchemeName());


pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The current page is the rightmost, unlinked cell and takes the remaining width.
path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path.append("<b><font color='#111111'>");
path.append(obj.getMainPageName(ctx));
path.append("</font></b></td>");

// Each step moves one menu up and puts a linked cell plus a separator in front of what was built
// so far; for a page P under menu B under root A the result reads A, separator, B, separator, P.
while(obj.getParentMenu() != null )
{
	obj = obj.getParentMenu();
	String menuname;
	// The topmost menu is shown by its own name, while intermediate menus show their main page's
	// name.
	if (null == obj.getParentMenu())
	{
		 menuname = obj.getName();
	}
	else
	{
		menuname = obj.getMainPageName(ctx);
	}
	// Keeping the old buffer and starting a new one is how the new cell ends up in front rather
	// than behind.
	StringBuffer tmppath = path;
	path = new StringBuffer();
	path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	path.append(ctx.getPageURL(obj.getMainPageId()));
	path.append("'><b><font color='#111111'>");
	path.append(menuname);
	path.append("</font></b></a></td>");

	path.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx)  + "</td>");
	path.append(tmppath);
}

pathHtml.append(path);

pathHtml.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\nvar page_bookmark_mylinks_groupid = '';\n");

// Pages that can be added or bookmarked get a link back to themselves with the current request
// parameters.
if ((ctx.getPageAddFlag(subMenu) || ctx.getPageBookmarkableFlag(subMenu)) ) {
		
		StringBuffer buf = new StringBuffer("<a class=popupMenu target=rightframe href=\"");
		buf.append(ctx.getPageURL(subMenu));
		
		// Append parameters
		Enumeration e = trigoRequest.getParameterNames();
		// Parameters are joined as `?a=1&b=2` with names and values HTML-escaped; `getParameter`
		// gives only the first value of a repeated name.
		if (e.hasMoreElements()) {
		    buf.append("?");
		    String s = (String)e.nextElement();
		    buf.append(StringUtils.escapeForHTMLNoPreserve(s));
		    buf.append("=");
		    buf.append(StringUtils.escapeForHTMLNoPreserve(trigoRequest.getParameter(s)));
		    while (e.hasMoreElements()) {
			buf.append("&");
			s = (String)e.nextElement();
			buf.append(StringUtils.escapeForHTMLNoPreserve(s));
			buf.append("=");
			buf.append(StringUtils.escapeForHTMLNoPreserve(trigoRequest.getParameter(s)));
		    }
		}
		
		buf.append("\"><td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
		buf.append(ctx.getPageTitle(subMenu));
		buf.append("</td></a>");
		String bookmarkLinked=buf.toString();

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
// The link is handed to the left frame's last-visited list only when every frame and object along
// the path exists, so pages opened outside the frame set skip it.
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(bookmarkLinked));
out.write("');\n           }\n        }\n    }\n");

}

// Writes the breadcrumb into the parent page's `path_of_active_page` element when both exist.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(pathHtml.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

// pageId to be used by the client
out.println("<input type=hidden name=pageId value=\'"+subMenu +"\'>");
// pageStr is to be used by the server
out.println("<input type=hidden name=pageStr value=\'"+ctx.getPageId(subMenu) +"\'>");

// Log start of JSP Body
ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
// Body segment of the performance log, ended after the footer markup.
ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
// A context marked invalid by the access check gets a warning instead of the page body.
if (!ctx.isValid() )
	{
	   out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.ADMIN_INFO_WARNING),-1));
	   
	   out.println(ctx.getMessage(ResourceList.ADMIN_INFO_HAVE_PRIVILEGE_TO_ACCESS )+"<br>");
	   out.println(ctx.getGUIContext().getLook().endParagraph());
    // The flag is reset because the context lives in the session; without this every later page of
    // the session would show the same warning.
    ctx.setValid(true);
    }
else 
{

// Client object carrying the escaped sync-failure and item-modified messages for scripts on the
// page.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL)));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED)));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n\n//to indicate if current user is in bidi region. \nvar isBidiUser = ");
out.print(
  LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) 
    ?
             "true"
    :
            "false"
    );
out.write(";\n\n//fix WPC0003147 we need to ignore client-side length check for Japan company as its input method needs to\n//input more chars and then convert them to the final string.\nvar ignoreLengthCheck = ");
// Client length checks are turned off when the default locale is `ja_JP`, since that input method
// types more characters before converting them.
out.print(
  Const.DEFAULT_LOCALE.equals("ja_JP") 
    ?
             "true"
    :
            "false"
    );
out.write(";\n\n</script>\n");
out.write("\n\n");

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //		Local Variables
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    CatalogBean ctg = null;
    ICatalog bean = null;
        
    // The catalog comes from the session basket; `bean` is its catalog interface and may be
    // replaced below by an edited selection's container.
    ctg = SessionBeanBasket.getCtg(ctx);
    
    bean = ctg.getBean();
    // Stays -1 unless the view check below runs and reads the catalog's object group.
    int groupId = -1;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //		View/Edit Selections Rights
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Check object type action: view
    ObjectTypeInfo.getObjectType(ObjectTypeInfo.Selection);
    ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Catalog__view_items);
       
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //		Manage Beans
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    ISelectBean[] actions = null;
    
    // The manager gets an empty action list, so no extra action beans are shown for this page.
    actions = new ISelectBean[0];
    
    SelectBeanManager manager = new SelectBeanManager(ctx, trigoRequest,
                                                        subMenu, 
                                                        ctx.getMessage(ResourceList.CATALOG_INFO_DYNAMIC_SELECTION),
                                                        "",
                                                        false, 
                                                        actions);
    
    // The form name also builds the client function names and the `doit` values
    // `query_edit_form_validate` and `query_edit_form_save` that the checks below compare against.
    String frm_name ="query_edit_form";
    String queryStringName = "d_query";
    
    
    
    new Form(ctx, frm_name);
    
    //  Validate the catalog id parameter
    Checks.checkCatalogId(trigoRequest.getParameter("ctg_id"));
    
    // An empty or missing `doit` means a plain display with no validation or save.
    String doit = StringUtils.checkString(trigoRequest.getParameter("doit"),"");

    String queryName = StringUtils.checkString(trigoRequest.getParameter("query_name"), "");

    //  Manage Dynamic Selection attributes
    String queryString = StringUtils.checkString(trigoRequest.getParameter(queryStringName), "");
    int selId = -1;

    DynamicSelection selection = null;
    // The posted `selection_id` is read through `Checks.checkSelectionId`; it is written back into
    // the form and the preview form, so the selection being edited or just saved stays tied to the
    // page.
    selId = Checks.checkSelectionId(trigoRequest.getParameter("selection_id"));
    
    // Built from the request; it supplies the back button and the hidden fields that carry the
    // return path through this page's forms.
    BackLink link = new BackLink(trigoRequest);

    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //		Get back catalog & selection beans based on request param
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    boolean canView = true;
    
    //  Check if the user can view the items of the catalog
    if (manager.getSequence() >= SelectBeanManager.PAGE_STEP 
        || 
        doit.equals("edit"))
    {
        ICatalog accessCatalog = bean;
        // When editing, the stored selection is loaded first so the check runs against the catalog
        // that contains it, falling back to the session catalog when it has none.
        if (doit.equals("edit"))
        {
            selection = ctx.getCatalogMgr().getSelectionById(selId, true);
            if (null != selection.getContainer())
            {
                accessCatalog = selection.getContainer();
            }
        }
        groupId = accessCatalog.getObjectGroupId();

        
        
        // The user needs the view-items right on that catalog's object group to create or change a
        // selection on it.
        if (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__view_items, groupId))
        {
            canView = false;
        }
        
    }
    
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //		If the user has enough privileges
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    ButtonList buttons = new ButtonList();

    if (!canView)
    {
        // The refusal names the session catalog in brackets after the message.
        out.println(UtilBean.showResult(ctx, 
            ctx.getMessage(ResourceList.CATALOG_INFO_NOT_ENOUGH_PRIVILEGES_TO_CREATE_EDIT_DYNAMIC_SELECTION) 
            + "(" + bean.getName() + ")."));
    }    
    else
    {
        // Edit mode copies the saved name and query into the form, switches the session catalog to
        // the selection's container when it has one, and jumps the manager to the page step so the
        // form appears directly.
        if (doit.equals("edit"))
        {
            queryName = selection.getName();
            queryString = selection.getQueryString();
            bean = selection.getContainer();
            if (null != bean)
            {
                ctg.setBean(bean);
            }
            
            // Go straight to customizing the renderer
            manager.setSequence(SelectBeanManager.PAGE_STEP);
        }
        else if (SelectBeanManager.PAGE_STEP == manager.getSequence())
        {
            try
            {
                bean = ctg.getBean();
                selection = ctx.getCatalogMgr()
                                    .buildDynamicSelection(queryName, queryString);

                selection.setId(selId);
            }
            catch (AustinException aex)
            {
                out.println(UtilBean.showError(ctx, "", aex));
            }
        }
        
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //
        //		Render the page
        //
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

out.write("\n\t\t\n        ");
// The manager's heading and information text are written before any validation result, so results
// appear under it.
out.print(manager.render(subMenu, ctx.getMessage(ResourceList.LOOKUP_INFO_DYNAMIC_ITEM_SELECTION), ctx.getMessage(ResourceList.LOOKUP_INFO_INFO_ABOUT_SCREEN)));
out.write("\n\t\t\t\t\n        ");

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //
        //		Validate the query
        //
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        if (selection != null 
            && ((doit.equals(frm_name + "_validate")
                || doit.equals(frm_name + "_save"))))
        {
            // -1 marks a query that could not be counted; `getSize` runs the query, and a failure
            // there is shown as an invalid-query error while the value stays -1.
            int returnVal = -1;
            
            try
            {
                returnVal = selection.getSize();
            }
            catch (Exception e)
            {
                AustinException aex = new AustinException(ctx.getMessage(ResourceList.CATALOG_ERROR_INVALID_QUERY), e);
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_INVALID_QUERY), aex));
            }
            
            try
            {
	            // Any count from zero up counts as a valid query, so a query matching no items can
	            // still be saved.
	            if (returnVal >= 0)
		            {
                    if (doit.equals(frm_name + "_save"))
                    {
                    	try
    					{
    					    // After storing, the selection's id is read back so the hidden fields
    					    // and preview form below point at the saved selection.
    					    selection.toDB();
                            // pick up the id of the saved selection
                            selId = selection.getId();
                            
                            
    						// The success message carries the item count and the HTML-escaped
    						// selection name and links to the selections console.
    						out.println(UtilBean.showResultWithLink (ctx,
    								ctx.getMessage(ResourceList.LOOKUP_INFO_VALID_QUERY,new Object[]{ new Integer(returnVal).toString(),StringUtils.escapeForHTML(queryName) }),
    								ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE, 
    								ResourceList.LOOKUP_INFO_PAGE_FOR_DETAILS_SUMMARY_FOR_ALL_SELECTIONS1));
    					}
    					catch (AustinException aex)
    					{
                            out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_ERROR_SAVING_SELECTION), aex));
    					}
                    }
                    else 
                    {
                    	// Validation alone only reports how many items the query returns.
                    	out.println(UtilBean.showResult(ctx,
                                ctx.getMessage(ResourceList.LOOKUP_INFO_VALID_QUERY_RETURN, new Object[]{new Integer(returnVal).toString()})));
                    }
		            }
		        else
		        {
                    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_INVALID_QUERY)));
		        }
            }
            catch (AustinException aex)
            {
                    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_INVALID_QUERY), aex));
            }
        }
        
       
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //
        //		JavaScript for client validation
        //
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

out.write("\n\t\t\t<script language=\"JavaScript\">\n\n\t\t\tfunction ");
out.print( frm_name);
out.write("_save()\n\t\t\t{\n\t\t\t\tvar f = document.");
out.print( frm_name);
out.write(";\n\t\t\t\tvar s = \"\";\n\t\t\t   s += checkInvalidString(f.query_name, '");
out.print(ctx.getMessage(ResourceList.LOOKUP_INFO_QUERY_NAME));
out.write("', null, null, true)\n\t\t\t\t\t+ checkText(f.");
out.print(queryStringName);
out.write(",'");
out.print( ctx.getMessage(ResourceList.CATALOG_INFO_CURRENT_QUERY));
out.write("');\n\t\t\t\tf.doit.value='");
out.print( frm_name);
out.write("_save';\n\t\t\t\tif (s != \"\")\n\t\t\t\t{\n\t\t\t\t\tshowFormError(s);\n\t\t\t\t\treturn false;\n\t\t\t\t}\n\t\t\t\tif (f.onsubmit())\n\t\t\t\t\tf.submit();\n\t\t\t}\n\n            function ");
out.print( frm_name);
out.write("_validate()\n            {\t\t\t\t\n                var f = document.");
out.print( frm_name);
out.write(";\n                var s = \"\";\n                s += checkInvalidString(f.query_name, '");
out.print(ctx.getMessage(ResourceList.LOOKUP_INFO_QUERY_NAME));
out.write("', null, null, true)\n                    + checkText(f.");
out.print(queryStringName);
out.write(", '");
out.print( ctx.getMessage(ResourceList.CATALOG_INFO_CURRENT_QUERY));
out.write("');\n                f.doit.value='");
out.print( frm_name);
// The form's `onsubmit` check always returns true, so submission depends on the checks inside the
// save and validate functions.
out.write("_validate';\n                if (s != \"\")\n                {\n                    showFormError(s);\n                    return false;\n                }\n                if (f.onsubmit())\n                    f.submit();\n            }\n\n            function check_");
out.print( frm_name);
out.write("()\n            {\n                var f = document.");
out.print( frm_name);
// Preview is refused while `selection_id` still holds the table's default value, since nothing can
// be previewed before a selection is saved.
out.write(";\n                var doit = f.doit.value;\n                return true;\n            }\n\n\t\t\tfunction cpf_submit(obj)\n\t\t\t{\n\t\t\t\tif(obj.selection_id.value=='");
out.print(GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE);
out.write("')\n\t\t\t\t{\n\t\t\t\t\tshowError(\"");
out.print( ctx.getMessage(ResourceList.CATEGORY_ERROR_NO_SELECTION_CREATED));
// The query form posts back to this same page.
out.write("\");\n\t\t\t\t\treturn false;\n\t\t\t\t}\n\t\t\t\telse\n\t\t\t\t{\n\t\t\t\t\treturn true;\n\t\t\t\t}\n\t\t\t}\n\n            </script>\n\n\n\n\t\t\t<form method=post name=\"");
out.print( frm_name);
out.write("\" action=\"");
out.print(Tools.getURL(ctx, subMenu));
out.write("\" onsubmit='return check_");
out.print(frm_name);
out.write("()'>\n\t\t\t<table><tr>\n\t\t\t<td><b>");
out.print(ctx.getMessage(ResourceList.CATALOG_INFO_ENTER_QUERY_NAME));
out.write("</b>&nbsp;<input type=text name=\"query_name\" size=30 value=\"");
// The name is HTML-escaped so quotes or markup in it cannot break the input's value attribute.
out.print(StringUtils.escapeForHTMLNoPreserve(queryName));
out.write("\"></td>\n\t\t\t</tr></table>\n\n\t\t\t");

    // The query text sits in a 20-row, 100-column text area, escaped so that markup inside the
    // query shows as text.
    String txtQuery =
        "<table><tr><td><textarea name=" + 
            queryStringName  + 
            " rows=20 cols=100>"
            + StringUtils.escapeForHTMLNoPreserve(queryString) 
            + "</textarea></td></tr></table>";

    // Single-column table titled with the selection-rule type, holding the query text area as its
    // only row.
    TableBean bean2 = 
        new TableBean(
            null, ctx, subMenu,
            DynamicRuleTypeEnum.SELECTION_RULE_ENUM.toString(ctx),
            1, null, null);
    
    bean2.addRow(new String[]{txtQuery});
    out.println(bean2.displayTable());

// `doit` is empty until a client function fills it; `sequence=3` and the current `selId` go back
// with every post, so after a save the saved id is sent.
out.write("\n\n\t\t\t\n\n\t\t\t<input type=hidden name=doit>\n\t\t\t<input type=hidden name=sequence value=3>\n\t\t\t<input type=hidden name=selection_id value='");
out.print(selId);
out.write("'>\n\t\t\t");
out.print(link.getIntoForm());
out.write("\n\t\t\t</form>\n\n");

    // Buttons in order: back, validate query, commit (save) and preview; the first two script
    // buttons call the client functions and cancel the normal click.
    buttons.addButton(ctx, link);
    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, 
        ctx.getMap(ResourceList.CATALOG_MAP_VALIDATE_QUERY),
        "onclick='" + frm_name + "_validate(); return false'",
        true));    
    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
            "onclick='" + frm_name + "_save(); return false'",
            true, null));    
    // The preview button submits the separate preview form, which `cpf_submit` guards.
    buttons.addButton(UtilBean.getSubmitButton(ctx, 
        ctx.getMap(ResourceList.CATALOG_MAP_PREVIEW_CURRENT_SELECTION),
        "cat_preview_form",
        true));
    // When editing a selection without a container, `bean` is null and both ids fall back to -1.
    int versId = bean==null? -1:bean.getVersionId();
    int ctgId = bean==null? -1:bean.getId();
    
    //  Link - catalog subtree dynamic selection
    BackLink catSubtreeLink = 
        link.addNewLink(
            Tools.getURL(ctx, subMenu),
            ctx.getMessage(ResourceList.LOOKUP_INFO_DYNAMIC_ITEM_SELECTION),
            new StringBuffer("")
                .append("<input type=hidden name=sequence value=3>")
                .append("<input type=hidden name=version_id value=").append(versId).append(">")
                .append("<input type=hidden name=catalog_id value=").append(ctgId).append(">")
                .append("<input type=hidden name=doit value=edit>")
                .append("<input type=hidden name=selection_id value=\"").append(selId).append("\">")
                .toString()
           );

// The preview form posts the selection id, the dynamic selection type, the version and catalog ids
// and the new back link to the selection preview page.
out.write("\n        <form method=\"post\" action=\"");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT));
out.write("\" name=cat_preview_form onsubmit='return cpf_submit(this)'>\n        <input type=hidden name=selection_id value=\"");
out.print(selId);
out.write("\">\n        <input type=hidden name=selection_type value=\"");
out.print(SelectionTypeEnum.DYNAMICSELECTION_ENUM.db);
out.write("\">\n        <input type=hidden name=version_id value=\"");
out.print(versId);
out.write("\">\n        <input type=hidden name=catalog_id value=\"");
out.print(ctgId);
out.write("\">\n        ");
out.print(catSubtreeLink.getIntoForm());
out.write("\n        </form>\n\n        ");

}

    // Printed in every valid-context case; when the user cannot view, no button was added and the
    // list is empty.
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu,buttons));
    
    out.println(buttons.toString());

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

}
 
    // Closes the body segment started after the header.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

// Client time is measured from the `initialTime` set in the page header until this script runs.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// A failure while stopping or recording the timer is only printed, so the rest of the page still
// gets written.
try {
timer.stop();
out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
AustinPerformance.update(subMenu,timer.getDiff());
} catch (Throwable t) {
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

} // end of try

 catch (Throwable t){
  // The user's locale setting, or an empty string, is added to the static error page URL so that
  // page can show in the user's language.
  String langSuffix = StringUtils.checkString(ctx.getSecurityContext().getUserSettingValue(UserSettingEnum.LOCALE_ENUM.db,"DEFAULT_INSTANCE"),"");
  String redirectToFatalError = "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "?locale=" + langSuffix +"\"\n" + 
        "</script>\n";
        
  try {
      // Exceptions that are not `AustinException` are logged in full before the page reacts.
      if (!(t instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", t);
      }
      // Show the stack trace instead of redirecting when exceptions are configured visible
      if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
          CharArrayWriter buffer = new CharArrayWriter(1000);
          PrintWriter stack = new PrintWriter(buffer);
          t.printStackTrace(stack);
          redirectToFatalError = UtilBean.showError(ctx, buffer.toString());
          stack.close();
      }               
  } catch (Throwable internalError) { // catch the internal error here but continue to redirect to fatal error
  } finally {
      out.println(redirectToFatalError);
  }
} 
// End of catch block


finally 
{ 
	try
	{ 
        // The first cleanup releases the page's own database work before the performance data is
        // written.
        ctx.getDBContext().cleanUp();  
        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));


        
        // A fresh transaction holds the performance dump, which returns the execution id used for
        // the profile link and is committed below.
        ctx.getDBContext().useTransaction();
        int executionId = ctx.getPerfLog().dump();

        try {
            // Optional link to a popup with the profile analysis page,
            // shown when the PERF_POPUP session object is set.
            Object popupPerf = ctx.getSessionContext().getFromSession("PERF_POPUP");
            // The profile link appears only when the session holds `PERF_POPUP`;
            // `showProfilePopup` is true on every path shown here.
            if ((null != popupPerf) && showProfilePopup) {
                String popupCall = "<b><u> Page Profile </u></b>";
                StringBuffer profileAnalysisPage =
                    new StringBuffer(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS))
                                        .append("?profile_id=")
                                        .append(executionId);
                
                // The button opens the profile analysis page for this execution id in a popup
                // window.
                popupCall = UtilBean.getSubmitButtonJS(ctx,  
                    popupCall,
                    new StringBuffer()
                        .append("onClick=\"openTrigoPopupWin('")
                        .append(profileAnalysisPage)
                        .append("'); return false;\"")
                        .toString(), false, null);
                
                out.println(
                        UtilBean.showResult(
                        ctx, 
                        new StringBuffer()
                            .append("Profile info for ")
                            .append(executionId)
                            .append(" ready at ")
                            .append(popupCall)
                            .toString()));
            }
        } catch(Throwable t) {
        	// A failure while building the profile link is logged and does not stop the commit
        	// that follows.
        	Logger.getLogger("jsp.footer").error("Could not display popup",t);
        }
        // A commit failure falls into the catch below, which rolls back and logs it.
        ctx.getDBContext().commit();
    } 
    catch (Throwable t)
    {
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback",t);
    }
    finally
	{ 
        // Runs after commit or rollback, so database resources are released on both paths.
        ctx.getDBContext().cleanUp(); 
    }
    
    // registered in begin	
    FuzaoThread.unregisterJSP(trigoRequest);
}
  
  // A forward requested during the page is carried out here, after all finally work, with the
  // stored parameters added.
  if (null != ctx && null != ctx.getGUIContext()
      && ctx.getGUIContext().isJSPForwardSet())
  {
      int counter = 0;
      StringBuffer forwardParams = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      
      // Parameters are joined as `?a=1&b=2`; they come from a `HashMap`, so their order is not
      // fixed, and neither keys nor values are URL-encoded.
      if (null != params && params.size() > 0)
      {
          for (Map.Entry entry : (Set<Map.Entry>) params.entrySet())
          {
              String key = (String) entry.getKey();
              String value = (String) entry.getValue();
              
              if (counter == 0) 
              {
                  forwardParams.append(new StringBuffer().append("?").append(key).append("=").append(value).append(""));
              }
              else
              {
                  forwardParams.append(new StringBuffer().append("&").append(key).append("=").append(value).append(""));
              }
              counter++;
          }
      }
      
      // The UTF-8 bytes of the parameters are read back as ISO-8859-1 characters, so each
      // non-ASCII character becomes one character per UTF-8 byte; `é`, for example, becomes two
      // characters.
      String URLFORWARD = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL())
                                .append(new String(forwardParams.toString().getBytes("UTF-8"),"ISO8859-1"))
                                .toString();
      
      // The stored URL is cleared because the context outlives the request, and leaving it set
      // would forward the next page again.
      ctx.getGUIContext().setJSPForwardURL(null);
      // Discards unflushed page output so the forward target starts with an empty response.
      out.clear();
      pageContext.forward(URLFORWARD);
      return;
  }

out.write("\n");
out.write("\n");
out.write("\n");

        } catch (Throwable t) {
            // Clears unflushed output before handing the error to the page context's exception
            // handling.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        } finally
        {
            // Runs on every path, including the login forward and the final forward, so tags and
            // the page context are always returned to the factory.
            while (!_jspx_bodyTagStack.empty()){
                ((Tag)_jspx_bodyTagStack.pop()).release();
            }
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
