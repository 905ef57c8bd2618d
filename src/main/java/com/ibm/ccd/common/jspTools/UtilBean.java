package com.ibm.ccd.common.jspTools;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.menu.Tools;

/** HTML pieces the pages share: fonts, messages and buttons. */
public class UtilBean {

    public static String getHeadFont() {
        return "<style type='text/css'>body, td, th, input, select { font-family: Arial, Helvetica, sans-serif; }</style>";
    }

    public static String getAppFont(AustinContext ctx) {
        return "<style type='text/css'>body, td, th { font-size: 9pt; }</style>";
    }

    public static String getToolbarPos(AustinContext ctx) {
        return "<style type='text/css'>.buttons { margin-top: 6px; }</style>";
    }

    public static String showError(AustinContext ctx, String message) {
        return "<div class='error'><font color='red'>" + message + "</font></div>";
    }

    /** The message, and what caused the failure. */
    public static String showError(AustinContext ctx, String message, Throwable t) {
        return showError(ctx, message + " " + (t.getCause() != null ? t.getCause() : t).getMessage());
    }

    public static String showResult(AustinContext ctx, String message) {
        return "<div class='result'>" + message + "</div>";
    }

    public static String showResultWithLink(AustinContext ctx, String message, int page, String linkText) {
        return showResult(ctx, message + " <a href='" + Tools.getURL(ctx, page) + "'>" + ctx.getMessage(linkText) + "</a>");
    }

    /** A button that runs the script given as an attribute, such as "onclick='...'". */
    public static String getSubmitButtonJS(AustinContext ctx, String image, String js, boolean button) {
        return getSubmitButtonJS(ctx, image, null, js, button, null);
    }

    /** The fifth argument is the button's label, shown beside the image. */
    public static String getSubmitButtonJS(AustinContext ctx, String image, String js, boolean button, String label) {
        return getSubmitButtonJS(ctx, image, label, js, button, label);
    }

    /** The image, or the text when it is not an image path, then the label; as a button or as a plain link. */
    public static String getSubmitButtonJS(AustinContext ctx, String image, String label, String js, boolean button, String alt) {
        String face = image.startsWith("/") && image.endsWith(".gif")
                ? "<img src='" + image + "' border='0' alt='" + (alt == null ? "" : alt) + "' title='" + (alt == null ? "" : alt) + "'>"
                : image;
        return "<a href='#'" + (button ? " class='button' " : " ") + js + ">" + face + (label == null ? "" : "&nbsp;" + label) + "</a>";
    }

    /** A button that submits the named form. */
    public static String getSubmitButton(AustinContext ctx, String image, String form, boolean button) {
        return getSubmitButton(ctx, image, null, form, button, null);
    }

    public static String getSubmitButton(AustinContext ctx, String image, String label, String form, boolean button, String alt) {
        return getSubmitButtonJS(ctx, image, label, "onclick='document." + form + ".submit(); return false'", button, alt);
    }
}
