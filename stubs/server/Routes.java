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
        // [H] 在线: lectures, the unread-message dot, members, past visits, medication reminders
        page(findLectureDemandPage, "lectures");
        page(findMyMessBoxPage, "messages");
        get(findDefaultPerson, "members");
        list(findMemberList, "members");
        page(findWxMemberClinicByMap, "memberClinics");
        Operation visits = table.get(normalize(findWxMemberClinicByMap));
        route(findWxMemberClinicByMap, (request, tail) -> {
            // 复诊续方 counts its pages from 0
            JsonObject fromOne = request.deepCopy();
            fromOne.addProperty("pageNo", request.get("pageNo").getAsInt() + 1);
            return visits.run(fromOne, tail);
        });
        page(findClinicPage, "prescriptions");
        list(findMRemindDtoByUid, "reminds");
        update(updateStatus, "reminds");
        route(findKbawMedicineRemindDtoById, (request, tail) -> {
            String id = request.get("medicneId").getAsString();
            JsonObject remind = new JsonObject();
            remind.add("dto", store.byId("reminds", id));
            remind.add("lists", drugsOf(id));
            return remind;
        });
        route(insertMedicineRemind, (request, tail) -> {
            long id = store.insert("reminds", remindOf(request));
            saveDrugs(request, id);
            return new JsonPrimitive(id);
        });
        route(updateMedicineRemind, (request, tail) -> {
            JsonObject remind = store.update("reminds", remindOf(request));
            drugsOf(remind.get("id").getAsString()).forEach(drug -> store.delete("remindDrugs", drug.getAsJsonObject().get("id").getAsString()));
            saveDrugs(request, remind.get("id").getAsLong());
            return null;
        });
        route(delMedicineRemind, (request, tail) -> {
            String id = request.get("id").getAsString();
            drugsOf(id).forEach(drug -> store.delete("remindDrugs", drug.getAsJsonObject().get("id").getAsString()));
            store.delete("reminds", id);
            return null;
        });
        // [M] the consultation chat: a consultation (imServices, by serviceId) and its messages (imChats)
        String doctorMsg = "/doctorapi/zchealth/doctor/msg/";
        get(doctorMsg + "findMemberWyAccidByService", "imServices");
        get(doctorMsg + "findStartServiceTime", "imServices");
        route(doctorMsg + "findPageWxChat", (request, tail) -> {
            // pages count back from the newest message, or from chatId (the newest one the screen
            // holds) for older pages; each page is given oldest first
            List<JsonObject> chat = store.find("imChats", only(request, "serviceId"));
            long chatId = request.has("chatId") ? request.get("chatId").getAsLong() : Long.MAX_VALUE;
            chat.removeIf(message -> message.get("id").getAsLong() > chatId);
            chat.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
            int pageNo = request.get("pageNo").getAsInt();
            int pageSize = request.get("pageSize").getAsInt();
            JsonArray list = new JsonArray();
            for (int i = Math.min(chat.size(), pageNo * pageSize) - 1; i >= (pageNo - 1) * pageSize; i--) list.add(chat.get(i));
            JsonObject page = new JsonObject();
            page.addProperty("count", chat.size());
            page.add("list", list);
            return page;
        });
        route(doctorMsg + "findReceipt", (request, tail) -> {
            JsonObject service = imService(request);
            service.add("singleStatus", request.get("singleStatus"));
            if (request.has("reason")) service.add("reason", request.get("reason"));
            return null;
        });
        route(doctorMsg + "endMainsuit", (request, tail) -> {
            // the doctor gives advice (doctor side) before a consultation can end
            JsonObject service = imService(request);
            if (!service.has("suggest")) throw new Answer(2, "请给出问诊建议");
            service.addProperty("complete", 1);
            return null;
        });
    }

    /** [H] a reminder's entity, with the name of its member */
    private JsonObject remindOf(JsonObject request) {
        JsonObject remind = request.getAsJsonObject("entity").deepCopy();
        JsonElement memberid = remind.get("memberid");
        JsonObject member = memberid == null || memberid.isJsonNull() ? null : store.byId("members", memberid.getAsString());
        if (member == null) throw new Answer(0, "请选择就诊人");
        remind.add("memberName", member.get("name"));
        return remind;
    }

    /** [H] the drugs of a reminder */
    private JsonArray drugsOf(String remindId) {
        JsonObject filter = new JsonObject();
        filter.addProperty("remindId", remindId);
        JsonArray drugs = new JsonArray();
        store.find("remindDrugs", filter).forEach(drugs::add);
        return drugs;
    }

    /** [H] stores the request's drugs as those of the reminder, each with its own new id */
    private void saveDrugs(JsonObject request, long remindId) {
        for (JsonElement drug : request.getAsJsonArray("lists")) {
            JsonObject copy = drug.getAsJsonObject().deepCopy();
            copy.remove("id");
            copy.addProperty("remindId", remindId);
            store.insert("remindDrugs", copy);
        }
    }

    /** thrown by an operation to answer with another code than 1 */
    static class Answer extends RuntimeException {
        final int code;

        Answer(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static JsonObject only(JsonObject request, String field) {
        JsonObject filter = new JsonObject();
        filter.add(field, request.get(field));
        return filter;
    }

    private JsonObject imService(JsonObject request) {
        List<JsonObject> found = store.find("imServices", only(request, "serviceId"));
        if (found.isEmpty()) throw new Answer(0, "咨询不存在");
        return found.get(0);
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
        try {
            return reply(1, "成功", operation.run(request, tail));
        } catch (Answer answer) {
            return reply(answer.code, answer.getMessage(), null);
        }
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
