/*
 * Renders the workflow diagram editor page and stores the diagram layout posted back from it. Each
 * request first gets or creates a session-scoped AustinContext and forwards to the login page when
 * its security context is invalid. It then checks view access for the page and marks the context
 * invalid when access is refused. The workflow comes from the session or, while the context is
 * still valid, is loaded by the wfl_id parameter. doit=edit_wfl shows the workflow's stored layout
 * markup, doit=save_wfl stores posted markup and closes the window, and with no markup the browser
 * builds an empty grid. Afterwards the performance log is closed, the database context is
 * committed or rolled back, and any forward URL set on the GUI context during the request is
 * followed.
 */
package alretec;

import com.ibm.ccd.common.appsvr.current.context.FuzaoRequest;
import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.enums.gen.UserSettingEnum;
import com.ibm.ccd.common.error.AustinException;
import com.ibm.ccd.common.jspTools.UtilBean;
import com.ibm.ccd.common.locale.ResourceList;
import com.ibm.ccd.common.logger.Logger;
import com.ibm.ccd.common.menu.Tools;
import com.ibm.ccd.common.security.ObjectActionInfo;
import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.FuzaoThread;
import com.ibm.ccd.common.util.LocaleUtils;
import com.ibm.ccd.common.util.StringUtils;
import com.ibm.ccd.connectivity.common.HTTPUtils;
import com.ibm.ccd.workflow.common.WorkflowGuiUtils;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class edit_gui extends HttpJspBase
{
  /**
   * Has an empty body; it runs once, on the first request that passes the _jspx_inited guard in
   * _jspService.
   */
  public final void _jspx_init() throws JspException{}
  /**
   * Page id used for this page's URL, its access check, the performance log label, the current
   * submenu and the error and forward lookups below.
   */
  static int subMenu=ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI;
  private static boolean _jspx_inited=false;

  public void _jspService(HttpServletRequest fuzaoRequest,HttpServletResponse  response)throws IOException,ServletException{
    JspFactory _jspxFactory=null;
    PageContext pageContext=null;
    HttpSession session=null;
    javax.servlet.ServletContext application=null;
    javax.servlet.ServletConfig config=null;
    JspWriter out=null;
    Object page=this;
    Object exception=null;
    Stack _jspxTagStack=new Stack();
try{
    if(_jspx_inited==false)
    {
      // The second check inside the lock means that when two threads pass the outer check
      // together, only the first one runs _jspx_init.
      synchronized(this){if(_jspx_inited==false){_jspx_init();_jspx_inited=true;}}
    }
    _jspxFactory=JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");
    // The arguments are: no error page URL, a session is required, an 8192-byte buffer and
    // auto-flush. The buffer is what lets out.clear() discard the output written so far before
    // each forward below.
    pageContext=_jspxFactory.getPageContext(this,fuzaoRequest,response,"",true,8192,true);
    application=pageContext.getServletContext();
    config=pageContext.getServletConfig();
    session=pageContext.getSession();
    out=pageContext.getOut();
    out.write("\n");
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  

    out.write("\n\n");


 
  // Response headers have to be set before body output could commit the response.
  HTTPUtils.setHttpServletResponseHeadersForHTML(response);

out.write("\n\n");

 
  

out.write("\n\n\n");
AustinContext ctx = null;
// Locking the session keeps two concurrent requests of one session from each creating and storing
// their own context.
synchronized (session) {
  ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null) {
    try {
      ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "com.ibm.ccd.common.context.AustinContext");
    } catch (ClassNotFoundException exc) {
      throw new InstantiationException(exc.getMessage());
    } catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class com.ibm.ccd.common.context.AustinContext", exc);
    }
    // Stored in session scope, so later requests in the same session reuse this context and its
    // login state.
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}
out.write("\n<html ");

  // Right-to-left locales get dir="RTL" on the html element.
  if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
    out.write(" dir=\"RTL\" ");
  }
  out.write(">\n");

{
 
  fuzaoRequest = new FuzaoRequest(fuzaoRequest);

  
  boolean showPerf = true;
  // With null as the fallback, trigo_login stays null when the parameter is absent. When it is
  // present, the context is first initialized from the request.
  String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
  if(null != trigo_login)
  {
    ctx.initializeContextFromRequest(fuzaoRequest);   
  }

  // When the context is not logged in, the request URI plus its query string is kept as the
  // post-login forward URL, but only for the secure-invoker page or a trigo_login request.
  // Otherwise the forward URL is set to null.
  if(!ctx.getSecurityContext().isValid())
  {
    String uri = null; 
      
    if((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) ||
       (null != trigo_login) )
    {
      uri = new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString()).toString();
    } 

    ctx.getGUIContext().setJSPForwardURL(uri);
      
      out.write("\n");
    
	
		out.clear();
		pageContext.forward(new StringBuffer().append( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) ).append("").toString());

    return;
  }

  try
  {                       
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu),fuzaoRequest);
    
    
    
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

    // The view action is looked up by the page id plus "__view", so a page id X checks the action
    // "X__view".
    int obj_action_id = ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString());
    boolean objectAccessGranted = ctx.getSecurityContext().hasAccess(obj_action_id);
    // The enterprise page and every action ending in PANE__view or SERVER__view count as granted
    // regardless of the security check.
    if((ObjectActionInfo.getObjectActionName(obj_action_id).equals("PAGE_OBJ_TRIGO_ENTERPRISE__view")) ||
        (ObjectActionInfo.getObjectActionName(obj_action_id).endsWith("PANE__view")) ||
        (ObjectActionInfo.getObjectActionName(obj_action_id).endsWith("SERVER__view"))
        )
    { 
      objectAccessGranted = true;
    }
    // A page is restricted only when access was not granted and it is none of the listed exempt
    // pages.
    boolean restrict_page = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                        !objectAccessGranted &&
                        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
                        (subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
                        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && 
                        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    // Pages flagged as Austin-only are restricted for any context where isAustin() is false.
    boolean austin_restrict_page = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // indexOf("HELP_") == 0 means the page id starts with HELP_, and such pages are never
    // invalidated here.
    if(((restrict_page) ||
      (austin_restrict_page)) &&
       (ctx.getPageId(subMenu).indexOf("HELP_")!=0)
      )
    {
      ctx.setValid(false);
    } 
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    int company_id = ctx.getCompanyId();      





      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\" src=\"/js/includefiles/js/wfl_step_js_include.jsp\"></script>\n");
      out.write("\n\n\n");
 
	           	    	 
	    // Only "edit_wfl" and "save_wfl" are acted on. A missing parameter becomes "" and falls
	    // through to the empty-grid case.
	    String mode = StringUtils.checkString(fuzaoRequest.getParameter("doit"),"");
	    
	    // A workflow already in the session wins over the wfl_id parameter. wfl_id falls back to 0
	    // when it is not a usable number.
	    IWorkflow wfl = (IWorkflow) ctx.getSessionContext().getFromSession("workflow");
	    if(null == wfl && ctx.isValid()) wfl = ctx.getWorkflowMgr().getWorkflow(StringUtils.checkInt(fuzaoRequest.getParameter("wfl_id"), 0));

	    String html = "";
	    boolean needbigTable = false;
	    // For editing, the workflow's stored layout markup is cleaned and shown as the diagram.
	    if("edit_wfl".equals(mode) && null != wfl)
	    {	              		     	 
	      html = WorkflowGuiUtils.cleanGUIString(wfl.getGUIString());

	    }
      else if("save_wfl".equals(mode) && null != wfl)
      {
        // This branch is reached from the form posted by submit_save, whose wfl_html field holds
        // big_table's outerHTML.
        html = fuzaoRequest.getParameter("wfl_html");
        html = WorkflowGuiUtils.cleanGUIString(StringUtils.checkString(html,""));
        wfl.setGUIString(html.replaceAll("http://[^/]*:[0-9]*/","/"));
        // The close script is only written to the output; the rest of the page still renders after
        // it.
        out.println("<script>window.close()</script>\n");    	    	
    	}
	    if(null == StringUtils.checkString(html,null))
	    {
	      html = "";
	      needbigTable=true;
	    }

	    out.write("\n\n<link rel=stylesheet href=\"/css/wfl_step.css\" type=\"text/css\">\n");

	    out.write("<link rel=stylesheet href=\"/css/wfl_edit.css\" type=\"text/css\">\n<!-- looks like you cant have a behavior: url in an included css -->\n<style>\n  #dragHandle {\n    background: activecaption;\n    font-family: verdana, sans-serif;\n    font-size: 9px;\n    width: 182px;\n    color: captiontext;\n    padding: 1px;\n    margin: 0px;\n    behavior: url(\"/js/wfl_genmove.htc\");\n  }\n</style>\n<script src=\"/js/includefiles/js/wfl_dockbar_js_include.jsp\"></script>\n<script src=\"/js/wfl_dockbar.js\"></script>\n<script src=\"/js/wfl_transitions.js\"></script>\n<script src=\"/js/wfl_step.js\"></script>\n<script src=\"/js/includefiles/js/wfl_gui_js_include.jsp\"></script>\n<script src=\"/js/wfl_gui.js\"></script>\n\n<table border=0 cellspacing=0 cellpadding=0 width=100% height=100%>\n  <tr>\n    <td valign=top>\n      <div id='contentWflDiv' style='width=expression(document.body.scrollWidth); height:100%; top:0; left:0'>\n        ");
		out.write("<table width=100% height=100% border=0 cellspacing=0 cellpadding=0>\n          <tr>\n            <td style='padding-left:5; padding-top:5' valign=top>\n              <table border=0 width=100%>\n                <tr>\n                  <td width=100%>\n                    <div class=\"main_table\" id=\"main_table\" style=\"width:expression(top.document.body.clientWidth-30);\">\n");
	    // The empty big_table is filled by build_big_table in the browser. Stored markup is
	    // printed unchanged and carries the same id, because it was saved from
	    // big_table.outerHTML.
	    if(needbigTable)
	    {
	      out.write("\n                      <table id=big_table style=\"border-style: solid; border-width:1; border-collapse: collapse; border-color:000000;\" cellspacing=0 cellpadding=0 border=0>\n                      </table>\n");
	    }
	    else
	    {
	      out.println(html);
      }
      out.write("\n                    </div>\n                  </td>\n                </tr>\n              </table>\n\n              <table border=0 width='100%'>\n                <tr>\n                  <td>\n                    <div class=\"steps_table\" style=\"width:expression(top.document.body.clientWidth-30);\">\n                      <table style=\"border-style: solid; border-width:1; border-color:ffffff\" cellspacing=0 cellpadding=2>\n                        <tr height=100% id=available_steps_row>\n                        </tr>\n                      </table>\n                    </div>\n                  </td>\n                </tr>\n                <tr>\n                  <td height=75>\n                    <table border=0 cellspacing=0 cellpadding=0 bgcolor='#c4c4c4'>\n                      <tr>\n                        <td>\n                          <div id=\"dragDiv\">\n                            <div handlefor=\"dragDiv\" id=\"dragHandle\">\n                              <table border=0 cellspacing=0 cellpadding=0><tr><td class=\"draghandle\" nowrap>\n                              ");
      // Every label and image title in the transition library and toolbar comes from
      // ctx.getMessage, so it follows the context's locale.
      out.print(ctx.getMessage(ResourceList.WORKFLOW_INFO_TRANSITION_LIBRARY));
      // The action cells call the named script functions directly, while the toolbar cells further
      // down pass themselves to select_action. The cell id tells that function which grid
      // operation is meant.
      out.write("</td></tr></table>\n                            </div>\n                            <div id=\"dragInner\">\n                              <table border=0 cellspacing=0 cellpadding=0>\n                                <tr>\n                                  <td colspan=2>\n                                    <table id=default_transitions_table></table>\n                                  </td>\n                                </tr>\n                                <tr><td bgcolor='#646464' colspan=2></td></tr>\n                                <tr>\n                                  <td valign=top style='padding:2; padding-top:4'>\n                                    <table id=small_table style=\"border-style: solid; border-width:1; border-collapse: collapse; border-color:000000;\" cellspacing=0 cellpadding=0 border=0>\n                                    </table>\n                                  </td>\n                                  <td valign=top style='padding:2; padding-top:4'>\n                                    <table style=\"border-style: solid; border-width:1; border-color:000000\" cellspacing=0 cellpadding=1>\n                                      <tr>\n                                        <td nowrap class=action_class onclick='action_edit_transition()'>\n                                        ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_EDIT_TRANS, ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_SELECTED_TRANSITION)));
      out.write("\n                                        </td>\n                                      </tr>\n                                      <tr>\n                                        <td nowrap class=action_class onclick='action_save_transition()'>\n                                        ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_SAVE_TRANS, ctx.getMessage(ResourceList.WORKFLOW_INFO_SAVE_CUSTOM_TRANSITION)));
      out.write("\n                                        </td>\n                                      </tr>\n                                      <tr>\n                                        <td nowrap class=action_class onclick='action_flip_horizontal()'>\n                                        ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_FLIP_HORI, ctx.getMessage(ResourceList.WORKFLOW_INFO_REFLECT_TRANSITION_HORIZONTALLY)));
      out.write("\n                                        </td>\n                                      </tr>\n                                      <tr>\n                                        <td nowrap class=action_class onclick='action_flip_vertical()'>\n                                        ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_FLIP_VERT, ctx.getMessage(ResourceList.WORKFLOW_INFO_REFLECT_TRANSITION_VERTICALLY)));
      out.write("\n                                        </td>\n                                      </tr>\n                                      <tr>\n                                        <td nowrap class=action_class onclick='action_delete_transition()'>\n                                        ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_DELETE_TRANS, ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_SELECTED_CUSTOM_TRANSITION)));
      out.write("\n                                        </td>\n                                      </tr>\n                                    </table>\n                                  </td>\n                                </tr>\n                              </table>\n                            </div>\n                          </div>\n                          <div id=\"usr_trans\" class=\"usrtrans\" style=\"width:expression(top.document.body.clientWidth-30);\">\n                            <table>\n                              <tr id=user_def_transitions_row height=100%>\n                              </tr>\n                            </table>\n                          </div>\n                        </td>\n                      </tr>\n                    </table>\n                  </td>\n                </tr>\n                <tr>\n                  <td>\n                  </td>\n                </tr>\n              </table>\n\n            </td>\n          </tr>\n        </table>\n      </div>\n      <div id='toolbar' onselectstart='return false'>\n        <table border=0 cellspacing=0 cellpadding=0 width=100%>\n          <tr>\n            <td style=\"padding-top:4\" valign=\"middle\">\n              <div id='handle' title='Click to move toolbar up or down' align=\"absmiddle\" style=\"display='none'\"></div>\n            </td>\n            <td width=100% align=left>\n              <table style=\"border-style: solid; border-width:1; border-color:000000\" cellspacing=0 cellpadding=2>\n                <tr height=100%>\n                  <td nowrap id=ins_col    class=action_class onclick='select_action(this)'>\n                  ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_INSERT_COL, ctx.getMessage(ResourceList.WORKFLOW_INFO_INSERT_COLUMN)));
      out.write("\n                  </td>\n                  <td nowrap id=ins_row    class=action_class onclick='select_action(this)'>\n                  ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_INSERT_ROW, ctx.getMessage(ResourceList.WORKFLOW_INFO_INSERT_ROW)));
      out.write("\n                  </td>\n                  <td nowrap id=del_col    class=action_class onclick='select_action(this)'>\n                  ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_DELETE_COL, ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_COLUMN)));
      out.write("\n                  </td>\n                  <td nowrap id=del_row    class=action_class onclick='select_action(this)'>\n                  ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_DELETE_ROW, ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_ROW)));
      out.write("\n                  </td>\n                  <td nowrap id=move_row_up  class=action_class onclick='select_action(this)'>\n                  ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_MOVEUP_ROW, ctx.getMessage(ResourceList.WORKFLOW_INFO_MOVE_ROW_UP)));
      out.write("\n                  </td>\n                  <td nowrap id=move_row_down  class=action_class onclick='select_action(this)'>\n                  ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_MOVEDOWN_ROW, ctx.getMessage(ResourceList.WORKFLOW_INFO_MOVE_ROW_DOWN)));
      out.write("\n                  </td>\n                  <td nowrap id=move_col_left  class=action_class onclick='select_action(this)'>\n                  ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_MOVELEFT_COL, ctx.getMessage(ResourceList.WORKFLOW_INFO_MOVE_COL_LEFT)));
      out.write("\n                  </td>\n                  <td nowrap id=move_col_right class=action_class onclick='select_action(this)'>\n                  ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_MOVERIGHT_COL, ctx.getMessage(ResourceList.WORKFLOW_INFO_MOVE_COL_RIGHT)));
      out.write("\n                  </td>\n                  <td nowrap id=custom     class=action_class onclick='action_view_final_res()'>\n                  ");
      // Preview switches the diagram to its final form and reset returns it to edit mode.
      // check_exit and submit_save also call these two functions.
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_SET, ctx.getMessage(ResourceList.WORKFLOW_INFO_PREVIEW_FINAL_DIAGRAM)));
      out.write("\n                  </td>\n                  <td nowrap id=custom     class=action_class onclick='action_view_final_res_reset()'>\n                  ");
      out.print(ctx.getImageString(ResourceList.WORKFLOW_IMAGE_WFL_RESET, ctx.getMessage(ResourceList.WORKFLOW_INFO_RESET_TO_EDIT_MODE)));
      out.write("\n                  </td>\n                  <td nowrap id=view_linked  class=action_class onclick='select_action(this)'>");
      out.print(ctx.getMessage(ResourceList.WORKFLOW_INFO_VIEW_LINKED_STEPS));
      out.write("</td>\n                  <td nowrap id=custom     class=action_class onclick='submit_save()'>");
      out.print(ctx.getMessage(ResourceList.WORKFLOW_INFO_SAVE));
      out.write("</td>\n                  <td nowrap class=action_class onclick='check_exit()'>");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_CLOSE));
      out.write("</td>\n                </tr>\n              </table>\n\n            </td>\n          </tr>\n        </table>\n      </div>\n    </td>\n  </tr>\n</table>\n\n");

out.write("<script>\n  ");
// Emits the script that defines the workflow's steps for the editor. wfl may be null here when no
// workflow was found.
out.print(WorkflowGuiUtils.getInitStepsFunction(ctx,wfl));
// check_exit compares main_table's preview markup with the snapshot that set_initial takes at
// load, and asks for confirmation before closing only when they differ. submit_save switches to
// preview first, so the posted big_table markup is the final diagram.
out.write("\n    //WPC00032317 : Fix Start: following javascript segment added to check if the graph has been changed before close button is clicked \n    var div = document.getElementById(\"main_table\");\n\tvar initial  = \"\";\n\t\n\tfunction set_initial()\n\t{\n\t\taction_view_final_res();\n\t\tinitial  = div.innerHTML;\n\t\taction_view_final_res_reset();\n\t}\n\t\n\tfunction check_exit()\n\t{\n\taction_view_final_res();\n\tvar final_ = div.innerHTML;\n\tif(final_!=initial)\n\t\t{\n\t\t\tvar reply = confirm(\"");
// The message is placed inside a JavaScript string literal passed to confirm.
out.print(ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_UNSAVED_CHANGES_EXIT));
out.write("\" );\n\t\t\tif (reply== true)\n\t \t\t\twindow.close();\n\t \t\telse\n\t\t\t\taction_view_final_res_reset();\t\t\n\t\t}\n\telse\n\t\twindow.close();\n\t}\n\n\t//WPC00032317 : Fix End \n    \n  function submit_save()\n  {\n    action_view_final_res();\n    var f = document.wfl_save_form;\n    f.wfl_html.value = big_table.outerHTML;\n    f.submit();\n  }\n\n  function init_table_and_transitions_all()\n  {\n");
 
    // A new diagram starts as a 10 by 5 grid. Stored markup is instead switched back from its
    // saved preview form into edit mode.
    if(needbigTable)
    {
      out.println("build_big_table(10,5);\n");
    }
    else
    {
      out.println("action_view_final_res_reset();\n");
    }

// set_initial runs last, so its snapshot includes the tables, transitions and steps placed by the
// earlier calls. Otherwise check_exit would see changes on an untouched diagram.
out.write("\n      build_small_table(7,5);\n      build_transitions();\n  }\n\n  init_table_and_transitions_all();\n  define_steps();\n  validate_steps_in_table();\n  place_steps_in_toolbar(true);\n  select_object(first_selected_object);\n  set_initial(); //WPC32317 : call added after initializtion to set 'initial' variable\n\n</script>\n<form method=post name=wfl_save_form action='");
out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI));
out.write("'>\n  <input type=hidden name=doit value=save_wfl>\n  <input type=hidden name=wfl_id value=");
// With no workflow the id is empty. On save, the page then falls back to the session workflow or
// to id 0.
out.print(null == wfl ? "" : "" + wfl.getId());
out.write(">\n  <input type=hidden name=wfl_html value=''>\n</form>\n\n");

  }
  catch(java.lang.Throwable e)
  {
    
    // The default error output is a script that redirects the top window to the static error page.
    // It passes the user's locale setting, or "", as the locale parameter.
    String errorOutput = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "?locale=" + StringUtils.checkString(ctx.getSecurityContext().getUserSettingValue(UserSettingEnum.LOCALE_ENUM.db,"DEFAULT_INSTANCE"),"") + "\"\n" + "</script>\n" ;
	  try
    {
      // AustinException is let through without logging here; any other throwable is logged with
      // its stack trace.
      if( !( e instanceof AustinException ) )
      	{
      	  Logger.getLogger("jsp.footer").error("Not an AustinException",e);
      
      	}
      	
      // The stack trace replaces the redirect only when the exception_visible setting is exactly
      // "true" and ctx.isAustin() holds.
      if( "true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin() )
      {
        // Dump exception to webpage:
        CharArrayWriter cw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(cw);
        e.printStackTrace(pw);
        errorOutput = UtilBean.showError( ctx, cw.toString() );
        pw.close();   
      }
    }
    catch(java.lang.Throwable e2)
    {
  	}
  	finally
  	{
  	  // Written in finally, so the redirect or the trace is still output when logging or
  	  // formatting throws. Such a failure is swallowed by the empty catch above.
  	  out.println(errorOutput);
	  }

  }
  finally
  {
    try
    {
      // The order is: clean up, end the performance log, open a transaction, dump the log and
      // commit. Any throwable along the way rolls back and is logged, and cleanUp runs once more
      // in the finally.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
      ctx.getDBContext().useTransaction();
      int profile_id = ctx.getPerfLog().dump();
      
      try
      {
        // The profile link is shown only when the session holds PERF_POPUP. It opens the profile
        // analysis page for the id returned by dump().
        if((ctx.getSessionContext().getFromSession("PERF_POPUP") != null) && showPerf)
        {
          String url = new StringBuffer().append(Tools.getURL( ctx, ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS )).append("?profile_id=").append(profile_id).toString();
          String popup_call = UtilBean.getSubmitButtonJS( ctx, "<b><u> Page Profile </u></b>",//String name, 
                              new StringBuffer().append("onClick=\"openTrigoPopupWin('").append(url).append("'); return false;\"").toString(),//String link_value, 
                              false,//boolean securityCheck
                              null //Object cache     
                             );
          out.println(UtilBean.showResult( ctx, new StringBuffer().append("Profile info for ").append(profile_id).append(" ready at ").append(popup_call).toString()));
        }
      }
      catch(Throwable pperr)
      {
        Logger.getLogger("jsp.footer").error("Could not display popup",pperr);
      }
      
     ctx.getDBContext().commit();
    }
    catch(Throwable e) {
      ctx.getDBContext().rollback();
      e.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback",e);
    }
    finally
    {
      ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterJSP( fuzaoRequest );
  }

 // A forward URL set on the GUI context while the page ran is followed here, after the page's
 // output and the database work.
 if(ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet()){

StringBuffer params = new StringBuffer("");
  HashMap map = ctx.getGUIContext().getJSPForwardParams();
// Parameters are joined as "?k=v" for the first and "&k=v" for the rest, in HashMap order. For
// example, {a=1, b=2} gives "?a=1&b=2" or "?b=2&a=1". Keys and values are appended without
// encoding.
if(map != null && map.size() > 0)
{

  Iterator iterator = map.entrySet().iterator();
  String key = "";
  String value = "";
  int iCount = 0;
  while (iterator.hasNext())
  {
    Map.Entry m_entry = (Map.Entry) iterator.next();
    key = (String) m_entry.getKey();
    value = (String) m_entry.getValue();
    if(iCount == 0)
     params.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
    else
    params.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
    iCount++;
  }

}
// The query part is re-read from its UTF-8 bytes as ISO-8859-1, matching the page charset. For
// example, "é" (bytes C3 A9) becomes the two characters "Ã©".
String url = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(params.toString().getBytes("UTF-8"), "ISO8859-1")).toString();

 // Cleared before forwarding, so a later request using the same session context does not forward
 // again.
 ctx.getGUIContext().setJSPForwardURL(null);





	// Buffered page output is dropped so the forward target's response starts clean. The return
	// also skips the trailing newlines below.
	out.clear();
	pageContext.forward(url);

return;};

}

      out.write("\n");
      out.write("\n");
      out.write("\n");
  }
  catch(Throwable t){
    // Buffered partial output is dropped before the throwable goes to handlePageException.
    if(out!=null && out.getBufferSize()!=0)out.clearBuffer();
    if(pageContext != null) pageContext.handlePageException(t);
  }
  finally {
    while(!_jspxTagStack.empty()){((Tag)_jspxTagStack.pop()).release();}
    if(_jspxFactory!=null)_jspxFactory.releasePageContext(pageContext);
  }
}
}
