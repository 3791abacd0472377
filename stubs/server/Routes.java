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
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.health.zc.commonlibrary.constants.NetConstants.*;

/**
 * The constructor fills one table that maps each normalized uri to an Operation, either through
 * the registrars at the end of the class or through its own lambdas, and it shifts the seed dates
 * back relative to today. call looks up a uri in that table; on a miss it falls back to the
 * longest registered prefix, and passes the remainder, less a leading slash or question mark, as
 * the tail that idOf reads as an id. An operation's result becomes the object of a code 1 reply,
 * an Answer it throws becomes a reply with that code and message, and an unknown uri gets code 0.
 * Some routes are wrapped after they are registered: page stores the generic handler, table.get
 * fetches it, and route replaces it under the same key. All operations share the one Store passed
 * in.
 */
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

        // find a doctor, see a doctor, book a visit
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
            // the doctor (also a lecture's), followed or not
            JsonObject doctor = store.byId("doctors", text(request, "doctorId"));
            if (doctor == null) return null;
            doctor = doctor.deepCopy();
            doctor.add("deptType", doctor.get("deptName"));
            doctor.addProperty("follow", store.find("follows", only(request, "doctorId")).isEmpty() ? 0 : 1);
            // the department it is opened from (departmentId) comes first
            JsonArray departments = new JsonArray();
            for (JsonElement d : doctor.getAsJsonArray("otherDepartments")) if (same(d, "departmentId", request, "departmentId")) departments.add(d);
            for (JsonElement d : doctor.getAsJsonArray("otherDepartments")) if (!same(d, "departmentId", request, "departmentId")) departments.add(d);
            doctor.add("otherDepartments", departments);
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
            // the doctor's week in the department: each day's morning and afternoon slots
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
        route(insertRegister, (request, tail) -> {
            JsonObject registration = request.deepCopy();
            registration.addProperty("orderNumber", "GH" + System.currentTimeMillis());
            registration.addProperty("status", 0);
            long id = store.insert("registrations", registration);
            // the id answered is the new order's (YYGHDocActivity): the booking is cancelled by it
            store.byId("registrations", String.valueOf(id)).addProperty("orderId", id);
            JsonObject reply = only(registration, "orderNumber");
            reply.addProperty("id", id);
            return reply;
        });
        get(findWxAppointmentInfo, "registrations");

        // 首页: banners (under "page"), recommended doctors, unread messages, articles and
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

        // 在线: lectures, members, past visits, medication reminders
        page(findLectureDemandPage, "lectures");
        route(findDefaultPerson, (request, tail) -> {
            JsonObject filter = new JsonObject();
            filter.addProperty("idefault", 1);
            List<JsonObject> found = store.find("members", filter);
            if (found.isEmpty()) throw new Answer(0, "请先添加就诊人");
            return patient(found.get(0), request);
        });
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
        // the consultation chat: a consultation (imServices, by serviceId) and its messages (imChats)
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
            // 我的问诊 (inquiries) follows: taken, it is 就诊中 (4); refused, 历史 (5)
            for (JsonObject inquiry : store.find("inquiries", only(request, "serviceId"))) {
                inquiry.add("singleStatus", request.get("singleStatus"));
                inquiry.addProperty("status", request.get("singleStatus").getAsInt() == 1 ? 4 : 5);
            }
            return null;
        });
        route(doctorMsg + "endMainsuit", (request, tail) -> {
            // the doctor gives advice (doctor side) before a consultation can end
            JsonObject service = imService(request);
            if (!service.has("suggest")) throw new Answer(2, "请给出问诊建议");
            service.addProperty("complete", 1);
            for (JsonObject inquiry : store.find("inquiries", only(request, "serviceId"))) {
                inquiry.addProperty("complete", 1);
                inquiry.addProperty("status", 5);
            }
            return null;
        });

        // 讲堂详情: lectures (recorded with a video url, live with a pull url and a chat room),
        // their doctor, comments (newest first), orders (never paid here), favourites, chat rooms
        get(findLectureDemandById, "lectures");
        route(pageList, (request, tail) -> {
            List<JsonObject> comments = store.find("lectureComments", only(request, "lectureDemandId"));
            Collections.reverse(comments);
            int pageNo = request.get("pageNo").getAsInt();
            int pageSize = request.get("pageSize").getAsInt();
            JsonArray list = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(comments.size(), pageNo * pageSize); i++) list.add(comments.get(i));
            JsonObject page = new JsonObject();
            page.addProperty("count", comments.size());
            page.add("list", list);
            return page;
        });
        route(insertDemandComment, (request, tail) -> {
            JsonObject user = store.all("users").get(0).getAsJsonObject();
            JsonObject comment = request.deepCopy();
            comment.add("memberName", user.get("name"));
            comment.add("headImg", user.get("headUrl"));
            comment.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            return new JsonPrimitive(store.insert("lectureComments", comment));
        });
        route(findLectureByOrder, (request, tail) -> {
            // code 3: free or paid, with the video's url; code 0: to buy
            JsonObject lecture = store.byId("lectures", request.get("opsId").getAsString());
            if (lecture == null) throw new Answer(0, "讲堂不存在");
            JsonObject paid = only(request, "opsId");
            paid.addProperty("payStatus", 1);
            boolean bought = lecture.get("price").getAsDouble() == 0 || !store.find("lectureOrders", paid).isEmpty();
            JsonObject object = new JsonObject();
            object.addProperty("code", bought ? 3 : 0);
            if (bought && lecture.has("url")) object.add("url", lecture.get("url"));
            return object;
        });
        route(lectureCreateOrder, (request, tail) -> {
            // code 2: the order waits for payment
            JsonObject order = request.deepCopy();
            order.addProperty("payStatus", 0);
            long id = store.insert("lectureOrders", order);
            JsonObject number = new JsonObject();
            number.addProperty("id", id);
            number.addProperty("orderNumber", String.format(Locale.ROOT, "JT%08d", id));
            store.update("lectureOrders", number);
            JsonObject object = new JsonObject();
            object.add("orderNumber", number.get("orderNumber"));
            object.addProperty("code", 2);
            return object;
        });
        route(collectOrdelete, (request, tail) -> {
            JsonObject collection = only(request, "opsId");
            collection.add("lectureType", request.get("lectureType"));
            List<JsonObject> found = store.find("lectureCollections", collection);
            if (found.isEmpty()) store.insert("lectureCollections", collection);
            for (JsonObject record : found) store.delete("lectureCollections", record.get("id").getAsString());
            return null;
        });
        route(findLectureStatus, (request, tail) -> {
            JsonObject collection = only(request, "opsId");
            collection.add("lectureType", request.get("lectureType"));
            JsonObject object = new JsonObject();
            object.addProperty("collectStatus", store.find("lectureCollections", collection).isEmpty() ? 0 : 1);
            return object;
        });
        route(addRoomById, (request, tail) -> store.byId("lectures", request.get("demandId").getAsString()));
        page(findChatRoomPage, "roomWords");
        route(sendMessage, (request, tail) -> {
            // the room's row keeps the message as JSON in body, as the room's other members see it
            JsonObject user = store.all("users").get(0).getAsJsonObject();
            JsonObject body = new JsonObject();
            body.add("msg", request.get("body"));
            body.add("msgType", request.get("msgType"));
            body.addProperty("memberType", 1);
            body.add("chatRoomMemberId", user.get("id"));
            body.add("roomMemberIco", user.get("headUrl"));
            JsonObject words = only(request, "chatRoomId");
            words.addProperty("body", body.toString());
            long id = store.insert("roomWords", words);
            JsonObject roomWordsId = new JsonObject();
            roomWordsId.addProperty("id", id);
            roomWordsId.addProperty("roomWordsId", id);
            store.update("roomWords", roomWordsId);
            return new JsonPrimitive(id);
        });

        // 我的: feedback, the agreement, addresses, 就诊人 and their cards
        insert(feedback, "feedbacks");
        get(findProtocol, "protocols");
        list(findAddressByUid, "addresses");
        get(findWxReceiverAddressDtoById, "addresses");
        route(insertWxReceiverAddress, (request, tail) -> new JsonPrimitive(store.insert("addresses", address(request))));
        route(updateWxReceiverAddress, (request, tail) -> store.update("addresses", address(request)));
        delete(deleteReceiverAddress, "addresses");
        list(findNationality, "nationalities");
        route(findMemberList, (request, tail) -> {
            // the members as patients of the hospital: their age and the card they hold there
            JsonArray list = new JsonArray();
            for (JsonElement member : store.all("members")) list.add(patient(member.getAsJsonObject(), request));
            return list;
        });
        route(findMemberById, (request, tail) -> store.byId("members", request.get("memberId").getAsString()));
        delete(delMemberById, "members");
        route(currency, (request, tail) -> {
            // the SMS gateway: the code goes to the phone (here: into smsCodes, where a test reads it,
            // and onto the console, where the person running the app reads it)
            JsonObject sms = only(request, "telephone");
            sms.addProperty("code", String.format("%06d", new java.util.Random().nextInt(1000000)));
            store.insert("smsCodes", sms);
            System.out.println("短信验证码 " + sms.get("telephone").getAsString() + ": " + sms.get("code").getAsString());
            return null;
        });
        route(insertWxAppMember, (request, tail) -> new JsonPrimitive(store.insert("members", member(request))));
        route(updateWxAppMember, (request, tail) -> store.update("members", member(request)));
        route(findMedicalCardDto, (request, tail) -> {
            // each 就诊人 with their clinic cards at the picked hospital
            JsonArray list = new JsonArray();
            for (JsonElement member : store.all("members")) {
                JsonObject filter = only(request, "hospitalId");
                filter.add("memberId", member.getAsJsonObject().get("id"));
                list.add(holder(member.getAsJsonObject().get("id"), member.getAsJsonObject().get("name"), asArray(cards(filter, false))));
            }
            return list;
        });
        route(addMemerCard, (request, tail) -> {
            // binds the card number given, or opens a new card when none is
            JsonObject card = request.deepCopy();
            card.addProperty("status", 0);
            long id = store.insert("memberCards", card);
            JsonObject stored = store.byId("memberCards", String.valueOf(id));
            if (!request.has("medicalCard")) stored.addProperty("medicalCard", String.valueOf(880000 + id));
            stored.addProperty("patid", String.valueOf(100000 + id));
            return new JsonPrimitive(id);
        });
        route(bindOrCancel, (request, tail) -> {
            JsonObject changes = new JsonObject();
            changes.add("id", request.get("medicalId"));
            changes.add("status", request.get("status"));
            return store.update("memberCards", changes);
        });
        route(findHealthCards, (request, tail) -> {
            // the health cards, grouped by the person they were issued to
            Map<String, JsonObject> holders = new LinkedHashMap<>();
            for (JsonObject card : cards(new JsonObject(), true)) {
                String name = card.get("memberName").getAsString();
                holders.computeIfAbsent(name, n -> holder(card.get("memberId"), card.get("memberName"), new JsonArray()))
                        .getAsJsonArray("cards").add(card);
            }
            JsonArray list = new JsonArray();
            holders.values().forEach(list::add);
            return list;
        });
        route(applyForHealthCard, (request, tail) -> {
            JsonObject card = request.deepCopy();
            card.addProperty("health", true);
            card.addProperty("status", 0);
            for (JsonElement member : store.all("members")) {
                if (request.get("idcard").equals(member.getAsJsonObject().get("idcard"))) card.add("memberId", member.getAsJsonObject().get("id"));
            }
            long id = store.insert("memberCards", card);
            store.byId("memberCards", String.valueOf(id)).addProperty("medicalCard", "JKK" + (33000000 + id));
            return new JsonPrimitive(id);
        });

        // 诊间缴费, 报告查询, 在线问诊 and 订单支付 (the default person and members above, as patients):
        // pending fees, payment records and their lines, reports, consultations and orders
        datedBack("payments", "sfrq");
        datedBack("reports", "createTime", "wxMemberLis.jydate", "wxMemberPacs.datecreated");
        list(findOfficePaymnt, "pendingFees");
        route(findWxReipPage, (request, tail) -> pageOf(dated("payments", request, "sfrq", "ksrq", "jsrq"), request).get("list"));
        list(findPaymentDetail, "paymentDetails");
        route(reipeCreateOrder, (request, tail) -> {
            double amt = 0;
            for (JsonElement cfxh : request.has("cfxhs") ? request.getAsJsonArray("cfxhs") : new JsonArray()) {
                for (JsonObject fee : store.find("pendingFees", match("orderNum", cfxh))) amt += fee.get("amt").getAsDouble();
            }
            request.addProperty("amt", amt);
            return order(request);
        });
        route(findMapByMemberIdAndType, (request, tail) -> {
            JsonObject reply = new JsonObject();
            reply.add("list", pageOf(dated("reports", request, "createTime", "fromTime", "endTime"), request));
            return reply;
        });
        get(findMapByMemberId, "reports");
        route(uploadOperateFiles, (request, tail) -> {
            // the file names the multipart form carried, as the urls the files are kept under
            JsonArray urls = new JsonArray();
            JsonElement files = request.has("file") ? request.get("file") : new JsonArray();
            String code = JsonParser.parseString(request.get("json").getAsString()).getAsJsonObject().get("urlCode").getAsString();
            for (JsonElement file : files.isJsonArray() ? files.getAsJsonArray() : single(files)) urls.add("inqcon/" + code + "/" + file.getAsString());
            return urls;
        });
        route(createInqCon, (request, tail) -> {
            long serviceId = 1;
            for (JsonElement e : store.all("imServices")) serviceId = Math.max(serviceId, e.getAsJsonObject().get("serviceId").getAsLong() + 1);
            JsonObject service = request.deepCopy();
            service.addProperty("serviceId", serviceId);
            service.add("memberId", request.get("meberId"));
            service.addProperty("time", System.currentTimeMillis());
            store.all("imServices").add(service);
            return match("serviceId", serviceId);
        });
        route(createOreder, (request, tail) -> order(request));
        // checkout is a billing service: an order (or a lecture's) is never paid here (only a test may mark it paid)
        Operation notify = (request, tail) -> {
            List<JsonObject> found = store.find("orders", match("orderNumber", request.get("orderNumber")));
            found.addAll(store.find("lectureOrders", match("orderNumber", request.get("orderNumber"))));
            if (found.isEmpty()) throw new Answer(0, "订单不存在");
            if (found.get(0).get("payStatus").getAsInt() != 1) throw new Answer(2, "支付中");
            return null;
        };
        route("/weixinapi/zchealth/order/findNotifyPayment", notify);
        route("/api/order/findNotifyPayment", notify);

        // 检验/检查/体检 预约: items (appointItems), their slots (itemResources), bookings
        page(appointment, "appointItems");
        get(appointInfo, "appointItems");
        route(appointDate, (request, tail) -> appointDates(first(request, "itemId")));
        route(appointDateDetails, (request, tail) -> appointSlots(first(request, "itemId"), first(request, "date")));
        route(appointCreate, (request, tail) -> createRegistration(request));
        page(appointPage, "itemRegistrations");
        get(appointRegistration, "itemRegistrations");
        delete(delAppointment, "itemRegistrations");
        route(reschedule, (request, tail) -> {
            request.addProperty("id", Long.parseLong(tail));
            if (request.has("ItemResourceId")) request.add("itemResourceId", request.remove("ItemResourceId"));
            refuseFull(request);
            return store.update("itemRegistrations", request);
        });
        route(orderCancel, (request, tail) -> endRegistration(tail));
        // orapplyRefund is applyRefund's uri: answered with the outpatient bookings' refunds below

        // 我的: prescriptions and their drug orders, messages, favourites, consultations, remote
        // clinics, outpatient bookings
        route(findStatusByUid, (request, tail) -> firstOf("addresses", "status", 1));
        route(findOrderExamineList, (request, tail) -> {
            // the member's prescriptions in a tab's states: 0 待支付, 1 待取药/待配送/待收货, 2 done
            int[][] states = {{4}, {5, 6, 7}, {8, 9, 10, 11, 13, 99}};
            int type = request.get("type").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject prescription : store.find("orderExamines", only(request, "memberId"))) {
                for (int state : states[type]) if (prescription.get("statusCode").getAsInt() == state) list.add(prescription);
            }
            return list;
        });
        route(findOrderExamineById, (request, tail) -> prescription(request));
        list(findDictByType, "dicts");
        route(findPharmacy, (request, tail) -> {
            // the pharmacies that can fill the prescription, nearest first, each with its distance (km)
            JsonArray list = new JsonArray();
            store.find("pharmacies", only(request, "clinicId")).stream().map(pharmacy -> {
                JsonObject shown = pharmacy.deepCopy();
                shown.addProperty("distance", Math.round(distance(request, pharmacy) * 10) / 10.0);
                return shown;
            }).sorted(Comparator.comparingDouble(p -> p.get("distance").getAsDouble())).forEach(list::add);
            return list;
        });
        list(findDistributionFeeListByVo, "distributionFees");
        route(toPayment, (request, tail) -> {
            // an unpaid drug order: the pharmacy's price, and for delivery (takeMedicineType 1) its fees
            JsonObject offer = store.find("pharmacies", only(request, "clinicId")).stream()
                    .filter(p -> p.get("hospitalId").equals(request.get("hospitalId"))).findFirst()
                    .orElseThrow(() -> new Answer(0, "请选择药店"));
            double amt = offer.get("drugTotalPrices").getAsDouble();
            if ("1".equals(request.get("takeMedicineType").getAsString())) {
                if (request.get("addrId").isJsonNull()) throw new Answer(0, "请选择收货地址");
                for (JsonObject fee : store.find("distributionFees", only(request, "hospitalId"))) amt += fee.get("distributionFee").getAsDouble();
            }
            JsonObject order = request.deepCopy();
            order.addProperty("amt", amt);
            return order(order);
        });
        // the pay page's own host asks the checkout too
        route("https://pay.example/weixinapi/order/findNotifyPayment", notify);
        get(findLogistics, "logistics");
        route(takeDeliveryGoods, (request, tail) -> {
            JsonObject prescription = prescription(request);
            if (prescription.get("statusCode").getAsInt() != 7) throw new Answer(0, "订单不是待收货状态");
            prescription.addProperty("statusCode", 8);
            return null;
        });
        route(applyRefund, (request, tail) -> {
            // a refund by order number (a prescription: 退费申请中, a booking: 已退号); by order id an
            // unpaid outpatient booking is cancelled (已取消), an inspection booking ends
            if (request.has("orderNumber")) {
                for (JsonObject p : store.find("orderExamines", only(request, "orderNumber"))) p.addProperty("statusCode", 99);
                for (JsonObject r : store.find("registrations", only(request, "orderNumber"))) r.addProperty("status", 5);
                return null;
            }
            JsonObject booking = firstOf("registrations", "orderId", request.get("orderId"));
            if (booking == null) return endRegistration(request.get("orderId").getAsString());
            if (booking.get("status").getAsInt() != 0) throw new Answer(0, "订单不能取消");
            booking.addProperty("status", 4);
            return null;
        });
        route(updateRead, (request, tail) -> {
            for (JsonObject msg : messages(request)) msg.addProperty("iread", 1);
            return null;
        });
        route(deleteMess, (request, tail) -> {
            for (JsonObject msg : messages(request)) store.delete("msgBoxes", msg.get("id").getAsString());
            return null;
        });
        route(deleteMessByChatId, (request, tail) -> {
            for (JsonObject msg : store.find("msgBoxes", new JsonObject())) {
                if (request.get("id").equals(msg.get("chatId"))) store.delete("msgBoxes", msg.get("id").getAsString());
            }
            return null;
        });
        route(findAtention, (request, tail) -> favourites("lectureCollections", "opsId", "lectures", new JsonObject(), request));
        route(findConcernDoctorListByUid, (request, tail) -> favourites("follows", "doctorId", "doctors", new JsonObject(), request));
        route(findArticleByFollow, (request, tail) -> favourites("concerns", "articleId", "articles", only(request, "type"), request));
        page(inquisitionList, "inquiries");
        route(findPageRemoteClinicList, (request, tail) -> {
            // type 0: booked (待支付, 待确认, 待接诊); 1: done (已完成, 已退款, 已取消)
            List<JsonObject> found = store.find("remoteClinics", new JsonObject());
            found.removeIf(r -> (r.get("statusCode").getAsInt() < 3) != (request.get("type").getAsInt() == 0));
            return pageOf(found, request);
        });
        get(findRemoteClinic, "remoteClinics");
        page(findPage, "registrations");
    }

    /** the first record whose field has the value, or none */
    private JsonObject firstOf(String collection, String field, Object value) {
        JsonElement wanted = value instanceof JsonElement ? (JsonElement) value : new JsonPrimitive((Number) value);
        for (JsonObject record : store.find(collection, new JsonObject())) {
            if (wanted.equals(record.get(field))) return record;
        }
        return null;
    }

    private JsonObject prescription(JsonObject request) {
        List<JsonObject> found = store.find("orderExamines", only(request, "clinicId"));
        if (found.isEmpty()) throw new Answer(0, "处方不存在");
        return found.get(0);
    }

    /** km between the request's longitude/latitude and the record's */
    private static double distance(JsonObject from, JsonObject to) {
        double lat1 = Math.toRadians(from.get("latitude").getAsDouble()), lat2 = Math.toRadians(to.get("latitude").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(to.get("longitude").getAsDouble() - from.get("longitude").getAsDouble());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** the messages about one thing: its serviceId (opsId) and serviceType (messageType) */
    private List<JsonObject> messages(JsonObject request) {
        JsonObject filter = new JsonObject();
        filter.add("serviceId", request.get("opsId"));
        filter.add("serviceType", request.get("messageType"));
        return store.find("msgBoxes", filter);
    }

    /** a page of the things (by their id in the favourites' field) the user has favoured */
    private JsonObject favourites(String favs, String field, String things, JsonObject filter, JsonObject request) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject fav : store.find(favs, filter)) {
            JsonObject thing = store.byId(things, fav.get(field).getAsString());
            if (thing != null) found.add(thing);
        }
        return pageOf(found, request);
    }

    /** the first value of a field the app sends as a one-element array (["42"]) */
    private static String first(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value.isJsonArray() ? value.getAsJsonArray().get(0).getAsString() : value.getAsString();
    }

    /** an item's slots repeat every day: the days from today to the month's end can be booked */
    private JsonArray appointDates(String itemId) {
        JsonArray dates = new JsonArray();
        JsonObject slots = new JsonObject();
        slots.addProperty("itemId", itemId);
        if (store.find("itemResources", slots).isEmpty()) return dates;
        for (LocalDate day = LocalDate.now(); day.getMonth() == LocalDate.now().getMonth(); day = day.plusDays(1)) {
            JsonObject date = new JsonObject();
            date.addProperty("date", day.toString());
            date.addProperty("month", day.getMonthValue());
            date.addProperty("day", day.getDayOfMonth());
            date.addProperty("week", day.getDayOfWeek().getValue() % 7 + 1);
            date.addProperty("weekStr", WEEK[day.getDayOfWeek().getValue() - 1]);
            date.addProperty("status", 1);
            dates.add(date);
        }
        return dates;
    }

    /** the day's 上午 and 下午 slots of the item, each with the places its bookings leave */
    private JsonArray appointSlots(String itemId, String date) {
        JsonArray halves = new JsonArray();
        for (String apm : new String[]{"上午", "下午"}) {
            JsonObject half = new JsonObject();
            half.addProperty("date", date);
            half.addProperty("week", WEEK[LocalDate.parse(date).getDayOfWeek().getValue() - 1]);
            half.addProperty("apm", apm);
            JsonArray details = new JsonArray();
            JsonObject slots = new JsonObject();
            slots.addProperty("itemId", itemId);
            slots.addProperty("apm", apm);
            for (JsonObject resource : store.find("itemResources", slots)) {
                JsonObject detail = new JsonObject();
                detail.addProperty("itemResourceId", resource.get("id").getAsString());
                detail.add("startTime", resource.get("startTime"));
                detail.add("endTime", resource.get("endTime"));
                detail.addProperty("num", placesLeft(resource.get("id"), date));
                details.add(detail);
            }
            half.add("details", details);
            halves.add(half);
        }
        return halves;
    }

    /** the places the slot (an item resource) has left on the day */
    private long placesLeft(JsonElement resourceId, String date) {
        JsonObject booked = new JsonObject();
        booked.add("itemResourceId", resourceId);
        booked.addProperty("date", date);
        long taken = store.find("itemRegistrations", booked).stream().filter(r -> r.get("curStatus").getAsInt() != 0).count();
        return store.byId("itemResources", resourceId.getAsString()).get("num").getAsInt() - taken;
    }

    /** a booking or a new date in a slot with no place left is refused */
    private void refuseFull(JsonObject request) {
        if (placesLeft(request.get("itemResourceId"), request.get("date").getAsString()) <= 0) throw new Answer(0, "该时段已约满");
    }

    /**
     * a booking, unpaid: its code is the number of an unpaid order for its fee (what the
     * checkout asks about), with that code's QR image and the fee as cost
     */
    private JsonObject createRegistration(JsonObject request) {
        refuseFull(request);
        JsonObject charge = new JsonObject();
        charge.add("amt", request.get("examFee"));
        String code = order(charge).get("orderNumber").getAsString();
        JsonObject booking = request.deepCopy();
        booking.addProperty("code", code);
        booking.add("orderId", store.find("orders", match("orderNumber", code)).get(0).get("id"));
        booking.addProperty("curStatus", 1);
        booking.add("cost", request.get("examFee"));
        booking.addProperty("qrCode", qrPng(code));
        JsonObject created = new JsonObject();
        created.addProperty("id", store.insert("itemRegistrations", booking));
        created.addProperty("orderNumber", code);
        return created;
    }

    /** a cancelled or refunded booking, found by its order id, ends (state 0) */
    private JsonObject endRegistration(String orderId) {
        JsonObject filter = new JsonObject();
        filter.addProperty("orderId", orderId);
        List<JsonObject> found = store.find("itemRegistrations", filter);
        if (found.isEmpty()) throw new Answer(0, "订单不存在");
        found.get(0).addProperty("curStatus", 0);
        return null;
    }

    /** the text as a QR code, a base64 PNG */
    private static String qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** a reminder's entity, with the name of its member */
    private JsonObject remindOf(JsonObject request) {
        JsonObject remind = request.getAsJsonObject("entity").deepCopy();
        JsonElement memberid = remind.get("memberid");
        JsonObject member = memberid == null || memberid.isJsonNull() ? null : store.byId("members", memberid.getAsString());
        if (member == null) throw new Answer(0, "请选择就诊人");
        remind.add("memberName", member.get("name"));
        return remind;
    }

    /** the drugs of a reminder */
    private JsonArray drugsOf(String remindId) {
        JsonObject filter = new JsonObject();
        filter.addProperty("remindId", remindId);
        JsonArray drugs = new JsonArray();
        store.find("remindDrugs", filter).forEach(drugs::add);
        return drugs;
    }

    /** stores the request's drugs as those of the reminder, each with its own new id */
    private void saveDrugs(JsonObject request, long remindId) {
        for (JsonElement drug : request.getAsJsonArray("lists")) {
            JsonObject copy = drug.getAsJsonObject().deepCopy();
            copy.remove("id");
            copy.addProperty("remindId", remindId);
            store.insert("remindDrugs", copy);
        }
    }

    private List<JsonObject> cards(JsonObject filter, boolean health) {
        List<JsonObject> cards = store.find("memberCards", filter);
        cards.removeIf(card -> card.has("health") != health);
        return cards;
    }

    private static JsonObject holder(JsonElement memberId, JsonElement memberName, JsonArray cards) {
        JsonObject holder = new JsonObject();
        if (memberId != null) holder.add("memberId", memberId);
        holder.add("memberName", memberName);
        holder.add("cards", cards);
        return holder;
    }

    private static JsonArray asArray(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return array;
    }

    /** a saved 就诊人, once the SMS code sent to its phone is checked */
    private JsonObject member(JsonObject request) {
        if (store.find("smsCodes", only(request, "telephone")).stream().noneMatch(sms -> sms.get("code").equals(request.get("smsMsgCode")))) {
            throw new Answer(0, "验证码错误");
        }
        JsonObject member = request.deepCopy();
        member.remove("smsMsgCode");
        if (request.get("idefault").getAsInt() == 1) {
            for (JsonElement other : store.all("members")) other.getAsJsonObject().addProperty("idefault", 0);
        }
        return member;
    }

    /** an address with the names of its region, from the region table the app ships (city2.json) */
    private JsonObject address(JsonObject request) {
        JsonObject address = request.deepCopy();
        try {
            JsonArray provinces = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get("src/main/assets/city2.json")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement province : provinces) {
                if (!same(province, "id", request, "provinceId")) continue;
                address.add("province", province.getAsJsonObject().get("name"));
                for (JsonElement city : province.getAsJsonObject().getAsJsonArray("cityList")) {
                    if (!same(city, "id", request, "cityId")) continue;
                    address.add("city", city.getAsJsonObject().get("city"));
                    for (JsonElement area : city.getAsJsonObject().getAsJsonArray("arealist")) {
                        if (same(area, "id", request, "areaId")) address.add("area", area.getAsJsonObject().get("area"));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new Answer(0, "地区表不可用: " + e);
        }
        if (request.get("status").getAsInt() == 1) {
            for (JsonElement other : store.all("addresses")) other.getAsJsonObject().addProperty("status", 0);
        }
        return address;
    }

    private static boolean same(JsonElement record, String field, JsonObject request, String requestField) {
        return request.has(requestField) && record.getAsJsonObject().get(field).getAsString().equals(request.get(requestField).getAsString());
    }


    /** thrown by an operation to answer with another code than 1 */
    static class Answer extends RuntimeException {
        final int code;

        Answer(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private JsonObject imService(JsonObject request) {
        List<JsonObject> found = store.find("imServices", only(request, "serviceId"));
        if (found.isEmpty()) throw new Answer(0, "咨询不存在");
        return found.get(0);
    }

    private static JsonObject match(String field, Object value) {
        JsonObject filter = new JsonObject();
        filter.add(field, value instanceof JsonElement ? (JsonElement) value : new JsonPrimitive(String.valueOf(value)));
        return filter;
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /** the member with their age and the patid of their card in use at the request's hospital, if any */
    private JsonObject patient(JsonObject member, JsonObject request) {
        JsonObject patient = member.deepCopy();
        String birth = member.has("birth") ? member.get("birth").getAsString() : "";
        if (birth.matches("\\d{4}-\\d{2}-\\d{2}")) patient.addProperty("age", Period.between(LocalDate.parse(birth), LocalDate.now()).getYears());
        JsonObject filter = only(request, "hospitalId");
        filter.add("memberId", member.get("id"));
        filter.addProperty("status", 0);
        for (JsonObject card : cards(filter, false)) patient.add("patid", card.get("patid"));
        return patient;
    }

    /** a new unpaid order with its number: the request's fields, payStatus 0 */
    private JsonObject order(JsonObject request) {
        JsonObject order = request.deepCopy();
        order.addProperty("payStatus", 0);
        long id = store.insert("orders", order);
        String number = String.format("%s%04d", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), id);
        JsonObject numbered = match("id", id);
        numbered.addProperty("orderNumber", number);
        store.update("orders", numbered);
        return match("orderNumber", number);
    }

    /** seed records give "daysAgo": their date fields (a.b: field b of their object a) are set that many days before today */
    private void datedBack(String collection, String... fields) {
        for (JsonElement e : store.all(collection)) {
            JsonObject record = e.getAsJsonObject();
            if (!record.has("daysAgo")) continue;
            String date = LocalDate.now().minusDays(record.get("daysAgo").getAsLong()).toString();
            for (String field : fields) {
                String[] path = field.split("\\.");
                JsonObject owner = path.length == 1 ? record : record.has(path[0]) ? record.getAsJsonObject(path[0]) : null;
                if (owner != null) owner.addProperty(path[path.length - 1], date);
            }
        }
    }

    /** the records matching the request whose date lies between its from and to dates, newest first */
    private List<JsonObject> dated(String collection, JsonObject request, String field, String from, String to) {
        JsonObject filter = filterOf(request);
        filter.remove(from);
        filter.remove(to);
        List<JsonObject> found = store.find(collection, filter);
        found.removeIf(r -> r.get(field).getAsString().compareTo(request.get(from).getAsString()) < 0
                || r.get(field).getAsString().substring(0, 10).compareTo(request.get(to).getAsString()) > 0);
        found.sort((a, b) -> b.get(field).getAsString().compareTo(a.get(field).getAsString()));
        return found;
    }

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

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
        JsonElement params = filter.remove("params");
        if (params != null && params.isJsonObject()) params.getAsJsonObject().entrySet().forEach(e -> filter.add(e.getKey(), e.getValue()));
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
