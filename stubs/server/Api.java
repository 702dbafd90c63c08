// Stand-in for the app's backend: acts on each <MRREQ> request of stubs/server and answers its MRRESP JSON.
package server;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import server.Store.Row;

import static server.Store.balanceText;
import static server.Store.day;
import static server.Store.inRange;
import static server.Store.money;
import static server.Store.normalDate;
import static server.Store.now;
import static server.Store.round;
import static server.Store.wallet;

/**
 * One method per REQTYPE. A request that can't be done throws {@link Fail}, which becomes a non-"0"
 * STCODE with the message in STMSG; requests other than LOGIN, MENQ, FORPAS, MREG and TRNST must carry
 * a member's MOBILENO and SMS pin (SMSPWD).
 */
public class Api {

    /** A refused request: its STCODE ("1" refused, "2" not signed in, "3" low balance) and message. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The fields of one {@code <MRREQ>}, by tag, read as XML (entities decoded), and the web-method it came under. */
    static final class Request {
        final String method;
        final Map<String, String> tags = new LinkedHashMap<>();

        Request(String method, String xml) {
            this.method = method;
            Matcher body = Pattern.compile("<MRREQ>(.*)</MRREQ>", Pattern.DOTALL).matcher(xml);
            if (body.find()) {
                NodeList fields;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    fields = factory.newDocumentBuilder()
                            .parse(new InputSource(new StringReader(body.group()))).getDocumentElement().getChildNodes();
                } catch (Exception e) {
                    throw fail("Malformed request: " + e.getMessage());
                }
                for (int i = 0; i < fields.getLength(); i++) {
                    if (fields.item(i) instanceof Element) {
                        tags.putIfAbsent(fields.item(i).getNodeName(), fields.item(i).getTextContent().trim());
                    }
                }
            }
        }

        String field(String tag) {
            return tags.getOrDefault(tag, "");
        }
    }

    private final Store store;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    /** The base URL is the server's own, before which operator links (plan pages) are sent. */
    public Api(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** Answers one request with the JSON text {"MRRESP":{...}}. */
    public synchronized String handle(String method, String mrreq) {
        Map<String, Object> response;
        try {
            response = answer(new Request(method, mrreq));
        } catch (Fail failure) {
            response = map("STCODE", failure.code, "STMSG", failure.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = map("STCODE", "1", "STMSG", "Server error: " + e.getMessage());
        }
        return json(map("MRRESP", response));
    }

    /** The plan page of the operator with this link: its rows of [plan] as an HTML list, or null. */
    public synchronized String planPage(String link) {
        Row operator = store.find("operator", "link", link);
        if (operator == null || link.isEmpty()) {
            return null;
        }
        StringBuilder page = new StringBuilder("<html><head><title>" + operator.text("name") + " plans</title></head><body><h1>"
                + operator.text("name") + " plans</h1><ul>");
        for (Row plan : store.where("plan", "op", operator.text("smscode"))) {
            page.append("<li>Rs ").append(plan.text("amount")).append(" - ").append(plan.text("validity")).append(" - ").append(plan.text("benefit")).append("</li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private Map<String, Object> answer(Request request) {
        String type = request.field("REQTYPE");
        switch (type) {
            case "LOGIN": return login(request);
            case "MENQ": return enquiry(request);
            case "FORPAS": return forgotPassword(request);
            case "MREG": return register(request);
            case "TRNST": return transactionStatus(request, auth(request, "UID", "PWD"));
            case "CHPIN": return changePin(request);
            case "LOGOUT": return logout(request, auth(request));
            case "BAL": return balance(auth(request));
            case "MRCH": case "PPB": case "DRCH": return recharge(request, auth(request), type);
            case "OBP": return billPayment(request, auth(request));
            case "DATR": return dthActivation(request, auth(request));
            case "PGP": return gatewayPayment(request, auth(request));
            case "PGTF": return gatewayFailed(request, auth(request));
            case "ECPBUY": return buyProduct(request, auth(request));
            case "TOPUP": return topup(request, auth(request));
            case "DEB": return debitMember(request, auth(request));
            case "RED": return redeem(request, auth(request));
            case "TPR": return topupRequest(request, auth(request));
            case "GTRL": return pendingTopupRequests(auth(request));
            case "TRA": return topupRequestAction(request, auth(request));
            case "TRL": return topupsReceived(request, auth(request));
            case "GTL": return transfers(request, auth(request));
            case "MO": return memberOutstanding(request, auth(request));
            case "LEDGER": return ledger(request, auth(request));
            case "VREP": return voucherReport(request, auth(request));
            case "MVE": return voucherEntry(request, auth(request));
            case "DVE": return deleteVoucher(request, auth(request));
            case "TRNREP": return transactionReport(request, auth(request), request.method.equals("GetOfflineTransactionReport") ? "0" : "1");
            case "OFFTRNREP": return transactionReport(request, auth(request), "0");
            case "LASTRECH": return lastRecharges(auth(request));
            case "CMP": return complaint(request, auth(request));
            case "CMS": return complaintStatus(request, auth(request));
            case "CHPAS": return changePassword(request, auth(request));
            case "CHMOB": return changeMobile(request, auth(request));
            case "EMP": return editProfile(request, auth(request));
            case "WAREQ": return chatSend(request, auth(request));
            case "GWAM": return chatMessages(auth(request));
            case "MDI": return deviceToken(request, auth(request));
            case "GML": return memberList(auth(request));
            case "GSL": auth(request); return list(store.table("operator"), operator -> map("SERVICEID", operator.text("id"), "SERVICENAME", operator.text("name"),
                    "SMSCODE", operator.text("smscode"), "SERVICETYPE", operator.text("service"), "OPERATORID", operator.text("id"), "SERVICEMODE", operator.text("mode"), "LINK", operator.text("link").isEmpty() ? "" : baseUrl + operator.text("link")));
            case "GNL": auth(request); return list(store.table("news"), news -> map("NEWSID", news.text("id"), "NEWS", news.text("text")));
            case "GNOTL": return notifications(auth(request));
            case "GPM": auth(request); return list(store.table("paymode"), mode -> map("ID", mode.text("id"), "NAME", mode.text("name")));
            case "GBL": return bankList(request, auth(request));
            case "GDM": return discountMatrix(request, auth(request));
            case "GPL": auth(request); return list(store.table("pattern"), pattern -> map("PATTERNID", pattern.text("id"), "PATTERNNAME", pattern.text("name")));
            case "GGL": auth(request); return list(store.table("group"), group -> map("GROUPID", group.text("id"), "GROUPNAME", group.text("name")));
            case "GMSL": auth(request); return list(store.where("scheme", "for", request.field("SCMFOR")), scheme -> map("SCMID", scheme.text("id"), "SCMNAME", scheme.text("name")));
            case "DAGBCL": return dthLists(request, auth(request));
            case "DAGOL": return dthOffers(request, auth(request));
            case "GTRR": return topupReceipt(request, auth(request));
            case "OFFTRNREC": return offlineReceipt(request, auth(request));
            case "ECGCL": auth(request); return list(store.table("category"), category -> map("CATID", num(category.text("id")), "CATNM", category.text("name")));
            case "ECGPL": return products(request, auth(request));
            case "ECGPI": return productImage(request, auth(request));
            case "ECOS": return orders(request, auth(request));
            case "": throw fail("Invalid request: no REQTYPE");
            default: throw fail("Unknown request type " + type);
        }
    }

    // ---- sign-in and profile ----

    private Row auth(Request request) {
        return auth(request, "MOBILENO", "SMSPWD");
    }

    private Row auth(Request request, String userTag, String pinTag) {
        Row member = store.find("member", "mobile", request.field(userTag));
        if (member == null || !member.text("pin").equals(request.field(pinTag))) {
            throw new Fail("2", "Invalid mobile number or SMS pin");
        }
        return member;
    }

    private Map<String, Object> login(Request request) {
        String uid = request.field("USERID");
        Row member = store.find("member", "mobile", uid);
        for (Row candidate : store.table("member")) {
            if (member == null && candidate.text("code").equalsIgnoreCase(uid)) {
                member = candidate;
            }
        }
        if (member == null || uid.isEmpty() || !member.text("pwd").equals(request.field("PWD"))) {
            throw fail("Invalid user id or password");
        }
        String logId = store.nextId("loginlog", "id");
        store.add("loginlog", "id", logId, "member", member.text("id"), "login", now(), "logout", "",
                "model", request.field("MODEL"), "os", request.field("OS"), "ver", request.field("VER"));
        Row parent = store.member(member.text("parent"));
        Row pattern = store.find("pattern", "id", member.text("pattern"));
        Map<String, Object> reply = ok("Welcome " + member.text("fname") + " " + member.text("lname"));
        reply.putAll(map("MRIGHTS", member.text("rights"), "BAL", balanceText(member), "MEMBERCODE", member.text("code"), "FNAME", member.text("fname"),
                "LNAME", member.text("lname"), "BDATE", member.text("bdate"), "COMM", money(member.number("disc")), "CITY", member.text("city"),
                "EMAIL", member.text("email"), "PATTERN", pattern == null ? "" : pattern.text("name"), "FIRM", member.text("firm"),
                "ADD", member.text("addr"), "MOBNO", member.text("mobile"), "SMSPWD", member.text("pin"), "MEMBERTYPE", member.text("level"),
                "MEMBERID", member.text("id"), "LOGINLOGID", logId, "PARENTID", parent == null ? "0" : parent.text("id"),
                "PARENTFIRM", parent == null ? "" : parent.text("firm"), "OS", money(store.outstanding(member)),
                "WT", "2".equals(member.text("wallets")) ? 2 : 1, "DEVID", member.text("devid")));
        // Company contact details, app versions, chat settings and the retailer level (RTLEVEL).
        for (Row setting : store.table("setting")) {
            reply.put(setting.text("key"), setting.text("value"));
        }
        return reply;
    }

    private Map<String, Object> logout(Request request, Row user) {
        Row log = store.find("loginlog", "id", request.field("LOGINLOGID"));
        if (log == null || !log.text("member").equals(user.text("id")) || !log.text("logout").isEmpty()) {
            throw fail("No open login session " + request.field("LOGINLOGID"));
        }
        log.set("logout", now());
        return ok("Logged out successfully");
    }

    private Map<String, Object> enquiry(Request request) {
        String mobile = request.field("MOBILE");
        if (request.field("FNAME").isEmpty() || !mobile.matches("\\d{10}")) {
            throw fail("Enter the first name and a 10 digit mobile number");
        }
        if (store.find("member", "mobile", mobile) != null) {
            throw fail("Mobile number " + mobile + " is already registered");
        }
        if (store.find("enquiry", "mobile", mobile) != null) {
            throw fail("An enquiry for " + mobile + " is already registered");
        }
        String id = store.nextId("enquiry", "id");
        store.add("enquiry", "id", id, "mtype", request.field("MTYPE"), "firm", request.field("FIRM"), "fname", request.field("FNAME"), "lname", request.field("LNAME"),
                "city", request.field("CITY"), "mobile", mobile, "email", request.field("EMAIL"), "refmobile", request.field("REFMOBILE"), "date", now());
        return ok("Thank you for your enquiry. Enquiry No: " + id + ". We will contact you shortly.");
    }

    private Map<String, Object> forgotPassword(Request request) {
        Row member = store.find("member", "mobile", request.field("MOBILENO"));
        if (member == null || !member.text("pin").equals(request.field("SMSPWD"))) {
            throw fail("Mobile number and SMS pin do not match");
        }
        if (!request.field("EMAIL").isEmpty() && !request.field("EMAIL").equalsIgnoreCase(member.text("email"))) {
            throw fail("Email does not match our records");
        }
        String pwd = digits(6);
        member.set("pwd", pwd);
        return ok("Your password has been reset. New password: " + pwd);
    }

    private Map<String, Object> register(Request request) {
        Row by = store.member(request.field("REGBY"));
        if (by == null) {
            throw new Fail("2", "Invalid registering member");
        }
        int level = num(by.text("level")) + 1;
        Row levelRow = store.find("level", "id", String.valueOf(level));
        if (level > num(store.setting("RTLEVEL")) || levelRow == null) {
            throw fail("Retailers cannot register members");
        }
        String mobile = request.field("MOBILE");
        if (request.field("FNAME").isEmpty() || request.field("FIRM").isEmpty() || !mobile.matches("\\d{10}")) {
            throw fail("Enter the firm, first name and a 10 digit mobile number");
        }
        if (store.find("member", "mobile", mobile) != null) {
            throw fail("Mobile number " + mobile + " is already registered");
        }
        String group = request.field("GROUPID"), pattern = request.field("PATTERNID"), scheme = request.field("SCMID").equals("null") ? "" : request.field("SCMID");
        if (!group.isEmpty() && store.find("group", "id", group) == null) {
            throw fail("Select a valid group");
        }
        if (!pattern.isEmpty() && store.find("pattern", "id", pattern) == null) {
            throw fail("Select a valid discount pattern");
        }
        if (!scheme.isEmpty() && store.find("scheme", "id", scheme) == null) {
            throw fail("Select a valid membership scheme");
        }
        String id = store.nextId("member", "id"), code = levelRow.text("prefix") + (1000 + Integer.parseInt(id));
        String pwd = digits(6), pin = digits(4);
        store.add("member", "id", id, "code", code, "mobile", mobile, "pwd", pwd, "pin", pin, "fname", request.field("FNAME"),
                "lname", request.field("LNAME"), "firm", request.field("FIRM"), "email", request.field("EMAIL"), "city", "", "addr", "", "bdate", "",
                "level", level, "parent", by.text("id"), "wallets", by.text("wallets"), "bal1", money(0), "bal2", money(0),
                "disc", money(0), "pattern", pattern.isEmpty() ? by.text("pattern") : pattern,
                "group", group.isEmpty() ? by.text("group") : group, "scheme", scheme, "rights", levelRow.text("rights"), "devid", "");
        return ok("Member registered. Member code: " + code + ", login id: " + mobile + ", password: " + pwd + ", SMS pin: " + pin);
    }

    private Map<String, Object> changePassword(Request request, Row user) {
        if (!user.text("pwd").equals(request.field("OLDPWD"))) {
            throw fail("Old password does not match");
        }
        if (request.field("NEWPWD").isEmpty()) {
            throw fail("Enter the new password");
        }
        user.set("pwd", request.field("NEWPWD"));
        return ok("Password changed successfully");
    }

    private Map<String, Object> changePin(Request request) {
        Row user = store.find("member", "mobile", request.field("MOBILENO"));
        if (user == null) {
            throw new Fail("2", "Invalid mobile number or SMS pin");
        }
        if (!user.text("pin").equals(request.field("SMSPWD"))) {
            throw fail("Old SMS pin does not match");
        }
        if (!request.field("NEWPWD").matches("\\d{4,6}")) {
            throw fail("The new SMS pin must have 4 to 6 digits");
        }
        user.set("pin", request.field("NEWPWD"));
        return ok("SMS pin changed successfully");
    }

    private Map<String, Object> changeMobile(Request request, Row user) {
        String mobile = request.field("NEWMOB");
        if (!user.text("mobile").equals(request.field("OLDMOB"))) {
            throw fail("Old mobile number does not match");
        }
        if (!mobile.matches("\\d{10}")) {
            throw fail("Enter a 10 digit new mobile number");
        }
        if (store.find("member", "mobile", mobile) != null) {
            throw fail("Mobile number " + mobile + " is already registered");
        }
        user.set("mobile", mobile);
        return ok("Mobile number changed to " + mobile);
    }

    private Map<String, Object> editProfile(Request request, Row user) {
        if (request.field("FIRM").isEmpty() || request.field("FNAME").isEmpty()) {
            throw fail("Enter the firm and first name");
        }
        user.set("firm", request.field("FIRM")).set("fname", request.field("FNAME")).set("lname", request.field("LNAME")).set("addr", request.field("ADD"));
        if (!request.field("CITY").isEmpty()) {
            user.set("city", request.field("CITY"));
        }
        return ok("Profile updated successfully");
    }

    private Map<String, Object> deviceToken(Request request, Row user) {
        if (request.field("DEVID").isEmpty()) {
            throw fail("No device id");
        }
        user.set("devid", request.field("DEVID"));
        return ok("Device registered");
    }

    private Map<String, Object> balance(Row user) {
        return ok(map("BALANCE", balanceText(user), "BAL", balanceText(user), "DMRBAL", money(user.number("bal2")),
                "DISCOUNT", money(user.number("disc")), "OS", money(store.outstanding(user))));
    }

    // ---- recharges, bills and purchases (paid from the regular wallet) ----

    private Map<String, Object> recharge(Request request, Row user, String type) {
        Row operator = operator(request.field("OPCODE"));
        String number = request.field(type.equals("DRCH") ? "CID" : "CMOBNO");
        if (!operator.text("mode").equals("1")) {
            throw fail(operator.text("name") + " is not an online recharge service");
        }
        if (number.isEmpty()) {
            throw fail("Enter the customer number");
        }
        double amount = amount(request.field("AMT"));
        String trn = store.nextId("txn", "trnno"), what = type.equals("PPB") ? "Bill payment" : "Recharge";
        debit(user, 1, amount, what + " " + operator.text("smscode") + " " + number + " Trn " + trn);
        String[] discount = earnDiscount(user, operator, amount);
        txn(user, trn, operator, number, amount, "Success", "discp", discount[0], "discr", discount[1], "stv", request.field("STV"));
        return paid(user, what + " successful. Trn No: " + trn + ", " + operator.text("name") + " " + number + ", Rs " + money(amount));
    }

    private Map<String, Object> billPayment(Request request, Row user) {
        Row operator = operator(request.field("OPCODE"));
        if (!operator.text("mode").equals("0")) {
            throw fail(operator.text("name") + " is not a bill payment service");
        }
        if (request.field("CUSTNO").isEmpty()) {
            throw fail("Enter the customer number");
        }
        double amount = amount(request.field("AMOUNT"));
        String trn = store.nextId("txn", "trnno");
        debit(user, 1, amount, "Bill payment " + operator.text("smscode") + " " + request.field("CUSTNO") + " Trn " + trn);
        txn(user, trn, operator, request.field("CUSTNO"), amount, "PENDING", "name", request.field("NAME"), "billno", request.field("BILLNO"),
                "email", request.field("EMAIL"), "mobile", request.field("MOBILE"), "discp", "0", "discr", money(0));
        return paid(user, "Bill payment request accepted. Trn No: " + trn + ". Status: PENDING");
    }

    private Map<String, Object> dthActivation(Request request, Row user) {
        Row operator = operator(request.field("SID")), offer = null;
        for (Row candidate : store.where("dthoffer", "id", request.field("OID"))) {
            if (candidate.text("op").equals(operator.text("smscode"))) {
                offer = candidate;
            }
        }
        if (offer == null) {
            throw fail("Select a valid offer");
        }
        if (request.field("FN").isEmpty() || !request.field("CM").matches("\\d{10}")) {
            throw fail("Enter the customer name and a 10 digit mobile number");
        }
        int count = Math.max(1, num(request.field("TC")));
        double amount = round(offer.number("amount") * count);
        String trn = store.nextId("txn", "trnno");
        debit(user, 1, amount, "DTH activation " + operator.text("smscode") + " " + offer.text("name") + " Trn " + trn);
        String[] discount = earnDiscount(user, operator, amount);
        txn(user, trn, operator, request.field("CM"), amount, "PENDING", "name", (request.field("FN") + " " + request.field("LN")).trim(), "billno", offer.text("name"),
                "email", request.field("CE"), "mobile", request.field("CM"), "discp", discount[0], "discr", discount[1], "remark", String.join(", ",
                        "box " + request.field("BTID"), "connection " + request.field("CTID"), "language " + request.field("LID"), request.field("ADR"), request.field("CITY"),
                        request.field("PC"), "state " + request.field("STID")));
        return paid(user, "DTH activation request registered. Trn No: " + trn);
    }

    /** A recharge to be paid through the payment gateway: recorded as pending, nothing debited. */
    private Map<String, Object> gatewayPayment(Request request, Row user) {
        Row operator = operator(request.field("OPCODE"));
        double amount = amount(request.field("AMT"));
        String trn = store.nextId("txn", "trnno");
        txn(user, trn, operator, request.field("CMOBNO"), amount, "PENDING", "pg", "1", "billno", request.field("BOOKID"), "discp", "0", "discr", money(0),
                "stv", request.field("STV"));
        return paid(user, "Payment gateway transaction started. Trn No: " + trn);
    }

    /** PGTRNID names the pending gateway transaction by number or, failing that, by amount. */
    private Map<String, Object> gatewayFailed(Request request, Row user) {
        String ref = request.field("PGTRNID");
        Row found = null;
        for (Row candidate : store.where("txn", "member", user.text("id"))) {
            if (candidate.text("pg").equals("1") && candidate.text("status").equals("PENDING") && (candidate.text("trnno").equals(ref) || sameAmount(candidate.text("amount"), ref))) {
                found = candidate;
            }
        }
        if (found == null) {
            throw fail("No pending payment gateway transaction " + ref);
        }
        found.set("status", "Failed").set("remark", request.field("STATUSMSG"));
        return ok("Transaction " + found.text("trnno") + " marked failed: " + request.field("STATUSMSG"));
    }

    private Map<String, Object> buyProduct(Request request, Row user) {
        Row product = store.find("product", "id", request.field("PROID"));
        if (product == null) {
            throw fail("Product not found");
        }
        int qty = num(request.field("QTY"));
        if (qty < 1) {
            throw fail("Enter a valid quantity");
        }
        if (request.field("CNAME").isEmpty() || !request.field("CMOB").matches("\\d{10}") || request.field("CSADD").isEmpty()) {
            throw fail("Enter the customer name, a 10 digit mobile number and the shipping address");
        }
        double amount = round(product.number("dlrprc") * qty + product.number("shpchg"));
        String id = store.nextId("order", "id");
        debit(user, 1, amount, "Order " + id + " " + product.text("name") + " x " + qty);
        store.add("order", "id", id, "member", user.text("id"), "product", product.text("id"), "qty", qty, "amount", money(amount),
                "cname", request.field("CNAME"), "cmob", request.field("CMOB"), "cemail", request.field("CEMAIL"), "cadd", request.field("CADD"), "csadd", request.field("CSADD"),
                "ofor", request.field("OFOR"), "date", now(), "status", "Pending");
        return paid(user, "Order placed. Order Id: " + id + ", amount Rs " + money(amount));
    }

    // ---- balance transfers between a member and its downline ----

    private Map<String, Object> topup(Request request, Row user) {
        Row child = child(user, request.field("MEMBERCODE"));
        double amount = amount(request.field("AMOUNT"));
        int wt = wt(request.field("WT"), user, child);
        debit(user, wt, amount, "Topup to " + child.text("code") + " " + child.text("firm"));
        store.post(child, wt, amount, "Topup from " + user.text("code") + " " + user.text("firm"));
        store.add("transfer", "kind", "TOPUP", "from", user.text("id"), "to", child.text("id"), "amount", money(amount), "wt", wt, "date", now(), "order", "");
        if (request.field("GV").equals("1")) {
            voucher(user, child, "TOPUP", amount, normalDate(now()), "Voucher for topup", wt);
        }
        return paid(user, "Topup of Rs " + money(amount) + " to " + child.text("firm") + " (" + child.text("code") + ") successful");
    }

    private Map<String, Object> debitMember(Request request, Row user) {
        Row child = child(user, request.field("MEMBERCODE"));
        double amount = amount(request.field("AMOUNT"));
        int wt = wt(request.field("WT"), user, child);
        if (child.number(wallet(wt)) < amount) {
            throw new Fail("3", child.text("firm") + " has only Rs " + money(child.number(wallet(wt))));
        }
        String reason = request.field("REASON").isEmpty() ? "" : ": " + request.field("REASON");
        store.post(child, wt, -amount, "Debited by " + user.text("code") + reason);
        store.post(user, wt, amount, "Debit from " + child.text("code") + " " + child.text("firm") + reason);
        store.add("transfer", "kind", "DEBIT", "from", child.text("id"), "to", user.text("id"), "amount", money(amount), "wt", wt, "date", now(), "order", "");
        return paid(user, "Rs " + money(amount) + " debited from " + child.text("firm") + " (" + child.text("code") + ")");
    }

    private Map<String, Object> redeem(Request request, Row user) {
        double amount = amount(request.field("AMT"));
        if (amount > user.number("disc")) {
            throw fail("You can redeem up to Rs " + money(user.number("disc")));
        }
        user.set("disc", money(user.number("disc") - amount));
        store.post(user, 1, amount, "Discount redeemed");
        return paid(user, "Rs " + money(amount) + " discount moved to your balance");
    }

    /** A request to the parent (OT 1) or the top member (OT 2) for balance paid by bank or cash. */
    private Map<String, Object> topupRequest(Request request, Row user) {
        Row mode = store.find("paymode", "id", request.field("PAYMODE"));
        if (mode == null) {
            throw fail("Select a payment mode");
        }
        double amount = amount(request.field("AMOUNT"));
        int wt = wt(request.field("WT"), user, user);
        Row target = request.field("OT").equals("2") ? root(user) : store.member(user.text("parent"));
        if (target == null || target == user) {
            throw fail("There is no one to send the request to");
        }
        Row bank = store.find("bank", "id", request.field("BID"));
        if (bank == null && !request.field("BID").isEmpty() && !request.field("BID").equals("0")) {
            throw fail("Select a valid bank");
        }
        Row group = store.find("group", "id", user.text("group"));
        double discper = group == null ? 0 : group.number("disc");
        String id = store.nextId("topupreq", "id");
        store.add("topupreq", "id", id, "member", user.text("id"), "target", target.text("id"), "amount", money(amount), "mode", mode.text("id"),
                "bank", bank == null ? "0" : bank.text("id"), "remarks", request.field("REM"), "wt", wt, "acno", request.field("ACNO"),
                "fn", request.field("FN"), "ft", request.field("FT"), "fi", request.field("FI"), "date", now(), "status", "Pending", "topupamt", "",
                "topupdate", "", "topupby", "", "discper", discper, "discrs", money(amount * discper / 100));
        return ok("Topup request sent to " + target.text("firm") + ". Order Id: " + id);
    }

    private Map<String, Object> pendingTopupRequests(Row user) {
        List<Row> pending = new ArrayList<>();
        for (Row order : store.where("topupreq", "target", user.text("id"))) {
            if (order.text("status").equals("Pending")) {
                pending.add(order);
            }
        }
        return list(pending, order -> {
            Row requester = store.member(order.text("member")), bank = store.find("bank", "id", order.text("bank"));
            return map("FIRMNAME", requester.text("firm"), "ORDERID", order.text("id"), "ORDERAMT", order.text("amount"), "MEMBERCODE", requester.text("code"),
                    "TOPUPAMT", money(order.number("amount") + order.number("discrs")), "BANKNAME", bank == null ? "" : bank.text("name"),
                    "PAYMENTMODE", name("paymode", order.text("mode")), "DISCPER", order.text("discper"), "DISCRS", order.text("discrs"),
                    "ORDERDATE", order.text("date"), "WT", order.text("wt"), "WTN", walletName(order.text("wt")), "FILE", order.text("fi").isEmpty() ? 0 : 1);
        });
    }

    /** ACTION 1 accepts (moves AMOUNT to the requester, a voucher records the payment), 9 rejects. */
    private Map<String, Object> topupRequestAction(Request request, Row user) {
        Row order = store.find("topupreq", "id", request.field("ORDERID"));
        if (order == null || !order.text("target").equals(user.text("id")) || !order.text("status").equals("Pending")) {
            throw fail("Topup request " + request.field("ORDERID") + " is not pending with you");
        }
        Row requester = store.member(order.text("member"));
        int wt = num(order.text("wt"));
        switch (request.field("ACTION")) {
            case "1":
                double amount = amount(request.field("AMOUNT"));
                debit(user, wt, amount, "Topup request " + order.text("id") + " to " + requester.text("code") + " " + requester.text("firm"));
                store.post(requester, wt, amount, "Topup request " + order.text("id") + " accepted by " + user.text("code"));
                store.add("transfer", "kind", "TOPUP", "from", user.text("id"), "to", requester.text("id"), "amount", money(amount), "wt", wt, "date", now(), "order", order.text("id"));
                voucher(user, requester, order.text("id"), amount, normalDate(now()), "Topup request " + order.text("id"), wt);
                order.set("status", "Accepted").set("topupamt", money(amount)).set("topupdate", now()).set("topupby", user.text("id")).set("reply", request.field("REM"));
                return paid(user, "Topup request " + order.text("id") + " accepted. Rs " + money(amount) + " sent to " + requester.text("firm"));
            case "9":
                order.set("status", "Rejected").set("topupdate", now()).set("topupby", user.text("id")).set("reply", request.field("REM"));
                return ok("Topup request " + order.text("id") + " rejected");
            default:
                throw fail("Unknown action " + request.field("ACTION"));
        }
    }

    // ---- reports ----

    private Map<String, Object> topupsReceived(Request request, Row user) {
        List<Row> got = new ArrayList<>();
        for (Row transfer : store.where("transfer", "to", user.text("id"))) {
            if (transfer.text("kind").equals("TOPUP") && inRange(transfer.text("date"), request.field("FDT"), request.field("TDT"))) {
                got.add(transfer);
            }
        }
        return list(newestFirst(got, "date"), transfer -> {
            Row order = transfer.text("order").isEmpty() ? null : store.find("topupreq", "id", transfer.text("order"));
            return map("ORDERDATE", order == null ? transfer.text("date") : order.text("date"), "ORDERAMT", order == null ? transfer.text("amount") : order.text("amount"),
                    "PAYMENTMODE", order == null ? "Direct topup" : name("paymode", order.text("mode")), "TOPUPDATE", transfer.text("date"),
                    "TOPUPAMT", transfer.text("amount"), "TOPUPBY", store.member(transfer.text("from")).text("firm"), "WTN", walletName(transfer.text("wt")));
        });
    }

    /** Transfers between the user and one member of its downline (or all of them), with their total. */
    private Map<String, Object> transfers(Request request, Row user) {
        Row child = request.field("MEMBERCODE").isEmpty() ? null : child(user, request.field("MEMBERCODE"));
        String me = user.text("id");
        List<Row> rows = new ArrayList<>();
        double total = 0;
        for (Row transfer : store.table("transfer")) {
            String other = transfer.text("from").equals(me) ? transfer.text("to") : transfer.text("to").equals(me) ? transfer.text("from") : null;
            if (other == null || (child != null && !other.equals(child.text("id"))) || !inRange(transfer.text("date"), request.field("FDT"), request.field("TDT"))) {
                continue;
            }
            rows.add(transfer);
            total += transfer.number("amount");
        }
        Map<String, Object> reply = list(newestFirst(rows, "date"), transfer -> {
            Row other = store.member(transfer.text("from").equals(me) ? transfer.text("to") : transfer.text("from"));
            String kind = transfer.text("kind").equals("DEBIT") ? "Debit" : transfer.text("from").equals(me) ? "Topup given" : "Topup received";
            return map("TRNDATE", transfer.text("date"), "MEMBERCODE", other.text("code"), "FIRMNAME", other.text("firm"), "AMOUNT", transfer.text("amount"),
                    "TYPE", kind, "WT", transfer.text("wt"), "WTN", walletName(transfer.text("wt")));
        });
        reply.put("TOTALAMT", money(total));
        return reply;
    }

    private Map<String, Object> memberOutstanding(Request request, Row user) {
        List<Row> members = request.field("MCODE").isEmpty() ? store.where("member", "parent", user.text("id")) : List.of(child(user, request.field("MCODE")));
        int wt = request.field("WT").equals("2") ? 2 : 1;
        return list(members, child -> {
            double[] account = store.account(user.text("id"), child.text("id"), wt);
            return map("MEMBERID", child.text("id"), "MEMBERCODE", child.text("code"), "FIRMNAME", child.text("firm"), "REFILL", money(account[0]),
                    "RECEIVED", money(account[1]), "DEBIT", money(account[2]), "OUTSTANDING", money(account[0] - account[1] - account[2]), "BAL", money(child.number(wallet(wt))));
        });
    }

    private Map<String, Object> ledger(Request request, Row user) {
        Row member = request.field("MEMBERCODE").isEmpty() ? user : child(user, request.field("MEMBERCODE"));
        String wt = request.field("WT").equals("2") ? "2" : "1";
        List<Row> rows = new ArrayList<>();
        for (Row entry : store.where("ledger", "member", member.text("id"))) {
            if (entry.text("wt").equals(wt) && inRange(entry.text("date"), request.field("FDT"), request.field("TDT"))) {
                rows.add(entry);
            }
        }
        return list(rows, entry -> map("TRNDATE", entry.text("date"), "PARTICULARS", entry.text("particulars"), "CRAMT", entry.text("cr"),
                "DRAMT", entry.text("dr"), "BALANCE", entry.text("bal")));
    }

    private Map<String, Object> voucherReport(Request request, Row user) {
        String ref = request.field("MEMBERCODE");
        Row child = ref.isEmpty() || ref.equals("0") ? null : child(user, ref);
        String wt = request.field("WT").equals("2") ? "2" : "1";
        List<Row> rows = new ArrayList<>();
        for (Row voucher : store.where("voucher", "by", user.text("id"))) {
            if ((child == null || voucher.text("member").equals(child.text("id"))) && voucher.text("wt").equals(wt) && inRange(voucher.text("vdate"), request.field("FDT"), request.field("TDT"))) {
                rows.add(voucher);
            }
        }
        return list(rows, voucher -> {
            Row member = store.member(voucher.text("member"));
            return map("VOUCHERNO", voucher.text("vno"), "MEMBERCODE", member.text("code"), "FIRMNAME", member.text("firm"), "VOUCHERDATE", voucher.text("vdate"),
                    "REFNO", voucher.text("refno"), "AMOUNT", voucher.text("amount"), "REMARKS", voucher.text("remarks"));
        });
    }

    private Map<String, Object> voucherEntry(Request request, Row user) {
        Row child = child(user, request.field("MEMBERCODE"));
        double amount = amount(request.field("AMOUNT"));
        String date = normalDate(request.field("VDATE"));
        if (date.isEmpty()) {
            throw fail("Enter a valid voucher date");
        }
        int wt = wt(request.field("WT"), user, child);
        String vno = voucher(user, child, request.field("REFNO"), amount, date, request.field("REMARKS"), wt);
        return ok("Voucher " + vno + " saved: Rs " + money(amount) + " received from " + child.text("firm") + ". Outstanding: Rs "
                + money(store.outstanding(user.text("id"), child.text("id"), wt)));
    }

    private Map<String, Object> deleteVoucher(Request request, Row user) {
        Row voucher = store.find("voucher", "vno", request.field("VNO"));
        if (voucher == null || !voucher.text("by").equals(user.text("id"))) {
            throw fail("Voucher " + request.field("VNO") + " not found");
        }
        store.table("voucher").remove(voucher);
        return ok("Voucher " + request.field("VNO") + " deleted");
    }

    /** Recharges (mode "1") or bill payments (mode "0"); an operator filter overrides the mode. */
    private Map<String, Object> transactionReport(Request request, Row user, String mode) {
        String operatorRef = request.field("SERSMSCODE");
        Row operator = operatorRef.isEmpty() || operatorRef.equals("0") ? null : operator(operatorRef);
        List<Row> rows = new ArrayList<>();
        for (Row txn : store.where("txn", "member", user.text("id"))) {
            Row txnOperator = store.find("operator", "smscode", txn.text("op"));
            boolean kind = operator == null ? txnOperator != null && txnOperator.text("mode").equals(mode) : operator == txnOperator;
            if (kind && statusMatches(txn.text("status"), request.field("STATUS")) && inRange(txn.text("date"), request.field("FDT"), request.field("TDT"))) {
                rows.add(txn);
            }
        }
        return list(newestFirst(rows, "date"), this::txnRow);
    }

    private Map<String, Object> lastRecharges(Row user) {
        List<Row> rows = new ArrayList<>();
        for (Row txn : newestFirst(store.where("txn", "member", user.text("id")), "date")) {
            Row operator = store.find("operator", "smscode", txn.text("op"));
            if (rows.size() < 10 && operator != null && operator.text("mode").equals("1")) {
                rows.add(txn);
            }
        }
        return list(rows, this::txnRow);
    }

    private Map<String, Object> transactionStatus(Request request, Row user) {
        String trn = request.field("TRNNO"), cno = request.field("CNO");
        if (trn.isEmpty() && cno.isEmpty()) {
            throw fail("Enter a transaction number or customer number");
        }
        List<Row> rows = new ArrayList<>();
        for (Row txn : store.where("txn", "member", user.text("id"))) {
            if (trn.isEmpty() ? txn.text("number").equals(cno) : txn.text("trnno").equals(trn)) {
                rows.add(txn);
            }
        }
        if (rows.isEmpty()) {
            throw fail("Transaction not found");
        }
        return list(newestFirst(rows, "date"), this::txnRow);
    }

    /** One transaction under every key the report screens read. */
    private Map<String, Object> txnRow(Row txn) {
        Row operator = store.find("operator", "smscode", txn.text("op"));
        String operatorName = operator == null ? txn.text("op") : operator.text("name"), status = txn.text("status");
        return map("TRNNO", txn.text("trnno"), "TRNID", txn.text("trnno"), "TRNDATE", txn.text("date"), "CUSTOMERMOBILE", txn.text("number"),
                "CUSTNO", txn.text("number"), "CSTNO", txn.text("number"), "CSTMOB", txn.text("mobile"), "CSTNAME", txn.text("name"),
                "CSTEML", txn.text("email"), "CSTBILLNO", txn.text("billno"), "AMOUNT", txn.text("amount"), "AMT", txn.text("amount"),
                "STATUSTEXT", status, "STATUS", status, "STTEXT", status, "STATUSMSG", txn.text("remark").isEmpty() ? status : txn.text("remark"),
                "SERVICENAME", operatorName, "SERNAME", operatorName, "SERVICEID", operator == null ? "" : operator.text("service"),
                "SERID", operator == null ? "" : operator.text("service"), "SERVICETYPE", operator == null ? "" : operator.text("type"),
                "SERTYPE", operator == null ? "" : operator.text("type"), "OPRID", operator == null ? "" : operator.text("id"), "OPRI", operator == null ? "" : operator.text("id"),
                "RTDP", txn.text("discp"), "RTDR", txn.text("discr"), "FILE", txn.text("fi").isEmpty() ? 0 : 1);
    }

    // ---- complaints, chat, notifications ----

    private Map<String, Object> complaint(Request request, Row user) {
        if (request.field("CDTL").isEmpty()) {
            throw fail("Enter the complaint details");
        }
        String id = store.nextId("complaint", "id");
        store.add("complaint", "id", id, "member", user.text("id"), "type", request.field("CTYPE"), "detail", request.field("CDTL"), "date", now(), "status", "Open", "reply", "");
        return ok("Complaint registered. Complaint Id: " + id);
    }

    private Map<String, Object> complaintStatus(Request request, Row user) {
        String id = request.field("CID"), date = request.field("CDATE");
        List<Row> rows = new ArrayList<>();
        for (Row complaint : store.where("complaint", "member", user.text("id"))) {
            if (id.isEmpty() ? date.isEmpty() || day(complaint.text("date")) == day(date) : complaint.text("id").equals(id)) {
                rows.add(complaint);
            }
        }
        return list(newestFirst(rows, "date"), complaint -> map("COMPLAINTID", complaint.text("id"), "COMPLAINTDATE", complaint.text("date"),
                "COMPLAINTTYPE", name("ctype", complaint.text("type")), "DESCRIPTION", complaint.text("detail"), "STATUS", complaint.text("status"), "REPLY", complaint.text("reply")));
    }

    /** Stores the user's message to its parent and answers with the parent's unread messages. */
    private Map<String, Object> chatSend(Request request, Row user) {
        Row to = store.member(user.text("parent"));
        if (request.field("MSG").isEmpty()) {
            throw fail("Enter a message");
        }
        if (to == null) {
            throw fail("Chat is not available for this member");
        }
        store.add("chat", "id", store.nextId("chat", "id"), "from", user.text("id"), "to", to.text("id"), "text", request.field("MSG"), "date", now(), "delivered", "0");
        List<String> replies = new ArrayList<>();
        for (Row chat : unread(user)) {
            replies.add(chat.text("text"));
        }
        return ok(replies.isEmpty() ? "Message received. " + to.text("firm") + " will reply shortly." : String.join("\n", replies));
    }

    private Map<String, Object> chatMessages(Row user) {
        return list(unread(user), chat -> map("MSGID", chat.text("id"), "MSGTEXT", chat.text("text"), "MSGDATE", chat.text("date")));
    }

    /** Messages to the user not yet handed out; handing them out marks them delivered. */
    private List<Row> unread(Row user) {
        List<Row> rows = new ArrayList<>();
        for (Row chat : store.where("chat", "to", user.text("id"))) {
            if (chat.text("delivered").equals("0")) {
                rows.add(chat.set("delivered", "1"));
            }
        }
        return rows;
    }

    private Map<String, Object> notifications(Row user) {
        List<Row> rows = new ArrayList<>();
        for (Row notification : store.table("notification")) {
            if (notification.text("member").equals("0") || notification.text("member").equals(user.text("id"))) {
                rows.add(notification);
            }
        }
        Collections.reverse(rows);
        return list(rows, notification -> map("SMSID", notification.text("id"), "TEXT", notification.text("text")));
    }

    // ---- lists for the forms ----

    private Map<String, Object> memberList(Row user) {
        return list(store.where("member", "parent", user.text("id")), child -> map("FIRMNAME", child.text("firm"),
                "MEMBERNAME", (child.text("fname") + " " + child.text("lname")).trim(), "MOBILENO", child.text("mobile"), "COMMISSION", money(child.number("disc")),
                "BALANCE", money(child.number("bal1")), "MEMBERID", child.text("id"), "MEMBERCODE", child.text("code"), "DMRBAL", money(child.number("bal2"))));
    }

    /** TYPE 3: the top member's bank accounts, 2: the parent's, none: the user's own; after a "Select" row (the app's spinner position 0). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> bankList(Request request, Row user) {
        Row owner = request.field("TYPE").equals("3") ? root(user) : request.field("TYPE").equals("2") ? store.member(user.text("parent")) : user;
        List<Row> banks = owner == null ? List.of() : store.where("bank", "owner", owner.text("id"));
        if (banks.isEmpty()) {
            return ok("No bank accounts found");
        }
        Map<String, Object> reply = list(banks, bank -> map("BANKID", bank.text("id"), "BANKNAME", bank.text("name"), "ACNO", bank.text("acno")));
        ((List<Object>) reply.get("STMSG")).add(0, map("BANKID", "0", "BANKNAME", "Select", "ACNO", ""));
        return reply;
    }

    /** The slabs of pattern PATID; PATID 0 (a retailer's request) is the user's own pattern. */
    private Map<String, Object> discountMatrix(Request request, Row user) {
        String pattern = request.field("PATID").equals("0") ? user.text("pattern") : request.field("PATID");
        if (store.find("pattern", "id", pattern) == null) {
            throw fail("Unknown discount pattern " + request.field("PATID"));
        }
        return list(store.where("slab", "pattern", pattern), slab -> {
            Row operator = store.find("operator", "smscode", slab.text("op"));
            return map("SN", operator == null ? slab.text("op") : operator.text("name"), "DP", slab.text("dp"), "DT", slab.text("dt"));
        });
    }

    private Map<String, Object> dthLists(Request request, Row user) {
        Row operator = operator(request.field("SID"));
        Map<String, List<Object>> lists = new LinkedHashMap<>();
        for (String kind : new String[]{"BT", "CT", "LG"}) {
            lists.put(kind, new ArrayList<>());
        }
        for (Row row : store.where("dthlist", "op", operator.text("smscode"))) {
            String kind = row.text("kind");
            if (lists.containsKey(kind)) {
                lists.get(kind).add(kind.equals("LG") ? map("LID", row.text("id"), "LNM", row.text("name")) : map(kind + "ID", row.text("id"), kind + "NM", row.text("name")));
            }
        }
        if (lists.get("BT").isEmpty()) {
            throw fail("No activation offers for " + operator.text("name"));
        }
        return ok(map("BTL", lists.get("BT"), "CTL", lists.get("CT"), "LGL", lists.get("LG")));
    }

    private Map<String, Object> dthOffers(Request request, Row user) {
        Row operator = operator(request.field("SID"));
        List<Row> rows = new ArrayList<>();
        for (Row offer : store.where("dthoffer", "op", operator.text("smscode"))) {
            if (offer.text("btid").equals(request.field("BTID")) && offer.text("ctid").equals(request.field("CTID"))) {
                rows.add(offer);
            }
        }
        return list(rows, offer -> map("OID", offer.text("id"), "ONM", offer.text("name"), "AMT", offer.text("amount"), "RTD", discount(user, operator, offer.number("amount"))[1]));
    }

    private Map<String, Object> topupReceipt(Request request, Row user) {
        Row order = store.find("topupreq", "id", request.field("ORDID"));
        if (order == null || !(order.text("member").equals(user.text("id")) || order.text("target").equals(user.text("id"))) || order.text("fi").isEmpty()) {
            throw fail("No receipt for order " + request.field("ORDID"));
        }
        return file(order);
    }

    private Map<String, Object> offlineReceipt(Request request, Row user) {
        Row txn = store.find("txn", "trnno", request.field("TRNID"));
        if (txn == null || !txn.text("member").equals(user.text("id")) || txn.text("fi").isEmpty()) {
            throw fail("No receipt for transaction " + request.field("TRNID"));
        }
        return file(txn);
    }

    private Map<String, Object> file(Row row) {
        String type = row.text("ft").startsWith(".") ? row.text("ft") : "." + row.text("ft");
        return ok(map("FN", row.text("fn"), "FT", type, "FI", row.text("fi")));
    }

    // ---- shop ----

    private Map<String, Object> products(Request request, Row user) {
        return list(store.where("product", "cat", request.field("CATID")), product -> map("CATID", num(product.text("cat")), "CATNM", name("category", product.text("cat")),
                "PROID", num(product.text("id")), "PRONM", product.text("name"), "DLRPRC", product.text("dlrprc"), "MRP", product.text("mrp"), "DISC", product.text("disc"),
                "SHPCHG", product.text("shpchg"), "TFN", product.text("tfn"), "IFN", product.text("ifn")));
    }

    private Map<String, Object> productImage(Request request, Row user) {
        Row product = store.find("product", "id", request.field("PROID"));
        if (product == null || product.text("image").isEmpty()) {
            throw fail("No image for product " + request.field("PROID"));
        }
        return ok(map("TFN", product.text(request.field("ITYPE").equals("2") ? "ifn" : "tfn"), "TI", product.text("image")));
    }

    private Map<String, Object> orders(Request request, Row user) {
        String id = request.field("ORDID"), date = request.field("ORDDATE");
        List<Row> rows = new ArrayList<>();
        for (Row order : store.where("order", "member", user.text("id"))) {
            if (id.isEmpty() ? date.isEmpty() || day(order.text("date")) == day(date) : order.text("id").equals(id)) {
                rows.add(order);
            }
        }
        return list(newestFirst(rows, "date"), order -> {
            Row product = store.find("product", "id", order.text("product"));
            return map("ORDID", order.text("id"), "ORDDATE", order.text("date"), "PRONM", product.text("name"), "MRP", product.text("mrp"), "DLRPRC", product.text("dlrprc"),
                    "SHPCHG", product.text("shpchg"), "QTY", order.text("qty"), "TAMT", order.text("amount"), "DISC", product.text("disc"), "STATUS", order.text("status"));
        });
    }

    // ---- helpers ----

    private Row operator(String ref) {
        for (Row candidate : store.table("operator")) {
            if (candidate.text("smscode").equalsIgnoreCase(ref) || candidate.text("id").equals(ref)) {
                return candidate;
            }
        }
        throw fail("Unknown operator " + ref);
    }

    private Row child(Row user, String ref) {
        for (Row candidate : store.where("member", "parent", user.text("id"))) {
            if (candidate.text("id").equals(ref) || candidate.text("code").equalsIgnoreCase(ref) || candidate.text("mobile").equals(ref)) {
                return candidate;
            }
        }
        throw fail("Member " + ref + " not found in your downline");
    }

    private Row root(Row member) {
        for (Row parent = store.member(member.text("parent")); parent != null; parent = store.member(parent.text("parent"))) {
            member = parent;
        }
        return member;
    }

    private void txn(Row user, String trn, Row operator, String number, double amount, String status, Object... more) {
        store.add("txn", "trnno", trn, "member", user.text("id"), "op", operator.text("smscode"), "number", number, "amount", money(amount),
                "status", status, "date", now()).putAll(row(more));
    }

    private String voucher(Row by, Row child, String refno, double amount, String date, String remarks, int wt) {
        String vno = store.nextId("voucher", "vno");
        store.add("voucher", "vno", vno, "by", by.text("id"), "member", child.text("id"), "refno", refno, "amount", money(amount),
                "vdate", date, "remarks", remarks, "wt", wt);
        return vno;
    }

    private void debit(Row user, int wt, double amount, String particulars) {
        if (user.number(wallet(wt)) < amount) {
            throw new Fail("3", "Insufficient balance. Available: Rs " + money(user.number(wallet(wt))));
        }
        store.post(user, wt, -amount, particulars);
    }

    /** The member's discount on a transaction from its pattern's slab for the operator: {rate, rupees}. */
    private String[] discount(Row user, Row operator, double amount) {
        for (Row slab : store.where("slab", "pattern", user.text("pattern"))) {
            if (slab.text("op").equalsIgnoreCase(operator.text("smscode"))) {
                double rupees = slab.text("dt").equals("%") ? round(amount * slab.number("dp") / 100) : Math.min(slab.number("dp"), amount);
                return new String[]{slab.text("dp"), money(rupees)};
            }
        }
        return new String[]{"0", money(0)};
    }

    /** The discount on a transaction, added to the member's redeemable discount: {rate, rupees}. */
    private String[] earnDiscount(Row user, Row operator, double amount) {
        String[] discount = discount(user, operator, amount);
        user.set("disc", money(user.number("disc") + Double.parseDouble(discount[1])));
        return discount;
    }

    /** Wallet 1 or 2 (DMR); wallet 2 needs both members to have one. */
    private int wt(String text, Row member, Row other) {
        int wt = text.equals("2") ? 2 : 1;
        if (wt == 2 && !(member.text("wallets").equals("2") && other.text("wallets").equals("2"))) {
            throw fail("No DMR wallet for " + other.text("firm"));
        }
        return wt;
    }

    private static String walletName(String wt) {
        return wt.equals("2") ? "DMR" : "Regular";
    }

    private String name(String table, String id) {
        Row row = store.find(table, "id", id);
        return row == null ? id : row.text("name");
    }

    private boolean statusMatches(String status, String filter) {
        if (filter.isEmpty() || filter.equals("0") || filter.equalsIgnoreCase("All")) {
            return true;
        }
        Row statusRow = store.find("status", "id", filter);
        return status.equalsIgnoreCase(statusRow == null ? filter : statusRow.text("name"));
    }

    private static double amount(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            if (value > 0 && value < 1e9) {
                return round(value);
            }
        } catch (NumberFormatException ignored) {
        }
        throw fail("Enter a valid amount");
    }

    private static boolean sameAmount(String first, String second) {
        try {
            return Math.abs(Double.parseDouble(first) - Double.parseDouble(second)) < 0.005;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String digits(int count) {
        StringBuilder builder = new StringBuilder();
        builder.append(1 + random.nextInt(9));
        while (builder.length() < count) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    private static List<Row> newestFirst(List<Row> rows, String column) {
        List<Row> out = new ArrayList<>(rows);
        out.sort((first, second) -> stampKey(second.text(column)).compareTo(stampKey(first.text(column))));
        return out;
    }

    /** dd-MM-yyyy HH:mm:ss as a sortable yyyyMMddHHmmss string. */
    private static String stampKey(String stamp) {
        String[] parts = stamp.split("[^0-9]+");
        StringBuilder key = new StringBuilder(String.valueOf(day(stamp)));
        for (int i = 3; i < parts.length; i++) {
            key.append(parts[i].length() < 2 ? "0" + parts[i] : parts[i]);
        }
        return key.toString();
    }

    // ---- response building ----

    static Fail fail(String message) {
        return new Fail("1", message);
    }

    private static Map<String, Object> ok(Object stmsg) {
        return map("STCODE", "0", "STMSG", stmsg);
    }

    /** A success after a money move: the user's balances ride beside STMSG. */
    private Map<String, Object> paid(Row user, String message) {
        Map<String, Object> reply = ok(message);
        reply.putAll(map("BALANCE", balanceText(user), "BAL", balanceText(user), "DISCOUNT", money(user.number("disc")), "OS", money(store.outstanding(user))));
        return reply;
    }

    /** A list answer: STMSG is the array of rows, or STCODE "1" when there are none. */
    private static Map<String, Object> list(List<Row> rows, Function<Row, Map<String, Object>> item) {
        if (rows.isEmpty()) {
            throw fail("No records found");
        }
        List<Object> out = new ArrayList<>();
        for (Row row : rows) {
            out.add(item.apply(row));
        }
        return ok(out);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> row(Object... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return map;
    }

    /** JSON text; <, > and & are written as \\u escapes so the text can sit raw inside XML. */
    static String json(Object value) {
        StringBuilder text = new StringBuilder();
        write(text, value);
        return text.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(out, String.valueOf(entry.getKey()));
                out.append(':');
                write(out, entry.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            String sep = "";
            for (Object item : (Collection<?>) value) {
                out.append(sep);
                write(out, item);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char character : String.valueOf(value).toCharArray()) {
                if (character == '"' || character == '\\') {
                    out.append('\\').append(character);
                } else if (character == '\n') {
                    out.append("\\n");
                } else if (character < 0x20 || character == '<' || character == '>' || character == '&') {
                    out.append(String.format("\\u%04x", (int) character));
                } else {
                    out.append(character);
                }
            }
            out.append('"');
        }
    }
}
