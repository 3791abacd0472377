/* The stand-in backend's records (see StandInServer): named collections of JSON records with ids. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Store {
    private final JsonObject data;

    Store(JsonObject seed) {
        data = seed;
    }

    public synchronized JsonArray all(String collection) {
        if (!data.has(collection)) data.add(collection, new JsonArray());
        return data.getAsJsonArray(collection);
    }

    /** the records whose fields match every request field they carry (ids equal, text contained) */
    public synchronized List<JsonObject> find(String collection, JsonObject filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : all(collection)) {
            if (matches(e.getAsJsonObject(), filter)) found.add(e.getAsJsonObject());
        }
        return found;
    }

    public synchronized JsonObject byId(String collection, String id) {
        for (JsonElement e : all(collection)) {
            JsonElement own = e.getAsJsonObject().get("id");
            if (own != null && same(own.getAsString(), id)) return e.getAsJsonObject();
        }
        return null;
    }

    public synchronized long insert(String collection, JsonObject record) {
        long id = 1;
        for (JsonElement e : all(collection)) {
            JsonElement own = e.getAsJsonObject().get("id");
            if (own != null && own.isJsonPrimitive() && own.getAsJsonPrimitive().isNumber()) id = Math.max(id, own.getAsLong() + 1);
        }
        JsonObject copy = record.deepCopy();
        copy.addProperty("id", id);
        all(collection).add(copy);
        return id;
    }

    public synchronized JsonObject update(String collection, JsonObject changes) {
        JsonObject record = byId(collection, changes.get("id").getAsString());
        if (record != null) {
            for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                if (!e.getKey().equals("id")) record.add(e.getKey(), e.getValue());
            }
        }
        return record;
    }

    public synchronized boolean delete(String collection, String id) {
        JsonArray records = all(collection);
        for (int i = 0; i < records.size(); i++) {
            JsonElement own = records.get(i).getAsJsonObject().get("id");
            if (own != null && same(own.getAsString(), id)) {
                records.remove(i);
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject record, JsonObject filter) {
        for (Map.Entry<String, JsonElement> f : filter.entrySet()) {
            JsonElement own = record.get(f.getKey());
            if (own == null || !own.isJsonPrimitive() || !f.getValue().isJsonPrimitive()) continue;
            String want = f.getValue().getAsString();
            if (want.isEmpty()) continue;
            String have = own.getAsString();
            if (isNumber(want) && isNumber(have) ? !same(have, want) : !have.contains(want)) return false;
        }
        return true;
    }

    private static boolean isNumber(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    private static boolean same(String a, String b) {
        if (isNumber(a) && isNumber(b)) return Double.parseDouble(a) == Double.parseDouble(b);
        return a.equals(b);
    }
}
