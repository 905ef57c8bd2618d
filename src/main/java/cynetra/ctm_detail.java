/*
 * Renders the categorization map detail page and carries out its two write actions: saving a map's
 * header and deleting one mapping rule. The page first gets the per-session AustinContext and
 * sends unauthenticated users to the login page. It then works out page access, writes the shared
 * header, the breadcrumb and the session timeout script, and handles the doit command in a
 * transaction. After that it shows the map's name, file spec and hierarchy, a table of the map's
 * rules with the categories each rule maps to, and forms that post to the rule detail page. The
 * context holds the security state, the DB transaction, the perf log and any pending forward. The
 * write actions run before the map is read back, so the tables show the result of the change.
 */
package cynetra;

import com.ibm.ccd.common.appsvr.current.context.FuzaoRequest;
import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.enums.gen.SpecTypeEnum;
import com.ibm.ccd.common.enums.gen.UserSettingEnum;
import com.ibm.ccd.common.error.AustinException;
import com.ibm.ccd.common.gendb.GenCtgCmcCategmapCategories;
import com.ibm.ccd.common.gendb.GenCtgCmcCategmapCategoriesTable;
import com.ibm.ccd.common.gendb.GenCtgCmdCategmapDetail;
import com.ibm.ccd.common.gendb.GenCtgCmdCategmapDetailTable;
import com.ibm.ccd.common.gendb.GenCtgCtmCategorizationMap;
import com.ibm.ccd.common.gendb.GenCtgCtmCategorizationMapTable;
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
import com.ibm.ccd.common.selectBeans.BackLink;
import com.ibm.ccd.common.util.ButtonList;
import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.Const;
import com.ibm.ccd.common.util.FuzaoThread;
import com.ibm.ccd.common.util.LocaleUtils;
import com.ibm.ccd.common.util.StringUtils;
import com.ibm.ccd.connectivity.common.HTTPUtils;
import com.ibm.ccd.content.controls.CatalogCtrls;
import com.ibm.ccd.content.controls.SpecsCtrl;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.ISpec;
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

public class ctm_detail extends HttpJspBase
 {

  /**
   * Page id used for every lookup on this page: URL, title, access check, menu path, activity log
   * and perf timing.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CTM_DETAIL;
  static final String cvsHeader = "$Header: //depot/dev/release/5_3_2/FP017/public_html/cynetra/ctm_detail.jsp#1 $";
  static final String cvsTagName = "$Name$";
  /**
   * Command values carried in the hidden doit field; the delete command is handled on this page,
   * while the edit and insert commands are sent with forms aimed at the rule detail page.
   */
  static String rEDIT = "edit_cmd";
  static String rDELE = "dele_cmd";
  static String rINSE = "inse_cmd";

    /**
     * Static flag shared by every request; the double check under synchronized(this) in
     * _jspService runs _jspx_init once, and since that method is empty it only records the first
     * call.
     */
    private static boolean _jspx_inited = false;
    public final void _jspx_init()
      throws JspException
    {
    }

    /**
     * Returns "" for null and otherwise copies the string, replacing the five HTML-special
     * characters with entities; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Used for
     * the map name, the file attribute hidden inputs and the bookmark query string.
     */
    private static String escapeHtml(String s)
    {
      if (s == null)
        return "";
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++)
      {
        char c = s.charAt(i);
        switch (c)
        {
          case '&': sb.append("&amp;"); break;
          case '<': sb.append("&lt;"); break;
          case '>': sb.append("&gt;"); break;
          case '"': sb.append("&quot;"); break;
          case '\'': sb.append("&#39;"); break;
          default: sb.append(c);
        }
      }
      return sb.toString();
    }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;

    // Nothing in the shown body pushes onto this stack; the outer finally pops and releases
    // whatever is on it.
    Stack _jspxTagStack = new Stack();

    try {
      if (_jspx_inited == false) {
        synchronized (this) {
          if (_jspx_inited == false) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates a page context with a session, an 8192-character buffer and autoflush; the buffer
      // is what lets out.clear() discard output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- {COPYRIGHT-TOP} -\n- Licensed Materials - Property of Example Corp\n- 5724-I68\n-\n- (C) Copyright Example Corp. 2000, 2006\n-\n- US Government Users Restricted Rights - Use, duplication, or\n- disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n- {COPYRIGHT-END} -->\n\n"); out.write("\n");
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
      out.write("\n\n\n");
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

	HTTPUtils.setHttpServletResponseHeadersForHTML(response);

      out.write("\n\n");
      out.write("\n\n\n");
			AustinContext ctx = null;
			// Locking the session keeps two parallel requests of the same session from each
			// creating a context; the first creates one and stores it in session scope, and later
			// requests reuse it.
			synchronized (session)
			{
				ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null)
				{
					try {
						// Both failure paths throw out of the method body and reach the outermost
						// catch, which passes them to handlePageException.
						ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "com.ibm.ccd.common.context.AustinContext");
					} catch (ClassNotFoundException exc) {
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class " + "com.ibm.ccd.common.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}

			}
      out.write("\n<html ");
      
  // Right-to-left layout is chosen from the session locale, before any locale parameter of this
  // request is applied further down.
  if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
  {
    out.write(" dir=\"RTL\" ");
  }

      out.write(">\n");
// From here on every parameter read goes through the wrapper, including the ones taken inside the
// body.
request = new FuzaoRequest(request);

			// Stays true on this page; it only gates the profile popup shown in the finally block.
			boolean perfPopupAllowed = true;

      
	// A trigo_login parameter makes the context initialize itself from the request before validity
	// is checked, so a login carried in the request can make this same request valid.
	String trigoLogin = StringUtils.checkString(request.getParameter("trigo_login"), null);
	if (null != trigoLogin)
	{
		ctx.initializeContextFromRequest(request);
	}
	
	if (!ctx.getSecurityContext().isValid())
	{
		
		// The current URL with its query is kept for after login only when the page is the secure
		// invoker page or trigo_login was sent; otherwise it is null.
		String forwardURL = (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == trigoLogin) ? null
				: request.getRequestURI() + "?" + request.getQueryString();
		ctx.getGUIContext().setJSPForwardURL(forwardURL);
		
		// Discards the buffered markup already written so the forward can go ahead, and the return
		// skips the page, so the inner finally, which unregisters and dumps the perf log, does not
		// run on this path.
		out.clear();
		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		
		return;

	} 
	try
	{
		// Paired with unregisterJSP in the inner finally, which runs on every path past this
		// point.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu), request );
		ctx.getPerfLog().reset() ;
		// The Page:: entry opened here is closed in the inner finally, so it covers the body and
		// any error output.
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
		
		// The view permission is looked up by the page id plus "__view".
		int objectActionId = ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view");
		
		boolean hasAccess = ctx.getSecurityContext().hasAccess(objectActionId);
		
			
			// View actions named for the enterprise page, or ending in PANE__view or SERVER__view,
			// are granted whatever the security context says.
			if (
				ObjectActionInfo.getObjectActionName(objectActionId).equals("PAGE_OBJ_TRIGO_ENTERPRISE__view") ||
				ObjectActionInfo.getObjectActionName(objectActionId).endsWith("PANE__view") ||
				ObjectActionInfo.getObjectActionName(objectActionId).endsWith("SERVER__view")
				)
			{
				hasAccess = true;
			}
		
		
		
		// Pages such as sign out, no privilege and renderer can never count as lacking access,
		// even when hasAccess is false.
		boolean noAccess =
				subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
				subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
				(!hasAccess) &&
				subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
				subMenu != ResourceList.PAGE_OBJ_RENDERER && 
				subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
				subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
		// Pages flagged for Austin users only are blocked for anyone whose context is not Austin.
		boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
		
		// help pages are never marked invalid
		if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
		{
			// The flag is read further down to replace the body with a no-privilege warning, and
			// it is set back to true there.
			ctx.setValid(false);
		}
		
		ctx.getGUIContext().setCurrentSubMenu(subMenu);
		// Company used for the activity log when the user is an Austin user.
		int myComId = ctx.getCompanyId();
		
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n");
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
  String fontStr = "";
	// fontStr is inserted into the popup table cell of the show() script below; it stays empty
	// unless GB18030 is enabled in the configuration.
	if ((Configuration.getValue("GB18030_enabled","off")).equals("on")) {
		// GB18030 font family for the popup text
		fontStr = "style=\"font-family:\u5b8b\u4f53-18030\""; 
	}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // The client script measures the text width with a hidden zero-size popup, then shows the
      // real popup at the event offset with that width and a height of 25.
      out.write("\n<script language=\"JavaScript\">\nvar pagectx = new Object();\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    \n    var display=\'<table><tr><td nowrap ");
      out.print( fontStr );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>\';     \n\n    var selectedIndex = obj.selectedIndex;\n\n    // If nothing is selected the index will be -1\n    // which we don\'t want to attempt to retrieve the text for...\n    if (selectedIndex >= 0)\n    {\n        display+=obj.options[obj.selectedIndex].text;\n    }\n\n    display+=\'</td></tr></table>\';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n</script>\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>");
      out.write("\n");

		// Starts the server-side timer that is stopped in the footer and reported as Server (ms).
		AustinTimer timer = new AustinTimer();
		
		// The locale parameter is split on underscores into language, country and variant;
		// "fr_CA_X" gives fr, CA and X, while "de" gives de with empty country and variant. An
		// empty value or the text "null" is ignored.
		String langCountryVar = request.getParameter("locale");
		if ((null != langCountryVar) && (!langCountryVar.equals("")) && (!langCountryVar.equals("null")))
		{
			String language = "";
			String country = "";
    		String variant = "";
    		
			StringTokenizer st = new StringTokenizer(langCountryVar, "_");
			
    		if (st.hasMoreTokens())
    		{
    			language = st.nextToken();
    			if (st.hasMoreTokens())
    			{
    				country = st.nextToken();
    				if (st.hasMoreTokens())
    				{
    					variant = st.nextToken();
    				}
    			}
    		}
    		
			// When there is no closest match, null leaves the session locale unchanged.
			Locale loc = LocaleUtils.getClosestMatchingLocaleForUserInterfaceDisplay(language, country, variant);
			if (loc != null)
			{
				ctx.getLocaleContext().setLocale(loc);
			}
		}
		
		// Bit 1 of the log flag turns on activity logging; one row is stored per page view with
		// the user, the company and this page id.
		if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
		{
			int uid = ctx.getSecurityContext().getUserId();
			// Austin users are logged under the context company, others under the company in their
			// security context.
			int icompanyId = ctx.isAustin()?myComId:ctx.getSecurityContext().getCompanyId();
			GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(uid, icompanyId, subMenu, new Date()));
		}
		ctx.getLocalContext().setPage(subMenu);
		ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
		if (null != request.getParameter("display_look"))
		{
			// A display_look parameter rebuilds the look before its style sheet is written into
			// the head below.
			ctx.getGUIContext().buildLook(request.getParameter("display_look"));
		}
      out.write("\n\n<html ");
      
  if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
  {
    out.write(" dir=\"RTL\" ");
  }

      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<link rel=stylesheet type=\"text/css\" href=\"/css/tab_style.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n<script type=\"text/javascript\" src=\"/js/util/menu4_utils.js\"></script>\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n\n\nMenu.prototype.__original_destroy = Menu.prototype.destroy;\n\nMenu.prototype.destroy = function () {\n    try {\n      this.__original_destroy();\n    } catch(e) { // ignore any exception that might bethrown\n    }\n};\n\n\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");

	// Falls back to 1800 seconds, and the warning comes a sixth of that before expiry. With 1800
	// the warning is 300 seconds, the client timer is (1800-300)*1000 = 1500000 ms, and the
	// message shows 300/60 = 5 minutes.
	int maxInactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	int NumberOfSecondsPriorWarning = maxInactive/6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    \n    if (parent){\n\t        parent.top.lastPostTime = (new Date()).valueOf();\n        }//This will take care of any child and parent frame timer issues.\n    if (opener){\n\t        opener.top.lastPostTime = (new Date()).valueOf();\n        }// This will take care of the scenario where current window is opened as a popup \n    \n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactive-NumberOfSecondsPriorWarning)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+(NumberOfSecondsPriorWarning/60)}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactive-NumberOfSecondsPriorWarning)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactive-NumberOfSecondsPriorWarning)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function reset");
      out.write("TrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactive-NumberOfSecondsPriorWarning)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n\n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{""+(NumberOfSecondsPriorWarning/60)})));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactive-NumberOfSecondsPriorWarning)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactive-NumberOfSecondsPriorWarning)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactive-NumberOfSecondsPriorWarning)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactive-NumberOfSecondsPriorWarning)*1000);
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
  // Builds the breadcrumb from the current menu up to the root. Each pass wraps the cells built so
  // far behind a link to the parent and a separator, so the cells read from root to current page.
  StringBuffer path = new StringBuffer();
	StringBuffer partialMenu = new StringBuffer();
	TopMenu2 menuLevelScan = ctx.getMenu(subMenu);
  IColorScheme scheme = ctx.getGUIContext().getColorScheme(menuLevelScan.getColorSchemeName());
	path.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	partialMenu.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	partialMenu.append( "<b><font color='#111111'>");
	// The current page comes first as bold text without a link.
	partialMenu.append(  menuLevelScan.getMainPageName(ctx));
	partialMenu.append( "</font></b></td>");
	while (menuLevelScan.getParentMenu() != null) {
		menuLevelScan = menuLevelScan.getParentMenu();
		// The root menu is labelled by its name, the other ancestors by their main page name. For
		// page C under B under A the result is A, separator, B, separator, C, with A and B as
		// links.
		String menuLabel = (null == menuLevelScan.getParentMenu()) ? menuLevelScan.getName() : menuLevelScan.getMainPageName(ctx);
		StringBuffer partialMenuTemp = partialMenu;
		partialMenu = new StringBuffer();
		partialMenu.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		partialMenu.append( ctx.getPageURL(menuLevelScan.getMainPageId()) );
		partialMenu.append( "'><b><font color='#111111'>");
		partialMenu.append( menuLabel );
		partialMenu.append( "</font></b></a></td>");
		partialMenu.append( "<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>" );
		partialMenu.append( partialMenuTemp );
	}
	path.append( partialMenu );
	path.append( "</tr></table>" );
  
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\nvar page_bookmark_mylinks_groupid = '';\n");

	// For addable or bookmarkable pages, rebuilds this page's link with every request parameter
	// HTML-escaped, the first after "?" and the rest after "&", and hands it to the left frame's
	// last-visited module.
	if (ctx.getPageAddFlag(subMenu) || ctx.getPageBookmarkableFlag(subMenu)) {
		StringBuffer buffer = new StringBuffer( "<a class=popupMenu target=rightframe href=\"" );
		buffer.append( ctx.getPageURL(subMenu) );
		Enumeration paramNames = request.getParameterNames();
		if ( paramNames.hasMoreElements() )
		{
			buffer.append( "?" );
			String pname = ( String )( paramNames.nextElement() );
			buffer.append( escapeHtml( pname ) );
			buffer.append( "=" );
			buffer.append( escapeHtml( request.getParameter( pname ) ) );
			
			while( paramNames.hasMoreElements() )
			{
				buffer.append( "&" );
				pname = ( String )( paramNames.nextElement() );
				buffer.append( escapeHtml( pname ) );
				buffer.append( "=" );
				buffer.append( escapeHtml( request.getParameter( pname ) ) );
			}
		}
		buffer.append("\"><td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
		buffer.append(ctx.getPageTitle(subMenu));
		buffer.append("</td></a>");
		String addlink = buffer.toString();

      out.write("\n   page_bookmark_mylinks_submenu_id = \'");
      out.print(ctx.getPageId(subMenu));
      // Each frame lookup is null-checked, so the link is only added when the expected frame
      // layout and module object exist.
      out.write("\';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink(\'");
      out.print(subMenu);
      out.write("\', \'");
      out.print(StringUtils.escapeForJS(addlink));
      out.write("\');\n           }\n        }\n    }\n");

	}

      // Writes the breadcrumb into the parent window's path_of_active_page element, if there is
      // one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

		out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
		out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");
		// Ends the header timing and starts the body timing; the body timing ends after the body,
		// whichever branch is taken.
		ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
		ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
		
      		// An invalid context shows only the no-privilege warning, and the flag is reset so
      		// later pages of the session are not blocked by it.
      		if (!ctx.isValid())
      		{
	      		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.ADMIN_INFO_WARNING), -1));
	          out.println(ctx.getMessage(ResourceList.ADMIN_INFO_HAVE_PRIVILEGE_TO_ACCESS) + "<br>");
	          out.println(ctx.getGUIContext().getLook().endParagraph());
	          ctx.setValid(true);
	      	}
      		else
      		{	
		

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL)) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED)) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n\n//to indicate if current user is in bidi region. \nvar isBidiUser = ");
      out.print( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ? "true" : "false" );
      out.write(";\n\n//fix WPC0003147 we need to ignore client-side length check for Japan company as its input method needs to\n//input more chars and then convert them to the final string.\nvar ignoreLengthCheck = ");
      out.print( Const.DEFAULT_LOCALE.equals("ja_JP") ? "true" : "false");
      out.write(";\n\n</script>\n");
      out.write("\n\n\n");

		// Missing or unparsable parameters default to "" for strings and -1 for ids, and -1 for
		// ctm_id means the map is new.
		String doit = StringUtils.checkString(request.getParameter("doit"), "");
		int ctm_id = StringUtils.checkInt(request.getParameter("ctm_id"), -1);
		int cmd_id = StringUtils.checkInt(request.getParameter("cmd_id"), -1);
		int file_spec_id = StringUtils.checkInt(request.getParameter("file_spec_id"), -1);
		int cat_tree_id = StringUtils.checkInt(request.getParameter("cat_tree_id"), -1);
		String file_attribute = StringUtils.checkString(request.getParameter("file_attribute"), "");
		String ctm_map_name = StringUtils.checkString(request.getParameter("ctm_map_name"), "");

		// Saves the map header in one transaction. A new map gets its id from the sequence, while
		// an existing map's row is deleted and inserted again with the posted values.
		if ("submit_ctm".equals(doit))
		{
			ctx.getDBContext().useTransaction();
			
			try
			{
				if (ctm_id == -1) 
				{
					ctm_id =  GenCtgCtmCategorizationMapTable.getSequence(ctx);
				} else
				{
					GenCtgCtmCategorizationMapTable.delByCategoryMapId(ctx, ctx.getCompanyId(), ctm_id);
				}
				// Commas in the file attribute list become pipes before storage, so "3,7" is
				// stored as "3|7".
				GenCtgCtmCategorizationMapTable.insertAll(ctx, new GenCtgCtmCategorizationMap(ctx.getCompanyId(), ctm_id, ctm_map_name, file_spec_id, cat_tree_id, file_attribute.replace(',','|'), 1));
				ctx.getDBContext().commit();
				out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_CAT_MAP_SUCCESS_ADD_UPDATE)));
				// After a save the page continues in edit mode for the saved map, so the rule
				// buttons appear.
				doit = "edit_ctm";
			} catch (Exception exc)
			{
				// On failure the transaction is rolled back and doit stays submit_ctm, so the page
				// renders without edit mode or its rule buttons.
				ctx.getDBContext().rollback();
				out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_INSERT_UPDATE_FOR_CATEGORY_MAP_FAIL,new Object[]{ctm_map_name}), exc));
			}
		}

		// Deletes the selected rule: its category rows first, then the detail row, committed
		// together. Only an AustinException is caught here; any other failure reaches the
		// page-level catch, which writes the error redirect.
		if (rDELE.equals(doit) && cmd_id !=-1)
		{
			ctx.getDBContext().useTransaction();
			try
			{
				GenCtgCmcCategmapCategoriesTable.delByDetailId(ctx, ctx.getCompanyId(), cmd_id);
				GenCtgCmdCategmapDetailTable.delByDetailId(ctx, ctx.getCompanyId(), cmd_id);
				ctx.getDBContext().commit();
				doit = "edit_ctm";
			} catch (AustinException exc)
			{
				ctx.getDBContext().rollback();
				out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_COULD_NOT_DEL_CATEGORIZATION_DETAIL), exc));
			}
		}

		// The back link list gets a new entry that returns to this page in edit mode with the
		// current ctm_id and cmd_id; the rule detail page uses it as its way back.
		BackLink backlink = new BackLink(request);
		ButtonList buttonList = new ButtonList();
		buttonList.addButton(ctx,backlink);
		BackLink buttonLink = backlink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_MAP_DETAIL), "<input type=hidden name=doit value=edit_ctm>" + 
			"<input type=hidden name=ctm_id value=" + ctm_id +">" + 
			"<input type=hidden name=cmd_id value=" + cmd_id +">");

		// edit enables the rule buttons, and add_new switches the header to input fields and hides
		// the rule list.
		boolean edit = "edit_ctm".equals(doit) || "inse_ctm".equals(doit);
		boolean add_new = "inse_ctm".equals(doit);

		out.println("<form method=post name=cmd_sel_form action='" + Tools.getURL(ctx, subMenu) +"'>");

		// Outside insert mode the stored map overrides the posted tree, spec, attributes and name,
		// so everything shown below comes from the database.
		if (!"inse_ctm".equals(doit))
		{
			GenCtgCtmCategorizationMap ctm = GenCtgCtmCategorizationMapTable.getByCategoryMapId(ctx, ctx.getCompanyId(), ctm_id);
			cat_tree_id = ctm.getCattreeId();
			file_spec_id = ctm.getFilespecId();
			file_attribute = StringUtils.checkString(ctm.getDeffileAttr(), "");
			ctm_map_name = ctm.getCategmapName();
		}
            
		TableBean tb = new TableBean(request, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORIZATION_MAP), 2, null, null, "");

		String col[] = new String[2];
		String row[] = new String[1];


		col[0] = "Map Name";
		// In insert mode the name is an input that update_ctm checks for emptiness; otherwise it
		// is shown as escaped text.
		col[1] = add_new ? "<input type='text' name='ctm_map_name' size=40 value='" + escapeHtml(ctm_map_name) + "'>" : escapeHtml(ctm_map_name);
		tb.addRow(col);

		col[0] = "File Specification";
		// The spec dropdown is limited to file specs; outside insert mode only the spec name is
		// shown.
		col[1] = add_new ? new SpecsCtrl(ctx, "file_spec_id", file_spec_id+"",SpecTypeEnum.FILE_SPEC_ENUM, false).toString() : ctx.getCatalogMgr().getSpecNameById(file_spec_id);
		tb.addRow(col);

		col[0] = "Hierarchy";
		col[1] = add_new ? CatalogCtrls.newDropDownCategoryTrees(ctx, "cat_tree_id", cat_tree_id).toString() : ctx.getCatalogMgr().getCategoryTreeNameById(cat_tree_id);
		tb.addRow(col);

		if (add_new)
		{
			// The commit button runs update_ctm() instead of a plain submit, so the name check
			// happens and doit is set to submit_ctm.
			row[0] = "<center>" + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='update_ctm(); return false'", true, null) + "</center>";
			tb.addRow(row, new String [] {"colspan=2"});
		}
		out.println(tb.displayTable() + "<br><br>");

		// Loads the rules of this map; they drive both the table and whether the edit and delete
		// buttons appear.
		GenCtgCmdCategmapDetail cmd[] = GenCtgCmdCategmapDetailTable.getByMapId(ctx, ctx.getCompanyId(), ctm_id);

		if (add_new)
		{}
		else
		{
			if (cmd.length < 1)
				out.println("No mapping rules found.<br><br>");
			else
			{
				// The first layout shows the regex flag, expression and mapped categories. The
				// second layout adds a column listing the file attribute nodes each rule uses.
				if (file_attribute != "")
				{
					String col2[] = new String[4];
					col2[0] = "";
					col2[1] = "Regular Expression";
					col2[2] = "Expression";
					col2[3] = "Categories Mapped To";
					
					tb = new TableBean(request, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_MAPPING_DETAILS), col2.length, col2, null, "");
					
					for (int i=0;i<cmd.length;i++)
					{
						int col2cnt = 0;
						// Each rule gets a radio button carrying its detail id, and
						// submit_action_form() reads the selected one.
						col2[col2cnt++] = "<input type=radio name=radio_cmd_id value='" + cmd[i].getDetailId() + "'>";
						col2[col2cnt++] = cmd[i].getIsregexp();
						col2[col2cnt++] = cmd[i].getExpression();
					
						GenCtgCmcCategmapCategories cmc[] = GenCtgCmcCategmapCategoriesTable.getByDetailId(ctx, ctx.getCompanyId(), cmd[i].getDetailId());
						// With no category rows the cell shows the none-selected message;
						// otherwise it shows a nested one-column table of category names resolved
						// in the map's hierarchy.
						if (cmc.length < 1)
						{
							col2[col2cnt] = ctx.getMessage(ResourceList.SELECTBEANS_INFO_NONE_SELECTED);
						}
						else
						{	
							TableBean tbCat = new TableBean(null, ctx, subMenu, "", 1, null, null);
							tbCat.setType(1);
							
							ICategoryTree cattree = ctx.getCatalogMgr().getCategoryTreeById(cat_tree_id);
							
							for (int j=0;j<cmc.length;j++)
							{
								int category_id = cmc[j].getCategoryId();
								String col3[] = new String[1];
								col3[0] = cattree.getCategory(category_id).getName();
								tbCat.addRow(col3);
							}
							col2[col2cnt] = tbCat.displayTable();
						}
						tb.addRow(col2);
					}
					out.println(tb.displayTable());
				}
				else
				{
					String col2[] = new String[5];
					col2[0] = "";
					col2[1] = ctx.getMessage(ResourceList.CATEGORY_INFO_FILE_ATTRIBUTE);
					col2[2] = ctx.getMessage(ResourceList.CATEGORY_INFO_REGEXP);
					col2[3] = ctx.getMessage(ResourceList.CATEGORY_INFO_KEY_WORDS);
					col2[4] = ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORIES_MAPPED_TO);					
					tb = new TableBean(request, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_MAPPING_DETAILS), col2.length, col2, null, "");
					for (int i=0;i<cmd.length;i++)
					{
						int col2cnt = 0;
						col2[col2cnt++] = "<input type=radio name=radio_cmd_id value='" + cmd[i].getDetailId() + "'>";
						
						// The rule's file attribute is a pipe-separated list of node ids, each
						// looked up in the map's file spec. "12|40" gives two rows, the names of
						// nodes 12 and 40, and a token that is not a number throws, which the
						// page-level catch turns into the error redirect.
						StringTokenizer st = new StringTokenizer(cmd[i].getFileAttr(), "|");
						if (!st.hasMoreTokens()) 
							col2[col2cnt++] = ctx.getMessage(ResourceList.GENERAL_INFO_NONE_SELECTED);
						else 
						{
							TableBean tbCat = new TableBean(null, ctx, subMenu, "", 1, null, null);
							tbCat.setType(1);
							
							ISpec spec = ctx.getCatalogMgr().getSpecById(file_spec_id);
							while (st.hasMoreTokens()) 
							{
								String col3[] = new String[1];
								col3[0] = spec.getINode(Integer.parseInt(st.nextToken())).getName();
								tbCat.addRow(col3);
							}
							// The counter advances past each cell, so the regex flag, expression
							// and categories land in columns 2 to 4.
							col2[col2cnt++] = tbCat.displayTable();
						}
					
						col2[col2cnt++] = cmd[i].getIsregexp();
						col2[col2cnt++] = cmd[i].getExpression();
					
						GenCtgCmcCategmapCategories cmc[] = GenCtgCmcCategmapCategoriesTable.getByDetailId(ctx, ctx.getCompanyId(), cmd[i].getDetailId());
						if (cmc.length < 1)
						{
							col2[col2cnt] = ctx.getMessage(ResourceList.SELECTBEANS_INFO_NONE_SELECTED);
						}
						else
						{	
							TableBean tbCat = new TableBean(null, ctx, subMenu, "", 1, null, null);
							tbCat.setType(1);
							
							ICategoryTree cattree = ctx.getCatalogMgr().getCategoryTreeById(cat_tree_id);
							
							for (int j=0;j<cmc.length;j++)
							{
								int category_id = cmc[j].getCategoryId();
								String col3[] = new String[1];
								col3[0] = cattree.getCategory(category_id).getName();
								tbCat.addRow(col3);
							}
							col2[col2cnt] = tbCat.displayTable();
						}
						tb.addRow(col2);
					}
					out.println(tb.displayTable() + "<br><br>");
				}
			}

			// The New button is shown in edit mode; edit and delete need an existing rule to
			// select, so they are added only when there is at least one.
			if (edit)
			{
				buttonList.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), ctx.getMessage(ResourceList.CATEGORY_INFO_CREATE_NEW_RULE), "add_new_rule", true,ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW)));
				if (cmd.length > 0)
				{
					buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG), ctx.getMessage(ResourceList.CATEGORY_INFO_EDIT_SELECTED_RULE), "onClick='submit_action_form(\"" + rEDIT + "\"); return false'", true,ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_EDIT)));
					buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), ctx.getMessage(ResourceList.CATEGORY_INFO_DELETE_SELECTED_RULE), "onClick='submit_action_form(\"" + rDELE + "\"); return false'", true,ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE)));
				}
			}

      // doit and cmd_id are left empty here and are filled by do_submit() or update_ctm() before
      // the form is sent; the other fields carry the map context forward.
      out.write("\n\n<input type=hidden name=doit>\n<input type=hidden name=cmd_id>\n<input type=hidden name=ctm_id value='");
      out.print(ctm_id);
      out.write("'>\n<input type=hidden name=cat_tree_id value='");
      out.print(cat_tree_id);
      out.write("'>\n<input type=hidden name=file_spec_id value='");
      out.print(file_spec_id);
      out.write("'>\n<input type=hidden name=file_attribute value='");
      out.print(escapeHtml(file_attribute));
      out.write("'>\n");
      out.print(backlink.getIntoForm());
      out.write("\n</form>\n");
      out.print(buttonList);
      out.write("\n");

		}

      // The add_new_rule form name matches the string given to the New button, and it sends the
      // insert command with the map context to the rule detail page.
      out.write("\n\n<p>\n\n<form method=\"post\" name=add_new_rule action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_RULE_DETAIL) );
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='");
      out.print(rINSE);
      out.write("'>\n<input type=hidden name=ctm_id value='");
      out.print(ctm_id);
      out.write("'>\n<input type=hidden name=cat_tree_id value='");
      out.print(cat_tree_id);
      out.write("'>\n<input type=hidden name=file_spec_id value='");
      out.print(file_spec_id);
      out.write("'>\n<input type=hidden name=file_attribute value='");
      out.print(escapeHtml(file_attribute));
      out.write("'>\n");
      // Uses the back link that returns to this page in edit mode, so the rule page can come back
      // to this map.
      out.print(buttonLink.getIntoForm());
      // submit_action_form() requires a selected rule. do_submit() sends the edit command to the
      // rule detail page with the edit-mode back link, and sends the delete command back to this
      // page after a confirmation. update_ctm() sets doit to submit_ctm and refuses an empty name.
      out.write("\n</form>\n\n<script language=\"JavaScript\">\n// checkbox related stuff\nfunction submit_action_form(type)\n{\n    var f = document.cmd_sel_form;\n    var sel_radio = get_selected_radio(f.radio_cmd_id);\n    if (sel_radio == null)\n    {\n        showError('You must select a categorization mapping detail.');\n        return;\n    }\n    do_submit(type, sel_radio.value);\n}\n\nfunction update_ctm()\n{\n    var f = document.cmd_sel_form;\n    f.doit.value='submit_ctm';\n    f.sBackLink.value = '");
      out.print(backlink.getCurrent());
      out.write("';\n    if (f.ctm_map_name.value == \"\")\n    {\n        showError('");
      out.print(ctx.getJavaScriptMessage(ResourceList.CATEGORY_ERROR_MUST_ENTER_NAME_FOR_CATEGORY_MAPPING));
      out.write("');\n        return;\n    }\n    f.submit();\n}\n\nfunction do_submit(type, cmd_id)\n{\n    var f = document.cmd_sel_form;\n    f.cmd_id.value = cmd_id;\n\n    if (type == '");
      out.print(rEDIT);
      out.write("')\n    {\n        f.doit.value ='");
      out.print(rEDIT);
      out.write("';\n        f.sBackLink.value = '");
      out.print(buttonLink.getCurrent());
      out.write("';\n        f.action = '");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_RULE_DETAIL) );
      out.write("';\n    }\n    else if (type == '");
      out.print(rDELE);
      out.write("')\n    {\n        f.doit.value ='");
      out.print(rDELE);
      out.write("';\n        f.action = '");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL) );
      out.write("';\n        f.sBackLink.value = '");
      out.print(backlink.getCurrent());
      out.write("';\n        if (!confirm('");
      out.print(ctx.getJavaScriptMessage(ResourceList.CATEGORY_INFO_SURE_WANT_TO_DELETE_SELECTED_RULE));
      out.write("'))\n            return;\n    }\n    else\n    {\n        alert (\"invalid type: \" + type);\n        return;\n    }\n    f.submit();\n}\n\n</script>\n\n");
      // The form output by TableBean goes after this page's own forms.
      out.print( TableBean.displayForm(ctx, request, subMenu) );
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
      }
		ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from the initialTime variable set in the header script.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
      
          try
          {             
              // The server time is written into the client script and recorded for this page id; a
              // failure here is only printed so the footer still completes.
              timer.stop();
              out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");  
              AustinPerformance.update(subMenu, timer.getDiff());
          }
          catch (Throwable exc)
          {
                exc.printStackTrace ();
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
	}
			catch (Throwable exc)
			{
				String userLocale = StringUtils.checkString(ctx.getSecurityContext().getUserSettingValue(UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE"), "");
				String errorOutput = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "?locale=" + userLocale + "\"\n" + "</script>\n";
				try
				{
					// Failures other than AustinException are also logged with their stack trace.
					if (! (exc instanceof AustinException))
					{
						Logger.getLogger("jsp.footer").error("Not an AustinException",exc);
					}
					// When exception_visible is "true" and the user is an Austin user, the stack
					// trace is shown on the page instead of the redirect.
					if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
					{
						CharArrayWriter cw = new CharArrayWriter(1000);
						PrintWriter pw = new PrintWriter(cw);
						exc.printStackTrace(pw);
						errorOutput = UtilBean.showError(ctx, cw.toString());
						pw.close();
					}
				}
				catch (Throwable nothingexc)
				{}
				finally
				{
					// Printed in finally, so some error output still goes out even if building the
					// message throws.
					out.println(errorOutput);
				}
			}
			finally
			{
				// Closes the page transaction, then uses a fresh transaction to end the page
				// timing and store the perf log; on any failure it rolls back, and the connection
				// is cleaned up either way.
				try
				{
					//clean up here
				    ctx.getDBContext().cleanUp();
					ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
					ctx.getDBContext().useTransaction();
					// The id returned by the dump is what the profile analysis link below opens.
					int profileId = ctx.getPerfLog().dump();
					try
					{   if (null != ctx.getSessionContext().getFromSession("PERF_POPUP") && perfPopupAllowed)
						{
							String url = Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS) + "?profile_id=" + profileId;
							String popupCall = "<b><u> Page Profile </u></b>";
							String html = UtilBean.getSubmitButtonJS(ctx, popupCall, "onClick=\"openTrigoPopupWin('" + url + "'); return false;\"", false, null);
							out.println(UtilBean.showResult(ctx, "Profile info for " + profileId + " ready at " + html));
						}
					}
					catch(Throwable t)
					{
						Logger.getLogger("jsp.footer").error("Could not display popup",t);
					}
					ctx.getDBContext().commit();
				}
				catch(Throwable exc)
				{
					ctx.getDBContext().rollback();
					exc.printStackTrace();
					Logger.getLogger("jsp.footer").error("Performance: rollback",exc);
				}
				finally
				{
					ctx.getDBContext().cleanUp();
				}
				// Runs after both success and error paths, matching the registration made before
				// the access checks.
				FuzaoThread.unregisterJSP(request);
			}
			
			if (null != ctx)
			{
				if (null != ctx.getGUIContext())
				{
					// A forward URL set on the GUI context during the request is carried out here.
					// Its parameters are joined as "?a=1&b=2", the first after "?" and the rest
					// after "&", in the HashMap's iteration order.
					if (ctx.getGUIContext().isJSPForwardSet())
					{
						
						StringBuffer concat = new StringBuffer("");
						HashMap hm = ctx.getGUIContext().getJSPForwardParams();
						if (null != hm && hm.size() > 0)
						{
							int index = 0;
							for (Map.Entry me : (Set<Map.Entry>) hm.entrySet())
							{
								String key   = (String) me.getKey();
								String value = (String) me.getValue();
								if (index == 0)
								{
									concat.append("?" + key + "=" + value + "");
								}
								else
								{
									concat.append("&" + key + "=" + value + "");
								}
								index++;
							}
						}
						// the parameters are passed on as their UTF-8 bytes read as ISO8859-1
						String fullPathWithParams = ctx.getGUIContext().getJSPForwardURL() + new String(concat.toString().getBytes("UTF-8"), "ISO8859-1");
						// The URL is cleared before forwarding so later requests of the session do
						// not forward again, and the buffered page is discarded first.
						ctx.getGUIContext().setJSPForwardURL(null);
						out.clear();
						pageContext.forward(fullPathWithParams);
						
						return;
					}
				}
			}
			
		
      out.write("\n");
      out.write("\n");
      out.write("\n");
      } catch (Throwable t) {
      // Any uncaught failure drops the buffered output and lets the container's error handling
      // render the page.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Always releases tags and the page context, including after the login forward return.
      while (!_jspxTagStack.empty())
        ((Tag) _jspxTagStack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
