/*
 * Times named page sections in milliseconds and writes the ended ones under a new profile id.
 * Sections stay across dumps until reset.
 */
package com.ibm.ccd.common.context;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

/** Timings of named sections of a page; dump() writes them as a new profile. */
public class PerfLog implements Serializable {
    private final DBContext db;
    private final Map<String, long[]> sections = new LinkedHashMap<>();

    PerfLog(DBContext db) {
        this.db = db;
    }

    public synchronized void reset() {
        sections.clear();
    }

    public synchronized void begin(String name) {
        // Slot 1 holds -1 until end(). Beginning a name again restarts its timing but keeps its
        // first position in the map.
        sections.put(name, new long[] { System.currentTimeMillis(), -1 });
    }

    public synchronized void end(String name) {
        long[] s = sections.get(name);
        if (s != null) {
            // An end without a begin is ignored, and ending twice measures again from the same
            // start.
            s[1] = System.currentTimeMillis() - s[0];
        }
    }

    /** Writes the ended sections to the perf_log table and returns the new profile id. */
    public synchronized int dump() throws Exception {
        Connection c = db.getConnection();
        int id;
        // Each dump takes the next value of perf_profile_seq as its profile id.
        try (ResultSet rs = c.createStatement().executeQuery("SELECT NEXT VALUE FOR perf_profile_seq")) {
            rs.next();
            id = rs.getInt(1);
        }
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO perf_log (profile_id, section, millis) VALUES (?, ?, ?)")) {
            for (Map.Entry<String, long[]> e : sections.entrySet()) {
                // Sections not yet ended are skipped.
                if (e.getValue()[1] >= 0) {
                    ps.setInt(1, id);
                    ps.setString(2, e.getKey());
                    ps.setLong(3, e.getValue()[1]);
                    // Outside a transaction each row commits as it is inserted.
                    ps.executeUpdate();
                }
            }
        }
        return id;
    }
}
