// Local stand-in for the campus map/places server (stubs/server): loads campus.json and builds the
// location records (buildings, places, rooms, flyers) and the location search used by the GraphQL API.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/** The data file as plain maps/lists, plus the derived location records. */
final class Campus {
    static final String[] BUILDING_INFO_ORDER = {"Dining", "The Link", "DukeCard", "Duke Stores", "Duke Gardens"};

    final Map<String, Object> raw;
    final List<Map<String, Object>> buildings = new ArrayList<>();
    final List<Map<String, Object>> places = new ArrayList<>();
    final List<Map<String, Object>> rooms = new ArrayList<>();
    final List<Map<String, Object>> flyers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    static Campus load() {
        try (Reader in = new InputStreamReader(Campus.class.getResourceAsStream("/stubserver/campus.json"), StandardCharsets.UTF_8)) {
            Map<String, Object> raw = new Gson().fromJson(in, new TypeToken<Map<String, Object>>() { }.getType());
            return new Campus(raw);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /stubserver/campus.json", e);
        }
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String key) {
        Object v = raw.get(key);
        return v == null ? List.of() : (List<Map<String, Object>>) v;
    }

    private Campus(Map<String, Object> raw) {
        this.raw = raw;
        Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
        for (Map<String, Object> b : list("buildings")) {
            Map<String, Object> r = base(b, "Buildings", str(b, "id"));
            r.put("category", "");
            r.put("attrSubId", b.get("attrSubId"));
            r.put("attrAddress", b.get("attrAddress"));
            r.put("media", media(b));
            Map<String, Object> ring = new LinkedHashMap<>();
            ring.put("type", "outerBoundaryIs");
            ring.put("coordinates", b.get("boundary"));
            r.put("geometry", List.of(Map.of("polygon", List.of(ring))));
            buildings.add(r);
            byId.put(str(b, "id"), r);
        }
        for (Map<String, Object> p : list("places")) {
            Map<String, Object> r = base(p, "Places", str(p, "bldgId"));
            for (String k : new String[] {"attrAddress", "attrPhone", "attrOpenNow", "attrOpenMessage", "attrMoreInfoUrl", "tags"}) {
                r.put(k, p.get(k));
            }
            r.put("attrSchedule", schedule(p));
            places.add(r);
        }
        for (Map<String, Object> spec : list("rooms")) {
            Map<String, Object> b = byId.get(str(spec, "bldgId"));
            String[] range = str(spec, "numbers").split("-");
            int from = Integer.parseInt(range[0].trim());
            int to = range.length > 1 ? Integer.parseInt(range[1].trim()) : from;
            for (int n = from; n <= to; n++) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", b.get("id") + "-" + n);
                r.put("nameDisplay", b.get("nameDisplay") + " " + n);
                r.put("type", "Rooms");
                r.put("category", spec.get("category"));
                r.put("campusLocation", b.get("campusLocation"));
                r.put("bldgId", b.get("id"));
                r.put("coordinates", b.get("coordinates"));
                r.put("hexColor", "ffffff");
                r.put("description", spec.get("description"));
                r.put("media", List.of());
                r.put("geometry", List.of());
                r.put("attrRoomNumber", String.valueOf(n));
                rooms.add(r);
            }
        }
        for (Map<String, Object> l : list("lactationRooms")) {
            Map<String, Object> r = base(l, "Rooms", str(l, "bldgId"));
            r.put("category", "Lactation room");
            r.put("hexColor", "ffffff");
            r.put("attrRoomNumber", l.get("attrRoomNumber"));
            Map<String, Object> b = byId.get(str(l, "bldgId"));
            if (b != null) {
                r.put("campusLocation", b.get("campusLocation"));
            }
            rooms.add(r);
        }
        for (Map<String, Object> f : list("flyers")) {
            Map<String, Object> r = base(f, "Flyers", null);
            r.put("category", "Flyers");
            r.put("media", media(f));
            flyers.add(r);
        }
        for (Map<String, Object> b : buildings) {
            b.put("relatedPlaces", List.of(Map.of("formatNested", related(b))));
        }
    }

    private static Map<String, Object> base(Map<String, Object> src, String type, String bldgId) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", src.get("id"));
        r.put("nameDisplay", src.get("nameDisplay"));
        r.put("type", type);
        r.put("category", src.get("category"));
        r.put("campusLocation", src.get("campusLocation"));
        r.put("bldgId", bldgId);
        r.put("coordinates", src.get("coordinates"));
        r.put("hexColor", src.get("hexColor"));
        r.put("description", src.get("description"));
        r.put("media", List.of());
        r.put("geometry", List.of());
        return r;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> media(Map<String, Object> src) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String url : (List<String>) src.getOrDefault("media", List.of())) {
            out.add(Map.of("url", url));
        }
        return out;
    }

    /** attrSchedule rows from the data's {date, hours:["HH:mm-HH:mm",...]} entries. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> schedule(Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> day : (List<Map<String, Object>>) p.getOrDefault("attrSchedule", List.of())) {
            LocalDate date = LocalDate.parse(str(day, "date"));
            List<Map<String, Object>> hours = new ArrayList<>();
            for (String range : (List<String>) day.get("hours")) {
                String[] se = range.split("-");
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("startTime", se[0]);
                h.put("endTime", se[1]);
                h.put("rangeFormat", clock(se[0]) + " - " + clock(se[1]));
                hours.add(h);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("date", date.toString());
            d.put("dateFormat", date.format(DateTimeFormatter.ofPattern("EEE M/d", Locale.US)));
            d.put("hours", hours);
            out.add(d);
        }
        return out;
    }

    /** "07:30" → "7:30am", "21:00" → "9pm". */
    static String clock(String hhmm) {
        LocalTime t = LocalTime.parse(hhmm);
        int h = t.getHour() % 12 == 0 ? 12 : t.getHour() % 12;
        String ampm = t.getHour() < 12 ? "am" : "pm";
        return t.getMinute() == 0 ? h + ampm : h + ":" + String.format("%02d", t.getMinute()) + ampm;
    }

    /** The building's formatNested sections: its own information first, then its places by category. */
    private List<Map<String, Object>> related(Map<String, Object> building) {
        List<Map<String, Object>> sections = new ArrayList<>();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", building.get("id"));
        info.put("name", building.get("description")); // the app shows this row's name as the overview
        info.put("openNow", null);
        info.put("description", building.get("description"));
        sections.add(section("Building Information", List.of(info)));
        for (String category : BUILDING_INFO_ORDER) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : places) {
                if (category.equals(p.get("category")) && building.get("id").equals(p.get("bldgId"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", p.get("id"));
                    row.put("name", p.get("nameDisplay"));
                    row.put("openNow", p.get("attrOpenNow"));
                    row.put("description", p.get("attrOpenMessage"));
                    rows.add(row);
                }
            }
            if (!rows.isEmpty()) {
                sections.add(section(category, rows));
            }
        }
        return sections;
    }

    private static Map<String, Object> section(String category, List<Map<String, Object>> rows) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("category", category);
        s.put("records", rows);
        return s;
    }

    /**
     * The search: byType picks the record kind (FLYERS only by type or id), byId/byCategory filter exactly,
     * text keeps records whose name, category, description or room number contain every word of it;
     * rows/page (1-based) cut a page, all records when rows is absent.
     */
    Map<String, Object> search(String text, String byId, String byType, String byCategory, Integer rows, Integer page) {
        List<Map<String, Object>> pool = new ArrayList<>();
        if (byType == null) {
            pool.addAll(buildings);
            pool.addAll(places);
            pool.addAll(rooms);
            if (byId != null) {
                pool.addAll(flyers);
            }
        } else {
            switch (byType) {
                case "BUILDINGS" -> pool.addAll(buildings);
                case "PLACES" -> pool.addAll(places);
                case "ROOMS" -> pool.addAll(rooms);
                case "FLYERS" -> pool.addAll(flyers);
                default -> { }
            }
        }
        String[] words = text == null ? new String[0] : text.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> r : pool) {
            if (byId != null && !byId.equals(r.get("id"))) {
                continue;
            }
            if (byCategory != null && !byCategory.equalsIgnoreCase(String.valueOf(r.get("category")))) {
                continue;
            }
            String hay = String.join(" ", Objects.toString(r.get("nameDisplay"), ""), Objects.toString(r.get("category"), ""),
                    Objects.toString(r.get("description"), ""), Objects.toString(r.get("attrRoomNumber"), "")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                if (!w.isEmpty() && !hay.contains(w)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                hits.add(r);
            }
        }
        int total = hits.size();
        int size = rows == null || rows <= 0 ? Math.max(total, 1) : rows;
        int p = page == null || page < 1 ? 1 : page;
        int from = Math.min(total, (p - 1) * size);
        int to = Math.min(total, from + size);
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("page", p);
        pagination.put("rows", size);
        pagination.put("totalPages", (total + size - 1) / size);
        pagination.put("totalRecords", total);
        Map<String, Object> locations = new LinkedHashMap<>();
        locations.put("pagination", pagination);
        locations.put("records", new ArrayList<>(hits.subList(from, to)));
        return Map.of("locations", locations);
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }
}
