/*
 * Keeps language text in a static map keyed by each class's full name. loadMerge fills a domain
 * from a UTF-8 properties file beside the class, and getValue reads it back, so loadMerge must run
 * for a class before lookups in its domain return anything. The map is concurrent, so different
 * domains can be loaded from different threads.
 */
package com.hh.frame.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 语言文本管理。每个类的文本在与它同目录的 类名.properties 中（UTF-8），以类的全名为域
 */
public class LangMgr2 {
    private static final Map<String, Properties> DOMAINS = new ConcurrentHashMap<>();

    /**
     * 读取该类的语言文本，并入已有的域
     */
    public static void loadMerge(Class<?> clazz) throws IOException {
        String name = clazz.getSimpleName() + ".properties";
        try (InputStream in = clazz.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " not found beside " + clazz.getName());
            }
            // computeIfAbsent creates the domain only once. Loading again into the same Properties
            // keeps earlier keys and overwrites repeated ones, which is the merge. The domain is
            // created only after the file has been found, so a missing file leaves no empty domain
            // behind.
            Properties props = DOMAINS.computeIfAbsent(clazz.getName(), k -> new Properties());
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /**
     * 域中 key 的文本；没有时为 null
     */
    public static String getValue(String domain, String key) {
        Properties props = DOMAINS.get(domain);
        return props == null ? null : props.getProperty(key);
    }
}
