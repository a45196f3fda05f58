/*
 * Lists and counts the collections, views and stored JavaScript functions of one MongoDB database.
 * The constructor binds the session to a database of the given client. getSubObjNames returns the
 * names for one MongoDbSessionEnum kind. getStat counts each of the three kinds by calling it, and
 * getSubObjTypes reports the kinds in enum declaration order.
 */
package com.hh.frame.dbobj2.mogodb;

import com.hh.frame.common.util.db.MongoDBUtil;
import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.EnumUtils;
import org.bson.Document;

public class MongoDbSession {

    /**
     * Database handle obtained once in the constructor; every query in this class runs against it.
     */
    private MongoDatabase database;

    public MongoDbSession(MongoClient client, String schema) {
        database = client.getDatabase(schema);
    }

    /**
     * Each value is the size of a freshly built name set, so one call makes three round trips, and
     * the collection and view counts leave out names starting with "system.".
     */
    public Map<String, String> getStat() throws SQLException {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("集合", getSubObjNames(MongoDbSessionEnum.table).size() + "");
        map.put("视图", getSubObjNames(MongoDbSessionEnum.view).size() + "");
        map.put("函数", getSubObjNames(MongoDbSessionEnum.function).size() + "");
        return map;
    }

    /**
     * Kinds are matched by constant name ignoring case, so any enum with a constant called
     * function, view or table is accepted. Function names are the _id of each document in the
     * system.js collection, with the projection limited to _id. Views and collections come from a
     * listCollections command with nameOnly and a type filter.
     */
    public LinkedHashSet<String> getSubObjNames(Enum<?> subObjType) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        if (subObjType.name().equalsIgnoreCase(MongoDbSessionEnum.function.name())) {
            MongoCollection<Document> jsCollection = database.getCollection("system.js");
            BasicDBObject retCol = new BasicDBObject();
            retCol.put("_id", 1);
            MongoCursor<Document> cursor = jsCollection.find().projection(retCol).iterator();
            while (cursor.hasNext()) {
                Document row = cursor.next();
                names.add(String.valueOf(row.get("_id")));
            }
        } else {
            String jsonStr = "";
            //查询视图
            if (subObjType.name().equalsIgnoreCase(MongoDbSessionEnum.view.name())) {
                jsonStr = " { listCollections:1 ,filter:{type:'view'},nameOnly:true,authorizedCollections:true}";
            } else if (subObjType.name().equalsIgnoreCase(MongoDbSessionEnum.table.name())) {
                jsonStr = " { listCollections:1 ,filter:{type:'collection'},nameOnly:true,authorizedCollections:true}";
            }

            // Names are read from cursor.firstBatch of the reply; a reply with no cursor, no
            // firstBatch or a non-list batch yields an empty set.
            Document res = MongoDBUtil.runCommand(database, jsonStr);
            if (res.containsKey("cursor")) {
                Document cursor = (Document) res.get("cursor");
                if (cursor.containsKey("firstBatch")) {
                    Object obj = cursor.get("firstBatch");
                    if (obj instanceof List) {
                        List<? extends Object> documents = (List) obj;
                        for (Object d : documents) {
                            if (d instanceof Document) {
                                Document doc = (Document) d;
                                //mongodb库中默认会创建system开头的集合，且无法修改，应该在界面上给去掉
                                String name = doc.getString("name");
                                // Drops collections such as system.views that the server creates
                                // itself.
                                if(!name.startsWith("system.")){
                                    names.add(name);
                                }
                            }
                        }
                    }
                }
            }
        }

        return names;
    }

    /**
     * Order follows the enum declaration: table, view, function.
     */
    public Set<Enum<?>> getSubObjTypes() throws SQLException {
        List<MongoDbSessionEnum> enuSessions = EnumUtils.getEnumList(MongoDbSessionEnum.class);
        Set<Enum<?>> enums = new LinkedHashSet<>();
        for (Enum<?> e : enuSessions) {
            enums.add(e);
        }
        return enums;
    }
}
