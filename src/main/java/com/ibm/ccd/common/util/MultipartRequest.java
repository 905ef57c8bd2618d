package com.ibm.ccd.common.util;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.error.AustinException;

/** A multipart/form-data request: its fields by name, and its files saved in a directory. */
public class MultipartRequest {
    private final Map<String, String> parameters = new HashMap<>();
    private final Map<String, String> displayNames = new LinkedHashMap<>();
    private final Map<String, File> files = new HashMap<>();

    /**
     * Reads the request's parts. Each chosen file is saved in dir (under TOP when relative) under a
     * unique name: a number and its original name when keepFileNames is true, else a number only.
     * A file field is listed even when no file was chosen. Fields and file names are read in the
     * request's charset, else in ISO-8859-1.
     */
    public MultipartRequest(HttpServletRequest request, AustinContext ctx, String dir, boolean keepFileNames) {
        String charset = StringUtils.checkString(request.getCharacterEncoding(), "ISO-8859-1");
        String directory = FileUtils.underTop(dir.endsWith("/") ? dir : dir + "/");
        new File(directory).mkdirs();
        try {
            ServletFileUpload upload = new ServletFileUpload(
                    new DiskFileItemFactory(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD, new File(directory)));
            upload.setHeaderEncoding(charset);
            for (FileItem item : upload.parseRequest(request)) {
                if (item.isFormField()) {
                    parameters.putIfAbsent(item.getFieldName(), item.getString(charset));
                    continue;
                }
                String name = StringUtils.getNameFromPath(StringUtils.checkString(item.getName(), ""));
                displayNames.putIfAbsent(item.getFieldName(), name);
                if (name.length() > 0 && !files.containsKey(item.getFieldName())) {
                    File file = new File(FileUtils.getUniqueFileName(ctx,
                            directory + (keepFileNames ? "upload_${n}_" + name : "upload_${n}.tmp")));
                    item.write(file);
                    files.put(item.getFieldName(), file);
                }
                item.delete();
            }
        } catch (Exception e) {
            throw new AustinException("Cannot read the uploaded request", e);
        }
    }

    /** The field's value, or null. */
    public String getParameter(String name) {
        return parameters.get(name);
    }

    /** The names of the file fields. */
    public Enumeration<String> getFileNames() {
        return Collections.enumeration(displayNames.keySet());
    }

    /** The file's name on the sender's computer, without its folders; "" when no file was chosen. */
    public String getDisplayFileName(String name) {
        return displayNames.get(name);
    }

    /** The saved file of the field, or null when no file was chosen. */
    public File getFile(String name) {
        return files.get(name);
    }
}
