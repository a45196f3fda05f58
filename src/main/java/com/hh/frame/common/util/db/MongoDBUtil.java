/*
 * Runs a database command, given as JSON text, against a MongoDB database and returns the server's
 * reply document.
 */
package com.hh.frame.common.util.db;

import com.mongodb.client.MongoDatabase;

import org.bson.Document;

public class MongoDBUtil {

    /**
     * 执行 json 形式的命令，json 可不给 key 加引号，字符串可用单引号
     */
    public static Document runCommand(MongoDatabase database, String json) {
        return database.runCommand(Document.parse(json));
    }
}
