// Local stand-in for the directory, places, social and giving REST servers (stubs/server): answers built
// from the people, place, fund records of campus.json, and the payment authorization check.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Rest {
    private Rest() {
    }

    /** People whose display name contains every word of q (case-insensitive): [{display_name, ldapkey}]. */
    static List<Map<String, Object>> directorySearch(Campus campus, String q) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (q == null || q.isBlank()) {
            return out;
        }
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (Map<String, Object> p : campus.list("people")) {
            String name = Campus.str(p, "display_name").toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= name.contains(w);
            }
            if (all) {
                Map<String, Object> hit = new LinkedHashMap<>();
                hit.put("display_name", p.get("display_name"));
                hit.put("ldapkey", p.get("ldapkey"));
                out.add(hit);
            }
        }
        return out;
    }

    static Map<String, Object> person(Campus campus, String ldapkey) {
        for (Map<String, Object> p : campus.list("people")) {
            if (p.get("ldapkey").equals(ldapkey)) {
                Map<String, Object> out = new LinkedHashMap<>(p);
                out.remove("ldapkey");
                return out;
            }
        }
        return null;
    }

    /** Places having the tag (or a sub-tag ending in "/tag"): [{place_id,name,location,phone,open,tags:"a,b"}]. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> placesByTag(Campus campus, String tag) {
        List<Map<String, Object>> out = new ArrayList<>();
        String t = tag == null ? "" : tag.toLowerCase(Locale.ROOT).trim();
        for (Map<String, Object> p : campus.places) {
            List<String> tags = (List<String>) p.get("tags");
            boolean match = false;
            for (String x : tags) {
                match |= x.equals(t) || x.endsWith("/" + t);
            }
            if (match) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("place_id", p.get("id"));
                m.put("name", p.get("nameDisplay"));
                m.put("location", p.get("attrAddress"));
                m.put("phone", p.get("attrPhone"));
                m.put("open", p.get("attrOpenNow"));
                m.put("tags", String.join(",", tags));
                out.add(m);
            }
        }
        return out;
    }

    /** {name, open, location, tags:[…], schedule:{open_close:[{date,label,time}…]}} of one place. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> placeDetail(Campus campus, String id) {
        for (Map<String, Object> p : campus.places) {
            if (p.get("id").equals(id)) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> day : (List<Map<String, Object>>) p.get("attrSchedule")) {
                    for (Map<String, Object> h : (List<Map<String, Object>>) day.get("hours")) {
                        rows.add(Map.of("date", day.get("dateFormat"), "label", "open", "time", Campus.clock((String) h.get("startTime"))));
                        rows.add(Map.of("date", day.get("dateFormat"), "label", "close", "time", Campus.clock((String) h.get("endTime"))));
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", p.get("nameDisplay"));
                m.put("open", p.get("attrOpenNow"));
                m.put("location", p.get("attrAddress"));
                m.put("tags", p.get("tags"));
                m.put("schedule", Map.of("open_close", rows));
                return m;
            }
        }
        return null;
    }

    static List<Map<String, Object>> funds(Campus campus) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : campus.list("funds")) {
            out.add(Map.of("description", f.get("description"), "fund_group_id", f.get("fund_group_id")));
        }
        return out;
    }

    /** Funds whose description contains q (all when q is empty): [{description, product_id}]. */
    static List<Map<String, Object>> fundSearch(Campus campus, String q) {
        String t = q == null ? "" : q.toLowerCase(Locale.ROOT).trim();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : campus.list("funds")) {
            if (Campus.str(f, "description").toLowerCase(Locale.ROOT).contains(t)) {
                out.add(Map.of("description", f.get("description"), "product_id", f.get("product_id")));
            }
        }
        return out;
    }

    /** REJECT unless authorize.purchaseTotals.grandTotalAmount > 0 and authorize.fundCode is set; then ACCEPT or DECLINE. */
    static String authorize(String body, boolean accepts) {
        try {
            JsonObject a = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("authorize");
            double total = Double.parseDouble(a.getAsJsonObject("purchaseTotals").get("grandTotalAmount").getAsString());
            String fund = a.get("fundCode").getAsString();
            if (!(total > 0) || fund.isBlank()) {
                return "REJECT";
            }
        } catch (Exception e) {
            return "REJECT";
        }
        return accepts ? "ACCEPT" : "DECLINE";
    }

    static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
