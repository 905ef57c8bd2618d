package com.ibm.ccd.common.appsvr;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import com.ibm.ccd.common.util.Configuration;
import com.ibm.ccd.common.util.Const;

/** Starts the server once, in the temporary TOP that the build sets, on a new database, and talks to it over HTTP. */
public abstract class PageTest {
    protected static final int PORT;

    static {
        try {
            Path db = Paths.get(Const.TOP, "db");
            if (Files.exists(db)) {
                try (var files = Files.list(db)) {
                    for (Path f : (Iterable<Path>) files::iterator) Files.delete(f);
                }
            }
            Files.createDirectories(Paths.get(Const.TOP, "etc"));
            Files.copy(Paths.get("etc/common.properties"), Paths.get(Const.TOP, "etc/common.properties"),
                    StandardCopyOption.REPLACE_EXISTING);
            PORT = AppServer.start(0).getConnector().getLocalPort();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A browser: keeps its session cookie. */
    protected final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    protected HttpResponse<String> get(String pathAndQuery) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + pathAndQuery)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** Posts the form fields, given as name, value, name, value ... */
    protected HttpResponse<String> post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Signs in as the administrator of a new installation on the page given. */
    protected HttpResponse<String> signIn(String page) throws Exception {
        return get(page + (page.contains("?") ? "&" : "?") + "trigo_login=admin&trigo_password=admin&trigo_company=host");
    }

    protected static void sql(String... statements) throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The first column of the first row of the query. */
    protected static Object query(String sql) throws Exception {
        try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection(Configuration.getValue("db_url").replace("{TOP}", Const.TOP), "sa", "");
    }

    /** Sets a setting in TOP/etc/common.properties; the server reads it on its next use. */
    protected static void setting(String key, String value) throws Exception {
        Path file = Paths.get(Const.TOP, "etc/common.properties");
        String text = Files.readString(file).replaceAll("(?m)^" + key + "=.*\n", "");
        Files.writeString(file, text + key + "=" + value + "\n");
        Thread.sleep(20); // a later modification time than the one read
    }
}
