/*
 * Holds the settings for one JDBC connection as mutable fields with getters and setters;
 * ConnUtil.getConn reads the driver class name, URL, user and password from it.
 */
package com.hh.frame.common.base;

/**
 * 数据库连接信息
 */
public class JdbcBean {
    /**
     * Fully qualified driver class name, loaded by Class.forName in ConnUtil.getConn before the
     * connection is opened.
     */
    private String driver;
    private String url;
    private String user;
    private String password;
    private String schema;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
