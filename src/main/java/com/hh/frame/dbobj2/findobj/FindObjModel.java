/*
 * Immutable record of one search hit: the schema and name of the object found, an optional
 * sub-object name, its kind and the search text that found it; only id can be left unset.
 */
package com.hh.frame.dbobj2.findobj;

/**
 * 搜索到的对象
 */
public class FindObjModel {
    /**
     * Not final, because the six-argument constructor assigns it after delegating to this(...).
     */
    private String id;
    private final String schema;
    private final String searchStr;
    private final String name;
    private final String subName;
    private final FindObjType type;

    public FindObjModel(String id, String schema, String searchStr, String name, String subName, FindObjType type) {
        // Delegates to the five-argument constructor, then sets id, which that constructor leaves
        // null.
        this(schema, searchStr, name, subName, type);
        this.id = id;
    }

    public FindObjModel(String schema, String searchStr, String name, String subName, FindObjType type) {
        this.schema = schema;
        this.searchStr = searchStr;
        this.name = name;
        this.subName = subName;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getSchema() {
        return schema;
    }

    public String getSearchStr() {
        return searchStr;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public FindObjType getType() {
        return type;
    }
}
