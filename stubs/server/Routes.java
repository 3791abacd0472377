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

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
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

        // [E] find a doctor, see a doctor, book a visit
        route(findAllHospitalPage, (request, tail) -> {
            // hospitals whose name or address holds the keyword, the nearest to the location first
            String keyWord = text(request, "keyWord");
            double lat = request.get("latitude").getAsDouble(), lon = request.get("longitude").getAsDouble();
            List<JsonObject> found = store.find("hospitals", new JsonObject());
            found.removeIf(h -> !h.get("orgName").getAsString().contains(keyWord) && !h.get("hosAddr").getAsString().contains(keyWord));
            if (lat != 0 || lon != 0) found.sort(Comparator.comparingDouble(h -> Math.hypot(h.get("latitude").getAsDouble() - lat,
                    (h.get("longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat)))));
            return pageOf(found, request);
        });
        get(findHosInfo, "hospitals");
        list(findLevelOneDepartment, "deptGroups");
        route(findLevelOneDepartmentByAppid, (request, tail) -> {
            request.addProperty("kstype", 1);
            return array(store.find("deptGroups", request));
        });
        // level two of a group (deptType), or the hospital's departments whose name holds deptName
        Operation levelTwo = (request, tail) -> array(store.find("depts", renamed(request, "deptName", "dictName")));
        route(findKbawDictionDto, levelTwo);
        route(findDictionByDictTypeAndAppid, levelTwo);
        route(findSpecialDeptList, (request, tail) -> {
            // the departments of one type (dictType) in every hospital
            JsonArray list = new JsonArray();
            for (JsonObject dept : store.find("depts", request)) {
                JsonObject row = new JsonObject();
                row.add("deptId", dept.get("id"));
                row.add("deptName", dept.get("dictName"));
                row.add("orgName", store.find("hospitals", only(dept, "hospitalId")).get(0).get("orgName"));
                list.add(row);
            }
            return list;
        });
        get(findSpecialDeptInfo, "depts");
        list(findPositionEnum, "positions");
        list(findSymptom, "symptoms");
        route(findDoctorByKbawFindDoctorVo, (request, tail) -> {
            String keyWord = text(request, "keyWord");
            List<JsonObject> found = store.find("doctors", filterOf(request));
            found.removeIf(d -> !(text(d, "doctorName") + text(d, "deptName") + text(d, "doctorGood") + text(d, "hospitalName")).contains(keyWord));
            return pageOf(found, request);
        });
        route(findDoctorByMainSuit, (request, tail) -> {
            // the hospital's doctors who take online consultations
            List<JsonObject> found = store.find("doctors", only(request, "hospitalId"));
            found.removeIf(d -> store.find("amts", only(d, "id", "doctorId")).stream().noneMatch(a -> a.get("inUsed").getAsInt() == 1));
            return pageOf(found, request);
        });
        route(findDoctorDtoByClinicId, (request, tail) -> store.byId("doctors", clinic(request).get("doctorId").getAsString()));
        route(findDoctorByClinicId, (request, tail) -> {
            // the other doctors of the department of the visit
            JsonObject clinic = clinic(request);
            List<JsonObject> found = store.find("doctors", only(clinic, "deptId"));
            found.removeIf(d -> d.get("id").equals(clinic.get("doctorId")));
            return pageOf(found, request);
        });
        route(findDate, (request, tail) -> {
            // the next seven days on which the department (or any) has a doctor's schedule
            JsonArray dates = new JsonArray();
            for (LocalDate day : week()) {
                if (store.find("schedules", only(request, "deptId")).stream().anyMatch(s -> works(s, day))) {
                    JsonObject date = new JsonObject();
                    date.addProperty("date", day.toString());
                    date.addProperty("week", WEEK[day.getDayOfWeek().getValue() - 1]);
                    dates.add(date);
                }
            }
            return dates;
        });
        route(findDoctorPage, (request, tail) -> {
            // the hospital's doctors with the skill (beAdeptAt) who see patients of the department
            // on reservationDate
            String beAdeptAt = text(request, "beAdeptAt");
            LocalDate day = LocalDate.parse(text(request, "reservationDate"));
            List<JsonObject> found = store.find("doctors", only(request, "hospitalId"));
            found.removeIf(d -> !text(d, "doctorGood").contains(beAdeptAt) || store.find("schedules", only(request, "deptId"))
                    .stream().noneMatch(s -> s.get("doctorId").equals(d.get("id")) && works(s, day)));
            return pageOf(found, request);
        });
        route(findDoctorById, (request, tail) -> {
            JsonObject doctor = store.byId("doctors", text(request, "doctorId")).deepCopy();
            doctor.addProperty("follow", store.find("follows", only(request, "doctorId")).isEmpty() ? 0 : 1);
            return doctor;
        });
        route(doctorMemberRelation, (request, tail) -> {
            // follows the doctor, or stops following (code 2)
            List<JsonObject> found = store.find("follows", only(request, "doctorId"));
            if (found.isEmpty()) {
                store.insert("follows", only(request, "doctorId"));
                return null;
            }
            store.delete("follows", found.get(0).get("id").getAsString());
            throw new Answer(2, "已取消关注");
        });
        route(findDoctorAppointment, (request, tail) -> {
            // the doctor's week in the department: each day's morning and afternoon slots with the
            // places not yet booked
            JsonArray days = new JsonArray();
            List<JsonObject> schedules = store.find("schedules", filterOf(request));
            for (LocalDate day : week()) {
                JsonObject appoint = new JsonObject();
                appoint.addProperty("date", day.toString());
                appoint.addProperty("week", WEEK[day.getDayOfWeek().getValue() - 1]);
                appoint.addProperty("month", day.getMonthValue());
                appoint.addProperty("day", day.getDayOfMonth());
                for (String noon : new String[]{"ams", "pms"}) {
                    JsonArray slots = new JsonArray();
                    for (JsonObject s : schedules) {
                        if (!works(s, day)) continue;
                        appoint.add("visitPosition", s.get("visitPosition"));
                        for (JsonElement time : s.getAsJsonArray(noon)) {
                            JsonObject slot = new JsonObject();
                            slot.addProperty("stime", time.getAsString().split("-")[0]);
                            slot.addProperty("etime", time.getAsString().split("-")[1]);
                            slot.addProperty("pbmxid", day + "/" + s.get("id") + "/" + time.getAsString());
                            slot.add("fee", s.get("fee"));
                            slot.addProperty("num", s.get("num").getAsInt() - store.find("registrations", only(slot, "pbmxid", "yyxh")).size());
                            slots.add(slot);
                        }
                    }
                    appoint.addProperty(noon.substring(0, 2), slots.size());
                    appoint.add(noon, slots);
                }
                days.add(appoint);
            }
            return days;
        });
        get(findAgreement, "agreements");
        route(findAmtByDoctorId, (request, tail) -> array(store.find("amts", only(request, "doctorId"))));
        route(createOreder, (request, tail) -> {
            JsonObject order = request.deepCopy();
            order.addProperty("orderNumber", "WZ" + System.currentTimeMillis());
            order.addProperty("status", 0);
            store.insert("orders", order);
            return only(order, "orderNumber");
        });
        route(findEvaluateList, (request, tail) -> {
            // the doctor's reviews, newest first
            List<JsonObject> found = store.find("evaluations", only(request, "doctorId"));
            found.sort(Comparator.comparing((JsonObject e) -> text(e, "createTime")).reversed());
            return pageOf(found, request);
        });
        list(evaluationFindList, "evaluationLabels");
        route(insertWxEvaluate, (request, tail) -> {
            JsonObject review = request.deepCopy();
            review.add("memberName", store.byId("users", "1").get("name"));
            review.addProperty("createTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            return new JsonPrimitive(store.insert("evaluations", review));
        });
        route(findByDoctorId, (request, tail) -> {
            JsonObject doctor = store.byId("doctors", text(request, "doctorId")).deepCopy();
            doctor.add("doctorId", doctor.get("id"));
            doctor.add("orgName", doctor.get("hospitalName"));
            doctor.add("dictName", doctor.get("deptName"));
            return doctor;
        });
        list(findMemberList, "members");
        route(addMemerCard, (request, tail) -> {
            // a card for the member at the hospital: its patient number
            JsonObject member = store.byId("members", text(request, "memberId"));
            member.addProperty("patid", String.format("P%05d", member.get("id").getAsLong()));
            return null;
        });
        route(insertRegister, (request, tail) -> {
            JsonObject registration = request.deepCopy();
            registration.addProperty("orderNumber", "GH" + System.currentTimeMillis());
            registration.addProperty("status", 0);
            long id = store.insert("registrations", registration);
            JsonObject reply = only(registration, "orderNumber");
            reply.addProperty("id", id);
            return reply;
        });
        get(findWxAppointmentInfo, "registrations");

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

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /** thrown by an operation to answer with another code than 1 */
    static class Answer extends RuntimeException {
        final int code;

        Answer(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** the record's text field, "" when it has none */
    private static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** a filter of the record's field, under another name when one is given */
    private static JsonObject only(JsonObject record, String field, String... as) {
        JsonObject filter = new JsonObject();
        if (record.has(field)) filter.add(as.length > 0 ? as[0] : field, record.get(field));
        return filter;
    }

    private static JsonObject renamed(JsonObject request, String field, String as) {
        JsonObject filter = filterOf(request);
        if (filter.has(field)) filter.add(as, filter.remove(field));
        return filter;
    }

    private static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return array;
    }

    /** today and the six days after it */
    private static List<LocalDate> week() {
        List<LocalDate> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) days.add(LocalDate.now().plusDays(i));
        return days;
    }

    /** whether a weekly schedule has the doctor at work on the day */
    private static boolean works(JsonObject schedule, LocalDate day) {
        for (JsonElement weekday : schedule.getAsJsonArray("weekdays")) {
            if (weekday.getAsInt() == day.getDayOfWeek().getValue()) return true;
        }
        return false;
    }

    private JsonObject clinic(JsonObject request) {
        return store.byId("clinics", text(request, "clinicId"));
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
        route(uri, (request, tail) -> pageOf(store.find(collection, filterOf(request)), request));
    }

    /** the page (pageNo 1-based, pageSize) of the records found: {count, list} */
    private static JsonObject pageOf(List<JsonObject> found, JsonObject request) {
        int pageNo = Math.max(1, request.has("pageNo") ? request.get("pageNo").getAsInt() : 1);
        int pageSize = request.has("pageSize") ? request.get("pageSize").getAsInt() : 10;
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) list.add(found.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("count", found.size());
        page.add("list", list);
        return page;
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
