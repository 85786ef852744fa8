package com.branerix.ln.nonconformancereporting.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.branerix.ln.nonconformancereporting.attachments.Attachment;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.newreports.Item;
import com.branerix.ln.nonconformancereporting.newreports.NCLotSerials;
import com.branerix.ln.nonconformancereporting.newreports.NCRMaterialType;
import com.branerix.ln.nonconformancereporting.newreports.RejectReason;
import com.branerix.ln.nonconformancereporting.newreports.Severity;
import com.branerix.ln.nonconformancereporting.orderslist.OriginOrder;
import com.branerix.ln.nonconformancereporting.reports.NCR;
import com.branerix.ln.nonconformancereporting.reports.RequestProperties;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.Company;
import com.branerix.ln.nonconformancereporting.settings.Department;
import com.branerix.ln.nonconformancereporting.settings.NCOrigin;
import com.branerix.ln.nonconformancereporting.settings.Site;
import com.branerix.ln.nonconformancereporting.settings.Warehouse;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import static com.branerix.ln.nonconformancereporting.helper.Utils.getFrameFromVideoUrl;
import static com.branerix.ln.nonconformancereporting.helper.Utils.trackLogThread;

/**
 * Single shared parser. Its getters return the fields themselves, not copies, so callers hold the
 * same lists that the parse methods later clear and refill, and a caller can empty a cache
 * directly, as parseNCRShowResponse does on a company change.
 */
public class XMLParser {


    /**
     * Replaced by a new object in each parseNCRShowResponse call whose response has a DataArea, so
     * a reference taken earlier from getPeriodResponseValues keeps the old values.
     */
    private PeriodResponseValues periodResponseValues = new PeriodResponseValues();
    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static XMLParser xmlParser;
    /**
     * Origins, warehouses and departments are parsed only while empty; parseNCRShowResponse clears
     * them, together with sites, when the company code changes, which makes the next parse refill
     * them.
     */
    private ArrayList<NCOrigin> origins = new ArrayList<>();
    private ArrayList<Warehouse> warehouses = new ArrayList<>();
    private ArrayList<Department> departments = new ArrayList<>();
    private ArrayList<Site> sites = new ArrayList<>();
    /**
     * Severities, material types and reject reasons are also parsed only while empty, but no
     * method of this class empties them once filled, so they keep their first non-empty values.
     */
    private ArrayList<Severity> severityArrayList = new ArrayList<>();
    private ArrayList<NCRMaterialType> ncrMaterialTypeArrayList = new ArrayList<>();
    private ArrayList<RejectReason> rejectReasonArrayList = new ArrayList<>();
    /**
     * Rebuilt by each parseItems call that reaches a DataArea and returned by it.
     */
    private ArrayList<Item> itemArrayList = new ArrayList<>();
    /**
     * Lists built from the Warehouse_v2 and Department_v2 elements. They are kept apart from
     * warehouses and departments and rebuilt on every call.
     */
    private ArrayList<Warehouse> warehouseArrayList = new ArrayList<>();
    private ArrayList<Department> departmentArrayList = new ArrayList<>();
    /**
     * Attachments keyed by NCR id. parseAttachments clears it before adding, so it holds at most
     * one entry after that method runs.
     */
    private HashMap<String, ArrayList<Attachment>> hashMap = new HashMap<>();
    /**
     * Stored by getUserData through updateUserData on success; resetUserData sets it back to null.
     */
    private UserData userData;
    /**
     * Context from the first getInstance call; the context passed to any later call is ignored. It
     * is used to reach RequestProperties and SharedPrefs.
     */
    private Context context;
    private RequestProperties mRequestProperties;

    private XMLParser(Context context) {
        this.context = context;
    }

    /**
     * Synchronized on the class, so two threads making the first call at once still create only
     * one instance.
     */
    public synchronized static XMLParser getInstance(Context context) {
        if (xmlParser == null) {
            xmlParser = new XMLParser(context);
        }
        return xmlParser;
    }

    public PeriodResponseValues getPeriodResponseValues() {
        return periodResponseValues;
    }

    /**
     * Parses the string into a DOM. Every exception is logged and swallowed and null is returned,
     * so every caller checks the result for null before use.
     */
    private Document getDocumentElement(String xmlString) {
        Document document = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xmlString));
            document = documentBuilder.parse(inputSource);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e("Error:", e.getMessage());
        } catch (SAXException e) {
            e.printStackTrace();
            Log.e("Error:", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Error:", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error:", e.getMessage());
        }
        return document;
    }

    /**
     * Returns the text of the first descendant element named str, at any depth and in document
     * order. It gives "" when item is null, when there is no such element (item(0) is null and
     * getElementValue returns ""), or when that element has no direct text child. Example: for
     * <Site><SiteID>S1</SiteID></Site>, getValue(site, "SiteID") gives "S1".
     */
    private String getValue(Element item, String str) {
        String string = "";
        if (item != null) {
            try {
                NodeList n = item.getElementsByTagName(str);
                Node data = n.item(0);
                string = getElementValue(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    /**
     * Extracts a SOAP-style fault message: the trimmed full text of the first faultstring element,
     * including text in nested elements. It returns "" for empty input, XML that fails to parse,
     * or a response with no faultstring.
     */
    public String getErrorMessage(String xmlString) {
        String errorMessage = "";
        Document doc;
        try {
            if (TextUtils.isEmpty(xmlString)) {
                return errorMessage;
            }

            doc = getDocumentElement(xmlString);
            if (doc != null) {
                NodeList nodeList = doc.getElementsByTagName("faultstring");
                if (nodeList != null && nodeList.getLength() > 0) {

                    for (int s = 0; s < nodeList.getLength(); s++) {
                        Node fstNode = nodeList.item(s);
                        if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element fstElmnt = (Element) fstNode;

                            errorMessage = fstElmnt.getTextContent().trim();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("GetErrorMessage ", e.getMessage());
            e.printStackTrace();
        }
        return errorMessage;
    }

    /**
     * Returns the messageCode text of the first Message element; the loop always stops after its
     * first pass. It returns "" for empty input, XML that fails to parse, no Message element, or a
     * Message without a messageCode descendant.
     */
    public String getSyncErrorMessage(String xmlString) {
        String errorMessage = "";
        Document doc;
        try {
            if (TextUtils.isEmpty(xmlString)) {
                return errorMessage;
            }
            doc = getDocumentElement(xmlString);
            if (doc == null ) {
                return errorMessage;
            }

            if ( TextUtils.isEmpty(errorMessage)) {
                NodeList nodeList = doc.getElementsByTagName("Message");
                if (nodeList != null && nodeList.getLength() > 0) {
                    for (int s = 0; s < nodeList.getLength(); s++) {
                        Node fstNode = nodeList.item(s);
                        // getValue searches below the Message element at any depth, so messageCode
                        // may be nested inside other elements.
                        errorMessage = getValue((Element) fstNode, "messageCode");
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                return errorMessage;
            }
        } catch (Exception e) {
            Log.e("GetErrorMessage ", e.getMessage());
            e.printStackTrace();
        }
        return errorMessage;

    }

    /**
     * Reads the first CompanyID, IsSitesImplemented and optional CompanyDesc anywhere in the
     * response. It returns null only when no document is built or an exception occurs before the
     * Company is created.
     */
    public Company getCompany(BDEResponse bdeResponse) {
        Company company = null;
        try {
            Document doc = null;
            doc  = getDocumentElement(bdeResponse.response);
            // getElementsByTagName returns a list, empty when nothing matches, so in practice this
            // test only guards against a null document.
            if (doc != null &&  doc.getElementsByTagName("CompanyID") != null  ) {
                company = new Company();
                // If CompanyID or IsSitesImplemented is absent, item(0) is null and the exception
                // is caught after company was created, so a Company with its later fields unset is
                // returned instead of null.
                company.companyID  = doc.getElementsByTagName("CompanyID").item(0).getTextContent();
                // parseBoolean is true only for the text "true" in any letter case; the text is
                // not trimmed, so " true " gives false.
                company.isSiteImpl = Boolean.parseBoolean(doc.getElementsByTagName("IsSitesImplemented").item(0).getTextContent());
                if (doc.getElementsByTagName("CompanyDesc") != null && doc.getElementsByTagName("CompanyDesc").getLength() != 0) {
                    company.companyDesc = doc.getElementsByTagName("CompanyDesc").item(0).getTextContent();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        trackLogThread("company " + company);
        return company;
    }
    /**
     * Returns the value of the first direct child of type TEXT_NODE, untrimmed, or "" when there
     * is none. CDATA sections are a different node type and are skipped, and if the text is split
     * by another node only the first piece is returned. Example: <a> x </a> gives " x ".
     */
    private String getElementValue(Node elem) {
        String value = "";
        try {
            if (elem != null) {
                if (elem.hasChildNodes()) {
                    for (Node child = elem.getFirstChild(); child != null;
                         child = child.getNextSibling()) {
                        if (child.getNodeType() == Node.TEXT_NODE) {
                            value = child.getNodeValue();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the shared list that parseItems clears and refills, not a snapshot.
     */
    public ArrayList<Item> getItemArrayList() {
        return itemArrayList;
    }

    public ArrayList<Severity> getSeverityArrayList() {
        return severityArrayList;
    }

    public ArrayList<NCRMaterialType> getNcrMaterialTypeArrayList() {
        return ncrMaterialTypeArrayList;
    }

    public ArrayList<RejectReason> getRejectReasonArrayList() {
        return rejectReasonArrayList;
    }

    /**
     * Fills origins from OrderOrigin elements, keeping ID, Description and OpenInboundOutbound.
     */
    public void parseOrigins(BDEResponse bdeResponse) {
        try {
            // Parses only while the cache is empty, so a later response cannot change the origins
            // until the list is cleared, for example by the company check in parseNCRShowResponse.
            if (origins.isEmpty()) {
                Document doc = getDocumentElement(bdeResponse.response);
                if (doc != null) {
                    boolean isSuccess = true;
                    // A response without a DataArea element is ignored and leaves the list as it
                    // was.
                    NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                    if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        // The search covers the whole document, including OrderOrigin elements
                        // inside NCR records that parseNCR reads. Such an element has no ID
                        // descendant, so its orgId is "" and the check below drops it.
                        NodeList nodeList = doc.getElementsByTagName("OrderOrigin");
                        if (nodeList.getLength() > 0) {
                            origins.clear();
                        }
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Element element = (Element) nodeList.item(i);
                            NCOrigin ncOrigin = new NCOrigin();
                            ncOrigin.orgId = getValue(element, "ID");
                            ncOrigin.orgDesc = getValue(element, "Description");
                            ncOrigin.openInboundOutbound = getValue(element, "OpenInboundOutbound");
                            // Only entries with a non-empty ID are kept.
                            if(!TextUtils.isEmpty(ncOrigin.orgId)) {
                                origins.add(ncOrigin);
                            }

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds itemArrayList from Item_v3 elements and returns that shared list, not the local
     * items list. A response with no DataArea returns the previous list unchanged.
     */
    public  ArrayList<Item> parseItems(BDEResponse bdeResponse) {
        ArrayList<Item> items = new ArrayList<>();
        try {
            Document doc = getDocumentElement(bdeResponse.response);
            if (doc != null) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    NodeList nodeList = doc.getElementsByTagName("Item_v3");
                    // The shared list is emptied before the loop. If any element lacks
                    // lotControlIndicator or serialControlIndicator, item(0) is null and the
                    // exception skips the copy at the end. Example: three Item_v3 elements with
                    // the second missing lotControlIndicator return an empty list.
                    if (nodeList.getLength() > 0) {
                        itemArrayList.clear();
                    }
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        Item items1 = new Item();
                        items1.itemCode = getValue(element, "itemCode");
                        items1.itemDesc = getValue(element, "description");
                        items1.baseUom = getValue(element, "baseUOM");
                        items1.project = getValue(element, "project");

                        // The two indicators are read as raw text, untrimmed, and must be present;
                        // getValue is not used here, so a missing tag throws instead of giving "".
                        items1.isLotControlIndicator = element.getElementsByTagName("lotControlIndicator").item(0).getTextContent();
                        items1.isSerialControlIndicator = element.getElementsByTagName("serialControlIndicator").item(0).getTextContent();
                        if (!TextUtils.isEmpty(items1.itemCode)) {
                            items.add(items1);
                        }
                    }
                    // Clearing again here means that a DataArea with no Item_v3 elements also
                    // leaves the list empty.
                    itemArrayList.clear();
                    itemArrayList.addAll(items);
                }
            }
            trackLogThread("items list size   " + itemArrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemArrayList;
    }

    /**
     * Builds warehouseArrayList from Warehouse_v2 elements and returns the shared list. Tag names
     * are case-sensitive, so the lowercase warehouse and warehouseDescription children are
     * distinct from the WarehouseID tags that parseWarehouses reads. Entries with an empty
     * warehouse code are dropped; a DataArea with no Warehouse_v2 elements leaves the list empty.
     */
    public ArrayList<Warehouse> parseCreateNCRWarehouses(BDEResponse bdeResponse) {
        ArrayList<Warehouse> arrayList = new ArrayList<>();
        try {
            Document doc = getDocumentElement(bdeResponse.response);
            if (doc != null) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    NodeList nodeList = doc.getElementsByTagName("Warehouse_v2");
                    if (nodeList.getLength() > 0) {
                        warehouseArrayList.clear();
                    }
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        Warehouse warehouse = new Warehouse();
                        warehouse.whId = getValue(element, "warehouse");
                        warehouse.whDesc = getValue(element, "warehouseDescription");
                        if(!TextUtils.isEmpty(warehouse.whId)) {
                            arrayList.add(warehouse);
                        }

                    }
                    warehouseArrayList.clear();
                    warehouseArrayList.addAll(arrayList);
                }
            }
            trackLogThread(" Create ncr warehouse list size   " + warehouseArrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return warehouseArrayList;
    }
    /**
     * The local departments list shadows the field of the same name, so this method never touches
     * the cached departments that parseDepartments fills; it replaces departmentArrayList from
     * Department_v2 elements instead.
     */
    public ArrayList<Department> parseCreateNCRDepartments(BDEResponse bdeResponse) {
        ArrayList<Department> departments = new ArrayList<>();
        try {
            Document doc = getDocumentElement(bdeResponse.response);
            if (doc != null) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    NodeList nodeList = doc.getElementsByTagName("Department_v2");
                    if (nodeList.getLength() > 0) {
                        departmentArrayList.clear();
                    }
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        Department department = new Department();
                        department.deptId = getValue(element, "departmentCode");
                        department.deptDesc = getValue(element, "description");
                        if (!TextUtils.isEmpty(department.deptId)) {
                            departments.add(department);
                        }

                    }
                    departmentArrayList.clear();
                    departmentArrayList.addAll(departments);
                }
            }
            trackLogThread("Create ncr departments list size   " + departmentArrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return departmentArrayList;
    }

    /**
     * Parses severities only while the cache is empty. When called from parseNCRShowResponse, the
     * NCR records in the same document also contain Severity elements; they have no SeverityID
     * child, so their id is "" and the check below drops them.
     */
    public void parseSeverities(BDEResponse bdeResponse) {
        try {
            if (severityArrayList.isEmpty()) {
                Document doc = getDocumentElement(bdeResponse.response);
                if (doc != null) {
                    boolean isSuccess = true;
                    NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                    if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        NodeList nodeList = doc.getElementsByTagName("Severity");
                        if (nodeList.getLength() > 0) {
                            severityArrayList.clear();
                        }
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Element element = (Element) nodeList.item(i);
                            Severity severity = new Severity();
                            severity.severityID = getValue(element, "SeverityID");
                            severity.severityDescription = getValue(element, "SeverityDescription");
                            if(!TextUtils.isEmpty(severity.severityID)) {
                                severityArrayList.add(severity);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the material type cache from NCRMaterialType elements, only while it is empty. Entries
     * without an NCRTypeID are dropped.
     */
    public void parseNCRMaterialType(BDEResponse bdeResponse) {
        try {
            if (ncrMaterialTypeArrayList.isEmpty()) {
                Document doc = getDocumentElement(bdeResponse.response);
                if (doc != null) {
                    boolean isSuccess = true;
                    NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                    if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        NodeList nodeList = doc.getElementsByTagName("NCRMaterialType");
                        if (nodeList.getLength() > 0) {
                            ncrMaterialTypeArrayList.clear();
                        }
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Element element = (Element) nodeList.item(i);
                            NCRMaterialType ncrMaterialType = new NCRMaterialType();
                            ncrMaterialType.ncrtypeid = getValue(element, "NCRTypeID");
                            ncrMaterialType.ncrtypedescription = getValue(element, "NCRTypeDescription");
                            if(!TextUtils.isEmpty(ncrMaterialType.ncrtypeid)) {
                                ncrMaterialTypeArrayList.add(ncrMaterialType);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the reject reason cache from RejectReason elements, only while it is empty, keeping
     * id, description and type. Entries without a RejectReasonID are dropped. The exact tag
     * RejectReason does not match the RejectionReason elements inside NCR records.
     */
    public void parseRejectReason(BDEResponse bdeResponse) {
        try {
            if (rejectReasonArrayList.isEmpty()) {

                Document doc = getDocumentElement(bdeResponse.response);
                if (doc != null) {
                    boolean isSuccess = true;
                    NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                    if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        NodeList nodeList = doc.getElementsByTagName("RejectReason");
                        if (nodeList.getLength() > 0) {
                            rejectReasonArrayList.clear();
                        }
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Element element = (Element) nodeList.item(i);
                            RejectReason rejectReason = new RejectReason();
                            rejectReason.rejectReasonID = getValue(element, "RejectReasonID");
                            rejectReason.rejectReasonDescription = getValue(element, "RejectReasonDescription");
                            rejectReason.rejectReasonType = getValue(element, "RejectReasonType");
                            if (!TextUtils.isEmpty(rejectReason.rejectReasonID)) {
                                rejectReasonArrayList.add(rejectReason);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }

    public ArrayList<Warehouse> getWarehouses() {
        return warehouses;
    }

    public ArrayList<NCOrigin> getOrigins() {
        return origins;
    }

    public ArrayList<Site> getSites() {
        return sites;
    }

    /**
     * Fills the warehouse cache from elements named exactly Warehouse, only while it is empty.
     * Warehouse_v2 elements do not match. Warehouse elements inside NCR records have no
     * WarehouseID child and are dropped by the empty-id check.
     */
    public void parseWarehouses(BDEResponse bdeResponse) {
        try {
            if (warehouses.isEmpty()) {
                Document doc = getDocumentElement(bdeResponse.response);
                if (doc != null) {
                    boolean isSuccess = true;
                    NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                    if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        NodeList nodeList = doc.getElementsByTagName("Warehouse");
                        if (nodeList.getLength() > 0) {
                            warehouses.clear();
                        }
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Element element = (Element) nodeList.item(i);
                            Warehouse warehouse = new Warehouse();
                            warehouse.whId = getValue(element, "WarehouseID");
                            warehouse.whDesc = getValue(element, "WarehouseDescription");
                            if(!TextUtils.isEmpty(warehouse.whId)) {
                                warehouses.add(warehouse);
                            }

                        }
                    }
                }
            }
            // Logged on every call, including calls where the cache was already filled and nothing
            // was parsed.
            trackLogThread("warehouse list    " + warehouses.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the department cache from elements named exactly Department, only while it is empty.
     * Department elements read from NCR records lack DepartmentID and are dropped.
     */
    public void parseDepartments(BDEResponse bdeResponse) {
        try {
            if (departments.isEmpty()) {
                Document doc = getDocumentElement(bdeResponse.response);
                if (doc != null) {
                    boolean isSuccess = true;
                    NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                    if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        NodeList nodeList = doc.getElementsByTagName("Department");
                        if (nodeList.getLength() > 0) {
                            departments.clear();
                        }
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Element element = (Element) nodeList.item(i);
                            Department department = new Department();
                            department.deptId = getValue(element, "DepartmentID");
                            department.deptDesc = getValue(element, "DepartmentDescription");
                            if(!TextUtils.isEmpty(department.deptId)) {
                                departments.add(department);
                            }

                        }
                    }
                }
            }
            trackLogThread("department list    " + departments.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sites are not cached: each call with Site elements replaces the list. A DataArea without
     * Site elements keeps the previous sites, because the clear happens only when at least one is
     * found.
     */
    public void parseSites(BDEResponse bdeResponse) {
        try {
            Document doc = getDocumentElement(bdeResponse.response);
            if (doc != null) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    NodeList nodeList = doc.getElementsByTagName("Site");
                    if (nodeList.getLength() > 0) {
                        sites.clear();
                    }
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        Site site = new Site();
                        site.siteId = getValue(element, "SiteID");
                        site.siteDesc = getValue(element, "SiteDescription");
                        if(!TextUtils.isEmpty(site.siteId)) {
                            sites.add(site);
                        }
                    }
                }
            }
            trackLogThread("sites list    " + sites.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map that parseAttachments clears on every call.
     */
    public HashMap<String, ArrayList<Attachment>> getHashMap() {
        return hashMap;
    }

    /**
     * HashMap.get returns null when the id has no entry. That holds for every id other than the
     * last one passed to parseAttachments, unless entries were added through getHashMap.
     */
    public ArrayList<Attachment> getAttachmentsForOrder(String ncrId) {

        try {
            return hashMap.get(ncrId);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Reads a JSON body shaped as items.item[], where each entry has a pid and optionally
     * resrs.res[], and builds one Attachment per entry that has resrs, using only the first res
     * for mimetype, filename and url.
     */
    public void parseAttachments(BDEResponse bdeResponse, String ncrId) {
        ArrayList<Attachment> attachmentsArrayList = new ArrayList<>();
        Attachment attachment = null;
        // Clearing first drops the attachments of any earlier NCR. If parsing then fails, no entry
        // is stored and getAttachmentsForOrder returns null for this id.
        hashMap.clear();
        try {
            JSONObject jsonObject = new JSONObject(bdeResponse.response);
            JSONObject result = jsonObject.getJSONObject("items");
            JSONArray array = result.getJSONArray("item");
            for (int i = 0; i < array.length(); i++) {
                JSONObject subObject = array.getJSONObject(i);
                // Entries without resrs are skipped. A missing key inside one that has it makes
                // getString or getJSONObject throw, which loses the whole list.
                if (subObject.has("resrs")) {
                    JSONObject object = subObject.getJSONObject("resrs").getJSONArray("res").getJSONObject(0);
                    attachment = new Attachment();
                    attachment.isLocal = false;
                    attachment.pID = subObject.getString("pid");
                    // The type is chosen by substring: "image/jpeg" gives image; "video/mp4" gives
                    // video and a thumbnail from getFrameFromVideoUrl on the url; any other type
                    // gives unknown.
                    if (object.getString("mimetype").contains("image")) {
                        attachment.attachmentType = "image";
                    } else if (object.getString("mimetype").contains("video")) {
                        attachment.attachmentType = "video";
                        attachment.videoThumbnail =  getFrameFromVideoUrl(object.getString("url"));
                    } else {
                        attachment.attachmentType = "unknown";
                    }
                    attachment.fileName = object.getString("filename");
                    attachment.url = object.getString("url");
                    attachmentsArrayList.add(attachment);
                }
            }

            // The list is stored only after every entry has parsed, so a failure part way leaves
            // no partial list in the map.
            hashMap.put(ncrId, attachmentsArrayList);
            trackLogThread("attachments list " + ncrId + " size      " + attachmentsArrayList.size());
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Returns the last user stored by getUserData or updateUserData; null before the first success
     * or after resetUserData.
     */
    public UserData getCurrentLoggedInUser() {
        return userData;
    }

    public void resetUserData() {
        userData = null;
    }

    /**
     * Reads the current user from one of two JSON shapes chosen by
     * RequestProperties.isCloudSuiteMTEnv(), stores it and returns it. It returns null for empty
     * input or any parse error, and then leaves the stored user unchanged.
     */
    public UserData getUserData(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            // The returned instance is discarded; the call only makes sure the RequestProperties
            // singleton exists, built with the application context, before its static environment
            // check is read.
            RequestProperties.getInstance(context.getApplicationContext());
            JSONObject jsonObject = new JSONObject(response);
            UserData userData = new UserData();

            if (!RequestProperties.isCloudSuiteMTEnv()) {
                // In org.json, getJSONArray throws when the key is missing or not an array, and
                // getJSONObject(0) throws on an empty array, so both cases end in the catch and
                // return null; the null check never decides anything.
                JSONArray jsonArray = jsonObject.getJSONArray("UserDetailList");
                JSONObject itemObject;
                if (jsonArray != null) {
                    // Only the first user entry is read. Example:
                    // {"UserDetailList":[{"UserName":"a","UserGUID":"g"}]} gives userName "a" and
                    // id "g".
                    itemObject = jsonArray.getJSONObject(0);
                    userData.userName = itemObject.getString("UserName");
                    userData.id = itemObject.getString("UserGUID");
                    trackLogThread("user call success - " + userData);
                }
            } else {

                // Other shape: {"response":{"userlist":[{"id":...,"ifsPersonId":...}]}}. Here
                // userName is not set.
                JSONObject result = jsonObject.getJSONObject("response");
                JSONArray jsonArray = result.getJSONArray("userlist");
                JSONObject itemObject;
                if (jsonArray != null) {
                    itemObject = jsonArray.getJSONObject(0);
                    userData.id = itemObject.getString("id");
                    userData.ifsPersonId=itemObject.getString("ifsPersonId");
                    trackLogThread("Userdata: " + userData);
                }
            }
            updateUserData(userData);
            return userData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateUserData(UserData userData) {
        try {
            this.userData = userData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the main listing response: period values, company and employee settings, the lookup
     * caches, and every NCR element. The NCR list is returned; the period values are read through
     * getPeriodResponseValues.
     */
    public  ArrayList<NCR> parseNCRShowResponse(BDEResponse bdeResponse) {
        ArrayList<NCR> items = new ArrayList<>();
        try {
            Document doc = getDocumentElement(bdeResponse.response);
            if (doc != null) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }

                if (isSuccess) {
                    // Replaced before the required period tags are read. If any of PeriodYear,
                    // PeriodType, PeriodNumber, StartDate, EndDate or EmployeeName is missing,
                    // item(0) is null, the exception is caught, an empty list is returned and the
                    // getter yields an empty values object.
                    periodResponseValues = new PeriodResponseValues();
                    //parse period details
                    String  periodYear = doc.getElementsByTagName("PeriodYear").item(0).getTextContent();
                    String   periodType = doc.getElementsByTagName("PeriodType").item(0).getTextContent();
                    String   periodNumber = doc.getElementsByTagName("PeriodNumber").item(0).getTextContent();
                    String   startDate = doc.getElementsByTagName("StartDate").item(0).getTextContent();
                    String   endDate = doc.getElementsByTagName("EndDate").item(0).getTextContent();
                    String  empName = doc.getElementsByTagName("EmployeeName").item(0).getTextContent();

                    String  newOriginId = doc.getElementsByTagName("DefaultOriginID").item(0) != null ? doc.getElementsByTagName("DefaultOriginID").item(0).getTextContent() : null;
                    String  orginDesc = doc.getElementsByTagName("DefaultOriginDescription").item(0) != null ? doc.getElementsByTagName("DefaultOriginDescription").item(0).getTextContent() : null;
                    String  openInboundOutbound = doc.getElementsByTagName("DefaultOpenInboundOutbound").item(0) != null ? doc.getElementsByTagName("DefaultOpenInboundOutbound").item(0).getTextContent() : null;

                    // RequestProperties is a shared settings holder; its employee and
                    // default-origin fields are overwritten below from this response.
                    mRequestProperties = RequestProperties.getInstance(context);
                    if (doc.getElementsByTagName("CompanyID") != null && doc.getElementsByTagName("CompanyID").item(0) != null ) {
                        String newCompanyCode = doc.getElementsByTagName("CompanyID").item(0).getTextContent().trim();
                        // The stored company code is compared with Utils.getCompany applied to the
                        // new code. On a mismatch, the origin, warehouse, department and site
                        // caches are cleared, so parseOrigins below reparses from this response
                        // and the warehouse and department parsers reparse on their next call. The
                        // employee and default-origin settings are also reset.
                        if (!SharedPrefs.getInstance(context).getCompanyCode().equals(Utils.getCompany(newCompanyCode))) {
                            // getInstance returns this same object, so these calls clear this
                            // instance's own fields.
                            XMLParser.getInstance(context).getOrigins().clear();
                            XMLParser.getInstance(context).getWarehouses().clear();
                            XMLParser.getInstance(context).getDepartments().clear();
                            XMLParser.getInstance(context).getSites().clear();
                            mRequestProperties.setEmpId(null);
                            mRequestProperties.setEmpName(null);
                            mRequestProperties.setEmpPicture(null);
                            mRequestProperties.setDefaultOrginId(null);
                            mRequestProperties.setDefaultOrginDesc(null);
                            mRequestProperties.setDefaultOpenInboundOutbound(null);
                        }
                        // The trimmed new code is stored whether or not it differed from the old
                        // one.
                        SharedPrefs.getInstance(context).setCompanyCode(newCompanyCode);
                    }
                    if (doc.getElementsByTagName("CompanyDesc") != null && doc.getElementsByTagName("CompanyDesc").item(0) != null ) {
                        String newCompanyDesc = doc.getElementsByTagName("CompanyDesc").item(0).getTextContent().trim();
                        SharedPrefs.getInstance(context).setCompanyDesc(newCompanyDesc);
                    }

                    // Employee id, name and picture are set from this response, or to null when
                    // their tag is absent.
                    mRequestProperties.setEmpId(doc.getElementsByTagName("EmployeeID").item(0) != null ?  doc.getElementsByTagName("EmployeeID").item(0).getTextContent().trim() : null);
                    mRequestProperties.setEmpName(doc.getElementsByTagName("EmployeeName").item(0) != null ?  doc.getElementsByTagName("EmployeeName").item(0).getTextContent().trim() : null);
                    if (doc.getElementsByTagName("EmployeePicture") != null && doc.getElementsByTagName("EmployeePicture").item(0) != null ){
                        mRequestProperties.setEmpPicture(doc.getElementsByTagName("EmployeePicture").item(0).getTextContent().trim() );
                    } else {
                        mRequestProperties.setEmpPicture(null);
                    }
                    // Default origin id, description and inbound or outbound flag are trimmed, or
                    // null when the tag is absent.
                    mRequestProperties.setDefaultOrginId(doc.getElementsByTagName("DefaultOriginID").item(0) != null ?  doc.getElementsByTagName("DefaultOriginID").item(0).getTextContent().trim() : null);
                    mRequestProperties.setDefaultOrginDesc(doc.getElementsByTagName("DefaultOriginDescription").item(0) != null ?  doc.getElementsByTagName("DefaultOriginDescription").item(0).getTextContent().trim() : null);
                    mRequestProperties.setDefaultOpenInboundOutbound(doc.getElementsByTagName("DefaultOpenInboundOutbound").item(0) != null ?  doc.getElementsByTagName("DefaultOpenInboundOutbound").item(0).getTextContent().trim() : null);

                    periodResponseValues.startDate =startDate;
                    periodResponseValues.endDate = endDate;
                    // Long.parseLong does not trim and rejects non-digit text, so "" or " 3"
                    // throws. By then SharedPrefs and RequestProperties have already been updated,
                    // but no lookups or NCRs are parsed and an empty list is returned.
                    periodResponseValues.periodNumber = Long.parseLong(periodNumber);
                    periodResponseValues.year = Long.parseLong(periodYear);
                    periodResponseValues.empName = empName;
                    // Runs after the company check, so caches cleared there are refilled from this
                    // same response. Each call parses the response string again into its own
                    // document.
                    parseOrigins(bdeResponse);
                    parseNCRMaterialType(bdeResponse);
                    parseSeverities(bdeResponse);
                    parseRejectReason(bdeResponse);

                    //parse NCRs
                    NodeList ncrList = doc.getElementsByTagName("NCR");

                    // isSubmit is set true before parseNCR, and parseNCR only ever sets it to
                    // true, so every NCR returned here has isSubmit true.
                    if (ncrList !=null && ncrList.getLength() > 0) {
                        for (int i = 0; i < ncrList.getLength(); i++) {
                            Element element = (Element) ncrList.item(i);
                            NCR ncr = new NCR();
                            ncr.isSubmit = true;
                            // An exception from parseNCR other than DOMException reaches the outer
                            // catch, so the returned list holds only the NCRs before the one that
                            // failed.
                            parseNCR(element, ncr);
                            items.add(ncr);
                        }
                    }
                }
            }
            trackLogThread("ncrs  list    " + items.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Copies one NCR element's descendants into ncr. Every lookup searches at any depth below the
     * element and takes the first match in document order. isSynced is set to true and the lot and
     * serial lists are rebuilt.
     */
    private void parseNCR (Element element, NCR ncr) {
        try {
            // NCRID is optional. When it is absent, ncr.ncrId keeps the value it had on entry, and
            // the lot serial records below copy that value.
            if (element.getElementsByTagName("NCRID") != null && element.getElementsByTagName("NCRID").item(0) != null) {
                ncr.ncrId = element.getElementsByTagName("NCRID").item(0).getTextContent();
            }

            ncr.isSynced = true;

            // NCRDescription, OrderOrigin, Warehouse, Item, BOMItem, Type, Severity,
            // RejectionReason, Department, NonMaterialOnly, Observation, Attribution,
            // ObjectiveEvidence, ReportedDate, MaterialDescription, ItemIsSerialized and
            // ItemIsLotControlled are required. A missing one makes item(0) null, and the
            // resulting NullPointerException is not a DOMException, so it reaches the caller with
            // ncr partly filled.
            ncr.ncrDescription = element.getElementsByTagName("NCRDescription").item(0).getTextContent();
            ncr.orderOrigin = element.getElementsByTagName("OrderOrigin").item(0).getTextContent();
            if (element.getElementsByTagName("OriginOrder") != null && element.getElementsByTagName("OriginOrder").item(0) != null) {
                ncr.originOrder = element.getElementsByTagName("OriginOrder").item(0).getTextContent();
            }
            if (element.getElementsByTagName("OriginPosition") != null && element.getElementsByTagName("OriginPosition").item(0) != null) {
                ncr.originPosition = element.getElementsByTagName("OriginPosition").item(0).getTextContent();
            }
            if (element.getElementsByTagName("OriginSequence") != null && element.getElementsByTagName("OriginSequence").item(0) != null) {
                ncr.originSequence = element.getElementsByTagName("OriginSequence").item(0).getTextContent();
            }
            if (element.getElementsByTagName("Operation") != null && element.getElementsByTagName("Operation").item(0) != null) {
                ncr.operation = element.getElementsByTagName("Operation").item(0).getTextContent();
            }
            ncr.warehouse = element.getElementsByTagName("Warehouse").item(0).getTextContent();
            ncr.item = element.getElementsByTagName("Item").item(0).getTextContent();
            ncr.bomItem = element.getElementsByTagName("BOMItem").item(0).getTextContent();


            // This is the first Quantity anywhere below the NCR, which is a lot serial's Quantity
            // when the NCR has none of its own.
            NodeList quantityNodeList = element.getElementsByTagName("Quantity");
            if (quantityNodeList != null && quantityNodeList.item(0) != null) {
                // The first two child nodes are cast to value and unit elements. The Quantity
                // element therefore needs at least two element children with no text nodes, such
                // as whitespace, before or between them; otherwise the cast or getTextContent
                // throws. Empty texts leave the existing quantity fields as they were.
                NodeList nodeList = quantityNodeList.item(0).getChildNodes();
                if (nodeList != null && nodeList.getLength() > 0 ) {
                    Element value = (Element) nodeList.item(0);
                    Element uom = (Element) nodeList.item(1);
                    String valueText = value.getTextContent();
                    String uomText = uom.getTextContent();
                    if (!TextUtils.isEmpty(valueText)) {
                        ncr.quantity.value = valueText;
                    }
                    if (!TextUtils.isEmpty(uomText)) {
                        ncr.quantity.uom = uomText;
                    }
                }
            }

            ncr.type = element.getElementsByTagName("Type").item(0).getTextContent();
            ncr.severity = element.getElementsByTagName("Severity").item(0).getTextContent();
            ncr.rejectionReason = element.getElementsByTagName("RejectionReason").item(0).getTextContent();
            ncr.department = element.getElementsByTagName("Department").item(0).getTextContent();
            // Only the text "true" in any letter case gives true; anything else, including
            // surrounding whitespace, gives false.
            ncr.isNonMaterialOnly = Boolean.parseBoolean(element.getElementsByTagName("NonMaterialOnly").item(0).getTextContent());
            ncr.observation = element.getElementsByTagName("Observation").item(0).getTextContent();
            ncr.attribution = element.getElementsByTagName("Attribution").item(0).getTextContent();
            ncr.objectiveEvidence = element.getElementsByTagName("ObjectiveEvidence").item(0).getTextContent();
            ncr.reportedDate = element.getElementsByTagName("ReportedDate").item(0).getTextContent();
            if (element.getElementsByTagName("NCRStatusDescription") != null && element.getElementsByTagName("NCRStatusDescription").item(0) != null) {
                ncr.ncrStatus = element.getElementsByTagName("NCRStatusDescription").item(0).getTextContent();
                // A status matching Submitted in any letter case sets isSubmit; any other status
                // leaves the flag the caller set.
                if (ncr.ncrStatus.equalsIgnoreCase("Submitted")) {
                    ncr.isSubmit = true;
                }
            }
            ncr.materialDescription =  element.getElementsByTagName("MaterialDescription").item(0).getTextContent();
            if (element.getElementsByTagName("ReportedByName") != null && element.getElementsByTagName("ReportedByName").item(0) != null) {
                ncr.reportedBy =  element.getElementsByTagName("ReportedByName").item(0).getTextContent();
            }
            if (element.getElementsByTagName("IsAssignedToLoginID") != null && element.getElementsByTagName("IsAssignedToLoginID").item(0) != null) {
                ncr.isAssignedToLoginID = Boolean.parseBoolean(element.getElementsByTagName("IsAssignedToLoginID").item(0).getTextContent());
            }

            ncr.isItemIsSerialized = Boolean.parseBoolean(element.getElementsByTagName("ItemIsSerialized").item(0).getTextContent());
            ncr.isItemIsLotControlled = Boolean.parseBoolean(element.getElementsByTagName("ItemIsLotControlled").item(0).getTextContent());

            //nclotserials
            ArrayList<NCLotSerials> ncLotSerialsArrayList = new ArrayList<>();
            // Each NCRLotSerials element becomes a record tied to this NCR's id, marked synced and
            // with state "existing".
            NodeList lotSerialNodes = element.getElementsByTagName("NCRLotSerials");
            for (int i =0; i<lotSerialNodes.getLength(); i++) {
                NCLotSerials ncLotSerial = new NCLotSerials();
                Element lotSerialElement = (Element) lotSerialNodes.item(i);
                ncLotSerial.ncrId = ncr.ncrId;
                ncLotSerial.isSynced = true;
                ncLotSerial.lot = getValue(lotSerialElement, "Lot");
                ncLotSerial.serial = getValue(lotSerialElement, "Serial");
                ncLotSerial.sequence = getValue(lotSerialElement, "Sequence");
                ncLotSerial.state = "existing";
                // The lot quantity takes its first three child nodes as value, unit and display
                // format, with the same rule as above: they must all be elements. An empty text
                // leaves that field unchanged.
                NodeList quantityNode = lotSerialElement.getElementsByTagName("Quantity");
                if (quantityNode != null && quantityNode.item(0) != null) {
                    NodeList nodeList = quantityNode.item(0).getChildNodes();
                    if (nodeList != null && nodeList.getLength() > 0 ) {
                        Element value = (Element) nodeList.item(0);
                        Element uom = (Element) nodeList.item(1);
                        Element displayValue = (Element) nodeList.item(2);
                        String valueText = value.getTextContent();
                        String uomText = uom.getTextContent();
                        String displayText = displayValue.getTextContent();

                        if (!TextUtils.isEmpty(valueText)) {
                            ncLotSerial.lotValue = valueText;
                        }
                        if (!TextUtils.isEmpty(uomText)) {
                            ncLotSerial.lotUom = uomText;
                        }
                        if (!TextUtils.isEmpty(displayText)) {
                            ncLotSerial.displayFormat = displayText;
                        }

                    }
                }
                ncLotSerialsArrayList.add(ncLotSerial);
            }
            ncr.ncLotSerialsArrayList = ncLotSerialsArrayList;
            // Entries collected in optionalDeletedLotSerialsArrayList are discarded each time the
            // NCR is parsed from a response.
            ncr.optionalDeletedLotSerialsArrayList.clear();
        } catch (DOMException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the caller's ncr from the first NCR element of a create response, overwriting its
     * fields and marking it synced. Errors are swallowed and can leave ncr partly updated.
     */
    public void parseCreateResponse(BDEResponse bdeResponse, NCR ncr) {
        try {
            Document doc = null;
            doc  = getDocumentElement(bdeResponse.response);
            if (doc != null ) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    NodeList ncrList = doc.getElementsByTagName("NCR");
                    if (ncrList !=null && ncrList.getLength() > 0) {
                            Element element = (Element) ncrList.item(0);
                            parseNCR(element, ncr);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same parse as parseCreateResponse, applied to a change response; the first NCR element
     * overwrites the caller's ncr.
     */
    public void parseChangeResponse(BDEResponse bdeResponse, NCR ncr) {
        try {
            Document doc = null;
            doc  = getDocumentElement(bdeResponse.response);
            if (doc != null ) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    NodeList ncrList = doc.getElementsByTagName("NCR");
                    if (ncrList !=null && ncrList.getLength() > 0) {
                        Element element = (Element) ncrList.item(0);
                        parseNCR(element, ncr);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the id is taken from a submit response: the trimmed NCRID text of the first NCR
     * element. A missing NCRID throws inside the try and leaves ncr.ncrId unchanged.
     */
    public void parseSubmitResponse(BDEResponse bdeResponse, NCR ncr) {
        try {
            Document doc = null;
            doc  = getDocumentElement(bdeResponse.response);
            if (doc != null ) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    NodeList ncrList = doc.getElementsByTagName("NCR");
                    if (ncrList !=null && ncrList.getLength() > 0) {
                        Element element = (Element) ncrList.item(0);
                        ncr.ncrId = element.getElementsByTagName("NCRID").item(0).getTextContent().trim();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one OriginOrder per SelectedOriginOrderList element. Unlike the lookup parsers it
     * keeps entries with empty fields, and it stores nothing in this instance.
     */
    public ArrayList<OriginOrder> getOrdersList(BDEResponse bdeResponse) {
        ArrayList<OriginOrder> items = new ArrayList<>();
        try {
            Document doc = getDocumentElement(bdeResponse.response);
            if (doc != null) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    NodeList nodeList = doc.getElementsByTagName("SelectedOriginOrderList");
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        OriginOrder originOrder = new OriginOrder();
                        originOrder.orderNumber = getValue(element, "OrderList");
                        originOrder.orderPosition = getValue(element,"OrderListPosition");
                        originOrder.orderSequence = getValue(element,"OrderListSequence");
                        originOrder.orderListItem = getValue( element,"OrderListItem");
                        originOrder.orderListItemDesc = getValue(element,"OrderListItemDescription");
                        originOrder.operation = getValue(element,"Operation");
                        // The first two child nodes of OrderListQuantity are taken as value and
                        // unit elements, so they must be elements with no whitespace text between
                        // them. An empty text leaves that quantity field unset.
                        NodeList quantityNodeList = element.getElementsByTagName("OrderListQuantity");
                        if (quantityNodeList != null && quantityNodeList.item(0) != null) {
                            NodeList quantityNodes = quantityNodeList.item(0).getChildNodes();
                            if (quantityNodes != null && quantityNodes.getLength() > 0 ) {
                                Element value = (Element) quantityNodes.item(0);
                                Element uom = (Element) quantityNodes.item(1);
                                String valueText = value.getTextContent();
                                String uomText = uom.getTextContent();
                                if (!TextUtils.isEmpty(valueText)) {
                                    originOrder.orderListQuantity.orderListValue = valueText;
                                }
                                if (!TextUtils.isEmpty(uomText)) {
                                    originOrder.orderListQuantity.orderListUom = uomText;
                                }
                            }
                        }
                        items.add(originOrder);
                    }
                }
            }
            trackLogThread("orders list size  " + items.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public ArrayList<Warehouse> getWarehouseArrayList() {
        return warehouseArrayList;
    }

    public ArrayList<Department> getDepartmentArrayList() {
        return departmentArrayList;
    }

    /**
     * Parses a raw response string rather than a BDEResponse. Every Company element becomes a
     * Company, with no empty-id filter. IsSitesActive becomes isSiteImpl, and a missing tag gives
     * "" and so false. The exact tag Company does not match CompanyID or CompanyDesc.
     */
    public ArrayList<Company> getCompaniesList(String response) {
        ArrayList<Company> companies = new ArrayList<>();
        try {
            Document doc = getDocumentElement(response);
            if (doc != null) {
                boolean isSuccess = true;
                NodeList dataAreaList = doc.getElementsByTagName("DataArea");
                if (dataAreaList == null || dataAreaList.getLength() <= 0) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    NodeList nodeList = doc.getElementsByTagName("Company");
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        Company company = new Company();
                        company.companyID = getValue(element, "CompanyNumber");
                        company.companyDesc = getValue(element,"CompanyDescription");
                        company.companyType = getValue(element,"CompanyType");
                        company.isSiteImpl = Boolean.parseBoolean(getValue(element, "IsSitesActive"));
                        companies.add(company);

                    }

                }
            }
            trackLogThread("company list size  " + companies.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return companies;
    }

}
