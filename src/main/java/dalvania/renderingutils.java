/*
 * Serves a JavaScript body that defines popup-menu item constructors for attribute fields, plus
 * the helpers relEdit and linkEdit, which open a catalog browse popup. Each request first sets up
 * the page context and writer, then optionally adds a Cache-Control header. It then fetches the
 * session's AustinContext, creating it if absent. Server-side values are spliced into the script
 * text as it is written: localized labels, image markup, page URLs from that context, and the
 * spell_check configuration flag. Any failure clears the unflushed output and goes to the page
 * context's exception handling. The finally block always returns the page context to the factory
 * whenever one was obtained.
 */
package dalvania;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.locale.ResourceList;
import com.ibm.ccd.common.menu.Tools;
import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.StringUtils;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.IOException;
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

public class renderingutils
  extends HttpJspBase
{

  /**
   * Static one-time init flag, read without a lock and then rechecked inside the synchronized
   * block, so _jspx_init runs at most once for the class.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty init hook, so the first request only flips _jspx_inited.
   */
  public final void _jspx_init()
    throws JspException
  {}

  /**
   * Writes the whole script in one pass; the session-scoped context must exist before the first
   * out.print that uses ctx.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspx_factory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    // Any tags pushed here are released in reverse order by the finally block.
    Stack _jspxTagStack = new Stack();

    try
    {
      if (!_jspx_inited)
        synchronized(this) {
        if (!_jspx_inited)
        {
            _jspx_init();
         _jspx_inited = true;
        }
      }
      _jspx_factory = JspFactory.getDefaultFactory();
      // The content type and charset are set before getPageContext obtains the writer, because the
      // servlet API applies the charset only if it is set before the writer is created.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are an empty error page URL, needsSession true, an 8192-byte buffer and
      // autoFlush true; with needsSession true, getSession returns a live session for the
      // synchronized block below.
      pageContext = _jspx_factory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      // Only whitespace is written ahead of the script body.
      out.write( "\n\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n\n" );
      out.write( "\n\n" );
      out.write( "\n" );

	// The max_js_timeout setting defaults to "0"; for example a value of "3600" yields
	// "max-age=3600, must-revalidate", while "0" or an unset key leaves no Cache-Control header.
	if(!Configuration.getValue("max_js_timeout", "0").equals("0"))
	{
	  response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
	}

      out.write( "\n\n" );
      // Declared outside the lock so that the context obtained or created inside stays usable for
      // the whole output below.
      AustinContext ctx = null;
      // Locks on the session so that two parallel requests from one session cannot each create an
      // AustinContext and overwrite the other's. This relies on the session that getPageContext
      // created above.
      synchronized (session) {
        // The context is looked up under the session attribute name "ctx", so every request in one
        // session shares it.
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                // A missing context is created through Beans.instantiate with this servlet's class
                // loader, then stored in the session so later requests reuse it.
                ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.ccd.common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
                // Both failure paths throw out of the outer try and reach the Throwable handler at
                // its end.
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class com.ibm.ccd.common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      // In showMenu, a separator and a RunScriptMenuItem are pushed only when bURL is truthy; the
      // help item and a separator are always pushed; the date item and its separator are pushed
      // only when bDate is truthy.
      out.write("\n\nfunction AttrOptions()\n{\n}\n\nAttrOptions.showMenu =\nfunction(enID, enContID, enEntID, enEntVer, enInhID, enInhContID, bCat, bContainer, topWidget, exitWidget, uRL, helpSpell,locale, helpURL, toPath, toSrc, toRev, toHelp, toSpell, bURL, bDate, dateName)\n{\n     var m = [];\n//    m.push(new InheritancePathMenuItem(enContID, uRL, toPath, getFrame(\"rightframe\")));\n//    m.push(new InheritanceMenuItem(enEntVer, enInhID, enInhContID, topWidget, exitWidget, bContainer, toSrc, getFrame(\"rightframe\")));\n//    m.push(new ReverseInheritanceMenuItem(enID, enContID, enEntID, bCat, toRev, getFrame(\"rightframe\")));\n    if (bURL)\n    {\n        m.push(new MenuSeparator());\n        m.push(new RunScriptMenuItem(bURL, getFrame(\"rightframe\")));\n    }\n//    m.push(new MenuSeparator());\n    m.push(new HelpLinkMenuItem(helpSpell, helpURL, toHelp, getFrame(\"rightframe\")));\n    m.push(new MenuSeparator());\n    if(bDate){\n        m.push(new DateMenuItem(dateName));\n        m.push(new MenuSeparator());\n    }\n    if(\"");
      // The printed setting is compared to "true" in the browser, so the spell-check item appears
      // only when spell_check is exactly "true" at render time.
      out.print( Configuration.getValue("spell_check") );
      // DateMenuItem opens a popup calendar for the element whose id is dateName;
      // InheritancePathMenuItem is disabled whenever toPath is falsy.
      out.write("\"==\"true\")\n    m.push(new SpellCheckMenuItem(helpSpell, toSpell, getFrame(\"rightframe\")));\n    showMenu(m);\n};\n\nfunction DateMenuItem(dateName)\n{\n    this.dateName = dateName;\n    this.text = \"Show Editor\";\n}\n\nDateMenuItem.prototype = new MenuItem(\"\",\n                                            function () {\n                                                this.invoke();\n                                            });\n\nDateMenuItem.prototype.invoke =\n    function () {\n        var ele = document.getElementById(this.dateName);\n        calPopup = window.createPopup();\n        calPopupDoc = calPopup.document;\n        calPopupDoc.open( \"text/html\", \"replace\" );\n        calPopupDoc.write(\"\"+useThisAsCalContents+\"\");\n        calPopupDoc.close();\n        calPopupBody = calPopupDoc.body;\n        calPopupBody.style.border = '1px solid #cdd6a9';\n        //openTrigoPopupWin(\"/editors/calendar.jsp?dateName=\"+this.dateName,35,25,top,left);\n        openTrigoPopupWin(\"/editors/calendar_opt.html\",35,25,top,left);\n    };\n\n\nfunction InheritancePathMenuItem(enContID, uRL, toPath, frame)\n{\n    this.enContID = enContID;\n    this.uRL = uRL\n    this.toPath = toPath;\n    this.frame = frame;\n    this.disabled = !toPath;\n}\n\nInheritancePathMenuItem.prototype = new MenuItem(\"");
      // Each menu label is built in the browser as image markup + "&nbsp;" + localized text, and
      // the printed values land inside double-quoted JavaScript string literals.
      out.print( ctx.getImageString(ResourceList.RENDER_IMAGE_DETAILS_POPUP, "absmiddle", 0) );
      out.write("\" + \"&nbsp;\" + \"");
      out.print( ctx.getMessage(ResourceList.RENDER_INFO_DISPLAY_INHERIT_PATHS) );
      out.write("\",\n                                                    function() {\n                                                        var enContID = this.enContID;\n                                                        var uRL = this.uRL;\n                                                        var base = \"");
      // The handler appends catalog_id=enContID and values=uRL to this page URL before opening the
      // popup.
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_PATHS) );
      out.write("\";\n                                                        openTrigoPopupWin(base + \"?catalog_id=\"+enContID+\"&values=\"+uRL, 430, 300, 50, 50);\n                                                    });\n\nfunction InheritanceMenuItem(enEntVer, enInhID, enInhContID, topWidget, exitWidget, bContainer, toSrc, frame)\n{\n    this.topWidget = topWidget;\n    this.enInhID = enInhID;\n    this.enEntVer = enEntVer;\n    this.enInhContID = enInhContID;\n    this.exitWidget = exitWidget;\n    this.bContainer = bContainer;\n    this.toSrc = toSrc;\n    this.frame = frame;\n    this.disabled = !toSrc;\n}\n\nInheritanceMenuItem.prototype = new MenuItem(\"");
      out.print( ctx.getImageString(ResourceList.RENDER_IMAGE_DETAIL_INHERITANCE_CAT, "absmiddle", 0) );
      out.write("\"+ \"&nbsp;\" + \"");
      out.print( ctx.getMessage(ResourceList.RENDER_INFO_SOURCE_OF_INHERITANCE) );
      // bContainer picks the target: a truthy value opens the item data entry page, and a falsy
      // one opens the category data entry page printed further down.
      out.write("\",\n                                                    function() {\n                                                        topWidget = this.topWidget;\n                                                        enInhID = this.enInhID;\n                                                        enEntVer = this.enEntVer;\n                                                        enInhContID = this.enInhContID;\n                                                        exitWidget= this.exitWidget;\n                                                        bContainer = this.bContainer;\n                                                        var base = \"\";\n                                                        if (bContainer)\n                                                        {\n                                                            base = \"");
      // For example, with topWidget "w1" and enInhID 42, the item branch requests
      // base?name=popup_item_w1&bStandAlone=true&doit=modify_item_in_data_entry&item_id=42 plus
      // the version, catalog and exitWidget flags.
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY) );
      out.write("\";\n                                                            openTrigoPopupWin(base + \"?name=popup_item_\" + topWidget\n                                                                              + \"&bStandAlone=true\"\n                                                                              + \"&doit=modify_item_in_data_entry\"\n                                                                              + \"&item_id=\" + enInhID\n                                                                              + \"&version_id=\" + enEntVer\n                                                                              + \"&catalog_id=\" + enInhContID\n                                                                              + \"&\" + exitWidget + \"=true\", 768, 1024, 0, 0);\n                                                        }\n                                                        else\n                                                        {\n                                                            base = \"");
      // The category branch sends the same ids under category_id and ctr_id, with
      // doit=view_category.
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY) );
      out.write("\";\n                                                            openTrigoPopupWin(base + \"?name=popup_category_\" + topWidget\n                                                                              + \"&bStandAlone=true\"\n                                                                              + \"&doit=view_category\"\n                                                                              + \"&category_id=\" + enInhID\n                                                                              + \"&version_id=\" + enEntVer\n                                                                              + \"&ctr_id=\" + enInhContID\n                                                                              + \"&\" + exitWidget + \"=true\", 768, 1024, 0, 0);\n                                                        }\n                                                    });\n\nfunction ReverseInheritanceMenuItem(enID, enContID, enEntID, bCat, toRev, frame)\n{\n    this.enContID = enContID;\n    this.enID = enID;\n    this.bCat = bCat;\n    this.enEntID = enEntID;\n    this.toRev = toRev;\n    this.frame = frame;\n    this.disabled = !toRev;\n}\n\nReverseInheritanceMenuItem.prototype = new MenuItem(\"");
      out.print( ctx.getImageString(ResourceList.RENDER_IMAGE_INHERITANCE_DETAILS, "absmiddle", 0) );
      out.write("\" + \"&nbsp;\" + \"");
      out.print( ctx.getMessage(ResourceList.RENDER_INFO_INHERITING_DATA) );
      // ReverseInheritanceMenuItem is disabled when toRev is falsy, and its handler reads its
      // fields back from the menu item.
      out.write("\",\n                                                    function() {\n                                                        var enContID = this.enContID;\n                                                        enID = this.enID;\n                                                        bCat = this.bCat;\n                                                        enEntID = this.enEntID;\n                                                        base = \"");
      // The handler sends entry_type=cat when bCat is truthy and itm otherwise, alongside the
      // container, node and entry ids.
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_ENTRIES) );
      // The help item stays enabled whenever helpURL is not the literal string "null"; only then
      // does toHelp decide whether it is disabled.
      out.write("\"\n                                                        openTrigoPopupWin(base + \"?container_id=\" + enContID\n                                                                          + \"&node_id=\" + enID\n                                                                          + \"&entry_type=\" + (bCat ? \"cat\" : \"itm\")\n                                                                          + \"&entry_id=\" + enEntID, 430, 300, 50, 50);\n                                                    });\n\nfunction HelpLinkMenuItem(helpSpell, helpURL, toHelp, frame)\n{\n    this.helpURL = helpURL;\n    this.helpSpell = helpSpell;\n    this.toHelp = toHelp;\n    this.frame = frame;\n\n    //WPC00021124\n    //this.disabled = !toHelp;\n    if(helpURL != \"null\")\n    {\n       this.disabled = false;\n    }\n    else\n    {\n      this.disabled = !toHelp;\n    } \n    this.icon = \"");
      // getImageSrc supplies just the image source for the icon field, while getImageString below
      // supplies full image markup for the label.
      out.print( ctx.getImageSrc(ResourceList.RENDER_IMAGE_HELP_LINK) );
      out.write("\";\n}\n\nHelpLinkMenuItem.prototype = new MenuItem(\"");
      out.print( ctx.getImageString(ResourceList.RENDER_IMAGE_HELP_LINK, "absmiddle", 0) );
      out.write("\" + \"&nbsp;\" + \"");
      out.print( ctx.getMessage(ResourceList.RENDER_INFO_HELP_ON_ATTRIBUTE) );
      // SpellCheckMenuItem is disabled when toSpell is falsy; its label uses a fixed image path
      // followed by the localized text.
      out.write("\",\n                                          function() {\n                                              var helpURL = this.helpURL;\n                                              var helpSpell = this.helpSpell;\n                                              getFunctionByName(\"popup_help_text_url\")(\"\"+helpURL+\"\", \"\"+helpSpell+\"\"); return false;\n                                          });\n\n\nfunction SpellCheckMenuItem(helpSpell, toSpell, frame)\n{\n    this.helpSpell = helpSpell;\n    this.toSpell = toSpell;\n    this.frame = frame;\n    this.disabled = !toSpell;\n    this.text = \"<img border=0 src='/images/newlook/spell_check.gif' align='absmiddle'>&nbsp;\" + \"");
      out.print( ctx.getMessage(ResourceList.RENDER_INFO_SPELL_CHECK) );
      // The handler gathers form elements whose name equals helpSpell and whose spell attribute is
      // "true", and calls spellCheck only when at least one matches.
      out.write("\";\n}\n\n\nSpellCheckMenuItem.prototype = new MenuItem(\"\",\n                                            function() {\n                                                var elements = getForm().elements;\n                                                var length = elements.length;\n                                                var spellCheckElements = new Array();\n                                                for (var i=0;i < length;i++)\n                                                {\n                                                   if ((elements(i).name == this.helpSpell) && (elements(i).spell == \"true\"))\n                                                   {\n                                                      spellCheckElements.push(elements(i));\n                                                   }\n                                                }\n                                                if (spellCheckElements.length != 0)\n                                                    spellCheck(spellCheckElements); \n                                                    \n                                                return false;\n                                            });\n\nfunction RunScriptMenuItem(bURL, frame)\n{\n    this.frame = frame;\n    this.disabled = !bURL;\n    this.text = \"");
      // RunScriptMenuItem is disabled when bURL is falsy, and invoking it points its frame at the
      // custom page running the "PDF Review" script.
      out.print( ctx.getImageString(ResourceList.RENDER_IMAGE_DOC_REVIEW, "absmiddle", 0) );
      out.write("\" + \"&nbsp;\" + \"");
      out.print( ctx.getMessage(ResourceList.RENDER_INFO_DOC_REVIEW) );
      // relEdit takes the catalog name from the selected option of dropdown id; with no selection
      // (selectedIndex -1) it shows the localized error alert instead of opening the popup.
      out.write("\";\n}\n\nRunScriptMenuItem.prototype = new MenuItem(\"\",\n                                            function () {\n                                                this.invoke();\n                                            });\n\nRunScriptMenuItem.prototype.invoke =\n    function () {\n        this.frame.location = \"/utils/custom_page.jsp?script_name=PDF Review\";\n    };\n\n\n// used from relationship browsing (see RelationshipWidget);\nfunction relEdit(id, eleId)\n{\n    var doc = document;\n\n    // the input field for the item key\n    var ele = doc.getElementById(eleId);\n\n    // define callback interface\n    var interface = new Object();\n    interface.onItemSelected = function (pk) {\n        ele.value = pk;\n    };\n\n    // get ctg name from catalog drop down\n    var selCtg = doc.getElementById(id);\n    var ctgName = \"\";\n    if(selCtg.selectedIndex != -1){\n        ctgName = selCtg.options[selCtg.selectedIndex].text;\n\n        var features = \"help:No; resizable: Yes; status: No;dialogHeight:350px;dialogWidth:300px;\";\n\n        var url = '");
      // The selected catalog name is passed UTF-8 encoded as ctgName, and the callback object
      // writes the chosen key into the input field eleId.
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP) );
      out.write("?ctgName=' + encode_utf8(ctgName);\n\n        openTrigoPopupWin(url, 400, 350, null, null, features, null, null, null, true, interface, true);\n     }else{\n       alert('");
      // escapeForJS is applied because the message is placed inside a single-quoted JavaScript
      // string in alert.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_ERROR_CATALOG_DELETED_OR_DOES_NOT_EXIST)) );
      // linkEdit treats the string 'null' as a missing catalog name and alerts; otherwise it opens
      // the same browse popup, and its callback also fires onchange on the field.
      out.write("');\n     }\n}\n\n// used from the browse button of a link attribute (see LinkWidget);\nfunction linkEdit(ctgName, eleId)\n{\n    var doc = document;\n\n    // the input field for the item key\n    var ele = doc.getElementById(eleId);\n\n    // define callback interface\n    var interface = new Object();\n    interface.onItemSelected = function (pk) {\n        ele.value = pk;\n        ele.fireEvent(\"onchange\");\n    };\n\n    var features = \"help:No; resizable: Yes; status: No;dialogHeight:350px;dialogWidth:300px;\";\n    if(ctgName == 'null'){\n      alert('");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_ERROR_CATALOG_DELETED_OR_DOES_NOT_EXIST)) );
      out.write("');\n    }else{\n      var url = '");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP) );
      out.write("?ctgName=' + encode_utf8(ctgName);\n\n      openTrigoPopupWin(url, 400, 350, null, null, features, null, null, null, true, interface, true);\n\n    }\n}\n");
    } catch (Throwable t) {
      // With autoFlush on, output beyond the 8192-byte buffer may already have been sent, so
      // clearBuffer removes only the part not yet flushed.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // handlePageException needs a page context, so a failure before getPageContext succeeded
      // gets no handling here.
      if (pageContext != null)
        pageContext.handlePageException(t);
    } finally {
      // Tags are released before the page context is returned, so each tag is released while its
      // context is still held.
      while (!_jspxTagStack.empty())
        ((Tag)_jspxTagStack.pop()).release();
      // The factory is null only if the failure came before getDefaultFactory, and in that case
      // there is no page context to release.
      if (_jspx_factory != null)
        _jspx_factory.releasePageContext(pageContext);

    }
  }
}
