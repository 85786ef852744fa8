/*
 * Stand-in for the LN SOAP business services behind the gateway (part of StandInServer, not the
 * real product): Company List, and NonConformanceReporting_WT with Show (master data, a period's
 * NCRs, an origin's order list), Create, Change, SubmitNCR and the Item_v3 / Warehouse_v2 /
 * Department_v2 List requests that the app posts to that service's URL. Answers are computed from
 * data.json and what the app created; they use unprefixed elements, Quantity children with nothing
 * between them and yyyy-MM-dd'T'HH:mm:ss dates, as the app's XMLParser reads them. Bad input is a
 * SOAP fault with a faultstring and a messageCode (111: the NCR is already submitted).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import standin.StandInServer.Ncr;

/**
 * Answers SOAP XML requests from a JSON data set plus an in-memory list of NCRs, whose ids come
 * from the lastId counter (the first created is NCR000101); the constructor seeds that list from
 * the data's "ncrs" entries through save, so seed data must pass the same checks as requests.
 * nonConformance parses the body, takes the first element under Body as the operation, and
 * resolves the company from the request's company element, or else the user's own. It then
 * dispatches: List filters rows with like/eq tests; Show returns a period's NCRs, an origin's
 * order positions or master data, depending on which request elements are present; Create and
 * Change gather fields and lot rows and pass them to save, which validates everything before it
 * changes any stored NCR; SubmitNCR marks an unsubmitted NCR as submitted. Results are wrapped by
 * envelope, and every rejected request raises a Fault, which fault turns into a SOAP fault
 * carrying its code.
 */
final class Ln {
    static final class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final List<String> FIELDS = List.of("NCRDescription", "OrderOrigin", "OriginOrder", "OriginPosition",
            "OriginSequence", "Operation", "Warehouse", "Item", "Value", "UOM", "BOMItem", "Type", "Severity",
            "RejectionReason", "Department", "NonMaterialOnly", "Observation", "Attribution", "ObjectiveEvidence",
            "ReportedDate", "MaterialDescription");

    private final JsonObject data;
    final List<Ncr> ncrs = new ArrayList<>();
    private int lastId = 100;

    Ln(JsonObject data) {
        this.data = data;
        for (JsonObject seed : list(data, "ncrs")) {
            Map<String, String> in = new HashMap<>();
            seed.getAsJsonObject("fields").entrySet().forEach(e -> in.put(e.getKey(), e.getValue().getAsString()));
            in.put("ReportedDate", DATE.format(LocalDate.now().minusDays(seed.get("daysAgo").getAsInt()).atTime(9, 30)));
            List<Map<String, String>> lots = new ArrayList<>();
            for (JsonObject lot : list(seed, "lots")) {
                Map<String, String> action = new HashMap<>(Map.of("actionType", "create"));
                lot.entrySet().forEach(e -> action.put(e.getKey(), e.getValue().getAsString()));
                lots.add(action);
            }
            try {
                Ncr n = save(null, in, lots, companyByNumber(str(seed, "company")), user(str(seed, "reportedBy")));
                n.assignedTo = str(seed, "assignedTo");
                n.submitted = seed.get("submitted").getAsBoolean();
            } catch (Fault f) {
                throw new IllegalStateException("data.json: " + f.getMessage());
            }
        }
    }

    // ---- entry points ----

    String companyList(String body) throws Fault {
        return envelope("List", list(parse(body), null));
    }

    String nonConformance(String body, JsonObject user) throws Fault {
        Document doc = parse(body);
        Element root = doc.getDocumentElement(), op = null;
        for (Element e : descendants(root)) {
            if (local(e).equals("Body")) op = children(e).stream().findFirst().orElse(null);
        }
        if (op == null) throw new Fault("400", "The request has no SOAP body");
        JsonObject c = companyFor(text(root, "company"), user);
        String result;
        switch (local(op)) {
            case "List":
                return envelope("List", list(doc, c));
            case "Show":
                if (!text(root, "PeriodType").isEmpty()) {
                    result = period(root, c, user);
                } else if (first(root, "SelectedOriginInboundOutbound") != null) {
                    result = orders(root, c);
                } else {
                    result = masterData(c, text(root, "SelectedSite"), bool(root, "IsFetchingMasterData"));
                }
                break;
            case "Create":
            case "Change":
                Element ncr = first(root, "NCR");
                if (ncr == null) throw new Fault("100", "The request has no NCR");
                Map<String, String> in = new HashMap<>();
                List<Map<String, String>> lots = new ArrayList<>();
                for (Element e : children(ncr)) {
                    if (e.getTagName().equals("NCRLotSerials")) {
                        Map<String, String> action = new HashMap<>(Map.of("actionType", e.getAttribute("actionType")));
                        descendants(e).forEach(x -> action.put(x.getTagName(), x.getTextContent().trim()));
                        lots.add(action);
                    } else {
                        descendants(e).forEach(x -> in.put(x.getTagName(), x.getTextContent().trim()));
                        in.put(e.getTagName(), e.getTextContent().trim());
                    }
                }
                Ncr old = null;
                if (local(op).equals("Change")) old = existing(in.getOrDefault("NCRID", ""), c);
                result = ncrXml(save(old, in, lots, c, user), user);
                break;
            case "SubmitNCR":
                Ncr n = existing(text(root, "NCRID"), c);
                n.submitted = true;
                result = ncrXml(n, user);
                break;
            default:
                throw new Fault("400", "Unknown operation " + op.getTagName());
        }
        return envelope(local(op), "<NonConformanceReporting_WT>" + result + "</NonConformanceReporting_WT>");
    }

    // ---- Show: master data, a period's NCRs, an origin's orders ----

    private String masterData(JsonObject c, String site, boolean full) {
        StringBuilder sb = new StringBuilder(companyXml(c));
        if (!full) return sb.toString();
        for (JsonObject s : list(c, "sites")) rec(sb, "Site", "SiteID", str(s, "id"), "SiteDescription", str(s, "description"));
        originsAndLookups(sb);
        for (JsonObject w : list(c, "warehouses")) {
            if (inSite(c, w, site)) rec(sb, "Warehouse", "WarehouseID", str(w, "id"), "WarehouseDescription", str(w, "description"));
        }
        for (JsonObject d : list(c, "departments")) {
            if (inSite(c, d, site)) rec(sb, "Department", "DepartmentID", str(d, "id"), "DepartmentDescription", str(d, "description"));
        }
        return sb.toString();
    }

    private void originsAndLookups(StringBuilder sb) {
        for (JsonObject o : list(data, "origins")) {
            rec(sb, "OrderOrigin", "ID", str(o, "id"), "Description", str(o, "description"), "OpenInboundOutbound", str(o, "kind"));
        }
        for (JsonObject t : list(data, "ncrTypes")) rec(sb, "NCRMaterialType", "NCRTypeID", str(t, "id"), "NCRTypeDescription", str(t, "description"));
        for (JsonObject s : list(data, "severities")) rec(sb, "Severity", "SeverityID", str(s, "id"), "SeverityDescription", str(s, "description"));
        for (JsonObject r : list(data, "rejectReasons")) {
            rec(sb, "RejectReason", "RejectReasonID", str(r, "id"), "RejectReasonDescription", str(r, "description"),
                    "RejectReasonType", str(r, "type"));
        }
    }

    private String period(Element req, JsonObject c, JsonObject user) throws Fault {
        String type = text(req, "PeriodType").toLowerCase();
        LocalDate start, end;
        int number, year;
        try {
            number = Integer.parseInt(text(req, "PeriodNumber"));
            year = Integer.parseInt(text(req, "PeriodYear"));
            if (type.equals("month")) {
                start = LocalDate.of(year, number, 1);
                end = start.plusMonths(1).minusDays(1);
            } else if (type.equals("week") && number >= 1 && number <= 53) {
                // Weeks as java.util.Calendar counts them in this locale (WEEK_OF_YEAR), like the app.
                WeekFields wf = WeekFields.of(Locale.getDefault());
                LocalDate jan1 = LocalDate.of(year, 1, 1), week1 = jan1.with(wf.dayOfWeek(), 1);
                if (jan1.get(wf.weekOfWeekBasedYear()) != 1) week1 = week1.plusWeeks(1);
                start = week1.plusWeeks(number - 1);
                end = start.plusDays(6);
            } else {
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            throw new Fault("100", "Invalid period " + type + " " + text(req, "PeriodNumber") + "/" + text(req, "PeriodYear"));
        }
        JsonObject origin = byId(list(data, "origins"), str(user, "defaultOrigin"));
        StringBuilder sb = new StringBuilder(companyXml(c));
        rec(sb, null, "PeriodYear", "" + year, "PeriodType", type, "PeriodNumber", "" + number,
                "StartDate", DATE.format(start.atStartOfDay()), "EndDate", DATE.format(end.atTime(23, 59, 59)),
                "EmployeeID", str(user, "employeeId"), "EmployeeName", str(user, "employeeName"),
                "DefaultOriginID", str(origin, "id"), "DefaultOriginDescription", str(origin, "description"),
                "DefaultOpenInboundOutbound", str(origin, "kind"));
        originsAndLookups(sb);
        List<String> warehouses = texts(req, "SelectedWarehouse"), departments = texts(req, "SelectedDepartment"),
                origins = texts(req, "SelectedOrigin");
        String site = text(req, "SelectedSite");
        boolean mine = bool(req, "AssignedToMe");
        for (Ncr n : ncrs) {
            LocalDate day = LocalDateTime.parse(n.fields.get("ReportedDate")).toLocalDate();
            JsonObject wh = byId(list(c, "warehouses"), n.fields.get("Warehouse")), dep = byId(list(c, "departments"), n.fields.get("Department"));
            if (n.company.equals(num(str(c, "number"))) && !day.isBefore(start) && !day.isAfter(end)
                    && (!mine || n.assignedTo.equals(str(user, "userName")))
                    && (warehouses.isEmpty() || warehouses.contains(n.fields.get("Warehouse")))
                    && (departments.isEmpty() || departments.contains(n.fields.get("Department")))
                    && (origins.isEmpty() || origins.contains(n.fields.get("OrderOrigin")))
                    && (wh == null || inSite(c, wh, site)) && (dep == null || inSite(c, dep, site))) {
                sb.append(ncrXml(n, user));
            }
        }
        return sb.toString();
    }

    private String orders(Element req, JsonObject c) {
        String origin = text(req, "SelectedOrigin"), kind = text(req, "SelectedOriginInboundOutbound");
        String search = text(req, "OrderListSearchString");
        StringBuilder sb = new StringBuilder();
        for (JsonObject o : list(data, "orders")) {
            if (!num(str(o, "company")).equals(num(str(c, "number"))) || !str(o, "origin").equals(origin)
                    || !like(str(o, "order"), "%" + search + "%")) {
                continue;
            }
            for (JsonObject p : list(o, "positions")) {
                if (!kind.isEmpty() && !kind.equalsIgnoreCase(str(p, "kind"))) continue;
                JsonObject item = item(str(p, "item").isEmpty() ? str(p, "bomItem") : str(p, "item"));
                sb.append("<SelectedOriginOrderList>");
                rec(sb, null, "OrderList", str(o, "order"), "OrderListPosition", str(p, "position"),
                        "OrderListSequence", str(p, "sequence"), "OrderListItem", str(item, "itemCode"),
                        "OrderListItemDescription", str(item, "description"), "Operation", str(p, "operation"));
                rec(sb, "OrderListQuantity", "Value", str(p, "quantity"), "UOM", str(item, "baseUOM"));
                sb.append("</SelectedOriginOrderList>");
            }
        }
        return sb.toString();
    }

    // ---- Create / Change / Submit ----

    private Ncr existing(String id, JsonObject c) throws Fault {
        Ncr n = find(id);
        if (n == null || !n.company.equals(num(str(c, "number")))) throw new Fault("102", "NCR " + id + " does not exist");
        if (n.submitted) throw new Fault("111", "NCR " + id + " is already submitted");
        return n;
    }

    /** Checks the whole request first, then stores it into old (or a new NCR with a new id). */
    private Ncr save(Ncr old, Map<String, String> in, List<Map<String, String>> actions, JsonObject c, JsonObject user) throws Fault {
        Map<String, String> f = new LinkedHashMap<>();
        for (String name : FIELDS) f.put(name, in.getOrDefault(name, ""));
        if (f.get("NCRDescription").isEmpty()) throw new Fault("100", "NCR description is mandatory");
        if (f.get("OrderOrigin").isEmpty()) throw new Fault("100", "Order origin is mandatory");
        known(f.get("OrderOrigin"), list(data, "origins"), "Order origin");
        if (f.get("OrderOrigin").equals("not.appl")) {
            f.put("OriginOrder", "");
            f.put("OriginPosition", "0");
            f.put("OriginSequence", "0");
            f.put("Operation", "0");
            known(f.get("Item"), list(data, "items"), "Item");
            known(f.get("BOMItem"), list(data, "items"), "BOM item");
            if (!f.get("Item").isEmpty() && f.get("Value").isEmpty()) throw new Fault("100", "Quantity is mandatory for item " + f.get("Item"));
            if (f.get("UOM").isEmpty()) f.put("UOM", str(item(f.get("Item")), "baseUOM"));
        } else {
            // The item, BOM item, unit and (for a new order or when not given) quantity and warehouse come from the order.
            String number = f.get("OriginOrder");
            if (number.isEmpty()) throw new Fault("100", "Origin order is mandatory for origin " + f.get("OrderOrigin"));
            JsonObject order = list(data, "orders").stream().filter(o -> num(str(o, "company")).equals(num(str(c, "number")))
                    && str(o, "origin").equals(f.get("OrderOrigin")) && str(o, "order").equalsIgnoreCase(number)).findFirst().orElse(null);
            if (order == null) throw new Fault("101", "Order " + number + " does not exist for origin " + f.get("OrderOrigin"));
            List<JsonObject> positions = list(order, "positions").stream()
                    .filter(p -> f.get("OriginPosition").isEmpty() || str(p, "position").equals(f.get("OriginPosition")))
                    .filter(p -> f.get("OriginSequence").isEmpty() || str(p, "sequence").equals(f.get("OriginSequence")))
                    .collect(Collectors.toList());
            if (positions.size() != 1) {
                throw new Fault(positions.isEmpty() ? "101" : "100", "Order " + number + (positions.isEmpty()
                        ? " has no position " + f.get("OriginPosition") + " sequence " + f.get("OriginSequence") : ": the position is mandatory"));
            }
            JsonObject p = positions.get(0);
            boolean sameOrder = old != null && str(order, "order").equals(old.fields.get("OriginOrder"))
                    && str(p, "position").equals(old.fields.get("OriginPosition")) && str(p, "sequence").equals(old.fields.get("OriginSequence"));
            f.put("OriginOrder", str(order, "order"));
            f.put("OriginPosition", str(p, "position"));
            f.put("OriginSequence", str(p, "sequence"));
            if (f.get("Operation").isEmpty()) f.put("Operation", str(p, "operation"));
            f.put("Item", str(p, "item"));
            f.put("BOMItem", str(p, "bomItem"));
            if ((old != null && !sameOrder) || f.get("Value").isEmpty()) f.put("Value", str(p, "quantity"));
            if ((old != null && !sameOrder) || f.get("Warehouse").isEmpty()) f.put("Warehouse", str(p, "warehouse"));
            f.put("UOM", str(item(f.get("Item").isEmpty() ? f.get("BOMItem") : f.get("Item")), "baseUOM"));
        }
        JsonObject item = item(f.get("Item").isEmpty() ? f.get("BOMItem") : f.get("Item"));
        if (!f.get("Value").isEmpty() && !f.get("Value").matches("\\d+(\\.\\d+)?")) throw new Fault("100", "Quantity " + f.get("Value") + " is not a number");
        known(f.get("Warehouse"), list(c, "warehouses"), "Warehouse");
        known(f.get("Department"), list(c, "departments"), "Department");
        known(f.get("Type"), list(data, "ncrTypes"), "NCR type");
        known(f.get("Severity"), list(data, "severities"), "Severity");
        known(f.get("RejectionReason"), list(data, "rejectReasons"), "Reject reason");
        f.put("NonMaterialOnly", "" + Boolean.parseBoolean(f.get("NonMaterialOnly")));
        if (f.get("ReportedDate").isEmpty()) f.put("ReportedDate", old != null ? old.fields.get("ReportedDate") : DATE.format(LocalDateTime.now()));
        try {
            LocalDateTime.parse(f.get("ReportedDate"));
        } catch (RuntimeException e) {
            throw new Fault("100", "Reported date " + f.get("ReportedDate") + " is not yyyy-MM-ddTHH:mm:ss");
        }
        List<Map<String, String>> lots = lots(old, item, actions);

        Ncr n = old != null ? old : new Ncr();
        if (old == null) {
            n.id = "NCR" + String.format("%06d", ++lastId);
            n.company = num(str(c, "number"));
            n.reportedBy = n.assignedTo = str(user, "userName");
            ncrs.add(n);
        }
        n.fields.putAll(f);
        n.lots.clear();
        n.lots.addAll(lots);
        return n;
    }

    /** Applies the lot/serial rows by actionType: create (new sequence), change, delete, unchanged. */
    private List<Map<String, String>> lots(Ncr old, JsonObject item, List<Map<String, String>> actions) throws Fault {
        List<Map<String, String>> rows = new ArrayList<>();
        if (old != null) old.lots.forEach(r -> rows.add(new LinkedHashMap<>(r)));
        boolean lot = "yes".equalsIgnoreCase(str(item, "lotControlIndicator")), serial = "yes".equalsIgnoreCase(str(item, "serialControlIndicator"));
        int next = rows.stream().mapToInt(r -> Integer.parseInt(r.get("Sequence"))).max().orElse(0) + 1;
        for (Map<String, String> a : actions) {
            String type = a.get("actionType"), itemCode = str(item, "itemCode");
            Map<String, String> row = rows.stream().filter(r -> r.get("Sequence").equals(a.get("Sequence"))).findFirst().orElse(null);
            if (type.equals("create")) {
                if (!lot && !serial) throw new Fault("100", "Item " + itemCode + " is not lot or serial controlled");
                row = new LinkedHashMap<>(Map.of("Sequence", "" + next++, "Lot", "", "Serial", "", "Value", serial && !lot ? "1" : "",
                        "UOM", str(item, "baseUOM")));
                rows.add(row);
            } else if (row == null) {
                throw new Fault("102", "Lot/serial row " + a.get("Sequence") + " does not exist");
            } else if (type.equals("delete")) {
                rows.remove(row);
                continue;
            } else if (!type.equals("change") && !type.equals("unchanged")) {
                throw new Fault("400", "Unknown actionType " + type);
            }
            if (!type.equals("unchanged")) {
                for (String k : List.of("Lot", "Serial", "Value", "UOM")) {
                    if (!a.getOrDefault(k, "").isEmpty()) row.put(k, a.get(k));
                }
            }
            if (lot && row.get("Lot").isEmpty()) throw new Fault("100", "A lot is mandatory for item " + itemCode);
            if (serial && row.get("Serial").isEmpty()) throw new Fault("100", "A serial number is mandatory for item " + itemCode);
            if (row.get("Value").isEmpty()) throw new Fault("100", "A quantity is mandatory for lot " + row.get("Lot"));
        }
        return rows;
    }

    private String ncrXml(Ncr n, JsonObject user) {
        Map<String, String> f = n.fields;
        JsonObject item = item(f.get("Item").isEmpty() ? f.get("BOMItem") : f.get("Item"));
        StringBuilder sb = new StringBuilder("<NCR>");
        rec(sb, null, "NCRID", n.id, "NCRDescription", f.get("NCRDescription"), "OrderOrigin", f.get("OrderOrigin"),
                "OriginOrder", f.get("OriginOrder"), "OriginPosition", f.get("OriginPosition"), "OriginSequence", f.get("OriginSequence"),
                "Operation", f.get("Operation"), "Warehouse", f.get("Warehouse"), "Item", f.get("Item"));
        rec(sb, "Quantity", "Value", f.get("Value"), "UOM", f.get("UOM"));
        JsonObject reporter = user(n.reportedBy);
        rec(sb, null, "BOMItem", f.get("BOMItem"), "Type", f.get("Type"), "Severity", f.get("Severity"),
                "RejectionReason", f.get("RejectionReason"), "Department", f.get("Department"), "NonMaterialOnly", f.get("NonMaterialOnly"),
                "Observation", f.get("Observation"), "Attribution", f.get("Attribution"), "ObjectiveEvidence", f.get("ObjectiveEvidence"),
                "ReportedDate", f.get("ReportedDate"), "MaterialDescription", f.get("MaterialDescription"),
                "NCRStatusDescription", n.submitted ? "Submitted" : "Created", "ReportedByName", str(reporter, "employeeName"),
                "IsAssignedToLoginID", "" + n.assignedTo.equals(str(user, "userName")),
                "ItemIsSerialized", "" + "yes".equalsIgnoreCase(str(item, "serialControlIndicator")),
                "ItemIsLotControlled", "" + "yes".equalsIgnoreCase(str(item, "lotControlIndicator")));
        for (Map<String, String> lot : n.lots) {
            sb.append("<NCRLotSerials>");
            rec(sb, null, "Sequence", lot.get("Sequence"), "Lot", lot.get("Lot"), "Serial", lot.get("Serial"));
            rec(sb, "Quantity", "Value", lot.get("Value"), "UOM", lot.get("UOM"), "DisplayFormat", lot.get("Value") + " " + lot.get("UOM"));
            sb.append("</NCRLotSerials>");
        }
        return sb.append("</NCR>").toString();
    }

    // ---- List requests: Company, Item_v3, Warehouse_v2, Department_v2 with their like/eq filters ----

    private String list(Document doc, JsonObject c) throws Fault {
        Element root = doc.getDocumentElement();
        List<String> selection = texts(root, "selectionAttribute");
        String bo = selection.isEmpty() ? "" : selection.get(0).replaceFirst("\\..*", "");
        List<Map<String, String>> rows = new ArrayList<>();
        switch (bo) {
            case "Company":
                for (JsonObject x : list(data, "companies")) {
                    rows.add(Map.of("CompanyNumber", str(x, "number"), "CompanyDescription", str(x, "description"),
                            "CompanyType", str(x, "type"), "IsSitesActive", "" + !list(x, "sites").isEmpty()));
                }
                break;
            case "Item_v3":
                for (JsonObject x : list(data, "items")) {
                    Map<String, String> row = new HashMap<>();
                    x.entrySet().forEach(e -> row.put(e.getKey(), e.getValue().getAsString()));
                    rows.add(row);
                }
                break;
            case "Warehouse_v2":
                for (JsonObject x : list(c, "warehouses")) rows.add(Map.of("warehouse", str(x, "id"), "warehouseDescription", str(x, "description")));
                break;
            case "Department_v2":
                for (JsonObject x : list(c, "departments")) rows.add(Map.of("departmentCode", str(x, "id"), "description", str(x, "description")));
                break;
            default:
                throw new Fault("400", "Unknown list " + bo);
        }
        boolean or = text(root, "logicalOperator").equalsIgnoreCase("or");
        List<Element> tests = descendants(root).stream().filter(e -> e.getTagName().equals("ComparisonExpression")).collect(Collectors.toList());
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> row : rows) {
            boolean keep = tests.isEmpty() || !or;
            for (Element t : tests) {
                String value = row.getOrDefault(text(t, "attributeName").replaceFirst(".*\\.", ""), "");
                String wanted = text(t, "instanceValue");
                boolean match = text(t, "comparisonOperator").equalsIgnoreCase("like") ? like(value, wanted) : value.equalsIgnoreCase(wanted);
                keep = or ? keep || match : keep && match;
            }
            if (!keep) continue;
            sb.append('<').append(bo).append('>');
            for (String a : selection) el(sb, a.replaceFirst(".*\\.", ""), row.getOrDefault(a.replaceFirst(".*\\.", ""), ""));
            sb.append("</").append(bo).append('>');
        }
        return sb.toString();
    }

    // ---- data look-ups ----

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o != null && o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject byId(List<JsonObject> rows, String id) {
        return rows.stream().filter(r -> !id.isEmpty() && (str(r, "id").equals(id) || str(r, "itemCode").equals(id))).findFirst().orElse(null);
    }

    private static void known(String id, List<JsonObject> rows, String what) throws Fault {
        if (!id.isEmpty() && byId(rows, id) == null) throw new Fault("101", what + " " + id + " does not exist");
    }

    private JsonObject item(String code) {
        return byId(list(data, "items"), code);
    }

    JsonObject user(String userName) {
        return list(data, "users").stream().filter(u -> str(u, "userName").equals(userName)).findFirst().orElse(null);
    }

    Ncr find(String id) {
        return ncrs.stream().filter(n -> n.id.equals(id)).findFirst().orElse(null);
    }

    private JsonObject companyByNumber(String number) {
        return list(data, "companies").stream().filter(x -> num(str(x, "number")).equals(num(number))).findFirst().orElse(null);
    }

    /** The company the request names (Activation), else the user's own. */
    private JsonObject companyFor(String number, JsonObject user) throws Fault {
        if (number.isEmpty()) number = str(user, "company");
        JsonObject c = companyByNumber(number);
        if (c == null) throw new Fault("101", "Company " + number + " does not exist");
        return c;
    }

    private static boolean inSite(JsonObject c, JsonObject row, String site) {
        return byId(list(c, "sites"), site) == null || str(row, "site").equals(site);
    }

    private static String num(String company) {
        return company.trim().replaceFirst("^0+(?=.)", "");
    }

    /** SQL like: % matches any text, case-insensitive. */
    private static boolean like(String value, String pattern) {
        String regex = Arrays.stream(pattern.split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(value).matches();
    }

    // ---- XML ----

    private static Document parse(String body) throws Fault {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(body)));
        } catch (Exception e) {
            throw new Fault("400", "Malformed request: " + e.getMessage());
        }
    }

    private static String local(Element e) {
        return e.getTagName().substring(e.getTagName().indexOf(':') + 1);
    }

    private static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    private static List<Element> descendants(Element e) {
        List<Element> l = new ArrayList<>();
        NodeList all = e.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) l.add((Element) all.item(i));
        return l;
    }

    private static Element first(Element scope, String name) {
        return (Element) scope.getElementsByTagName(name).item(0);
    }

    private static String text(Element scope, String name) {
        Element e = first(scope, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static List<String> texts(Element scope, String name) {
        NodeList nodes = scope.getElementsByTagName(name);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) l.add(nodes.item(i).getTextContent().trim());
        return l;
    }

    private static boolean bool(Element scope, String name) {
        return Boolean.parseBoolean(text(scope, name));
    }

    private static String companyXml(JsonObject c) {
        StringBuilder sb = new StringBuilder();
        rec(sb, null, "CompanyID", str(c, "number"), "CompanyDesc", str(c, "description"), "IsSitesImplemented", "" + !list(c, "sites").isEmpty());
        return sb.toString();
    }

    /** Appends name/value pairs as elements, wrapped in an element when wrapper is given; no whitespace in between. */
    private static void rec(StringBuilder sb, String wrapper, String... pairs) {
        if (wrapper != null) sb.append('<').append(wrapper).append('>');
        for (int i = 0; i < pairs.length; i += 2) el(sb, pairs[i], pairs[i + 1]);
        if (wrapper != null) sb.append("</").append(wrapper).append('>');
    }

    private static void el(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String envelope(String operation, String dataArea) {
        return "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><" + operation
                + "Response xmlns=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\"><DataArea>"
                + dataArea + "</DataArea></" + operation + "Response></S:Body></S:Envelope>";
    }

    static String fault(Fault f) {
        return "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><S:Fault><faultcode>S:Server</faultcode>"
                + "<faultstring>" + esc(f.getMessage()) + "</faultstring><detail><Message><messageCode>" + f.code
                + "</messageCode><messageText>" + esc(f.getMessage()) + "</messageText></Message></detail></S:Fault></S:Body></S:Envelope>";
    }
}
