/*
 * The stand-in backend's one table (see StandInServer): each uri the app posts, with the
 * operation that answers it and the collection of seed.json it works on. Operations: page
 * (filters on the request's fields that the records carry, pageNo/pageSize -> {count, list}),
 * list (an array), get (one record, by id or by the fields given), insert (the new id), update
 * (merge by id), delete; a few uris have their own lines of code.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.health.zc.commonlibrary.constants.NetConstants.*;

public class Routes {
    /** answers one request; tail is what follows the route's uri when an id is appended to it */
    interface Operation {
        JsonElement run(JsonObject request, String tail);
    }

    private final Map<String, Operation> table = new LinkedHashMap<>();
    private final Store store;

    Routes(Store store) {
        this.store = store;
        // 我的 and the satisfaction survey
        get(findUser, "users");
        get(findHospitalSatisfaction, "satisfactions");
        insert(inserHospitalSatisfaction, "satisfactions");
        // [D] 首页: banners (under "page"), recommended doctors, unread messages, articles and
        // their favourites, the hospital menu, the hospital's news
        page(findBannerPage, "banners");
        Operation bannerPage = table.get(normalize(findBannerPage));
        route(findBannerPage, (request, tail) -> {
            JsonObject object = new JsonObject();
            object.add("page", bannerPage.run(request, tail));
            return object;
        });
        route(findHomeRecommendDoctor, (request, tail) -> {
            JsonObject filter = new JsonObject();
            filter.addProperty("recommend", 1);
            JsonArray list = new JsonArray();
            store.find("doctors", filter).forEach(list::add);
            return list;
        });
        page(findMyMessBoxPage, "msgBoxes");
        page(findWxArticlePage, "articles");
        list(findHospitalMenu, "hospitalMenus");
        page(findNewsEntityPage, "news");
        route(findPageByArticleId, (request, tail) -> {
            JsonObject article = store.byId("articles", request.get("articleId").getAsString());
            if (article == null) return null;
            JsonObject shown = article.deepCopy();
            shown.addProperty("isConcern", store.find("concerns", concernOf(request)).isEmpty() ? 0 : 1);
            return shown;
        });
        route(addConcern, (request, tail) -> {
            if (store.find("concerns", concernOf(request)).isEmpty()) store.insert("concerns", concernOf(request));
            return null;
        });
        route(delConcern, (request, tail) -> {
            for (JsonObject concern : store.find("concerns", concernOf(request))) {
                store.delete("concerns", concern.get("id").getAsString());
            }
            return null;
        });
    }

    JsonObject call(String uri, JsonObject request) {
        String key = normalize(uri);
        Operation operation = table.get(key);
        String tail = null;
        if (operation == null) {
            String prefix = "";
            for (String known : table.keySet()) {
                if (key.startsWith(known) && known.length() > prefix.length()) prefix = known;
            }
            operation = table.get(prefix);
            tail = key.substring(prefix.length()).replaceFirst("^[/?]", "");
        }
        if (operation == null) return reply(0, "未知接口: " + uri, null);
        return reply(1, "成功", operation.run(request, tail));
    }

    /** the uri without a scheme, host and the gateway's "/api" */
    static String normalize(String uri) {
        return uri.replaceFirst("^https?://[^/]+", "").replaceFirst("^/api(?=/)", "");
    }

    static JsonObject reply(int code, String message, JsonElement object) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (object != null && !object.isJsonNull()) reply.add("object", object);
        return reply;
    }

    private static String idOf(JsonObject request, String tail) {
        if (tail != null && !tail.isEmpty()) return tail;
        return request.has("id") ? request.get("id").getAsString() : null;
    }

    private static JsonObject filterOf(JsonObject request) {
        JsonObject filter = request.deepCopy();
        filter.remove("pageNo");
        filter.remove("pageSize");
        return filter;
    }

    /** a favourite: the article and the kind of thing favoured (type 1: an article) */
    private static JsonObject concernOf(JsonObject request) {
        JsonObject concern = new JsonObject();
        concern.add("articleId", request.get("articleId"));
        concern.addProperty("type", request.has("type") ? request.get("type").getAsInt() : 1);
        return concern;
    }

    void route(String uri, Operation operation) {
        table.put(normalize(uri), operation);
    }

    void page(String uri, String collection) {
        route(uri, (request, tail) -> {
            List<JsonObject> found = store.find(collection, filterOf(request));
            int pageNo = Math.max(1, request.has("pageNo") ? request.get("pageNo").getAsInt() : 1);
            int pageSize = request.has("pageSize") ? request.get("pageSize").getAsInt() : 10;
            JsonArray list = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) list.add(found.get(i));
            JsonObject page = new JsonObject();
            page.addProperty("count", found.size());
            page.add("list", list);
            return page;
        });
    }

    void list(String uri, String collection) {
        route(uri, (request, tail) -> {
            JsonArray list = new JsonArray();
            store.find(collection, filterOf(request)).forEach(list::add);
            return list;
        });
    }

    void get(String uri, String collection) {
        route(uri, (request, tail) -> {
            String id = idOf(request, tail);
            if (id != null) return store.byId(collection, id);
            List<JsonObject> found = store.find(collection, request);
            return found.isEmpty() ? null : found.get(0);
        });
    }

    void insert(String uri, String collection) {
        route(uri, (request, tail) -> new JsonPrimitive(store.insert(collection, request)));
    }

    void update(String uri, String collection) {
        route(uri, (request, tail) -> store.update(collection, request));
    }

    void delete(String uri, String collection) {
        route(uri, (request, tail) -> {
            store.delete(collection, idOf(request, tail));
            return null;
        });
    }
}
