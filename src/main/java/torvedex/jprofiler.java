/*
 * Renders a profiler control page for one service, taking its inputs from request attributes
 * ("ctx", "profiler_enabled", "profiler_client") and request parameters, and writing HTML through
 * the page's JspWriter. The instance fields hold one request's state: they are set at the top of
 * _jspService, updated by any command, and read by getTooltip and the rendering code, so ctx must
 * be assigned before any message or tooltip lookup. A service type of "none" prints a selection
 * prompt and returns. A blank, "false" or missing enabled flag prints instructions for enabling
 * the profiler. Otherwise, an optional Start, Stop, Save or CaptureMem command runs through the
 * profiler client, and then the page shows the status table and the forms that post back to the
 * main profiler page.
 */
package torvedex;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.jspTools.UtilBean;
import com.ibm.ccd.common.locale.ResourceList;
import com.ibm.ccd.common.util.ButtonList;
import com.ibm.ccd.profiler.ProfilerUtils;
import com.ibm.ccd.profiler.client.ProfilerClient;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

// The container gives each instance one request at a time: the fields hold that request's page state
public class jprofiler extends HttpJspBase implements javax.servlet.SingleThreadModel {
	static int subMenu = ResourceList.PAGE_OBJ_JPROFILER; 
	/**
	 * These four strings are reassigned from the request on every render, so values from an
	 * earlier request never reach the page; serviceType may also be rewritten to "queuemgr" before
	 * the enable command is printed.
	 */
	String serviceType = "";
	String serviceName = "";
	/**
	 * Starts as the escaped "message" parameter and is replaced by the outcome of any command;
	 * error texts are wrapped in red font markup and printed unescaped, so any request-derived
	 * text added to it has to go through escapeHtml first.
	 */
	String message = "";
	/**
	 * Status strings from the profiler client; each is used both as an image file name under
	 * /images/profiler/ and as the key for its tooltip, and is set to "unknown" when a stop call
	 * throws.
	 */
	String cpuStatus = "";
	String objStatus = "";
	String cpuStatusTooltip = "";
	String	objStatusTooltip = "";
	/**
	 * Taken from the "profiler_client" request attribute, and only in the branch where profiling
	 * is enabled.
	 */
	ProfilerClient profClient = null;
	 
	 /**
	  * Read from the "ctx" request attribute on each render; getTooltip and every localized string
	  * depend on it being set first.
	  */
	 AustinContext ctx = null;
  /**
   * Matches the status case-insensitively: "started" and "stopped" map to their own messages, and
   * anything else, including null or "unknown", maps to the unavailable message; for example
   * "STARTED" gives the started text.
   */
  String getTooltip(String status){
  	String tooltip = null;
  	if("started".equalsIgnoreCase(status)){
  		tooltip = ctx.getMessage(ResourceList.PROFILER_INFO_STARTED);
  	}else if("stopped".equalsIgnoreCase(status)){
  		tooltip = ctx.getMessage(ResourceList.PROFILER_INFO_STOPPED);
  	}else {
  		tooltip = ctx.getMessage(ResourceList.PROFILER_INFO_UNAVAILABLE);
  	}
  	
  	return tooltip;
  }
  
  // Escapes request-supplied values before they are written into the page
  static String escapeHtml(String value){
  	// A null value returns null, and out.print then writes the text "null" into the page.
  	if(value == null) return null;
  	// The ampersand is replaced first so that the entities produced by the later replacements are
  	// not escaped again; for example "<a&b>" becomes "&lt;a&amp;b&gt;".
  	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
  			.replace("\"", "&quot;").replace("'", "&#39;");
  }
  
  /**
   * Static flag, so one-time initialization runs once per class rather than once per instance.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  /**
   * Builds the page context and runs the page body inside an inner try that logs and swallows
   * failures; only failures outside that block reach handlePageException, and the finally block
   * always releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    Object page = this;
    JspWriter out = null;
    Stack tagstack = new Stack();

    try {
      // Double-checked under a lock on this instance, so concurrent first requests run _jspx_init
      // at most once for that instance.
      if(!_jspx_inited){
        synchronized(this){
          if(!_jspx_inited){
            _jspx_init();
            _jspx_inited=true;
          }
        }
      }

      _jspxFactory = JspFactory.getDefaultFactory();

      // The content type is set before the page context obtains the writer, so the ISO-8859-1
      // charset applies to all output.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8192-byte buffer and autoflush; the buffer is what lets the outer
      // catch discard output that has not yet been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
	out.write("<!--\n/*********************************************** {COPYRIGHT-TOP} ***\n* IBM Confidential\n* OCO Source Materials\n* 5724-I68\n*\n* \u00c2\u00a9 Copyright IBM Corp. 2008 All Rights Reserved.\n*\n* The source code for this program is not published or otherwise\n* divested of its trade secrets, irrespective of what has been\n* deposited with the U.S. Copyright Office.\n************************************************ {COPYRIGHT-END} **/\n-->\n\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n");
	out.write("\n\n\n");
	out.write("\n\n");
	out.write("\n\n");

	try {
		// The page assumes the "ctx" attribute is present; every later getMessage call runs on it.
		ctx = (AustinContext) request.getAttribute("ctx");
		// Escaped here because message is later printed raw, where it may also hold the red error
		// markup built below.
		message = escapeHtml(request.getParameter("message"));
		serviceType = request.getParameter("service_type");
		serviceName = request.getParameter("service_name");
		// Looked up before the type check, even though only the enabled branch reads the result,
		// to fill the service drop-down.
		String[] svcNames = ProfilerUtils.findProfilerEnabledSvcNamesByType(serviceType);
		String profilerEnabled = (String) request.getAttribute("profiler_enabled");
	
	
		// Returning inside the try still runs the outer finally, which releases the page context,
		// but it skips the trailing write after the inner catch.
		if("none".equals(serviceType)){
			
	out.write("\n\n\t");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SELECT_FROM_ABOVE)); 
	out.write("<br/><br/>\n");
			// nothing more is rendered when no service type is selected
			return;
			
		}else if(profilerEnabled == null ||
			profilerEnabled!=null && (profilerEnabled.trim().length()==0 ||profilerEnabled.equals("false"))){
			
	out.write("\n\n\t");
 if(message !=null && message.trim().length() != 0) {
	out.write("\n");
	out.write("    \t<b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_MESSAGE)); 
	out.write(" :</b> ");
 out.print(message); 
	out.write(" <br/><br/>\n");
	out.write("    \n\t");
 } 
	out.write("\t\n\t    \n\t <b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SERVICE_TYPE)); 
	out.write(":</b> ");
 out.print(escapeHtml(serviceType)); 
	out.write(" <br/><br/>\n\t <b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_PROFILING_ENABLED)); 
	out.write(" :</b> None <br/><br/>\n\t ");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_TO_ENABLE_PROFILING)); 
	out.write(" <br/>\n\t ");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_RESTART_SERVICE)); 
	out.write("<br/><br/>\t\n\t ");
 
	  // Changes the field only for the rest of this request, so that the printed enable command
	  // uses "queuemgr" while the heading above it showed the original type.
	  if("queuemanager".equals(serviceType)){
	  	serviceType = "queuemgr";
	  }
	
	out.write("\n\t<code>. $TOP/bin/wpcprof.sh --enable --serviceType=");
 out.print(escapeHtml(serviceType)); 
	out.write(" --profilerName=&lt;profilerName&gt;</code><br/><br/>\n\t\n\n\t\n");
 
 
}else{
		String command = null;
		String file = null;
		String saveFile = null;
		
		String allocMode = null;
		String cpuCapture = null;
		String profType = null;
		String saveOnExit = null;
		String captureHeap = null;
		String reset = null;
		
		command =  request.getParameter("command");
		profType =  request.getParameter("rb_prof_type");
		cpuCapture =  request.getParameter("rb_cpu_capture");
		allocMode =  request.getParameter("rb_alloc_mode");
		captureHeap =  request.getParameter("cb_capture_heap");
		// Normalizes the checkbox to exactly "true" or "false": a missing, blank or different
		// value such as "TRUE" becomes "false". The same rule is applied to save-on-exit and reset
		// below.
		if(captureHeap==null || captureHeap.trim().length() == 0){
		 	captureHeap = "false";
		}else if(!"true".equals(captureHeap)){
			captureHeap = "false";
		}
		file =  request.getParameter("file");
		// Stop uses the "file" field, while Save takes its file name from the separate "save_file"
		// field, which is swapped in further down.
		saveFile = request.getParameter("save_file");
		saveOnExit =  request.getParameter("cb_save_on_exit");
		if(saveOnExit==null || saveOnExit.trim().length() == 0){
		 	saveOnExit = "false";
		}else if(!"true".equals(saveOnExit)){
			saveOnExit = "false";
		}
		
		reset =  request.getParameter("cb_reset");
		if(reset==null || reset.trim().length() == 0){
		 	reset = "false";
		}else if(!"true".equals(reset)){
			reset = "false";
		}
		
		// The statuses are read before any command runs, so the page shows the current state even
		// when no command was sent.
		profClient = (ProfilerClient) request.getAttribute("profiler_client");
		cpuStatus = profClient.getCpuStatus();
		cpuStatusTooltip = getTooltip(cpuStatus);
		objStatus = profClient.getObjStatus();
		objStatusTooltip = getTooltip(objStatus);
		
		// Filled only when a command is present; with no command, none of the command branches
		// below match, so the empty table is never used.
		Hashtable params = new Hashtable();
		if(command!=null && command.trim().length() != 0){
			// Defaults to empty strings because a Hashtable throws on null values.
			serviceType = serviceType==null?"":serviceType;
			file = file==null?"":file;
			// A Save writes to the intermediate-save file name rather than the save-on-stop name.
			if("Save".equalsIgnoreCase(command)) file = saveFile;
			
			cpuCapture = cpuCapture==null?"":cpuCapture;
			captureHeap = captureHeap==null?"":captureHeap;
			allocMode = allocMode==null?"":allocMode;
			params.put("SERVICE_TYPE", serviceType);
			params.put("SERVICE_NAME", serviceName);
			params.put("FILE_NAME", file);

			params.put("LEVEL_OF_DETAIL", cpuCapture);
			params.put("CAPTURE_HEAP", captureHeap);
			params.put("ALLOC_MODE", allocMode);
			params.put("SAVE_ON_EXIT", saveOnExit);
			params.put("RESET_CAPTURED_DATA", reset);
			
			
			// snapshotType is only added when one of the profile-type radio buttons was selected.
			if(profType != null && profType.trim().length()!=0){
				params.put("snapshotType", profType);
			}
		}
		
		
		// The command is matched case-insensitively and the profile type exactly; a Start or Stop
		// with no "cpu" or "obj" type does nothing and leaves message unchanged.
		if("Start".equalsIgnoreCase(command)){
			if("cpu".equals(profType)){
				try{
					// true means profiling started with this call and false means it was already
					// running; the status is then read again so that the icon reflects the change.
					boolean cpuStartedNow = profClient.startCPUProfiling(params);
					if(cpuStartedNow)
						message = ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING_STARTED, new Object[]{serviceName});
					else
						message = ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING_ALREADY_STARTED);
					cpuStatus = profClient.getCpuStatus();
					cpuStatusTooltip = getTooltip(cpuStatus);
				}catch(Throwable t){
					// On a start failure the status is not read again, so the icon keeps the value
					// read before the command; the throwable's text is escaped before it joins the
					// markup.
					message = ctx.getMessage(ResourceList.PROFILER_ERROR_STARTING_CPU_PROFILING, new Object[]{serviceType});
					message += " : "+escapeHtml(t.getMessage());
					message = "<font color='red'>"+message+"</font>";
					t.printStackTrace();
				}
					
			}else if("obj".equals(profType)){
				try{
					boolean objStartedNow = profClient.startObjectAllocationTracking(params);
					if(objStartedNow)
						message = ctx.getMessage(ResourceList.PROFILER_INFO_OBJ_PROFILING_STARTED, new Object[]{serviceName});
					else
						message = ctx.getMessage(ResourceList.PROFILER_INFO_OBJ_PROFILING_ALREADY_STARTED);
					objStatus = profClient.getObjStatus();
					objStatusTooltip = getTooltip(objStatus);
				}catch(Throwable t){
					message = ctx.getMessage(ResourceList.PROFILER_ERROR_STARTING_OBJ_PROFILING, new Object[]{serviceType}); 
					message += " : "+escapeHtml(t.getMessage());
					message = "<font color='red'>"+message+"</font>";
					t.printStackTrace();
				}
			}
			
		}else if("Stop".equalsIgnoreCase(command)){
			if("cpu".equals(profType)){
				try{
					boolean cpuStoppedNow = profClient.stopCPUProfiling(params);
					if(cpuStoppedNow)
						message = ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING_STOPPED, new Object[]{serviceName, profClient.getParameter("file")});
					else
						message = ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING_ALREADY_STOPPED);
					
					cpuStatus = profClient.getCpuStatus();
					cpuStatusTooltip = getTooltip(cpuStatus);
				}catch(Throwable t){
					message = ctx.getMessage(ResourceList.PROFILER_ERROR_STOPPING_CPU_PROFILING, new Object[]{serviceType});
					message += " : "+escapeHtml(t.getMessage());
					message = "<font color='red'>"+message+"</font>";
					// A failed stop leaves the state uncertain, so the status is forced to
					// "unknown", which shows unknown.gif and the unavailable tooltip.
					cpuStatus = "unknown";
					cpuStatusTooltip = getTooltip(cpuStatus);
					t.printStackTrace();
				}
			}else if("obj".equals(profType)){
				try{
					boolean objStoppedNow = profClient.stopObjectAllocationTracking(params);
					if(objStoppedNow)
						message = ctx.getMessage(ResourceList.PROFILER_INFO_OBJ_PROFILING_STOPPED, new Object[]{serviceName, profClient.getParameter("file")});
					else
						message = ctx.getMessage(ResourceList.PROFILER_INFO_OBJ_PROFILING_ALREADY_STOPPED);
					objStatus = profClient.getObjStatus();
					objStatusTooltip = getTooltip(objStatus);
				}catch(Throwable t){
					message = ctx.getMessage(ResourceList.PROFILER_ERROR_STOPPING_OBJ_PROFILING, new Object[]{serviceType});
					message += " : "+escapeHtml(t.getMessage());
					message = "<font color='red'>"+message+"</font>";
					objStatus = "unknown";
					objStatusTooltip = getTooltip(objStatus);
					t.printStackTrace();
				}
			}
			
		}else if("Save".equalsIgnoreCase(command)){
			try{
				// Save and memory capture do not change either status, so neither is read again
				// here.
				profClient.saveSnapshot(params);
				message = ctx.getMessage(ResourceList.PROFILER_INFO_SAVE_SUCCESS);
			}catch(Throwable t){
				message = ctx.getMessage(ResourceList.PROFILER_ERROR_SAVING_SNAPSHOT, new Object[]{serviceType}); 
				message += " : "+escapeHtml(t.getMessage());
				message = "<font color='red'>"+message+"</font>";
				t.printStackTrace();
			}
		}else if("CaptureMem".equalsIgnoreCase(command)){
			try{
				profClient.captureMemorySnapshot(params);
				message = ctx.getMessage(ResourceList.PROFILER_INFO_MEM_CAPTURE_SUCCESS);
			}catch(Throwable t){
				message = ctx.getMessage(ResourceList.PROFILER_ERROR_CAPTURING_MEM_SNAPSHOT, new Object[]{serviceType});
				message += " : "+escapeHtml(t.getMessage());
				message = "<font color='red'>"+message+"</font>";
				t.printStackTrace();
			}
		}
		
	// submitForm copies the service name selected in the drop-down form into the profiler form's
	// hidden field, sets the command and submits, so each action button posts both forms' data
	// together; returning false stops the button's own submit.
	out.write("\n<script>\n \n   function submitForm(command){\n   \tvar form = document.forms['profiler_form'];\n\tvar serviceNameForm = document.forms['service_name_form'];\n\n   \tform.elements['command'].value = command;\n\tform.elements['service_name'].value = serviceNameForm.elements['service_name'].value;\n\n   \tform.submit();\n   \treturn false;\n   }\n   \n   function enableProfileType(profileType){\n   \tvar form = document.forms['profiler_form'];\n   \tif(profileType=='cpu'){\n   \t\tvar rb = form.elements['rb_cpu_capture'];\n   \t\trb[0].checked = true;\n   \t}else if(profileType=='obj'){\n   \t\tform.elements['rb_alloc_mode'][0].checked = true;  \t\t\n   \t}\n   }\n   \n   function enableDisableCpuCaptureOptions(flag){\n\t   var form = document.forms['profiler_form'];\n\t   var rb = form.elements['rb_cpu_capture'];\n   \t\tfor(i=0;i<rb.length;++i){\n   \t\t\trb[i].disabled = !flag;\n   \t\t}\n   }\n   \n   function enableDisableObjAllocOptions(flag){\n\t   var form = document.forms['profiler_form'];\n\t   var rb = form.elements['rb_alloc_mode'];\n   \t   for(i=0;i<rb.length;++i){\n   \t\t\trb[i].disabled = !flag;\n   \t   }\n   }\n\n</script>\n");
	out.write("<!-- Begin : Display service name selection drop down box -->\n\n\n");
	// This form posts the command "SelectServiceName", which matches no command branch, so
	// submitting it only renders the page again for the chosen service.
	out.write("<form name=\"service_name_form\" action=\"/torvedex/wpc_profiler_main.jsp\">\n  <input type=\"hidden\" name=\"service_type\" value=\"");
 out.print(escapeHtml(serviceType)); 
	out.write("\"/>\n  <b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SELECT_SERVICE_NAME)); 
	out.write(":</b>\n  <select name=\"service_name\">\n  ");

  for(int i=0;i<svcNames.length;i++){
  	String svcName = svcNames[i];
	// An exact match is preselected. When serviceName is the string "null", every name containing
	// serviceType plus "_" is marked selected; for example, type "scheduler" selects
	// "scheduler_01".
	if(serviceName.equals(svcName)){
	
	out.write("\n  \t\t\t<option value=\"");
 out.print(svcName); 
	out.write("\" selected>");
 out.print(svcName); 
	out.write("</option>\n  ");
 
	}else if(serviceName.equals("null") &&
 		svcName.indexOf(serviceType+"_")>=0){
	
	out.write("\n  \t\t  \t<option value=\"");
 out.print(svcName); 
	out.write("\" selected>");
 out.print(svcName); 
	out.write("</option>\n  ");
 
	}else{
	
	out.write("\n  \t\t  \t<option value=\"");
 out.print(svcName); 
	out.write("\">");
 out.print(svcName); 
	out.write("</option>\n  ");
 
	}
  }
  
	out.write("  \n  </select>\n  <input type=\"hidden\" name=\"command\" value=\"");
   out.print("SelectServiceName"); 
	out.write("\"/>\n  <input type=\"submit\" value=\"");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_GO)); 
	out.write("\"/>\n</form>\n\n");
	out.write("<!-- End : Display service name selection drop down box -->\n\n\n");
	out.write("<!-- Begin : Profiler form display -->\n");
	// Carries the type and name back on each action; the empty command field is filled in by
	// submitForm.
	out.write("<form name=\"profiler_form\" action=\"/torvedex/wpc_profiler_main.jsp\">\n  <input type=\"hidden\" name=\"service_type\" value=\"");
 out.print(escapeHtml(serviceType)); 
	out.write("\"/>\n  <input type=\"hidden\" name=\"service_name\" value=\"");
 out.print(escapeHtml(serviceName)); 
	out.write("\"/>\n  <input type=\"hidden\" name=\"profiler_name\" value=\"jprofiler\"/>\n  <input type=\"hidden\" name=\"command\"/>\n\n");
 
	// Printed unescaped so that the red error markup renders; the request-supplied parts were
	// escaped when they were added.
	if(message != null && message.trim().length()!=0) {
	out.write("\n");
	out.write("<b> ");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_MESSAGE)); 
	out.write(" :</b> ");
 out.print(message); 
	out.write(" <br/><br/>\n");
 } 
	out.write("  \n");
	out.write("<b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SERVICE_TYPE)); 
	out.write(":</b> ");
 out.print(escapeHtml(serviceType)); 
	out.write(" <br/> <br/>\n");
	out.write("<b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_PROFILER_ENABLED)); 
	out.write(":</b> JPROFILER<br/><br/><br/>\n\n");
	out.write("\n");
	out.write("  <table>\n");
	out.write("  \n");
	out.write("    <!-- Heading -->\n");
	out.write("  \t<tr bgcolor=\"#b4b4b4\">\n");
	out.write("  \t   <td align=\"center\" width=\"75%\" colspan=\"2\" class=\"tablebean_headereven\"> <b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_HEADER_PROFILE_TYPE)); 
	out.write("</b> </td>\n");
	out.write("  \t   <td align=\"center\" class=\"tablebean_headereven\"> <b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_HEADER_STATUS)); 
	out.write("</b> </td>\n");
	out.write("  \t\n");
	out.write("  \t</tr>\n");
	out.write("  \t<!-- CPU profiling row -->\n");
	out.write("  \t<tr bgcolor=\"#e4e4e4\">\n");
	out.write("  \t\t<td class=\"tablebean_even\">\n");
	out.write("  \t\t  <input type=\"radio\" name=\"rb_prof_type\" value=\"cpu\"/>\n");
	out.write("  \t\t</td>\n");
	out.write("  \t\t<td class=\"tablebean_even\">");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING)); 
	out.write("</td>\n");
	out.write("  \t\t<td class=\"tablebean_even\" align=\"center\"><img src=\"/images/profiler/");
 // The status forms the image path, for example "started" gives /images/profiler/started.gif, and
 // the tooltip becomes the alt text.
 out.print(cpuStatus); 
	out.write(".gif\" alt=\"");
 out.print(cpuStatusTooltip); 
	out.write("\"/></td>\n");
	out.write("  \t</tr>\n");
	out.write("  \t\n");
	out.write(" \t\n");
	out.write("  \t<!-- Object allocation row -->\n");
	out.write("  \t<tr bgcolor=\"#b4b4b4\">\n");
	out.write("\t    \n");
	out.write("  \t\t<td class=\"tablebean_even\">\n");
	out.write("  \t\t  <input type=\"radio\" name=\"rb_prof_type\" value=\"obj\"/>\n");
	out.write("  \t\t</td>\n");
	out.write("  \t\t<td class=\"tablebean_even\">");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_OBJECT_ALLOCATION_RECORDING)); 
	out.write("</td>\n");
	out.write("  \t\t<td  align=\"center\" class=\"tablebean_even\"><b><img src=\"/images/profiler/");
 out.print(objStatus); 
	out.write(".gif\" alt=\"");
 out.print(objStatusTooltip); 
	out.write("\"/></b></td>\n");
	out.write("  \t\t\n");
	out.write("  \t</tr>\n");
	out.write("  \t\n");
	out.write(" \t  \t\n");
	out.write("  \n");
	out.write("  </table>\n");
	out.write("  <br/><br/>\n");
	out.write("  <!-- File parameters -->\n");
	out.write("  <table>\n");
	out.write("  \n");
	out.write("    <tr>\n");
	out.write("    \n");
	out.write("      <td rowspan=\"2\">\n");
	out.write("\t     <!-- Parameters table -->\n");
	out.write("\t    <table>\n");
	out.write("\t      \n");
	out.write("\t      <tr  bgcolor=\"#b4b4b4\">\n");
	out.write("\t         <td class=\"tablebean_headereven\" > <b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_PARAMETERS)); 
	out.write(" </b></td>\n");
	out.write("\t      </tr>\n");
	out.write("\t      <tr bgcolor=\"#e4e4e4\">\n");
	out.write("\t        <td class=\"tablebean_even\"> <input type=\"checkbox\" name=\"cb_capture_heap\" value=\"true\"/> ");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_CAPTURE_HEAP_DATA)); 
	out.write(" </td>\n");
	out.write("\t      </tr>\n");
	out.write("\t      <tr bgcolor=\"#e4e4e4\">\n");
	// Checked by default; a browser does not send an unchecked box, and the missing value is
	// normalized to "false" above.
	out.write("\t        <td class=\"tablebean_even\"> <input type=\"checkbox\" name=\"cb_save_on_exit\" value=\"true\" checked/> ");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SAVE_ON_EXIT)); 
	out.write(" </td>\n");
	out.write("\t      </tr>\n");
	out.write("\t      <tr bgcolor=\"#e4e4e4\">\n");
	out.write("\t        <td class=\"tablebean_even\"> <input type=\"checkbox\" name=\"cb_reset\" value=\"true\"/> ");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_RESET_PREVIOUSLY_CAPTURED_DATA)); 
	out.write(" </td>\n");
	out.write("\t      </tr>\n");
	out.write("\t      \t      \t      \t      \n");
	out.write("\t      <tr> <td class=\"tablebean_odd_product\"> <u><b>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SAVE_ON_STOP)); 
	out.write("</b></u></td> </tr>\n");
	out.write("\t      \n");
	out.write("\t      <tr  bgcolor=\"#b4b4b4\"> <td class=\"tablebean_even\"> ");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_FILE)); 
	out.write(" <input class=\"form\" type=\"text\" name=\"file\" size=\"47\"/> </td> </tr>\n");
	out.write("\t    </table>\n");
	out.write("\t  </td>\n");
	out.write("\t  \n");
	out.write("\t  <td  valign=\"bottom\"> \n");
	out.write("\t\t<table>\n");
	out.write("\t    \t<!-- button table -->\n");
	out.write(" \t\t   <tr><td>\n");
	out.write(" \t\t   \n");
	out.write(" \t\t   ");
 
		// The three action buttons each call submitForm with their command name; the list is
		// written with println, which prints its string form.
		ButtonList bt = new ButtonList();
		
		String startImage = ctx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON);
		bt.addButton( UtilBean.getSubmitButtonJS(ctx, startImage, "onclick='return submitForm(\"Start\")'", true, ctx.getMessage(ResourceList.PROFILER_INFO_START)));
		
		String stopImage = ctx.getImage(ResourceList.ALERTS_IMAGE_ACTIONABLE_REJECT);
		bt.addButton( UtilBean.getSubmitButtonJS(ctx, stopImage, "onclick='return submitForm(\"Stop\")'", true, ctx.getMessage(ResourceList.PROFILER_INFO_STOP)));
		
		String memimage = ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON);
		bt.addButton( UtilBean.getSubmitButtonJS(ctx, memimage, "onclick='return submitForm(\"CaptureMem\")'", true, ctx.getMessage(ResourceList.PROFILER_INFO_MEMORY_SNAPSHOT)));		
		
		out.println(bt);
 		
 		
	out.write("\n");
	out.write(" \t\t   </td></tr>\n");
	out.write(" \t\t   \n");
	out.write(" \t   </table>\t  \n");
	out.write("\t  </td>\n");
	out.write("    </tr>\n");
	out.write("    \n");
	out.write("  </table>\n");
	out.write("  \n");
	out.write("  <br/>\n");
	out.write("\n");
	out.write("  <table> \n");
	out.write("  <tr><td>\n");
	out.write("  \t<table>\n");
	out.write("  \t\t<tr>\n");
	out.write("\t  \t\t<td><b><u>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SAVE_INTERMEDIATE)); 
	out.write(" </u></b> </td> \n");
	out.write("  \t\t</tr>\n");
	out.write("  \t\t<tr>\n");
	out.write("\t\t\t<td> ");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_FILE)); 
	out.write(" <input class=\"form\" type=\"text\" size=\"47\" name=\"save_file\"/> </td>\n");
	out.write("\t\t\t<td valign=\"top\" rowspan=\"2\">\n");
	out.write(" \t\t\t\t");

				// The Save button sits apart from the others, beside the save_file field whose
				// value Save uses.
				String saveImage = ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON);
				out.println(UtilBean.getSubmitButtonJS(ctx, saveImage, "onclick='return submitForm(\"Save\")'", true,ctx.getMessage(ResourceList.PROFILER_INFO_SAVE)));		
				
			
	out.write("\n");
	out.write("\t\t\t</td>\n");
	out.write("\t\t</tr>\n");
	out.write("\t</table>\n");
	out.write("\t</td>\n");
	out.write("\t<td> &nbsp;&nbsp;&nbsp;&nbsp;\t</td>\n");
	out.write("\t<td> &nbsp;&nbsp;&nbsp;&nbsp;\t</td>\n");
	out.write("\t<td> &nbsp;&nbsp;&nbsp;&nbsp;\t</td>\t\n");
	out.write("\t<td> &nbsp;&nbsp;&nbsp;&nbsp;\t</td>\n");
	out.write("\t<td>\n");
	out.write("\t\t<table>\n");
	out.write("\t\t<tr> <td colspan=\"2\"><b><u>");
 out.print(ctx.getMessage(ResourceList.PROFILER_INFO_LEGEND)); 
	out.write("</u></b></td> </tr>\n");
	out.write("\t\t<tr>\n");
	out.write("  \t\t\t<td><img src=\"/images/profiler/started.gif\"/></td>  <td> &nbsp;&nbsp;");
 // The legend calls getTooltip with fixed statuses, so its text matches the tooltips on the status
 // icons; "unknown" gives the unavailable message.
 out.print(getTooltip("started")); 
	out.write("</td>\n");
	out.write("\t\t</tr>\n");
	out.write("\t\t<tr>\n");
	out.write("  \t\t\t<td><img src=\"/images/profiler/stopped.gif\"/></td>  <td> &nbsp;&nbsp;");
 out.print(getTooltip("stopped")); 
	out.write("</td>\n");
	out.write("\t\t</tr>\n");
	out.write("\t\t<tr>\n");
	out.write("  \t\t\t<td><img src=\"/images/profiler/unknown.gif\"/></td>  <td> &nbsp;&nbsp;");
 out.print(getTooltip("unknown")); 
	out.write("</td>\n");
	out.write("\t\t</tr>\n");
	out.write("\n");
	out.write("\t\t</table>\n");
	out.write("\t  </td>\n");
	out.write("\t</tr>\n");
	out.write("  </table>\n");
	out.write("\n");
	out.write("  \n");
	out.write("</form>\n");
	out.write("\n");
 	}
 		} catch(Throwable t) {
			// The failure is logged and swallowed, so the response keeps whatever was written up
			// to that point rather than going to the error page.
			t.printStackTrace();
			Thread.dumpStack();
		}
	out.write("\t\n\n");
    } catch (Throwable t) {
      // A buffer size of zero means the output is unbuffered and cannot be cleared; otherwise the
      // unflushed partial output is discarded before the exception is handed to the page context.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while(!tagstack.empty()) ((Tag) tagstack.pop()).release();
      if(_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
