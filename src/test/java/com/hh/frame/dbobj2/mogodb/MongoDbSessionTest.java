/*
 * Runs MongoDbSession against an in-memory MongoServer, started fresh for each test, that holds
 * database hhtest with three collections, one view and two stored functions. setUp builds the data
 * through the regular MongoDB driver, and tearDown closes the client before shutting the server
 * down. The tests check the names listed per object type and the per-type counts from getStat.
 * They also check that the type argument is matched by enum name rather than by enum class.
 */
package com.hh.frame.dbobj2.mogodb;

import static com.hh.frame.dbobj2.mogodb.MongoDbSessionEnum.function;
import static com.hh.frame.dbobj2.mogodb.MongoDbSessionEnum.table;
import static com.hh.frame.dbobj2.mogodb.MongoDbSessionEnum.view;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.stubs.MongoStandInBackend;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import de.bwaldvogel.mongo.MongoServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.bson.Document;
import org.bson.types.Code;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MongoDbSessionTest {

    /**
     * An unrelated enum with the same constant names in upper case. It shows that getSubObjNames
     * accepts any enum whose name matches, ignoring case.
     */
    enum Other { TABLE, VIEW, FUNCTION }

    MongoServer server;
    MongoClient client;
    MongoDbSession session;

    /** Own in-memory server on a free localhost port: collections emp, dept, job, view emp_v, functions f_add, f_sub. */
    @BeforeEach
    void setUp() {
        server = new MongoServer(new MongoStandInBackend());
        client = MongoClients.create(server.bindAndGetConnectionString());
        MongoDatabase db = client.getDatabase("hhtest");
        db.createCollection("emp");
        db.createCollection("dept");
        // job is created implicitly by its first insert rather than by createCollection, and it
        // still counts as a table.
        db.getCollection("job").insertOne(new Document("n", 1));
        // createView with an empty pipeline records the view in system.views.
        db.createView("emp_v", "emp", List.of());
        // Each function is a document in system.js with the name as _id and BSON Code as value.
        // For example, fn("f_add", "a+b") stores function(a,b){return a+b;}.
        db.getCollection("system.js").insertMany(List.of(fn("f_add", "a+b"), fn("f_sub", "a-b")));
        session = new MongoDbSession(client, "hhtest");
    }

    static Document fn(String name, String body) {
        return new Document("_id", name).append("value", new Code("function(a,b){return " + body + ";}"));
    }

    @AfterEach
    void tearDown() {
        client.close();
        server.shutdownNow();
    }

    @Test
    void listsAndCountsCollectionsViewsFunctions() throws Exception {
        // system.js and system.views are listed by the server as collections and must be left out
        assertEquals(Set.of("emp", "dept", "job"), session.getSubObjNames(table));
        assertEquals(Set.of("emp_v"), session.getSubObjNames(view));
        assertEquals(Set.of("f_add", "f_sub"), session.getSubObjNames(function));
        // Counts come in enum order: 3 collections, 1 view and 2 functions. They are keyed by the
        // labels that getEnumMap assigns to the constants.
        assertEquals("{集合=3, 视图=1, 函数=2}", session.getStat().toString());
        // getSubObjTypes iterates in the enum's declaration order.
        assertEquals(List.of(table, view, function), new ArrayList<>(session.getSubObjTypes()));
        assertEquals("{table=集合, view=视图, function=函数}", MongoDbSessionEnum.getEnumMap().toString());
    }

    @Test
    void typeIsAnyEnumOfTheSameNameIgnoringCase() {
        assertEquals(Set.of("emp", "dept", "job"), session.getSubObjNames(Other.TABLE));
        assertEquals(Set.of("emp_v"), session.getSubObjNames(Other.VIEW));
        assertEquals(Set.of("f_add", "f_sub"), session.getSubObjNames(Other.FUNCTION));
    }
}
