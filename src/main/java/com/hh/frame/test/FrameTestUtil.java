/*
 * Reads the connection settings for a test database of a given type from frame_test.properties in
 * this class's package and returns them as a JdbcBean. The file is read again on every call.
 */
package com.hh.frame.test;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 各类型测试库的连接信息，读自同目录的 frame_test.properties，key 为 类型.driver/url/user/password/schema
 */
public class FrameTestUtil {

    public static JdbcBean getJdbcBean(DBTypeEnum dbType) throws IOException {
        Properties props = new Properties();
        try (InputStream in = FrameTestUtil.class.getResourceAsStream("frame_test.properties")) {
            props.load(in);
        }
        // Keys are prefixed with the enum constant name, so for dm the URL key is "dm.url".
        String prefix = dbType.name() + ".";
        // Only the url is required. A missing driver, user, password or schema stays null in the
        // bean.
        if (props.getProperty(prefix + "url") == null) {
            throw new IOException("no test database set for " + dbType);
        }
        JdbcBean bean = new JdbcBean();
        bean.setDriver(props.getProperty(prefix + "driver"));
        bean.setUrl(props.getProperty(prefix + "url"));
        bean.setUser(props.getProperty(prefix + "user"));
        bean.setPassword(props.getProperty(prefix + "password"));
        bean.setSchema(props.getProperty(prefix + "schema"));
        return bean;
    }
}
