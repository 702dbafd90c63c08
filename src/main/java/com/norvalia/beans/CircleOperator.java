package com.norvalia.beans;

/**
 * An id and name pair of the group, pattern and scheme lists. Each list keeps it in its own pair
 * of fields: a group in id/name, a pattern in operator/circle, a scheme in code/label; the lists
 * read back from the local tables carry their id in circle (patterns) or type (groups).
 */
public class CircleOperator {

    private String id;
    private String name;
    private String circle;
    private String operator;
    private String code;
    private String label;
    private String type;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getCircle() { return circle; }

    public void setCircle(String circle) { this.circle = circle; }

    public String getOperator() { return operator; }

    public void setOperator(String operator) { this.operator = operator; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }
}
