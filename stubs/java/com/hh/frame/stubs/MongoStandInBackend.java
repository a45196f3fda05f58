package com.hh.frame.stubs;

import java.util.List;

import de.bwaldvogel.mongo.backend.DatabaseResolver;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.oplog.Oplog;
import io.netty.channel.Channel;

/**
 * STAND-IN EXTENSION, for tests only: mongo-java-server 1.47's memory backend with the little that
 * MongoDbSession reads and that backend lacks, as MongoDB does it:
 * - create with viewOn makes a view: a document in system.views, not a collection;
 * - inserts into system.js (stored functions) are taken;
 * - listCollections lists system.js and system.views when they exist, the views with type 'view',
 *   and applies its filter.
 */
public class MongoStandInBackend extends MemoryBackend {

    private static final String JS = "system.js", VIEWS = "system.views";

    @Override
    public MemoryDatabase openOrCreateDatabase(String databaseName) {
        return new MemoryDatabase(databaseName, getCursorRegistry()) {
            @Override
            @SuppressWarnings("unchecked")
            public Document handleCommand(Channel channel, String command, Document query,
                                          DatabaseResolver resolver, Oplog oplog) {
                Document ok = new Document();
                Utils.markOkay(ok);
                if (command.equalsIgnoreCase("create") && query.containsKey("viewOn")) {
                    // Only _id and viewOn are stored for a view; any pipeline given to create is
                    // dropped, whereas MongoDB keeps it in the system.views document.
                    resolveOrCreateCollection(VIEWS).addDocument(new Document("_id", getFullCollectionNamespace(
                        query.get(command).toString())).append("viewOn", query.get("viewOn")));
                    return ok;
                }
                if (command.equalsIgnoreCase("insert") && JS.equals(query.get(command))) {
                    List<Document> documents = (List<Document>) query.get("documents");
                    resolveOrCreateCollection(JS).insertDocuments(documents, true);
                    return ok.append("n", documents.size());
                }
                Document response = super.handleCommand(channel, command, query, resolver, oplog);
                if (command.equalsIgnoreCase("listCollections")) {
                    List<Document> batch = (List<Document>) ((Document) response.get("cursor")).get("firstBatch");
                    for (String name : List.of(JS, VIEWS)) {
                        if (resolveCollection(name, false) != null) {
                            batch.add(new Document("name", name).append("type", "collection"));
                        }
                    }
                    if (resolveCollection(VIEWS, false) != null) {
                        resolveCollection(VIEWS, false).queryAllAsStream().forEach(view -> batch.add(
                            new Document("name", view.get("_id").toString().substring(getDatabaseName().length() + 1))
                                .append("type", "view")));
                    }
                    Document filter = (Document) query.get("filter");
                    if (filter != null) {
                        batch.removeIf(d -> !new DefaultQueryMatcher().matches(d, filter));
                    }
                }
                return response;
            }
        };
    }
}
