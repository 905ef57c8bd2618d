/*
 * Serves a popup page that uploads an image, either from a local file sent as multipart form data
 * or from an http, https or ftp URL, and moves it into a directory under the current company's
 * supplier base. _jspService sets up the page context and a session-scoped AustinContext, sends
 * users without a valid security context to the login page, and checks page permission. It then
 * reads form fields from the query string first and the multipart body second. When doit is
 * "upload" it gets the file, keeps the target subdirectory inside the base, moves the file and
 * reports the result. It then renders the upload form and the script that hands the stored name
 * back to the opener window. Last, it closes the performance log, commits or rolls back the
 * database context and follows any pending forward.
 */
package dalvetix;

import com.ibm.ccd.common.appsvr.current.context.FuzaoRequest;
import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.enums.gen.UserSettingEnum;
import com.ibm.ccd.common.error.AustinException;
import com.ibm.ccd.common.jspTools.UtilBean;
import com.ibm.ccd.common.locale.ResourceList;
import com.ibm.ccd.common.logger.Logger;
import com.ibm.ccd.common.menu.Tools;
import com.ibm.ccd.common.security.ObjectActionInfo;
import com.ibm.ccd.common.util.ButtonList;
import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.FileUtils;
import com.ibm.ccd.common.util.FuzaoThread;
import com.ibm.ccd.common.util.LocaleUtils;
import com.ibm.ccd.common.util.MultipartRequest;
import com.ibm.ccd.common.util.StringUtils;
import com.ibm.ccd.connectivity.common.HTTPUtils;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class image_uploader extends HttpJspBase {

  /**
   * Page identifier used throughout the request: for the page URL, the performance log label, the
   * view permission lookup, the current submenu and the form's post target.
   */
  static int subMenu = ResourceList.PAGE_OBJ_IMAGE_UPLOADER;
  static final String cvsHeader = "$Header: //depot/dev/release/5_3_2/FP017/public_html/dalvetix/image_uploader.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  public image_uploader( ) {
  }

  /**
   * Compares canonical paths, so ".." segments and links are resolved before the check. The
   * separator is appended to the base so that a sibling whose name merely starts with the base
   * does not pass. Example: with base "/data/7", dir "/data/7/../8" becomes "/data/8" and
   * "/data/70" stays as is; neither equals "/data/7" or starts with "/data/7/", so both return
   * false, while "/data/7/img" returns true.
   */
  private static boolean isWithinDir(String base, String dir) throws IOException {
    String basePath = new File(base).getCanonicalPath();
    String dirPath = new File(dir).getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return dirPath.equals(basePath) || dirPath.startsWith(prefix);
  }

  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      // Runs the empty _jspx_init at most once; the second test inside the lock stops a request
      // that waited on the lock from running it again.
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
      // Asks for a session and an 8192-character buffer with autoflush; the buffer lets
      // out.clear() discard already written markup before the forwards to the login page and to a
      // pending forward location.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- {COPYRIGHT-TOP} -\n");
      out.write("- Licensed Materials - Property of IBM\n");
      out.write("- 5724-I68\n");
      out.write("-\n");
      out.write("- (C) Copyright IBM Corp. 2000, 2006\n");
      out.write("-\n");
      out.write("- US Government Users Restricted Rights - Use, duplication, or\n");
      out.write("- disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n");
      out.write("- {COPYRIGHT-END} -->\n");
      out.write("\r\n");

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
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
                                        

HTTPUtils.setHttpServletResponseHeadersForHTML( response );

      out.write("\n\n");
      out.write("\n\n\n");

AustinContext ctx = null;
// Locks on the session so that two concurrent requests in the same session cannot each create and
// store their own AustinContext; later requests reuse the stored one.
synchronized (session) {
	ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null){
		try {
			ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "com.ibm.ccd.common.context.AustinContext");
		} catch (ClassNotFoundException exc) {
			throw new InstantiationException(exc.getMessage());
		} catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class com.ibm.ccd.common.context.AustinContext", exc);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
}
      out.write("\n<html ");
if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){ out.write(" dir=\"RTL\" "); };
      out.write(">\n");

    // All later parameter and header reads go through this wrapper rather than the raw request.
    HttpServletRequest request_p = new FuzaoRequest(request);
	  boolean show_profile_popup = true;
	  // A trigo_login parameter makes the context initialize itself from the request before the
	  // security check below.
	  String trigo_login_param = StringUtils.checkString(
		request_p.getParameter("trigo_login"),null);
	  if (null != trigo_login_param)
		ctx.initializeContextFromRequest(request_p);
	
    // Without a valid security context the page stores the return URL (null unless the page is the
    // secure invoker or a login was requested), drops the buffered output and forwards to the
    // login page without rendering anything.
    if(!ctx.getSecurityContext().isValid())
	{
		// after login, return to this page if it is the secure invoker or a login was requested
		String forwardURL=null;
		if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER
			|| null != trigo_login_param){
			StringBuffer sb = new StringBuffer();
			sb.append(request_p.getRequestURI());
			sb.append("?");
			sb.append(request_p.getQueryString());
			forwardURL = sb.toString();
		}
		ctx.getGUIContext().setJSPForwardURL(forwardURL);
		
      out.write("\n");

	  		out.clear();
	  		pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

	  	return;
	}
	try {
	  // Registers the page with the request's thread; the finally block near the end always calls
	  // unregisterJSP for the same request.
	  FuzaoThread.registerJSP(ctx.getPageURL(subMenu), request_p);

	  	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
		// The view permission is looked up by the page id with "__view" appended.
		int object_id = ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view");
		boolean permission =  ctx.getSecurityContext().hasAccess(object_id);
		//the enterprise page and any pane or server page are always accessible
		if(ObjectActionInfo.getObjectActionName(object_id).equals("PAGE_OBJ_TRIGO_ENTERPRISE__view")  || 
		ObjectActionInfo.getObjectActionName(object_id).endsWith("PANE__view") ||  
		ObjectActionInfo.getObjectActionName(object_id).endsWith("SERVER__view") )
			permission = true;
		// After this line permission is true only when the user lacks access and the page is none
		// of the listed always-allowed pages, so true here means the context is to be marked
		// invalid.
		permission = ( subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
		subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||  permission || 
		subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY  ||  
		subMenu == ResourceList.PAGE_OBJ_RENDERER ||
		subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
		subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ) ? false : true;
		// True only when the page is flagged as restricted to Austin users and the context is not
		// one; pages whose id starts with "HELP_" are exempt from both checks.
		boolean notAustin = ctx.getPageAustinOnlyFlag(subMenu)?!ctx.isAustin():false;
		if((permission || notAustin) && ! ctx.getPageId(subMenu).startsWith("HELP_"))
			ctx.setValid(false);
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	int company_id = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n\n<html ");
if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){ out.write(" dir=\"RTL\" "); };
      out.write(">\n<head>\n<title>Trigo</title>\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n</head>\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
      out.write("\">\n\n");

    // ------------------------------------------------------
	// VARIABLE DEFINITIONS
    // ------------------------------------------------------

	String filePath = null;
	
	String contentType=null;
	// When both the header and the request's content type exist, the longer one is kept. Example:
	// a header "multipart/form-data; boundary=x" (31 characters) beats "multipart/form-data" (19),
	// so any extra parameters are retained; only the prefix test below depends on the value.
	String h = request_p.getHeader("Content-Type");
	String cT =request_p.getContentType();
	
	if (null == h && null != cT){
		contentType = cT;
	} else if (null == cT && null != h){
		contentType = h;
	} else if (null != h && null != cT){
		contentType = (h.length() > cT.length()) ? h : cT;
	}


	ButtonList 	buttonList = new ButtonList();			    // Buttons list and LookFeel
	MultipartRequest multi = null;
	String		nameImage = "";
	
	String localFile = StringUtils.checkString(request_p.getParameter("localFile"),"");
	String url = StringUtils.checkString(request_p.getParameter("url"),"");
	String upload_type = StringUtils.checkString(request_p.getParameter("upload_type"),"");
	String doit = StringUtils.checkString(request_p.getParameter("doit"),"");
	String subdir = StringUtils.checkString(request_p.getParameter("subdir"),"");
	String file_type = StringUtils.checkString(request_p.getParameter("file_type"),"");
	// Same value as company_id; the target directory is resolved relative to this company.
	int supplier_base =ctx.getCompanyId(); 	// the base of the supplier
	// This value is concatenated directly with the temporary file name pattern below, so the
	// configured tmp_dir must end with a path separator.
	String file_upload_dir = Configuration.getValue("tmp_dir");
	String	form_handle = StringUtils.checkString(request_p.getParameter("form_element_handle"),"");
	
	boolean success = false;
	String msgParam = null;

try{

  // ------------------------------------------------------
  // Read multiplart data, if contentType == multipart/form-data
  // ------------------------------------------------------
  if( (contentType != null) && contentType.toLowerCase().startsWith("multipart/form-data"))
  {
	// Parses the multipart body and stores uploaded files under the temporary directory. The
	// fields below are filled from the body only when the query string left them empty, so a
	// query-string value wins over a body value of the same name.
	multi= new MultipartRequest(request_p, ctx, file_upload_dir, true);
	
	if("".equals(localFile))
		localFile = StringUtils.checkString(multi.getParameter("localFile"),"");

	if("".equals(url))
		url = StringUtils.checkString(multi.getParameter("url"),"");
	
	if("".equals(upload_type))
		upload_type = StringUtils.checkString(multi.getParameter("upload_type"),"");
	
	if("".equals(doit))
		doit = StringUtils.checkString(multi.getParameter("doit"),"");
	
	if("".equals(form_handle))
		form_handle = StringUtils.checkString(multi.getParameter("form_element_handle"),"");
	
	if("".equals(subdir))
		subdir = StringUtils.checkString(multi.getParameter("subdir"),"");

	if("".equals(file_type))
		file_type = StringUtils.checkString(multi.getParameter("file_type"),"");

  }
  
  if( "upload".equals(doit))
  {
   // The loop runs at most once and acts as a block that any check can leave with break. Every
   // path ends in a break, and a failure falls through to the "try again" message below with the
   // last msgParam set.
   while(true)
   {
    // Default failure text, kept by the breaks that set no message of their own: the empty file
    // name, the subdirectory outside the base, an upload_type other than "url" or "file", and
    // "file" without multipart content.
    msgParam=  ctx.getMessage(ResourceList.FILE_INFO_ERROR_WITH_UPLOAD);
    // ------------------------------------------------------
	// Get the uploaded file or download it from the URL
	// ------------------------------------------------------
	if("url".equals(upload_type))
	{
		if( (null ==url) || url.equals("") )
		{
		  success=false;
		  msgParam = ctx.getMessage(ResourceList.FILE_INFO_EMPTY_URL);
		  break;
		}

		nameImage = StringUtils.getNameFromPath(url);

		// Only http, https and ftp URLs are fetched; any other scheme, including a local file URL,
		// is refused before a download is tried.
		if (!url.startsWith("http://")  &&
            !url.startsWith("https://") &&
            !url.startsWith("ftp://")) 
		{
		  success=false;
		  msgParam = ctx.getMessage(ResourceList.FILE_INFO_UNSUPPORTED_URL_PROVIDED);
		  break;
		} 
		else 
		{
		  try 
		  { 
		  // check the file type
		   String ext;
		   // Takes the last four characters of the URL's file name, so only names ending in .jpg
		   // or .gif in any letter case pass. A name shorter than four characters throws here, and
		   // the catch below reports it as an invalid URL.
		   ext = nameImage.substring(nameImage.length()-4);
	       if(!ext.equalsIgnoreCase(".JPG") && !ext.equalsIgnoreCase(".GIF"))
		   {
			  success = false;
			  // msgParam will be displayed in feedback info box
	          msgParam = ctx.getMessage(ResourceList.FILE_INFO_UNSUPPORTED_IMAGE_TYPE_SPECIFIED_IN_URL);
			  break;
		   }

		  // download into a uniquely named temporary file
          String tmpName = FileUtils.getUniqueFileName(ctx,file_upload_dir +"image_file_${n}.tmp");
		  
		  // filePath is set before the download, but a download failure reaches the catch, which
		  // breaks out before filePath is used.
		  filePath = tmpName;
	      FileUtils.downloadFile(new URL(url),tmpName);
		  success=true;
		 
		 } 
		 catch (Exception ioe) 
		 {
		  success =false;
		  msgParam = ctx.getMessage(ResourceList.FILE_INFO_INVALID_URL);
		  break;
		 }
		}
	} else if ("file".equals(upload_type) && (contentType != null) && contentType.toLowerCase().startsWith("multipart/form-data")){
		
	  // Only the first uploaded file field is read; any further files in the same request are
	  // ignored.
	  Enumeration fileNames = multi.getFileNames();  
	  
	  String name = (String)fileNames.nextElement();  

	  // check file name
	  if((null ==name) || name.equals("") )
	  {
			success=false;
			break;
	  }
		
      nameImage = multi.getDisplayFileName(name);
	  if( (null ==nameImage) || "".equals(nameImage) )
	  {
			success=false;
			msgParam = ctx.getMessage(ResourceList.FILE_INFO_EMPTY_FILENAME);
			break;
	  }

      filePath = null;
	  File file = multi.getFile(name);

	  if( null != file ) 
	  {

	   // A zero-length upload is reported with the missing-local-file message, the same as no file
	   // at all.
	   if (file.length() == 0)
	   { // check on empty file
	    success=false;
		msgParam = ctx.getMessage(ResourceList.FILE_INFO_LOCAL_FILE_NOT_EXIST);
		break;
	   }

	   filePath = file.getPath();
	   success = true;
	  }

	}

	 if(success && null != filePath) 
	 {

		if( "image".equals(file_type))
		{
		 if(null != nameImage)
		 {
		 }
		}
		
		// determine the location of file
		// ---------------------------------------

		if( !"".equals(subdir) &&  subdir.endsWith("/"))
		  subdir = subdir.substring(0, subdir.length()-1);

		String dir = FileUtils.getDirOffSupplierBase(ctx,supplier_base, subdir);
		String baseDir = FileUtils.getDirOffSupplierBase(ctx,supplier_base, "");
		// Refuses a subdir that resolves outside the company's base directory, for example
		// "../other". The refusal leaves the generic upload error as the message.
		if (!isWithinDir(baseDir, dir))
		{
		  success = false;
		  break;
		}

		long time =0L; //used to create a directory in which file is stored

		// if multiple files allowed
		boolean  allow_multiple = Configuration.getValue("allow_multiple_files_with_same_name", "false").equals("true");

		// Each upload then gets its own directory named by the current milliseconds, so files with
		// the same name do not overwrite each other; the result of mkdir is not checked.
		if(allow_multiple) { // create the subdir for this file to be stored

		     time = System.currentTimeMillis();
       	  	dir = dir+time +"/";
	   	  	File file = new File(dir);
          	file.mkdir();          
		 }


		// move file to the Supplier location
		// -------------------------------------------------------

		File	 infile = new File(filePath);
		// The stored file name is URL-encoded while the reported name is not. Example: "my
		// pic.jpg" is saved as "my+pic.jpg" but reported as "my pic.jpg".
		File	 outfile = new File(dir +URLEncoder.encode(nameImage,"UTF8"));
		success = infile.renameTo(outfile);
		// the reported name includes the time stamp directory

		if( allow_multiple )
		{
		    // Example: with time 123 the file lands in dir + "123/" and the name handed back to
		    // the opener becomes "123/pic.gif".
		    nameImage = time+"/"+nameImage;
		}


		if( !success )
		{
		  // When the rename fails, for instance across file systems, the file is moved by copying
		  // instead; a result of zero bytes counts as failure.
		  long size = FileUtils.moveFile(infile.getPath(), outfile.getPath() );
		  if( size >0) 
			 success = true;
		}

		}
		if(success)
			msgParam = ctx.getMessage(ResourceList.FILE_INFO_IMAGE_UPLOADED, new Object[] { nameImage });

	if(success)
		out.println(UtilBean.showResult(ctx,msgParam));
	break;
   }
   // Failure output appends the try-again text to whichever message the failing step left in
   // msgParam.
   if(! success)
		out.println(UtilBean.showResult(ctx,msgParam + ctx.getMessage(ResourceList.FILE_INFO_TRY_AGAIN)));
	 
  }

}catch(AustinException aex){
	// Only an AustinException is handled here; any other exception reaches the page-wide catch,
	// which sends the browser to the static error page.
	out.println(UtilBean.showResult(ctx,ctx.getMessage(ResourceList.FILE_INFO_ERROR_WITH_UPLOAD)));
}

      // The client script accepts a local path only when it looks like a Windows drive path
      // ("C:\...") or starts with a backslash; other paths trigger an alert and a form reset. URL
      // uploads are submitted without a client-side check.
      out.write("\n\n<script language='JavaScript'>\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n    {\n        return false;\n    }\n    return true;\n}\n\nfunction check_upload_file_form()\n{\n    var f = document.upload_file_form;\n    f.localFile.value = f.file.value;\n    var sel_radio = get_selected_radio(f.radio_type_id);\n    f.upload_type.value = sel_radio.value;\n    var ffile = f.file.value;\n    if (f.upload_type.value == \"file\")\n    {\n        if ((ffile.indexOf(\":\\\\\") == 1) | (ffile.indexOf(\"\\\\\") == 0))\n        {\n            f.submit();\n            return true;\n        }\n        else\n        {\n            alert(\"");
      out.print(StringUtils.escapeForJS(ctx.getJavaScriptMessage(ResourceList.FILE_INFO_LOCAL_FILE_NOT_EXIST)
            + ctx.getJavaScriptMessage(ResourceList.FILE_INFO_TRY_AGAIN)));
      out.write("\");   \n            f.reset();\n        }\n    }\n    else\n    {\n        f.submit();\n        return true;\n    }\n}\n\nfunction returnToParent(image_name)\n{\n    if (!isHere())\n    {\n        alert(\"Source window closed. Operation canceled\");\n    }\n    else\n    {\n        ");
      // the handle is a script path to the opener's field, such as item_form.image; other text is not run
      out.print(form_handle.matches("[\\w$.\\[\\]]+")
            ? "if (image_name != '') opener."+form_handle+".value = image_name; opener."+form_handle+".fireEvent(\"onchange\");"
            : "");
      out.write("\n        self.close();\n    }\n}\n\nfunction returnValueToParent()\n{\n    returnToParent(\"");
      // Gives returnToParent the name from this request's upload, or an empty string when nothing
      // was uploaded, which the opener-side script then skips.
      out.print(StringUtils.escapeForJS(StringUtils.checkString(nameImage,"")));
      out.write("\");\n    return false;\n}\n\n</script>\n\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.WIDGETS_INFO_UPLOAD_IMAGE), -1));
      out.write("\n\n<form method=post name=\"upload_file_form\" action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\" enctype='multipart/form-data'>\n\n   <table border=0>\n      <tr>\n         <td colspan=2><b>");
      out.print(ctx.getMessage(ResourceList.WIDGETS_INFO_SELECT_UPLOAD_METHOD));
      out.write("</b></td>\n      </tr>\n      <tr>\n         <td><input type=radio name=radio_type_id ");
      // The URL option is preselected when no upload type was sent, such as on the first visit.
      out.print((upload_type.equals("url") || upload_type.equals("")) ? "checked" : "");
      out.write(" value='url'>\n             <b>");
      out.print(ctx.getMessage(ResourceList.DISTRIBUTION_INFO_URL));
      out.write("</b> </td><td><input type=text size=60 name=url value=\"");
      out.print(StringUtils.escapeForHTML(url));
      out.write("\">\n         </td>\n      </tr>\n      <tr>\n         <td><input id='radio_local_file' type=radio name=radio_type_id ");
      out.print(upload_type.equals("file") ? "checked" : "");
      out.write(" value='file'>\n             <b>");
      out.print(ctx.getMessage(ResourceList.WIDGETS_INFO_LOCALE_FILE));
      out.write("</b> </td><td><input type=file size=60 name=file onclick='document.getElementById(\"radio_local_file\").checked=true; return true'>\n         </td>\n      </tr>\n   </table>\n   <input type=hidden name=doit value='upload'>\n   <input type=hidden name=upload_type value=''>\n   <input type=hidden name=localFile value='");
      // The hidden fields carry the popup's settings into the next post. Single quotes are
      // replaced because each value sits inside a single-quoted attribute.
      out.print(StringUtils.replaceString(localFile, "'", "&#x27;"));
      out.write("'>\n   <input type=hidden name=form_element_handle value='");
      out.print(StringUtils.replaceString(form_handle, "'", "&#x27;"));
      out.write("'>\n   <input type=hidden name=subdir value='");
      out.print(StringUtils.replaceString(subdir, "'", "&#x27;"));
      out.write("'>\n   <input type=hidden name=file_type value='");
      out.print(StringUtils.replaceString(file_type, "'", "&#x27;"));
      out.write("'>\n   ");
      out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_UPLOAD),
            "onclick='check_upload_file_form(); return false'", true));
      out.write("\n\n</form>\n\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n\n");

	// Both buttons call returnToParent, which closes the popup; only the first passes the uploaded
	// name to the opener.
	buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_POPULATE_VALUE),
		ctx.getMessage(ResourceList.WIDGETS_INFO_POPULATE_THE_LAST_IMAGE_UPLOADED),
		"onClick='returnValueToParent()'", true, null));
	buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),
		ctx.getMessage(ResourceList.WIDGETS_INFO_CLOSE_WITHOUT_POPULATING_PARENT_WINDOW),
		"onClick='returnToParent(\"\");return false;'", true, null));

      out.write("\n\n");
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
      out.write("\n\n");
      out.print(buttonList);
      out.write("\n\n</body>\n");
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
catch(Throwable e)
{

	// Default error output is a script that sends the whole window to the static error page,
	// passing the user's locale setting.
	String errmsg = "<script language=\"JavaScript\">\n"+
        "top.document.location.href = \""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"?locale="+
        StringUtils.checkString(ctx.getSecurityContext().getUserSettingValue(UserSettingEnum.LOCALE_ENUM.db,"DEFAULT_INSTANCE"),"")+"\"\n"+
        "</script>\n";
	
		try
        {
          if( !( e instanceof AustinException ) )
          {
                Logger.getLogger( "jsp.footer" ).error(  "Not an AustinException", e );
          }

	  CharArrayWriter cw = null;
          PrintWriter pw		= null;
// A stack trace replaces the redirect only when the exception_visible setting is "true" and the
// context is an Austin one.
if( "true".equals( Configuration.getValue("exception_visible","") ) && ctx.isAustin() )
{
cw = new CharArrayWriter(1000);
pw=new PrintWriter(cw);
}
  if(cw != null && pw != null){
  e.printStackTrace(pw);
errmsg = UtilBean.showError(ctx, cw.toString());
  pw.close();
}
 }
        catch(Throwable t){}

	out.println(errmsg);
}
finally
{
	try
	{
	    // Performance logging and the commit run after a first cleanUp. Any failure in them rolls
	    // the database context back, and the inner finally always cleans up again and unregisters
	    // the page from the thread.
	    ctx.getDBContext().cleanUp();

	ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
	ctx.getDBContext().useTransaction();
        int pro_id   = ctx.getPerfLog().dump();
        try
        {
		// The profile link is shown only when the session holds a PERF_POPUP entry; a failure
		// while building it is logged and does not block the commit.
		if(ctx.getSessionContext().getFromSession("PERF_POPUP") != null && show_profile_popup)
		{
		  String prof_url = Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS )+"?profile_id="+pro_id;
		  String anchor_content = "<b><u> Page Profile </u></b>";
		  String anchor_elem = UtilBean.getSubmitButtonJS(ctx, anchor_content, "onClick=\"openTrigoPopupWin('"+prof_url+"'); return false;\"", false, null);
		  prof_url ="Profile info for "+pro_id+" ready at "+anchor_elem;
		  out.println(UtilBean.showResult(ctx,prof_url));
		}
	}
	catch(Throwable t){
		Logger.getLogger("jsp.footer").error("Could not display popup",t);
		}

	ctx.getDBContext().commit();
    }
    catch(Throwable t1)
    {
	ctx.getDBContext().rollback();
        t1.printStackTrace();
	Logger.getLogger("jsp.footer").error("Performance: rollback",t1);
        
    }
	finally{
		 ctx.getDBContext().cleanUp();
		 FuzaoThread.unregisterJSP(request_p);
	}
}
// A forward stored on the GUI context is followed after the page is done. Its parameters are
// appended without encoding, the first after "?" and the rest after "&", in the map's iteration
// order. Example: {id=5, tab=2} yields "?id=5&tab=2" or "?tab=2&id=5".
if( null!=ctx && null!= ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) 
{
	String forwardLocation= "";
	HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
	StringBuffer sb = new StringBuffer("");
	if( null!= forwardParams && forwardParams.size()> 0 )
	{ 
		int k = 0;
		Set set = forwardParams.entrySet();
		Iterator iter = set.iterator();
		while( iter.hasNext() )
		{
			Map.Entry me = (Map.Entry)iter.next();
			String key = (String)me.getKey();
			String value = (String)me.getValue();
			if( k == 0 )
				sb.append("?"+key+"="+value+"");
			else
				sb.append("&"+key+"="+value+"");
			k++;
		}
	}
	// The query string's UTF-8 bytes are reread as ISO-8859-1 characters, matching the page's
	// character set.
	forwardLocation =ctx.getGUIContext().getJSPForwardURL()+((new String(sb.toString().getBytes("UTF-8"),"ISO8859-1")));
	// Clearing the stored URL makes the forward happen once rather than on every later page of the
	// session.
	ctx.getGUIContext().setJSPForwardURL(null);

		out.clear();
	  		pageContext.forward(forwardLocation);
	  		return;

} 
      out.write("\n");
      out.write("\n");
      out.write("\n</html>\n\n");

  } catch (Throwable t) {
	  // Anything escaping the page body drops the unsent buffered output before the page context's
	  // exception handling, and the page context is always released.
	  if (out != null && out.getBufferSize() != 0)
	  	out.clearBuffer();
	  if (pageContext != null) pageContext.handlePageException(t);
  } finally {
	  if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
 
}
}
