/*
 * Signs a user in by matching login, password and company code in one query, then keeps the user,
 * company, role, log flag, locale and host flag. An access check turns an action id into its name,
 * looks up the role in ROLE_CACHE, then looks up in ACCESS_CACHE whether the role holds the
 * action. Both caches are static, so every session shares them, and they drop the least recently
 * used entry beyond 500 and 5000 entries.
 */
package com.ibm.ccd.common.context;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.ibm.ccd.common.cache.ObjectCache;
import com.ibm.ccd.common.enums.gen.UserSettingEnum;
import com.ibm.ccd.common.security.ObjectActionInfo;
import com.ibm.ccd.element.interfaces.ICacheable;

/** Who is signed in, and what the user's role grants. */
public class SecurityContext implements Serializable {
    private static final ObjectCache ROLE_CACHE = new ObjectCache(500);
    private static final ObjectCache ACCESS_CACHE = new ObjectCache(5000);

    private final DBContext db;
    private boolean valid;
    private int userId, companyId, roleId, logFlag;
    private boolean host;
    private String locale;

    SecurityContext(DBContext db) {
        this.db = db;
    }

    /** Checks the credentials against the user table; valid only when they match. */
    boolean signIn(String login, String password, String companyCode) throws SQLException {
        try (PreparedStatement ps = db.getConnection().prepareStatement(
                "SELECT u.user_id, u.company_id, u.role_id, u.log_flag, u.locale, c.is_host FROM sec_user u"
                + " JOIN sec_company c ON c.company_id = u.company_id"
                + " WHERE u.login = ? AND u.password = ? AND c.code = ?")) {
            ps.setString(1, login);
            ps.setString(2, password);
            ps.setString(3, companyCode);
            try (ResultSet rs = ps.executeQuery()) {
                // Without a matching row the fields keep their zero defaults, since each sign-in
                // uses a new context.
                valid = rs.next();
                if (valid) {
                    userId = rs.getInt(1);
                    companyId = rs.getInt(2);
                    roleId = rs.getInt(3);
                    logFlag = rs.getInt(4);
                    locale = rs.getString(5);
                    host = rs.getBoolean(6);
                }
            }
        }
        return valid;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean hasAccess(int actionId) {
        // With group -1 only rows with a null object group match, unless a row names group -1.
        return hasAccess(actionId, -1);
    }

    /** Whether the role grants the action, for all object groups or for this one. */
    public boolean hasAccess(int actionId, int objectGroupId) {
        String action = ObjectActionInfo.getObjectActionName(actionId);
        Entry role = ROLE_CACHE.get(roleId, () -> {
            Object name = first("SELECT name FROM sec_role WHERE role_id = ?", roleId);
            // A missing role gives null, which the cache does not keep, so it is queried again on
            // every check.
            return name == null ? null : new Entry((String) name, true);
        });
        if (role == null) {
            return false;
        }
        // For role "admin", action "edit" and group 7, the entry is named "admin:edit:7".
        String name = role.name + ":" + action + ":" + objectGroupId;
        // The key is role id, action name and group, e.g. "3:edit:7", and a cached answer stands
        // until the entry is evicted or the cache flushed. COUNT(*) always yields one row, so the
        // Boolean is not null.
        return ACCESS_CACHE.get(roleId + ":" + action + ":" + objectGroupId, () -> new Entry(name, (Boolean) first("SELECT COUNT(*) > 0 FROM sec_role_action"
                + " WHERE role_id = ? AND action_name = ? AND (object_group_id IS NULL OR object_group_id = ?)",
                roleId, action, objectGroupId))).granted;
    }

    /** The first column of the first row, or null when there is none. */
    private Object first(String sql, Object... params) {
        try (PreparedStatement ps = db.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        } catch (SQLException e) {
            // SQL errors surface unchecked so that the cache loaders, which are Suppliers, can
            // call this method.
            throw new IllegalStateException(e);
        }
    }

    /** A role, or whether a role is granted an action, as the caches hold them. */
    static class Entry implements ICacheable {
        final String name;
        final boolean granted;

        Entry(String name, boolean granted) {
            this.name = name;
            this.granted = granted;
        }

        public String getName() {
            return name;
        }
    }

    public Object getSelectBeanSecurityObject(int actionId) {
        return ObjectActionInfo.getObjectActionName(actionId);
    }

    public String getUserSettingValue(String setting, String instance) {
        // Only the locale setting is answered, from the user row. The instance is ignored and
        // other settings give null.
        return UserSettingEnum.LOCALE_ENUM.db.equals(setting) ? locale : null;
    }

    public int getLogFlag() {
        return logFlag;
    }

    public int getUserId() {
        return userId;
    }

    public int getCompanyId() {
        return companyId;
    }

    boolean isHost() {
        return host;
    }

    /**
     * These return the shared static caches, not per-session ones.
     */
    public ObjectCache getRoleCache() {
        return ROLE_CACHE;
    }

    public ObjectCache getAccessCache() {
        return ACCESS_CACHE;
    }
}
