// Stand-in for the old Jasper runtime exception that the compiled pages declare on _jspx_init().
// Tomcat 9's Jasper has the package but no longer this class; it is the servlet JSP exception here.
package org.apache.jasper.runtime;

public class JspException extends javax.servlet.jsp.JspException {
}
