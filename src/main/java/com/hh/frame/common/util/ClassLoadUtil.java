/*
 * Reads a text resource that sits beside a given class and returns its whole content as one string
 * decoded as UTF-8.
 */
package com.hh.frame.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class ClassLoadUtil {

    /**
     * 读取与该类同目录的文本资源
     */
    public static String loadTextRes(Class<?> clazz, String name) throws IOException {
        try (InputStream in = clazz.getResourceAsStream(name)) {
            // A missing resource gives a null stream, which is turned into an IOException naming
            // both the resource and the class.
            if (in == null) {
                throw new IOException(name + " not found beside " + clazz.getName());
            }
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
