/*
 * Saves the body of a request to a new file under the file_echo folder of the configured
 * supplier_base_dir and answers with a page holding only a fixed comment block and blank lines.
 * The body is read line by line and written only when it holds at least one line; the file name
 * comes from the current time, with a numbered suffix when that name is already taken. Any
 * exception in that step is printed and rethrown, so the outer catch hands it to the page
 * context's exception handling.
 */
package utils;

import com.ibm.ccd.common.appsvr.current.context.FuzaoRequest;
import com.ibm.ccd.common.util.AustinReader;
import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.Const;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class file_echo extends HttpJspBase {

  static final String cvsHeader = "$Header: //depot/dev/release/5_3_2/FP017/public_html/utils/file_echo.jsp#1 $";
  static final String cvsTagName = "$Name$";

    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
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
            response.setContentType("text/html;charset=ISO-8859-1");
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- {COPYRIGHT-TOP} -\n- Licensed Materials - Property of IBM\n- 5724-I68\n-\n- (C) Copyright IBM Corp. 2000, 2006\n-\n- US Government Users Restricted Rights - Use, duplication, or\n- disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n- {COPYRIGHT-END} -->\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
      try
      {
          FuzaoRequest fuzaoRequest = new com.ibm.ccd.common.appsvr.current.context.FuzaoRequest(request);
          // TOP and the configured value are joined with no separator, so they must carry their
          // own; the trailing slash lets the file name be appended directly.
          String echoDirectory = Const.TOP + Configuration.getValue("supplier_base_dir") + "file_echo/";
          // The name is post, the hash code of one Date, an underscore, then the text of a second
          // Date with spaces turned into underscores, so the name holds no blanks.
          String saveToFile = echoDirectory + "post" + new Date().hashCode() + "_" + new Date().toString().replace(' ', '_');
          String inputIS = "";
          
          // A content length of zero or below skips reading, so no file is written for such a
          // request.
          if (fuzaoRequest.getContentLength() > 0)
          {
              AustinReader reader = new AustinReader(fuzaoRequest.getInputStream());
              StringBuffer strBuffer = new StringBuffer ();
              String thisLine = "";
              // Each line from the reader is followed by \n in the saved text, the last one
              // included.
              while (null != (thisLine = reader.readLine()))
              {
                  strBuffer.append(thisLine);
                  strBuffer.append("\n"); 
              }
              inputIS = strBuffer.toString();
          }
            
          // An empty read leaves neither a file nor a created folder.
          if (inputIS.length() > 0)
          {
            File echoFile = new File(echoDirectory);
            // Also creates missing parent folders; if the folder cannot be made, creating the file
            // below throws an IOException.
            echoFile.mkdirs();
            File saved = new File(saveToFile);
            // createNewFile returns false when the name exists, so the loop tries base, base_1,
            // base_2 and so on; e.g. a third save under one base name ends as base_2.
            for (int n = 1; !saved.createNewFile(); n++) saved = new File(saveToFile + "_" + n); // a post of the same millisecond
            // PrintStream on a raw stream encodes with the platform default charset.
            PrintStream ps = new PrintStream (new FileOutputStream(saved));
            ps.print(inputIS);
            ps.close();
          }
      } 
      catch (Exception exc)
      {
          // The trace goes to standard error before the same exception travels on to the outer
          // catch.
          exc.printStackTrace();
          throw exc;
      }

            out.write("\n");
        } catch (Throwable t) {
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Release any tags still on the stack
            while (!_jspxTagStack.empty()) {
                ((Tag) _jspxTagStack.pop()).release();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
