package com.ibm.ccd.common.web.webobjects.controls;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.ccd.common.context.AustinContext;
import com.ibm.ccd.common.util.StringUtils;

/** A drop-down list: labels shown, values sent. */
public class SelectInputCtrl {
    private final String name;
    private final String[] labels, values;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private String value;

    public SelectInputCtrl(AustinContext ctx, String name, String[] labels, String[] values, boolean enabled, boolean multiple) {
        this.name = name;
        this.labels = labels;
        this.values = values;
        if (!enabled) properties.put("disabled", "disabled");
        if (multiple) properties.put("multiple", "multiple");
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /** The value selected. */
    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        StringBuilder b = new StringBuilder("<select name='" + name + "'");
        properties.forEach((k, v) -> b.append(' ').append(k).append("='").append(StringUtils.escapeForHTMLNoPreserve(v)).append("'"));
        b.append(">");
        for (int i = 0; i < values.length; i++) {
            b.append("<option value='").append(StringUtils.escapeForHTMLNoPreserve(values[i])).append("'")
                    .append(values[i].equals(value) ? " selected" : "").append(">")
                    .append(StringUtils.escapeForHTMLNoPreserve(labels[i])).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
