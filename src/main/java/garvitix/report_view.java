/*
 * Serves the stored output of a report's last run as plain text. Each request reads the report_id
 * parameter and finds the report through a context bean kept in the session, which is created once
 * per session and then reused. The report's last executed documents are fetched in a transaction
 * and written, one after another, into the response. If there are no documents, a not-yet-executed
 * message is written instead. The request is registered with the thread helper before this work
 * and unregistered in a finally block, and any failure is passed to the page context's exception
 * handling.
 */
package garvitix;

import com.ibm.ccd.common.appsvr.current.context.FuzaoRequest;
import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.enums.gen.DocAttrsEnum;
import com.ibm.ccd.common.locale.ResourceList;
import com.ibm.ccd.common.util.Checks;
import com.ibm.ccd.common.util.Const;
import com.ibm.ccd.common.util.FuzaoThread;
import com.ibm.ccd.common.util.StringUtils;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.report.interfaces.IReport;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class report_view extends HttpJspBase {


    static int subMenu=ResourceList.PAGE_OBJ_REPORT_VIEW;

    public report_view( ) {
    }
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws JspException {
    }
    static final String cvsHeader="$Header: //depot/dev/release/5_3_2/FP017/public_html/garvitix/report_view.jsp#1 $";
    static final String cvsTagName="$Name:  $";
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    // The flag is checked again inside the lock so that two threads arriving
                    // together run _jspx_init only once.
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // This asks for a session and an 8192-character buffer with autoflush, so the short
            // banner written next is still in the buffer when the first document clears it.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
            application = pageContext.getServletContext();
            config  = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

 out.write("<!-- {COPYRIGHT-TOP} -\n- Licensed Materials - Property of IBM\n- 5724-I68\n-\n- (C) Copyright IBM Corp. 2000, 2006\n-\n- US Government Users Restricted Rights - Use, duplication, or\n- disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n- {COPYRIGHT-END} -->\n\n");

com.ibm.ccd.common.context.AustinContext  ctx = null;
// Locking on the session stops two concurrent requests of one session from each creating a bean
// and overwriting the other's.
synchronized (session) {
 
  ctx = (com.ibm.ccd.common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null){  
    try {
      ctx = (com.ibm.ccd.common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.ccd.common.context.AustinContext");
    } catch (ClassNotFoundException exc) {
      throw new InstantiationException(exc.getMessage());
    } catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class com.ibm.ccd.common.context.AustinContext", exc);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}


try {
  FuzaoThread.registerJSP("report_view.jsp", request);


request=new FuzaoRequest(request);

 // If no report matches the id, nothing beyond the banner is written and no transaction is opened.
 int iReportInstId=Checks.checkReportInstanceId(request.getParameter("report_id"));
 IReport rpt = ctx.getReportMgr().getReportById(iReportInstId);
 if (null != rpt) {

// Fetching the last results runs in its own transaction, which is committed before any content is
// streamed.
ctx.getDBContext().useTransaction();

Object[] docs = rpt.viewLastExecutedReport();

ctx.getDBContext().commit();

// A second transaction covers the reads done while streaming and is committed only if the whole
// loop succeeds; a thrown error skips that commit.
ctx.getDBContext().useTransaction();

 if( null != docs && docs.length > 0){
   for(int i = 0; i < docs.length; i++){
      IDoc currentdoc = (IDoc) docs[i];
      // the first document decides the charset of the whole response, which holds the documents alone
      if (i == 0)
      {
        out.clearBuffer();
        // The charset comes from the first document's charset attribute, with Const.CHARSET_VALUE
        // as the other argument to checkString.
        String charset = StringUtils.checkString(currentdoc.getAttribute(DocAttrsEnum.CHARSET_ENUM.db), Const.CHARSET_VALUE);
        response.setContentType("text/plain; charset=" + charset);
      }
      // Each document writes straight into the same writer, so several documents are joined with
      // no separator.
      currentdoc.getContent(out);
   }
  } else {
     // The message appears when the report exists but the result array is null or empty.
     out.println(ctx.getMessage(ResourceList.REPORT_INFO_REPORT_NOT_YET_EXECUTED));
  }

ctx.getDBContext().commit();
 }

}catch(Throwable t){
 // A failure is logged and goes on to the page's error handling below.
 t.printStackTrace( );
 throw t;
}finally{
  FuzaoThread.unregisterJSP(request);
}
out.write('\n');
} catch (Throwable t) {
// A buffer size of zero means the writer is unbuffered, so there is nothing to clear before the
// error handler writes its own output.
if (out != null && out.getBufferSize() != 0)
out.clearBuffer();
if (pageContext != null) pageContext.handlePageException(t);
} finally {
// The page context is released on every path, including after a handled exception.
if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
