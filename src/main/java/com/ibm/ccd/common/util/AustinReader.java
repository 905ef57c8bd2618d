package com.ibm.ccd.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads a stream line by line as UTF-8. */
public class AustinReader {
    private final BufferedReader reader;

    public AustinReader(InputStream in) {
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** The next line, or null at the end of the input. */
    public String readLine() throws IOException {
        return reader.readLine();
    }
}
