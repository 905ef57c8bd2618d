package com.ibm.ccd.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.error.AustinException;

/** File helpers: unique names, downloads, the companies' supplier directories, moves. Relative paths are under TOP. */
public class FileUtils {

    /** The path, taken under the install root TOP when it is relative. */
    static String underTop(String path) {
        return new File(path).isAbsolute() ? path : Const.TOP + path;
    }

    /**
     * The pattern with ${n} replaced by the first number from 1 that names no file yet. The file is
     * created empty to hold the name, its directory too when missing.
     */
    public static String getUniqueFileName(AustinContext ctx, String pattern) throws IOException {
        String path = underTop(pattern);
        new File(path).getParentFile().mkdirs();
        for (int n = 1; ; n++) {
            File file = new File(path.replace("${n}", Integer.toString(n)));
            if (file.createNewFile()) {
                return file.getPath();
            }
            if (!path.contains("${n}")) {
                throw new IOException("File " + file + " exists");
            }
        }
    }

    /**
     * Writes what the URL gives into the file, replacing it. A host on this machine or on a local or
     * private network is refused unless setting allowed_download_hosts (comma-separated) names it;
     * a redirect is refused, as it could lead there.
     */
    public static void downloadFile(URL url, String file) throws IOException {
        String host = url.getHost();
        if (host.isEmpty() || !Arrays.asList(Configuration.getValue("allowed_download_hosts", "").split(",")).contains(host)) {
            for (InetAddress a : InetAddress.getAllByName(host)) {
                if (a.isAnyLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress() || a.isSiteLocalAddress()
                        || a.isMulticastAddress() || a instanceof Inet6Address && (a.getAddress()[0] & 0xfe) == 0xfc) {
                    throw new IOException("Downloads from " + host + " are not allowed");
                }
            }
        }
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setInstanceFollowRedirects(false);
            if (http.getResponseCode() / 100 == 3) {
                throw new IOException("Redirect from " + url + " refused");
            }
        }
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, Paths.get(underTop(file)), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The company's directory under TOP + setting supplier_base_dir, with the subdirectory given
     * ("" for none); it ends in "/". Nothing is created.
     */
    public static String getDirOffSupplierBase(AustinContext ctx, int companyId, String subdir) {
        String dir = underTop(Configuration.getValue("supplier_base_dir")) + companyId + "/";
        return subdir.length() == 0 ? dir : dir + subdir + "/";
    }

    /** Moves the file, making the target's directories, and gives the size of the moved file. */
    public static long moveFile(String from, String to) {
        try {
            Path target = Paths.get(to);
            Files.createDirectories(target.getParent());
            Files.move(Paths.get(from), target, StandardCopyOption.REPLACE_EXISTING);
            return Files.size(target);
        } catch (IOException e) {
            throw new AustinException("Cannot move " + from + " to " + to, e);
        }
    }
}
