/*
 * Uploads images through the uploader page, either as a multipart file or by URL. Each test checks
 * the page's message and the file written under the company 1 supplier directory. Multipart bodies
 * are built by hand so the text parts can be encoded in a chosen charset. Cases cover path
 * prefixes in file names, accented names, digit-named folders for repeated names, empty files, a
 * subdirectory that climbs with '..', download host rules and redirects, the opener field script
 * and refused URLs. Settings a test changes are reset in finally blocks.
 */
package dalvetix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.ibm.ccd.common.appsvr.PageTest;
import com.ibm.ccd.common.util.Const;
import com.sun.net.httpserver.HttpServer;

class ImageUploaderTest extends PageTest {
    private static final String PAGE = "/dalvetix/image_uploader.jsp";
    /**
     * Fixed image bytes, used as the upload content and as what the local server serves, then
     * compared byte for byte with the stored file.
     */
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
    /** The administrator's company (1) directory. */
    private static final Path SUPPLIER = Paths.get(Const.TOP, "public_html/suppliers/1");

    /** Posts the page's upload form as multipart with the subdirectory and a file of that name and content. */
    private HttpResponse<String> upload(String subdir, String fileName, byte[] content) throws Exception {
        return upload(subdir, fileName, content, StandardCharsets.UTF_8);
    }

    /** The same, posted in the charset given, as a browser does with the page's charset. */
    private HttpResponse<String> upload(String subdir, String fileName, byte[] content, Charset charset) throws Exception {
        // Each text part is a boundary line, a Content-Disposition header, a blank line and the
        // value, with the CRLF line ends that multipart needs.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"doit", "upload", "upload_type", "file", "subdir", subdir};
        for (int i = 0; i < fields.length; i += 2) {
            body.writeBytes(("--b7\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
                    + "\r\n").getBytes(charset));
        }
        // The file name is encoded in the given charset along with the headers, while the content
        // bytes below go in unchanged.
        body.writeBytes(("--b7\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: image/gif\r\n\r\n").getBytes(charset));
        body.writeBytes(content);
        // The closing boundary is plain ASCII, so encoding it as UTF-8 gives the same bytes in
        // either charset used here.
        body.writeBytes("\r\n--b7--\r\n".getBytes(StandardCharsets.UTF_8));
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + PAGE))
                .header("Content-Type", "multipart/form-data; boundary=b7")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void showsTheUploadForm() throws Exception {
        String body = signIn(PAGE).body();
        assertTrue(body.contains("name=\"upload_file_form\""), body);
        assertTrue(body.contains("Upload image") && body.contains("type=file size=60 name=file"), body);
    }

    @Test
    void storesAnUploadedFileInTheSubdirectory() throws Exception {
        signIn(PAGE);
        // The Windows-style directory prefix in the file name is dropped: the page reports and
        // stores only p7.gif.
        String body = upload("t7file", "C:\\pics\\p7.gif", GIF).body();
        assertTrue(body.contains("Image p7.gif uploaded."), body);
        assertArrayEquals(GIF, Files.readAllBytes(SUPPLIER.resolve("t7file/p7.gif")));
    }

    @Test
    void readsAccentedNamesInThePagesCharset() throws Exception {
        signIn(PAGE);
        // The subdirectory and file name go out as ISO-8859-1 bytes, and the message must show
        // Größe.gif read back correctly.
        String body = upload("Bilder-ä", "Größe.gif", GIF, StandardCharsets.ISO_8859_1).body();
        assertTrue(body.contains("Image Größe.gif uploaded."), body);
        // The subdirectory keeps its accented name, while the file is stored under the URL-encoded
        // UTF-8 form of its name.
        assertArrayEquals(GIF, Files.readAllBytes(SUPPLIER.resolve("Bilder-ä/" + URLEncoder.encode("Größe.gif", StandardCharsets.UTF_8))));
    }

    @Test
    void storesInATimeStampedFolderWhenNamesMayRepeat() throws Exception {
        signIn(PAGE);
        setting("allow_multiple_files_with_same_name", "true");
        try {
            String body = upload("t7multi", "p7.gif", GIF).body();
            // With the setting on, the file goes into a folder named by digits. The message
            // reports that folder, and the test reads the path back from it.
            Matcher m = Pattern.compile("Image (\\d+)/p7.gif uploaded.").matcher(body);
            assertTrue(m.find(), body);
            assertTrue(Files.exists(SUPPLIER.resolve("t7multi/" + m.group(1) + "/p7.gif")));
        } finally {
            setting("allow_multiple_files_with_same_name", "false");
        }
    }

    @Test
    void refusesAnEmptyFile() throws Exception {
        signIn(PAGE);
        // A zero-length file part is refused as missing or empty, and no file is created.
        String body = upload("t7empty", "e7.gif", new byte[0]).body();
        assertTrue(body.contains("The local file does not exist or is empty."), body);
        assertFalse(Files.exists(SUPPLIER.resolve("t7empty/e7.gif")));
    }

    @Test
    void storesNothingOutsideTheSupplierDirectory() throws Exception {
        signIn(PAGE);
        // The subdirectory climbs out of suppliers/1. resolveSibling gives the suppliers/t7out
        // path it would reach, and that path must not exist.
        String body = upload("../t7out", "o7.gif", GIF).body();
        assertTrue(body.contains("An error occurred during the upload."), body);
        assertFalse(Files.exists(SUPPLIER.resolveSibling("t7out/o7.gif")));
    }

    @Test
    void downloadsAnImageFromAUrl() throws Exception {
        // Port 0 lets the system pick a free loopback port. The "/" context serves the image bytes
        // for any path that no longer context catches.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, GIF.length);
            x.getResponseBody().write(GIF);
            x.close();
        });
        // "/moved/" is the longer matching prefix, so its paths get a bodiless 302 pointing at an
        // image path on the same server.
        server.createContext("/moved/", x -> {
            x.getResponseHeaders().add("Location", "/img/m7.gif");
            x.sendResponseHeaders(302, -1);
            x.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort();
        try {
            signIn(PAGE);
            // While allowed_download_hosts is empty, the localhost URL is refused.
            String body = post(PAGE, "doit", "upload", "upload_type", "url", "url", url + "/img/u7.gif", "subdir", "t7url").body();
            assertTrue(body.contains("The URL is not valid."), "a host of this machine is refused: " + body);
            // Listing localhost lets the same URL through, and the downloaded bytes are stored
            // under the file name from the URL path.
            setting("allowed_download_hosts", "localhost");
            body = post(PAGE, "doit", "upload", "upload_type", "url", "url", url + "/img/u7.gif", "subdir", "t7url").body();
            assertTrue(body.contains("Image u7.gif uploaded."), body);
            assertArrayEquals(GIF, Files.readAllBytes(SUPPLIER.resolve("t7url/u7.gif")));
            // The redirect is not followed: the page refuses it and r7.gif is never written, even
            // though the redirect target would serve the image.
            body = post(PAGE, "doit", "upload", "upload_type", "url", "url", url + "/moved/r7.gif", "subdir", "t7url").body();
            assertTrue(body.contains("The URL is not valid.") && !Files.exists(SUPPLIER.resolve("t7url/r7.gif")), body);
        } finally {
            // Empties the host list again and stops the server whether or not the assertions
            // passed.
            setting("allowed_download_hosts", "");
            server.stop(0);
        }
    }

    @Test
    void setsTheOpenersFieldNamedByAScriptPathOnly() throws Exception {
        signIn(PAGE);
        // A dotted path of names is written into the script as an assignment to the opener's
        // field.
        assertTrue(get(PAGE + "?form_element_handle=item_form.img").body().contains("opener.item_form.img.value = image_name;"));
        // This handle decodes to x;alert(1)//. The page still renders its function but writes no
        // opener assignment for the handle.
        String body = get(PAGE + "?form_element_handle=x%3Balert(1)%2F%2F").body();
        assertTrue(body.contains("function returnToParent") && !body.contains("opener.x"), body);
    }

    /**
     * In CsvSource, '' is an empty string, so the first case posts an empty URL. A file: URL is an
     * unsupported scheme, and a .png path is an unsupported image type.
     */
    @ParameterizedTest
    @CsvSource({"'', No URL was given.", "file:///tmp/x7.gif, The URL is not supported.",
            "http://localhost/x7.png, The URL points to an image type that is not supported."})
    void refusesAUrl(String url, String message) throws Exception {
        signIn(PAGE);
        String body = post(PAGE, "doit", "upload", "upload_type", "url", "url", url).body();
        // Every refusal message ends with the same prompt to try again.
        assertTrue(body.contains(message + " Please try again."), body);
    }
}
