// Stand-in for the application server's JSP page base class, which cannot be had here.
// It hands everything on to Jasper's own HttpJspBase, the base class of pages compiled by Tomcat.
package com.ibm.ws.webcontainer.jsp.runtime;

public abstract class HttpJspBase extends org.apache.jasper.runtime.HttpJspBase {
}
