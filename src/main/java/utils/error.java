/*
 * Renders a server-error page whose texts are all looked up in the user's language. Each request
 * sets up a page context, finds or creates a context object kept in the session, switches that
 * object's locale when a locale parameter is given, and writes fixed HTML around the looked-up
 * messages. The static flag only guards a one-time call to an empty init hook. A throwable raised
 * in the body discards the buffered output and goes to the page context's exception handling, and
 * the finally block hands the page context back to the factory.
 */
package utils;

import com.ibm.ccd.common.appsvr.current.context.FuzaoRequest;
import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.locale.ResourceList;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class error extends HttpJspBase {

    /**
     * Static, so it is shared by every instance; it is read once without a lock and again inside
     * the lock so that two first requests on this instance do not both run the init hook.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has an empty body, so the guarded call in the service method does nothing beyond leading to
     * the flag being set.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        java.util.Stack _jspxTagStack = new java.util.Stack();


        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Set before anything is written so that the looked-up messages are sent as UTF-8.
            response.setContentType("text/html;charset=UTF-8");
            // Asks for a session and an 8192-byte buffer with auto-flush; the buffer is what lets
            // the catch block discard a half-written page.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- {COPYRIGHT-TOP} -\n- Licensed Materials - Property of IBM\n- 5724-I68\n-\n- (C) Copyright IBM Corp. 2000, 2006\n-\n- US Government Users Restricted Rights - Use, duplication, or\n- disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n- {COPYRIGHT-END} -->\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");

      FuzaoRequest fuzaoRequest = new com.ibm.ccd.common.appsvr.current.context.FuzaoRequest(request);

            out.write("\n\n<html>\n");

  AustinContext ctx = null;

    // The lookup and the creation run under the session's lock, so two requests that lock the same
    // session object cannot both create and store a context.
    synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
    try {
      // Created with this class's loader only when the session holds none yet, then stored under
      // ctx in session scope so later requests of the session reuse it.
      ctx = (com.ibm.ccd.common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.ccd.common.context.AustinContext");
    } catch (ClassNotFoundException exc) {
      // A missing class becomes an InstantiationException and any other failure a ServletException
      // with the cause attached; both reach the outer catch.
      throw new InstantiationException(exc.getMessage());
    } catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class " + "com.ibm.ccd.common.context.AustinContext" , exc);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
    }
  out.write("\n");
    // Call the setLocale method only
    // when locale is passed through URL parameter for changing locale of
    // the static page.
    String locale = fuzaoRequest.getParameter("locale");
    if(locale !=null)
      ctx.getLocaleContext().setLocale(locale);
  
            out.write("\n<head>\n");
  out.write("\n<title>");
  // Every visible text on the page, from the title on, comes from ctx.getMessage with a resource
  // key, so the page follows the context's locale.
  out.print(ctx.getMessage(ResourceList.GENERAL_INFO_WEBSPHERE_PRODUCT_CENTER_SERVER_ERROR_PAGE));
  out.write("</title>\n<link rel=stylesheet href=\"/css/pa.css\" type=\"text/css\">\n\n<!-- i18n_begin by asmith, 2004-07-17 -->\n");
  out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\" ></script>\n<!-- i18n_end  -->\n\n<script src=\"/js/tools.js\"></script>\n\n</head>\n\n<body bgcolor=\"#c4c4c4\" text=\"#000000\" marginwidth=0 marginheight=0 leftmargin=0 topmargin=0>\n<table width=100% border=0 cellspacing=0 cellpadding=0>\n  <tr>\n    <td height=18 valign=top> \n\t\t<table width=\"100%\" height=\"30\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t  <tr>\n\t\t     <td width=\"160\" bgcolor=\"#000000\"><img src=\"../images/menu/banner_logo.gif\" width=\"160\" height=\"30\"></td>\n\t\t     <td width=\"100%\" bgcolor=\"#000000\">&nbsp;</td>\n\t\t     <td width=\"582\" bgcolor=\"#000000\"><img src=\"../images/menu/banner_graphic.gif\" width=\"582\" height=\"30\"></td>\n             <td width=\"83\" bgcolor=\"#000000\"><img src=\"../images/menu/banner_ibm.gif\" width=\"83\" height=\"30\"></td>\n\t\t  </tr>\n\t\t</table>\n    </td>\n  </tr>\n  <tr><td height=1 bgcolor=#000000></td></tr>\n  <tr><td height=1 bgcolor=#ffffff></td></tr>\n  <tr><td height=1 bgcolor=#000000></td></tr>\n  <tr>\n\t<td>\n      <table width=\"100%\" border=0 cellspacing=0 cellpadding=10 bgcolor=\"e4e4e4\">\n        <tr> \n          <td width=\"100%\"> \n            <p>&nbsp;</p>\n            <p><img src=\"/images/newlook/server_error.gif\" border=0 width=\"28\" height=\"28\" align=\"absmiddle\"><font size=\"4\"><b>&nbsp; \n              ");
  out.println(ctx.getMessage(ResourceList.GENERAL_INFO_SERVER_ERROR_OCCURRED));
  out.write("</b></font> <br>\n            </p>\n            <p>\n            <font size=\"2\"><b>");
  out.println(ctx.getMessage(ResourceList.GENERAL_INFO_SERVER_UNABLE_COMPLETE));
  out.write("</b> \n            <p>");
  out.println(ctx.getMessage(ResourceList.GENERAL_INFO_WEBSPHERE_PRODUCT_CENTER_SUPPORT));
  out.write("<br>\n              ");
  out.println(ctx.getMessage(ResourceList.GENERAL_INFO_REMEMBER_MENTION_FUNCTIONALITY));
  // This link to the login entry page is the only link the page offers.
  out.write("<br>\n            </p>\n            </font> \n            <p><font size=\"2\"><a href=\"/utils/enterLogin.jsp\"><b>");
  out.println(ctx.getMessage(ResourceList.GENERAL_INFO_WEBSPHERE_PRODUCT_CENTER_MAIN_PAGE));
  out.write("</b></a></font></p>\n            <p>&nbsp;</p>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n  <tr> \n\t<td bgcolor='000000' height='1'><img src=\"/images/newlook/spacer.gif\" border=0 width=\"1\" height=\"1\"></td>\n  </tr>\n</table>\n</body>\n</html>\n\n");
        } catch (Throwable t) {
            // Drops whatever is still in the buffer so a half-written page is not sent before the
            // error is handled.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            // When no page context was obtained, the throwable stops here and nothing further is
            // written.
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Release any tags still on the stack
            while (!_jspxTagStack.empty()) {
                ((Tag) _jspxTagStack.pop()).release();
            }
            // A null factory means setup failed before any page context existed, so there is
            // nothing to release.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
