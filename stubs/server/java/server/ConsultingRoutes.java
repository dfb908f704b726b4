/*
 * Stand-in backend (see StandInServer): video appointments under the auth reply's video chat links
 * (V1 base /videochat, V2 base /videochat/v2). The time zones, languages and consultation hours
 * are in data/consulting/schedule.json: the next bookable weekdays after today (in the home zone),
 * slots of slot_minutes from "from" to "to" in the local time of the zone asked for, less those
 * booked. Bookings live in memory under their hash; V2 needs a symptom check token.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class ConsultingRoutes {

    static final String V1 = "/videochat", V2 = "/videochat/v2";
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(StandInServer server) {
        Map<String, JsonObject> appointments = new ConcurrentHashMap<>();
        for (String base : new String[]{V1, V2}) {
            server.on("POST", base + "/appointment/timezones", call -> timezones(server, call));
            server.on("POST", base + "/appointment/languages/*", call -> languagesAndDates(server, call));
            server.on("POST", base + "/appointment/datetimes/*", call -> dateTimes(server, call, appointments));
        }
        server.on("POST", V1, call -> bookV1(server, call, appointments));
        server.on("POST", V2 + "/appointment", call -> bookV2(server, call, appointments));
        server.on("POST", V2 + "/appointment/status/*", call -> status(server, call, appointments));
    }

    static void timezones(StandInServer server, StandInServer.Call call) throws IOException {
        JsonObject reply = new JsonObject();
        reply.add("timezones", schedule(server).get("timezones"));
        call.ok(reply);
    }

    /** Languages and bookable dates, named in the language of the path ("de", else English). */
    static void languagesAndDates(StandInServer server, StandInServer.Call call) throws IOException {
        JsonObject schedule = schedule(server);
        String language = "de".equals(call.rest()) ? "de" : "en";
        JsonArray languages = new JsonArray();
        for (JsonElement element : schedule.getAsJsonArray("languages")) {
            JsonObject item = new JsonObject();
            item.add("id", element.getAsJsonObject().get("id"));
            item.addProperty("name", CountryInfoRoutes.text(element.getAsJsonObject().get("name"), language));
            languages.add(item);
        }
        JsonArray dates = new JsonArray();
        for (LocalDate date : bookableDates(schedule)) {
            JsonObject item = new JsonObject();
            item.addProperty("date", date.toString());
            item.addProperty("day", date.getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale(language)));
            dates.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("languageList", languages);
        reply.add("dateList", dates);
        call.ok(reply);
    }

    /** The free slots of each bookable date in the zone that ends the path. */
    static void dateTimes(StandInServer server, StandInServer.Call call, Map<String, JsonObject> appointments) throws IOException {
        JsonObject schedule = schedule(server);
        ZoneId zone = zone(call.rest());
        if (zone == null) {
            call.error(400, 400, "Unknown time zone: " + call.rest());
            return;
        }
        JsonArray days = new JsonArray();
        for (LocalDate date : bookableDates(schedule)) {
            JsonArray times = new JsonArray();
            for (ZonedDateTime start : freeSlots(schedule, date, zone, appointments)) {
                ZonedDateTime end = start.plusMinutes(schedule.get("slot_minutes").getAsInt());
                JsonObject time = new JsonObject();
                time.addProperty("utc_start_datetime", start.withZoneSameInstant(ZoneOffset.UTC).format(MINUTES));
                time.addProperty("utc_end_datetime", end.withZoneSameInstant(ZoneOffset.UTC).format(MINUTES));
                time.addProperty("timezone_start_datetime", start.format(MINUTES));
                time.addProperty("timezone_end_datetime", end.format(MINUTES));
                times.add(time);
            }
            JsonObject day = new JsonObject();
            day.addProperty("date", date.toString());
            day.add("times", times);
            days.add(day);
        }
        call.ok(days);
    }

    /**
     * V2: the bearer token of a symptom check login; the user's fields; for a booking (not a
     * direct call) an offered language and an offered, free slot of the zone; an anamnese uid, if
     * given, that the symptom check handed out.
     */
    static void bookV2(StandInServer server, StandInServer.Call call, Map<String, JsonObject> appointments) throws IOException {
        if (SymptomCheckRoutes.account(server, call) == null) return;
        JsonObject request = call.data();
        if (request == null) request = new JsonObject();
        boolean direct = request.has("DIRECT_CALL") && request.get("DIRECT_CALL").getAsBoolean();
        String[] required = direct ? new String[]{"CUSTOMERNUMBER", "FIRSTNAME", "LASTNAME", "BIRTHDAY", "EMAIL", "KIND"}
                : new String[]{"CUSTOMERNUMBER", "FIRSTNAME", "LASTNAME", "BIRTHDAY", "EMAIL", "KIND", "APPDATETIME_UTC", "TIMEZONE", "LANGUAGE", "MESSAGE"};
        if (!hasAll(call, request, required)) return;
        if (request.has("ANAMNESE_UID") && !server.symptomCheckResults.containsKey(request.get("ANAMNESE_UID").getAsString())) {
            fieldError(call, "ANAMNESE_UID", "The symptom check result is unknown.");
            return;
        }
        JsonObject schedule = schedule(server);
        ZonedDateTime start = ZonedDateTime.now(ZoneOffset.UTC);
        if (!direct) {
            if (!isOffered(schedule.getAsJsonArray("languages"), request.get("LANGUAGE").getAsString())) {
                fieldError(call, "LANGUAGE", "This language is not offered.");
                return;
            }
            ZoneId zone = zone(request.get("TIMEZONE").getAsString());
            start = zone == null ? null : findSlot(schedule, zone, request.get("APPDATETIME_UTC").getAsString(), appointments);
            if (start == null) {
                fieldError(call, "APPDATETIME_UTC", "This time is not offered or no longer free.");
                return;
            }
        }
        JsonObject appointment = store(appointments, request, start, schedule, direct ? "confirmed" : "pending");
        JsonObject reply = new JsonObject();
        reply.addProperty("STATE", direct ? 2 : 1);
        reply.addProperty("DATE", String.valueOf(start.toEpochSecond()));
        reply.addProperty("URL_WAITINGROOM", call.base() + "/waitingroom?hash=" + appointment.get("hash").getAsString());
        reply.addProperty("HASH", appointment.get("hash").getAsString());
        call.ok(reply);
    }

    /** V1: IW "AA", the user's fields and a free slot given as date CBD and time "HH:mm - HH:mm" CBT in the home zone. */
    static void bookV1(StandInServer server, StandInServer.Call call, Map<String, JsonObject> appointments) throws IOException {
        JsonObject request = call.data();
        if (request == null) request = new JsonObject();
        if (!hasAll(call, request, new String[]{"IW", "KVNR", "NAME", "VORNAME", "GEBDAT", "MAIL", "REM", "CBD", "CBT"})) return;
        if (!"AA".equals(request.get("IW").getAsString())) {
            fieldError(call, "IW", "Unknown request kind.");
            return;
        }
        JsonObject schedule = schedule(server);
        ZoneId home = ZoneId.of(schedule.get("home_zone").getAsString());
        ZonedDateTime start = null;
        try {
            LocalTime time = LocalTime.parse(request.get("CBT").getAsString().split(" - ")[0].trim());
            String utc = ZonedDateTime.of(LocalDate.parse(request.get("CBD").getAsString()), time, home).withZoneSameInstant(ZoneOffset.UTC).format(MINUTES);
            start = findSlot(schedule, home, utc, appointments);
        } catch (DateTimeException e) {
            // not a date and time: not offered
        }
        if (start == null) {
            fieldError(call, "CBT", "This time is not offered or no longer free.");
            return;
        }
        store(appointments, request, start, schedule, "pending");
        JsonObject reply = new JsonObject();
        reply.addProperty("STATE", 1);
        reply.addProperty("DATE", String.valueOf(start.toEpochSecond()));
        call.ok(reply);
    }

    /** The status of the appointment whose hash ends the path, for {ekvnr, hash = md5(ekvnr)} of its customer. */
    static void status(StandInServer server, StandInServer.Call call, Map<String, JsonObject> appointments) throws IOException {
        if (SymptomCheckRoutes.account(server, call) == null) return;
        JsonObject appointment = appointments.get(call.rest());
        JsonObject request = call.data();
        if (appointment == null) {
            call.error(404, 404, "No appointment with this hash");
            return;
        }
        String ekvnr = request != null && request.has("ekvnr") ? request.get("ekvnr").getAsString() : "";
        if (!ekvnr.equals(appointment.get("customer").getAsString()) || !request.has("hash") || !StandInServer.md5(ekvnr).equals(request.get("hash").getAsString())) {
            call.error(403, 403, "ekvnr and hash do not match the appointment");
            return;
        }
        boolean over = appointment.get("end").getAsLong() < Instant.now().getEpochSecond();
        JsonObject reply = new JsonObject();
        reply.addProperty("status", over ? "meeting_done" : appointment.get("status").getAsString());
        call.ok(reply);
    }

    /** Keeps the booking (its fields, start, end, customer and status) under a new hash. */
    static JsonObject store(Map<String, JsonObject> appointments, JsonObject request, ZonedDateTime start, JsonObject schedule, String status) {
        JsonObject appointment = request.deepCopy();
        String hash = UUID.randomUUID().toString().replace("-", "");
        appointment.addProperty("hash", hash);
        appointment.addProperty("customer", request.has("CUSTOMERNUMBER") ? request.get("CUSTOMERNUMBER").getAsString() : request.get("KVNR").getAsString());
        appointment.addProperty("start", start.toEpochSecond());
        appointment.addProperty("end", start.plusMinutes(schedule.get("slot_minutes").getAsInt()).toEpochSecond());
        appointment.addProperty("status", status);
        appointments.put(hash, appointment);
        return appointment;
    }

    /** The next bookable weekdays after today in the home zone. */
    static List<LocalDate> bookableDates(JsonObject schedule) {
        List<LocalDate> dates = new ArrayList<>();
        LocalDate date = LocalDate.now(ZoneId.of(schedule.get("home_zone").getAsString()));
        while (dates.size() < schedule.get("bookable_weekdays").getAsInt()) {
            date = date.plusDays(1);
            if (date.getDayOfWeek().getValue() <= 5) dates.add(date);
        }
        return dates;
    }

    /** The date's slots in the zone's local consultation hours that lie ahead and are not booked. */
    static List<ZonedDateTime> freeSlots(JsonObject schedule, LocalDate date, ZoneId zone, Map<String, JsonObject> appointments) {
        List<ZonedDateTime> slots = new ArrayList<>();
        int minutes = schedule.get("slot_minutes").getAsInt();
        LocalTime to = LocalTime.parse(schedule.get("to").getAsString());
        for (LocalTime time = LocalTime.parse(schedule.get("from").getAsString()); !time.plusMinutes(minutes).isAfter(to); time = time.plusMinutes(minutes)) {
            ZonedDateTime start = ZonedDateTime.of(date, time, zone);
            boolean booked = false;
            for (JsonObject appointment : appointments.values())
                booked |= appointment.get("start").getAsLong() == start.toEpochSecond();
            if (!booked && start.toInstant().isAfter(Instant.now())) slots.add(start);
        }
        return slots;
    }

    /** The free slot of the zone that starts at the UTC time "yyyy-MM-dd HH:mm", or null. */
    static ZonedDateTime findSlot(JsonObject schedule, ZoneId zone, String utc, Map<String, JsonObject> appointments) {
        for (LocalDate date : bookableDates(schedule))
            for (ZonedDateTime start : freeSlots(schedule, date, zone, appointments))
                if (start.withZoneSameInstant(ZoneOffset.UTC).format(MINUTES).equals(utc)) return start;
        return null;
    }

    static boolean isOffered(JsonArray languages, String id) {
        for (JsonElement language : languages)
            if (language.getAsJsonObject().get("id").getAsString().equals(id)) return true;
        return false;
    }

    /** True when every field is there and not empty; otherwise answers 400 for the first missing one. */
    static boolean hasAll(StandInServer.Call call, JsonObject request, String[] fields) throws IOException {
        for (String field : fields) {
            if (!AppRoutes.nonEmpty(request, field)) {
                fieldError(call, field, "This field is required.");
                return false;
            }
        }
        return true;
    }

    /** A 400 as the booking form shows it: {"error":{field:[msg]},"notice":msg}. */
    static void fieldError(StandInServer.Call call, String field, String msg) throws IOException {
        JsonArray messages = new JsonArray();
        messages.add(msg);
        JsonObject error = new JsonObject();
        error.add(field, messages);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        reply.addProperty("notice", msg);
        call.json(400, reply);
    }

    static ZoneId zone(String id) {
        try {
            return ZoneId.of(id);
        } catch (DateTimeException e) {
            return null;
        }
    }

    static JsonObject schedule(StandInServer server) throws IOException {
        return server.readJsonData("consulting/schedule.json").getAsJsonObject();
    }
}
