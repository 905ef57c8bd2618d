/*
 * Renders a profiler control page for one service and runs at most one profiler command per
 * request. It reads the context and profiler client that an earlier page stored as request
 * attributes, and it reads the form parameters. A Start, Stop, Save or CaptureMem command goes to
 * the profiler client, and the resulting message and statuses are kept. The page then writes forms
 * whose buttons post back to the main profiler page with the next command. The type "none" only
 * prompts for a selection, and a disabled profiler or missing service names print enabling
 * instructions instead. Per-request state lives in instance fields shared by _jspService and
 * getTooltip, so ctx must be set before any tooltip lookup.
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


/**
 * The container calls _jspService once per request; the page output, the command handling and the
 * state updates all happen inside that one call.
 */
public class yourkit extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
	 implements javax.servlet.SingleThreadModel {

	
	static int subMenu = ResourceList.PAGE_OBJ_YOURKIT;

	
	// Page state of one request: the container gives each instance one request at a time
	String serviceType = "";
	/**
	 * Raw service_name parameter; it marks the selected drop-down option and fills the success
	 * messages.
	 */
	String serviceName = "";
	/**
	 * May hold markup built on failure (a red font wrapper), so it is printed as is; only the
	 * request value and exception texts inside it are escaped.
	 */
	String message     = "";
	/**
	 * Status string from the client, or "started", "stopped" or "unknown" set on failure; it is
	 * used directly as an image file name under /images/profiler/.
	 */
	String cpuStatus   = "";
	String objStatus   = "";
	/**
	 * Text that goes with each status, always produced by getTooltip from the matching status
	 * field.
	 */
	String cpuStatusTooltip = "";
	String objStatusTooltip = "";

	/**
	 * Both are taken from request attributes ("profiler_client" and "ctx") on every request; this
	 * page never creates them.
	 */
	ProfilerClient profClient = null;
	AustinContext  ctx        = null;

	/**
	 * Becomes true after the first _jspx_init call, so later requests skip initialisation.
	 */
	private static boolean _jspx_inited = false;

	/**
	 * Matches case-insensitively: "Started" gives the started text and "STOPPED" the stopped text.
	 * Any other value, including null and "unknown", gives the unavailable text. It reads ctx, so
	 * it fails if ctx has not been set for this request.
	 */
	String getTooltip(String status){
		String tooltip = null;
		if("started".equalsIgnoreCase(status)){
			tooltip = ctx.getMessage(ResourceList.PROFILER_INFO_STARTED);
		}else if("stopped".equalsIgnoreCase(status)){
			tooltip = ctx.getMessage(ResourceList.PROFILER_INFO_STOPPED);
		}else{
			tooltip = ctx.getMessage(ResourceList.PROFILER_INFO_UNAVAILABLE);
		}
		return tooltip;
	}

	// Escapes HTML special characters in request values echoed into the page
	static String escapeHtml(String value){
		if(value == null){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Empty initialisation hook, called once through the flag check in _jspService.
	 */
	public final void _jspx_init() throws JspException {
	}


  /**
   * Sets up the page context and writer, runs the page body inside an inner try, and routes any
   * failure outside that try to the page exception handling. The finally block always returns the
   * page context to the factory.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
  	throws java.io.IOException, ServletException{

    JspFactory factory = null;
    PageContext pageContext = null;
    JspWriter out = null;
		Stack _jspx_tagstack                       = new Stack();

		
    try {
       // The flag is checked again inside the lock, so two requests arriving together cannot both
       // run _jspx_init.
       if (!_jspx_inited) {
          synchronized (this) {
             if (!_jspx_inited) {
                 _jspx_init();
                 _jspx_inited = true;
						}
					}
				}
      factory = JspFactory.getDefaultFactory();
      // The content type is set before the page context and writer exist, so output is encoded as
      // ISO-8859-1.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates an 8192-character output buffer with autoflush, and the page takes part in the
      // session.
      pageContext = factory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n/*********************************************** {COPYRIGHT-TOP} ***\n* IBM Confidential\n* OCO Source Materials\n* 5724-I68\n*\n* Â© Copyright IBM Corp. 2008 All Rights Reserved.\n*\n* The source code for this program is not published or otherwise\n* divested of its trade secrets, irrespective of what has been\n* deposited with the U.S. Copyright Office.\n************************************************ {COPYRIGHT-END} **/\n-->\n\n");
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

	// Any failure while building the page is only logged; the response keeps whatever had been
	// written and does not go to the error page.
	try{
		// Every localized text below comes from this context, so a missing "ctx" attribute ends
		// the body at the first message lookup.
		ctx = (AustinContext)request.getAttribute("ctx");

		// Retrieve request parameters
		message        = escapeHtml(request.getParameter("message"));
		// Kept unescaped; it is passed through escapeHtml each time it is echoed into HTML.
		serviceType    = request.getParameter("service_type");
		serviceName    = request.getParameter("service_name");
		// A null result sends the request to the "profiler not enabled" branch below.
		String[] svcNames = ProfilerUtils.findProfilerEnabledSvcNamesByType(serviceType);

		// A null, blank or "false" value means profiling is off. Any other text, such as "true" or
		// "yes", counts as enabled.
		String profilerEnabled = (String)request.getAttribute("profiler_enabled");
		// If no service selected, then give message to select from top
		if("none".equals(serviceType)){
			out.write("\n\n\t");
			out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SELECT_FROM_ABOVE));
			out.write("<br/><br/>\n");
			// Leaves the service method early; the finally block still releases the page context,
			// but the trailing write near the end is skipped.
			return;
		}else if(profilerEnabled == null || profilerEnabled.trim().length() == 0 || profilerEnabled.equals("false") ||
				svcNames == null){
			out.write("\n\n\t");
			// The message line appears only when the message is non-blank.
			if(message != null && message.trim().length() != 0){
			
			out.write("\n    \t<b>");
			out.print(ctx.getMessage(ResourceList.PROFILER_INFO_MESSAGE));
			out.write(" :</b> ");
			out.print(message);
			out.write(" <br/><br/>\n    \n\t");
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
 // The enabling hint uses "queuemgr" where the request said "queuemanager". The field itself is
 // rewritten, but nothing else reads it before this branch finishes.
 if("queuemanager".equals(serviceType)){
				serviceType = "queuemgr";
			}
			// Prints the shell command that enables profiling for this service type, with a
			// placeholder for the profiler name.
			out.write("\n\t<code>. $TOP/bin/wpcprof.sh --enable --serviceType=");
			out.print(escapeHtml(serviceType));
			out.write(" --profilerName=&lt;profilerName&gt;</code><br/><br/>\n\t\n\n\t\n");
		}else{

	
		// Find parameters relevent to our page
		String command       = request.getParameter("command");
		// rb_prof_type picks the profiling kind: "cpu" or "obj". Other values make Start and Stop
		// do nothing.
		String profType      = request.getParameter("rb_prof_type");
		String cpuCapture    = request.getParameter("rb_cpu_capture");
		String allocMode     = request.getParameter("rb_alloc_mode");
		String cbCaptureHeap = request.getParameter("cb_capture_heap");
		// Normalises the checkbox to exactly "true" or "false". A missing or blank value gives
		// "false", and so does any value other than exactly "true": "TRUE" becomes "false".
		if(cbCaptureHeap != null && cbCaptureHeap.trim().length() != 0){
			if(!"true".equals(cbCaptureHeap)){
				cbCaptureHeap = "false";
			}
		}else{
			cbCaptureHeap = "false";
		}

		String file          = request.getParameter("file");
		String saveFile      = request.getParameter("save_file");

		// Statuses are read before any command runs, so the page shows current statuses even when
		// no command was sent.
		profClient = (ProfilerClient)request.getAttribute("profiler_client");

		cpuStatus   = profClient.getCpuStatus();
		cpuStatusTooltip = getTooltip(cpuStatus);
		objStatus   = profClient.getObjStatus();
		objStatusTooltip = getTooltip(objStatus);
		// Hashtable rejects null values, which is why the fields below are turned into empty
		// strings before they are stored.
		Hashtable params = new Hashtable();


		// Set up parameter list for profiler client calls...

		// Run command
		if(command != null && command.trim().length() != 0){

			serviceType = serviceType == null ? "" : serviceType;
			String fileInner = file == null ? "" : file;
			// Save takes its file name from the save_file field; the other commands use the file
			// field.
			if("Save".equalsIgnoreCase(command)){
				fileInner = saveFile;
			}
			cpuCapture = cpuCapture == null ? "" : cpuCapture;
			cbCaptureHeap = cbCaptureHeap == null ? "" : cbCaptureHeap;
			allocMode = allocMode == null ? "" : allocMode;
			
			params.put("SERVICE_TYPE",serviceType);
			params.put("SERVICE_NAME",serviceName);
			params.put("FILE_NAME",fileInner);
			params.put("LEVEL_OF_DETAIL",cpuCapture);
			params.put("CAPTURE_HEAP",cbCaptureHeap);
			params.put("ALLOC_MODE",allocMode);

			// snapshotType is added only when a profiling kind was chosen.
			if(profType != null && profType.trim().length() != 0){
				params.put("snapshotType",profType);
			}

		}

		// Command names match without regard to case; profType must match exactly.
		if("Start"  .equalsIgnoreCase(command)){
			if("cpu".equals(profType)){
				try{
					// A true result means profiling started now, and false means it was already
					// running; either way the status is read again from the client.
					if(profClient.startCPUProfiling(params)){
						message = ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING_STARTED,new Object [] {serviceName});
					}else{
						message = ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING_ALREADY_STARTED);
					}
					cpuStatus = profClient.getCpuStatus();
					cpuStatusTooltip = getTooltip(cpuStatus);
				}catch(Throwable t){
					// The failure message combines the localized text, which names the service
					// type, with the escaped exception text, all wrapped in red.
					message = ctx.getMessage(ResourceList.PROFILER_ERROR_STARTING_CPU_PROFILING,new Object [] {serviceType});
					message = message + " : " + escapeHtml(t.getMessage());
					message = "<font color='red'>" + message + "</font>";
					// The search covers the exception text inside the message. For example, an
					// exception reading "Already started" keeps the status "started", while any
					// other failure shows "stopped".
					if(message.indexOf("Already started") >= 0){
						cpuStatus = "started";
						cpuStatusTooltip = getTooltip(cpuStatus);
					}else{
						cpuStatus = "stopped";
						cpuStatusTooltip = getTooltip(cpuStatus);
					}	

					// The stack trace goes to standard error; the user sees only the message.
					t.printStackTrace();
				}
			}else if("obj".equals(profType)){
				try{
					// Same flow as the CPU start above, but for object allocation tracking and the
					// obj status fields.
					if(profClient.startObjectAllocationTracking(params)){
						message = ctx.getMessage(ResourceList.PROFILER_INFO_OBJ_PROFILING_STARTED,new Object [] {serviceName}) ;   
					}else{
						message = ctx.getMessage(ResourceList.PROFILER_INFO_OBJ_PROFILING_ALREADY_STARTED); 
					}
					objStatus = profClient.getObjStatus();
					objStatusTooltip = getTooltip(objStatus);
				}catch(Throwable t){


					message = ctx.getMessage(ResourceList.PROFILER_ERROR_STARTING_OBJ_PROFILING,new Object [] {serviceType});
					message = message + " : " + escapeHtml(t.getMessage());
					message = "<font color='red'>" + message + "</font>";
					// The same text search as for CPU decides between the "started" and "stopped"
					// object statuses.
					if(message.indexOf("Already started") >= 0){
						objStatus = "started";
						objStatusTooltip = getTooltip(objStatus);
					}else{
						objStatus = "stopped";
						objStatusTooltip = getTooltip(objStatus);

					}	

					t.printStackTrace();
				}
			}
		}else if("Stop".equalsIgnoreCase(command)){
			if("cpu".equals(profType)){
				try{
					if(profClient.stopCPUProfiling(params)){
						// The success message names the service and the file name that the client
						// reports in its "file" parameter.
						message = ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING_STOPPED,new Object [] {serviceName,profClient.getParameter("file")});
					}else{
						message = ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING_ALREADY_STOPPED); 
					}
					cpuStatus = profClient.getCpuStatus();
					cpuStatusTooltip = getTooltip(cpuStatus);
				}catch(Throwable t){

					message = ctx.getMessage(ResourceList.PROFILER_ERROR_STOPPING_CPU_PROFILING,new Object [] {serviceType});
					message = message + " : " + escapeHtml(t.getMessage());
					message = "<font color='red'>" + message + "</font>";
					// A failed stop sets "unknown", unlike a failed start, which guesses between
					// started and stopped.
					cpuStatus = "unknown";
					cpuStatusTooltip = getTooltip(cpuStatus);

					t.printStackTrace();
				}
			}else if("obj".equals(profType)){
				try{
					// Same flow as the CPU stop above, applied to object allocation tracking.
					if(profClient.stopObjectAllocationTracking(params)){
						message = ctx.getMessage(ResourceList.PROFILER_INFO_OBJ_PROFILING_STOPPED,new Object [] {serviceName,profClient.getParameter("file")}) ;   
					}else{
						message = ctx.getMessage(ResourceList.PROFILER_INFO_OBJ_PROFILING_ALREADY_STOPPED); 
					}
					objStatus = profClient.getObjStatus();
					objStatusTooltip = getTooltip(objStatus);
				}catch(Throwable t){

					message = ctx.getMessage(ResourceList.PROFILER_ERROR_STOPPING_OBJ_PROFILING,new Object [] {serviceType});
					message = message + " : " + escapeHtml(t.getMessage());
					message = "<font color='red'>" + message + "</font>";
					objStatus = "unknown";
					objStatusTooltip = getTooltip(objStatus);

					t.printStackTrace();
				}
			}
		}else if("Save".equalsIgnoreCase(command)){
			try{
				// Saving changes no status; only the message reflects the outcome.
				profClient.saveSnapshot(params); 
				message = ctx.getMessage(ResourceList.PROFILER_INFO_SAVE_SUCCESS);
			}catch(Throwable t){
				message = ctx.getMessage(ResourceList.PROFILER_ERROR_SAVING_SNAPSHOT,new Object [] {serviceType});
				message = message + " : " + escapeHtml(t.getMessage());
				message = "<font color='red'>" + message + "</font>";
				t.printStackTrace();
			}
		}else if("CaptureMem".equalsIgnoreCase(command)){
			try{
				// Capturing a memory snapshot also leaves both statuses untouched.
				profClient.captureMemorySnapshot(params);
				message = ctx.getMessage(ResourceList.PROFILER_INFO_MEM_CAPTURE_SUCCESS);
			}catch(Throwable t){
				message = ctx.getMessage(ResourceList.PROFILER_ERROR_CAPTURING_MEM_SNAPSHOT,new Object [] {serviceType});
				message = message + " : " + escapeHtml(t.getMessage());
				message = "<font color='red'>" + message + "</font>";
				t.printStackTrace();
			}
		}
      // submitForm copies the command and the service chosen in the drop-down form into
      // profiler_form, then submits it. It returns false so the clicked button's own submit is
      // cancelled. enableProfileType enables one option group, disables the other and checks its
      // first option.
      out.write("\n<script>\n \n   function submitForm(command){\n   \tvar form = document.forms['profiler_form'];\n        var serviceNameForm = document.forms['service_name_form'];\n\n   \tform.elements['command'].value = command;\n        form.elements['service_name'].value = serviceNameForm.elements['service_name'].value;\n\n   \tform.submit();\n   \treturn false;\n   }\n   \n   function enableProfileType(profileType){\n   \tvar form = document.forms['profiler_form'];\n   \tif(profileType=='cpu'){\n   \t\tenableDisableCpuCaptureOptions(true);\n   \t\tenableDisableObjAllocOptions(false);\n   \t\tvar rb = form.elements['rb_cpu_capture'];\n   \t\trb[0].checked = true;\n   \t}else if(profileType=='obj'){\n    \tenableDisableCpuCaptureOptions(false);\n   \t\tenableDisableObjAllocOptions(true);\n   \t\tform.elements['rb_alloc_mode'][0].checked = true;  \t\t\n   \t}\n   }\n   \n   function enableDisableCpuCaptureOptions(flag){\n\t   var form = document.forms['profiler_form'];\n\t   var rb = form.elements['rb_cpu_capture'];\n   \t\tfor(i=0;i<rb.length;++i){\n   \t\t\trb[i].disabled = !flag;\n   \t\t}\n   }\n   \n   function enableDisableObjAllocOptions(flag){\n\t   var form = document.forms['profiler_form'];\n\t   var rb = form.elements['rb_alloc_mode'];\n   \t   for(i=0;i<rb.length;++i){\n   \t\t\trb[i].disabled = !flag;\n   \t   }\n   }\n\n</script>\n\n<!-- Begin : Display service name selection drop down box -->\n\n\n<form name=\"service_name_form\" action=\"/torvedex/wpc_profiler_main.jsp\">\n  <input type=\"hidden\" name=\"service_type\" value=\"");
      out.print(escapeHtml(serviceType));
      out.write("\"/>\n  <b>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SELECT_SERVICE_NAME));
      out.write(":</b>\n  <select name=\"service_name\">\n  ");
 
  	String svcName = null;
  	// An option is selected when it equals serviceName. If serviceName is the literal string
  	// "null", an option is also selected when it contains the type followed by "_": type
  	// "scheduler" selects "scheduler_01".
  	for(int i = 0; i < svcNames.length; i++){ 
  		svcName = svcNames[i];
  		if(serviceName.equals(svcName)){ 
      out.write("\n  \t\t\t<option value=\"");
      out.print(svcName);
      out.write("\" selected>");
      out.print(svcName);
      out.write("</option>\n  ");
 
  		}else{
	  		 if(serviceName.equals("null") && svcName.indexOf(serviceType + "_") >= 0){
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
  	}
  
      out.write("  \n  </select>\n  <input type=\"hidden\" name=\"command\" value=\"");
      // This command matches none of the command branches, so submitting this form only reloads
      // the page for the chosen service.
      out.print("SelectServiceName");
      out.write("\"/>\n  <input type=\"submit\" value=\"");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_GO));
      out.write("\"/>\n</form>\n\n<!-- End : Display service name selection drop down box -->\n\n\n<!-- Begin : Profiler form display -->\n<form name=\"profiler_form\" action=\"/torvedex/wpc_profiler_main.jsp\">\n  <input type=\"hidden\" name=\"service_type\" value=\"");
      out.print(escapeHtml(serviceType));
      out.write("\"/>\n  <input type=\"hidden\" name=\"service_name\" value=\"");
      out.print(escapeHtml(serviceName));
      // The empty command field is filled by submitForm before the form is sent.
      out.write("\"/>\n  <input type=\"hidden\" name=\"profiler_name\" value=\"yourkit\"/>\n  <input type=\"hidden\" name=\"command\"/>\n\n");
 // Printed without escaping because message may carry the red font markup built on failure.
 if(message != null && message.trim().length() != 0){ 
      out.write("\n<b> ");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_MESSAGE));
      out.write(" :</b> ");
      out.print(message);
      out.write(" <br/><br/>\n");
 } 
      out.write("  \n\n<b>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SERVICE_TYPE));
      out.write(":</b> ");
      out.print(escapeHtml(serviceType));
      out.write(" <br/> <br/>\n<b>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_PROFILER_ENABLED));
      out.write(" :</b> YOURKIT<br/><br/>\n\n  <table cellspacing=\"1\">\n  \n    <!-- Heading -->\n  \t<tr bgcolor=\"#b4b4b4\">\n  \t   <td align=\"center\" width=\"75%\" colspan=\"4\" class=\"tablebean_headereven\"> <b>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_HEADER_PROFILE_TYPE));
      out.write("</b> </td>\n  \t   <td align=\"center\" class=\"tablebean_headereven\"> <b>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_HEADER_STATUS));
      out.write("</b> </td>\n  \t\n  \t</tr>\n  \t<!-- CPU profiling row -->\n  \t<tr bgcolor=\"#e4e4e4\">\n  \t\t<td class=\"tablebean_even\">\n  \t\t  <input type=\"radio\" name=\"rb_prof_type\" value=\"cpu\" onClick=\"enableProfileType('cpu')\"/>\n  \t\t</td>\n  \t\t<td colspan=\"3\" class=\"tablebean_even\">");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_CPU_PROFILING));
      // The status picks the image, so "started" shows /images/profiler/started.gif with the
      // started tooltip as its alt text.
      out.write("</td>\n  \t\t<td class=\"tablebean_even\" align=\"center\"><img src=\"/images/profiler/");
      out.print(cpuStatus);
      out.write(".gif\" alt=\"");
      out.print(cpuStatusTooltip);
      out.write("\"/></td>\n  \t</tr>\n  \t\n  \t<!-- CPU profiling options row -->\n    <tr bgcolor=\"tablebean_odd_product\">\n        <td class=\"tablebean_odd_product\"> \n          <!-- skip first column -->\n        </td>\n  \t\t<td  class=\"tablebean_odd_product\">\n  \t\t  <input type=\"radio\" name=\"rb_cpu_capture\" value=\"sampling\"/>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SAMPLING));
      out.write("\n  \t\t</td>\n  \t\t<td  class=\"tablebean_odd_product\">\n  \t\t  <input type=\"radio\" name=\"rb_cpu_capture\" value=\"tracing\"/>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_TRACING));
      out.write("\n  \t\t</td>\n  \t\t<td  class=\"tablebean_odd_product\">\n  \t\t  <input type=\"radio\" name=\"rb_cpu_capture\" value=\"j2ee\"/>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_J2EE));
      out.write("\n  \t\t</td>  \t\t  \t\t\n\n  \t\t<td class=\"tablebean_odd_product\"> <!-- empty --> </td>\n  \t</tr>\t\n  \t\n  \t\n  \t<!-- Object allocation row -->\n  \t<tr bgcolor=\"#b4b4b4\">\n\t    \n  \t\t<td class=\"tablebean_even\">\n  \t\t  <input type=\"radio\" name=\"rb_prof_type\" value=\"obj\" onClick=\"enableProfileType('obj')\"/>\n  \t\t</td>\n  \t\t<td colspan=\"3\" class=\"tablebean_even\">");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_OBJECT_ALLOCATION_RECORDING));
      out.write("</td>\n  \t\t<td  align=\"center\" class=\"tablebean_even\"><img src=\"/images/profiler/");
      out.print(objStatus);
      out.write(".gif\" alt=\"");
      out.print(objStatusTooltip);
      out.write("\"/></td>\n  \t\t\n  \t</tr>\n  \t\n  \t<!-- Object allocation profiling options row -->\n  \t<tr bgcolor=\"tablebean_odd_product\">\n  \t\t<td class=\"tablebean_odd_product\">\n  \t\t  <!-- skip first column -->\n  \t\t</td>\n  \t\t<td colspan=\"2\" class=\"tablebean_odd_product\"><input type=\"radio\" name=\"rb_alloc_mode\" value=\"adaptive\"/> ");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_ADAPTIVE));
      out.write("</td>\n  \t\t<td class=\"tablebean_odd_product\"><input type=\"radio\" name=\"rb_alloc_mode\" value=\"all\"/> ");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_ALL));
      out.write("</td>\n  \t\t<td class=\"tablebean_odd_product\"><!-- empty --></td>\n  \t</tr>\n  </table>\n\n  <br/><br/>\n  <!-- File parameters -->\n  <table>\n  \n    <tr>\n    \n      <td rowspan=\"2\">\n\t     <!-- Parameters table -->\n\t    <table>\n\t      \n\t      <tr  bgcolor=\"#b4b4b4\">\n\t         <td class=\"tablebean_headereven\" > <b>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_PARAMETERS));
      out.write(" </b></td>\n\t      </tr>\n\t      <tr bgcolor=\"#e4e4e4\">\n\t        <td class=\"tablebean_even\"> <input type=\"checkbox\" name=\"cb_capture_heap\" value=\"true\"/> ");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_CAPTURE_HEAP_DATA));
      out.write(" </td>\n\t      </tr>\n\t      <tr bgcolor=\"#e4e4e4\">\n\t        <td class=\"tablebean_even\"> <input type=\"checkbox\" name=\"cb_capture_hprof\" value=\"true\"/> ");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_CAPTURE_HPROF_DATA));
      out.write(" </td>\n\t      </tr>\n\t      <tr> <td class=\"tablebean_odd_product\"> <u><b>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SAVE_ON_STOP));
      out.write("</b></u></td> </tr>\n\t      \n\t      <tr  bgcolor=\"#b4b4b4\"> <td class=\"tablebean_even\"> ");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_FILE));
      out.write(" <input class=\"form\" type=\"text\" name=\"file\" size=\"47\"/> </td> </tr>\n\t    </table>\n\t  </td>\n\t  \n\t  <td  valign=\"bottom\"> \n\t\t<table>\n\t    \t<!-- button table -->\n \t\t   <tr><td>\n \t\t   \n \t\t   ");

			   // Builds the Start, Stop and memory snapshot buttons. Each button's onclick calls
			   // submitForm with its command name, which the command branches above match.
			   ButtonList buttonList = new ButtonList();
			   buttonList.addButton(UtilBean.getSubmitButtonJS(ctx
			     ,ctx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON),"onclick='return submitForm(\"Start\")'",true,ctx.getMessage(ResourceList.PROFILER_INFO_START)));
			   buttonList.addButton(UtilBean.getSubmitButtonJS(ctx
			     ,ctx.getImage(ResourceList.ALERTS_IMAGE_ACTIONABLE_REJECT),"onclick='return submitForm(\"Stop\")'",true,ctx.getMessage(ResourceList.PROFILER_INFO_STOP)));
			   buttonList.addButton(UtilBean.getSubmitButtonJS(ctx
			     ,ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),"onclick='return submitForm(\"CaptureMem\")'",true,ctx.getMessage(ResourceList.PROFILER_INFO_MEMORY_SNAPSHOT)));
			   out.println(buttonList);
		 
      out.write("\n \t\t   </td></tr>\n \t\t   \n \t   </table>\t  \n\t  </td>\n    </tr>\n    \n  </table>\n  \n  <br/>\n\n  <table> \n  <tr><td>\n  \t<table>\n  \t\t<tr>\n\t  \t\t<td><b><u>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_SAVE_INTERMEDIATE));
      out.write(" </u></b> </td> \n  \t\t</tr>\n  \t\t<tr>\n\t\t\t<td> ");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_FILE));
      out.write(" <input class=\"form\" type=\"text\" size=\"47\" name=\"save_file\"/> </td>\n\t\t\t<td valign=\"top\" rowspan=\"2\">\n \t\t\t\t");
      // The Save button is separate so that it goes with the save_file field read for the Save
      // command.
      out.println( UtilBean.getSubmitButtonJS(ctx
			     ,ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),"onclick='return submitForm(\"Save\")'",true,ctx.getMessage(ResourceList.PROFILER_INFO_SAVE)));
      out.write("\n\t\t\t</td>\n\t\t</tr>\n\t</table>\n\t</td>\n\t<td> &nbsp;&nbsp;&nbsp;&nbsp;\t</td>\n\t<td> &nbsp;&nbsp;&nbsp;&nbsp;\t</td>\n\t<td> &nbsp;&nbsp;&nbsp;&nbsp;\t</td>\t\n\t<td> &nbsp;&nbsp;&nbsp;&nbsp;\t</td>\n\t<td>\n\t\t<table>\n\t\t<tr> <td colspan=\"2\"><b><u>");
      out.print(ctx.getMessage(ResourceList.PROFILER_INFO_LEGEND));
      // The legend uses the same tooltip texts as the status images: "unknown" falls through to
      // the unavailable text.
      out.write("</u></b></td> </tr>\n\t\t<tr>\n  \t\t\t<td><img src=\"/images/profiler/started.gif\"/></td>  <td> &nbsp;&nbsp;");
      out.print(getTooltip("started"));
      out.write("</td>\n\t\t</tr>\n\t\t<tr>\n  \t\t\t<td><img src=\"/images/profiler/stopped.gif\"/></td>  <td> &nbsp;&nbsp;");
      out.print(getTooltip("stopped"));
      out.write("</td>\n\t\t</tr>\n\t\t<tr>\n  \t\t\t<td><img src=\"/images/profiler/unknown.gif\"/></td>  <td> &nbsp;&nbsp;");
      out.print(getTooltip("unknown"));
      out.write("</td>\n\t\t</tr>\n\n\t\t</table>\n\t  </td>\n\t</tr>\n  </table>\n\n  \n</form>\n\n\n\n");
		}
	}catch(Throwable t){
		t.printStackTrace();
		// Prints the current thread's stack to standard error in addition to the exception's own
		// trace.
		Thread.dumpStack();
	}
      out.write("\t\n\n");
    } catch (Throwable t) {
      // Buffered output is discarded before the exception handling writes its response; the
      // handling needs a page context, so it is skipped if setup failed before one existed.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
       // Releases any tag handlers left on the stack, then returns the page context; this also
       // runs after the early return for the "none" type.
       while (!_jspx_tagstack.empty()) {
			 ((Tag)_jspx_tagstack.pop()).release();
			}
			if (factory != null) factory.releasePageContext(pageContext);
		}
  }


}
