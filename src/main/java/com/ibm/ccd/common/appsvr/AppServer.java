package com.ibm.ccd.common.appsvr;

import java.io.File;

import javax.servlet.Servlet;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.jsp.JspFactory;

import org.apache.catalina.Context;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.jasper.runtime.JspFactoryImpl;

import com.ibm.ccd.common.context.DBContext;
import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.Const;

/** Starts the pages in an embedded Tomcat on the port of setting appsvr_port, files from TOP/public_html. */
public class AppServer {
    /** The page classes; each is served as /<package>/<class>.jsp. */
    static final String[] PAGES = {
        "utils.error", "utils.product_help", "utils.file_echo", "dalvania.renderingutils",
        "garvitix.report_view", "alretec.edit_gui", "pelbedex.spec_cache", "cynetra.cat_item_sel_dynamic",
        "cynetra.ctm_detail", "dalvetix.image_uploader", "torvedex.wpc_profiler_main", "torvedex.yourkit",
        "torvedex.jprofiler",
    };

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(Configuration.getValue("appsvr_port", "7507"))).getServer().await();
    }

    /** Applies the schema and starts the server; port 0 takes a free one. */
    public static Tomcat start(int port) throws Exception {
        DBContext.applySchema();
        JspFactory.setDefaultFactory(new JspFactoryImpl());
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Const.TOP + "tmp/tomcat");
        tomcat.setPort(port);
        tomcat.getConnector();
        File docBase = new File(Const.TOP + "public_html");
        docBase.mkdirs();
        Context context = tomcat.addContext("", docBase.getAbsolutePath());
        context.setParentClassLoader(AppServer.class.getClassLoader());
        ((StandardContext) context).addApplicationEventListener(new ServletRequestListener() {
            @Override
            public void requestDestroyed(ServletRequestEvent event) {
                DBContext.releaseTaken();
            }
        });
        for (String page : PAGES) {
            Tomcat.addServlet(context, page, (Servlet) Class.forName(page).getDeclaredConstructor().newInstance());
            context.addServletMappingDecoded("/" + page.replace('.', '/') + ".jsp", page);
        }
        // Other URLs, such as the login page's, are files under TOP/public_html, which this code does not hold.
        Tomcat.addServlet(context, "default", new DefaultServlet());
        context.addServletMappingDecoded("/", "default");
        tomcat.start();
        return tomcat;
    }
}
