// Stand-in for the app's backend: acts on each <MRREQ> request of stubs/server and answers its MRRESP JSON.
package server;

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

    /** The fields of one {@code <MRREQ>}, by tag, and the web-method it came under. */
    static final class Req {
        private static final Pattern TAG = Pattern.compile("<(\\w+)>(.*?)</\\1>|<(\\w+)\\s*/>", Pattern.DOTALL);
        final String method;
        final Map<String, String> tags = new LinkedHashMap<>();

        Req(String method, String xml) {
            this.method = method;
            Matcher body = Pattern.compile("<MRREQ>(.*)</MRREQ>", Pattern.DOTALL).matcher(xml);
            Matcher m = TAG.matcher(body.find() ? body.group(1) : "");
            while (m.find()) {
                if (m.group(1) != null) tags.putIfAbsent(m.group(1), m.group(2).trim());
                else tags.putIfAbsent(m.group(3), "");
            }
        }

        String s(String tag) {
            return tags.getOrDefault(tag, "");
        }
    }

    private final Store db;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    /** The base URL is the server's own, before which operator links (plan pages) are sent. */
    public Api(Store db, String baseUrl) {
        this.db = db;
        this.baseUrl = baseUrl;
    }

    /** Answers one request with the JSON text {"MRRESP":{...}}. */
    public synchronized String handle(String method, String mrreq) {
        Map<String, Object> resp;
        try {
            resp = answer(new Req(method, mrreq));
        } catch (Fail f) {
            resp = m("STCODE", f.code, "STMSG", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = m("STCODE", "1", "STMSG", "Server error: " + e.getMessage());
        }
        return json(m("MRRESP", resp));
    }

    /** The plan page of the operator with this link: its rows of [plan] as an HTML list, or null. */
    public synchronized String planPage(String link) {
        Row op = db.find("operator", "link", link);
        if (op == null || link.isEmpty()) return null;
        StringBuilder b = new StringBuilder("<html><head><title>" + op.s("name") + " plans</title></head><body><h1>"
                + op.s("name") + " plans</h1><ul>");
        for (Row p : db.where("plan", "op", op.s("smscode"))) {
            b.append("<li>Rs ").append(p.s("amount")).append(" - ").append(p.s("validity")).append(" - ").append(p.s("benefit")).append("</li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    private Map<String, Object> answer(Req q) {
        String type = q.s("REQTYPE");
        switch (type) {
            case "LOGIN": return login(q);
            case "MENQ": return enquiry(q);
            case "FORPAS": return forgotPassword(q);
            case "MREG": return register(q);
            case "TRNST": return transactionStatus(q, auth(q, "UID", "PWD"));
            case "CHPIN": return changePin(q);
            case "LOGOUT": return logout(q, auth(q));
            case "BAL": return balance(auth(q));
            case "MRCH": case "PPB": case "DRCH": return recharge(q, auth(q), type);
            case "OBP": return billPayment(q, auth(q));
            case "DATR": return dthActivation(q, auth(q));
            case "PGP": return gatewayPayment(q, auth(q));
            case "PGTF": return gatewayFailed(q, auth(q));
            case "ECPBUY": return buyProduct(q, auth(q));
            case "TOPUP": return topup(q, auth(q));
            case "DEB": return debitMember(q, auth(q));
            case "RED": return redeem(q, auth(q));
            case "TPR": return topupRequest(q, auth(q));
            case "GTRL": return pendingTopupRequests(auth(q));
            case "TRA": return topupRequestAction(q, auth(q));
            case "TRL": return topupsReceived(q, auth(q));
            case "GTL": return transfers(q, auth(q));
            case "MO": return memberOutstanding(q, auth(q));
            case "LEDGER": return ledger(q, auth(q));
            case "VREP": return voucherReport(q, auth(q));
            case "MVE": return voucherEntry(q, auth(q));
            case "DVE": return deleteVoucher(q, auth(q));
            case "TRNREP": return transactionReport(q, auth(q), q.method.equals("GetOfflineTransactionReport") ? "0" : "1");
            case "OFFTRNREP": return transactionReport(q, auth(q), "0");
            case "LASTRECH": return lastRecharges(auth(q));
            case "CMP": return complaint(q, auth(q));
            case "CMS": return complaintStatus(q, auth(q));
            case "CHPAS": return changePassword(q, auth(q));
            case "CHMOB": return changeMobile(q, auth(q));
            case "EMP": return editProfile(q, auth(q));
            case "WAREQ": return chatSend(q, auth(q));
            case "GWAM": return chatMessages(auth(q));
            case "MDI": return deviceToken(q, auth(q));
            case "GML": return memberList(auth(q));
            case "GSL": auth(q); return list(db.table("operator"), o -> m("SERVICEID", o.s("id"), "SERVICENAME", o.s("name"),
                    "SMSCODE", o.s("smscode"), "SERVICETYPE", o.s("service"), "OPERATORID", o.s("id"), "SERVICEMODE", o.s("mode"), "LINK", o.s("link").isEmpty() ? "" : baseUrl + o.s("link")));
            case "GNL": auth(q); return list(db.table("news"), n -> m("NEWSID", n.s("id"), "NEWS", n.s("text")));
            case "GNOTL": return notifications(auth(q));
            case "GPM": auth(q); return list(db.table("paymode"), p -> m("ID", p.s("id"), "NAME", p.s("name")));
            case "GBL": return bankList(q, auth(q));
            case "GDM": return discountMatrix(q, auth(q));
            case "GPL": auth(q); return list(db.table("pattern"), p -> m("PATTERNID", p.s("id"), "PATTERNNAME", p.s("name")));
            case "GGL": auth(q); return list(db.table("group"), g -> m("GROUPID", g.s("id"), "GROUPNAME", g.s("name")));
            case "GMSL": auth(q); return list(db.where("scheme", "for", q.s("SCMFOR")), s -> m("SCMID", s.s("id"), "SCMNAME", s.s("name")));
            case "DAGBCL": return dthLists(q, auth(q));
            case "DAGOL": return dthOffers(q, auth(q));
            case "GTRR": return topupReceipt(q, auth(q));
            case "OFFTRNREC": return offlineReceipt(q, auth(q));
            case "ECGCL": auth(q); return list(db.table("category"), c -> m("CATID", num(c.s("id")), "CATNM", c.s("name")));
            case "ECGPL": return products(q, auth(q));
            case "ECGPI": return productImage(q, auth(q));
            case "ECOS": return orders(q, auth(q));
            case "": throw fail("Invalid request: no REQTYPE");
            default: throw fail("Unknown request type " + type);
        }
    }

    // ---- sign-in and profile ----

    private Row auth(Req q) {
        return auth(q, "MOBILENO", "SMSPWD");
    }

    private Row auth(Req q, String userTag, String pinTag) {
        Row m = db.find("member", "mobile", q.s(userTag));
        if (m == null || !m.s("pin").equals(q.s(pinTag))) throw new Fail("2", "Invalid mobile number or SMS pin");
        return m;
    }

    private Map<String, Object> login(Req q) {
        String uid = q.s("USERID");
        Row m = db.find("member", "mobile", uid);
        for (Row r : db.table("member")) if (m == null && r.s("code").equalsIgnoreCase(uid)) m = r;
        if (m == null || uid.isEmpty() || !m.s("pwd").equals(q.s("PWD"))) throw fail("Invalid user id or password");
        String logId = db.nextId("loginlog", "id");
        db.add("loginlog", "id", logId, "member", m.s("id"), "login", now(), "logout", "",
                "model", q.s("MODEL"), "os", q.s("OS"), "ver", q.s("VER"));
        Row parent = db.member(m.s("parent"));
        Row pattern = db.find("pattern", "id", m.s("pattern"));
        Map<String, Object> r = ok("Welcome " + m.s("fname") + " " + m.s("lname"));
        r.putAll(m("MRIGHTS", m.s("rights"), "BAL", balanceText(m), "MEMBERCODE", m.s("code"), "FNAME", m.s("fname"),
                "LNAME", m.s("lname"), "BDATE", m.s("bdate"), "COMM", money(m.d("disc")), "CITY", m.s("city"),
                "EMAIL", m.s("email"), "PATTERN", pattern == null ? "" : pattern.s("name"), "FIRM", m.s("firm"),
                "ADD", m.s("addr"), "MOBNO", m.s("mobile"), "SMSPWD", m.s("pin"), "MEMBERTYPE", m.s("level"),
                "MEMBERID", m.s("id"), "LOGINLOGID", logId, "PARENTID", parent == null ? "0" : parent.s("id"),
                "PARENTFIRM", parent == null ? "" : parent.s("firm"), "OS", money(db.outstanding(m)),
                "WT", "2".equals(m.s("wallets")) ? 2 : 1, "DEVID", m.s("devid")));
        // Company contact details, app versions, chat settings and the retailer level (RTLEVEL).
        for (Row s : db.table("setting")) r.put(s.s("key"), s.s("value"));
        return r;
    }

    private Map<String, Object> logout(Req q, Row u) {
        Row log = db.find("loginlog", "id", q.s("LOGINLOGID"));
        if (log == null || !log.s("member").equals(u.s("id")) || !log.s("logout").isEmpty()) throw fail("No open login session " + q.s("LOGINLOGID"));
        log.set("logout", now());
        return ok("Logged out successfully");
    }

    private Map<String, Object> enquiry(Req q) {
        String mobile = q.s("MOBILE");
        if (q.s("FNAME").isEmpty() || !mobile.matches("\\d{10}")) throw fail("Enter the first name and a 10 digit mobile number");
        if (db.find("member", "mobile", mobile) != null) throw fail("Mobile number " + mobile + " is already registered");
        if (db.find("enquiry", "mobile", mobile) != null) throw fail("An enquiry for " + mobile + " is already registered");
        String id = db.nextId("enquiry", "id");
        db.add("enquiry", "id", id, "mtype", q.s("MTYPE"), "firm", q.s("FIRM"), "fname", q.s("FNAME"), "lname", q.s("LNAME"),
                "city", q.s("CITY"), "mobile", mobile, "email", q.s("EMAIL"), "refmobile", q.s("REFMOBILE"), "date", now());
        return ok("Thank you for your enquiry. Enquiry No: " + id + ". We will contact you shortly.");
    }

    private Map<String, Object> forgotPassword(Req q) {
        Row m = db.find("member", "mobile", q.s("MOBILENO"));
        if (m == null || !m.s("pin").equals(q.s("SMSPWD"))) throw fail("Mobile number and SMS pin do not match");
        if (!q.s("EMAIL").isEmpty() && !q.s("EMAIL").equalsIgnoreCase(m.s("email"))) throw fail("Email does not match our records");
        String pwd = digits(6);
        m.set("pwd", pwd);
        return ok("Your password has been reset. New password: " + pwd);
    }

    private Map<String, Object> register(Req q) {
        Row by = db.member(q.s("REGBY"));
        if (by == null) throw new Fail("2", "Invalid registering member");
        int level = num(by.s("level")) + 1;
        Row lv = db.find("level", "id", String.valueOf(level));
        if (level > num(db.setting("RTLEVEL")) || lv == null) throw fail("Retailers cannot register members");
        String mobile = q.s("MOBILE");
        if (q.s("FNAME").isEmpty() || q.s("FIRM").isEmpty() || !mobile.matches("\\d{10}")) throw fail("Enter the firm, first name and a 10 digit mobile number");
        if (db.find("member", "mobile", mobile) != null) throw fail("Mobile number " + mobile + " is already registered");
        String group = q.s("GROUPID"), pattern = q.s("PATTERNID"), scheme = q.s("SCMID").equals("null") ? "" : q.s("SCMID");
        if (!group.isEmpty() && db.find("group", "id", group) == null) throw fail("Select a valid group");
        if (!pattern.isEmpty() && db.find("pattern", "id", pattern) == null) throw fail("Select a valid discount pattern");
        if (!scheme.isEmpty() && db.find("scheme", "id", scheme) == null) throw fail("Select a valid membership scheme");
        String id = db.nextId("member", "id"), code = lv.s("prefix") + (1000 + Integer.parseInt(id));
        String pwd = digits(6), pin = digits(4);
        db.add("member", "id", id, "code", code, "mobile", mobile, "pwd", pwd, "pin", pin, "fname", q.s("FNAME"),
                "lname", q.s("LNAME"), "firm", q.s("FIRM"), "email", q.s("EMAIL"), "city", "", "addr", "", "bdate", "",
                "level", level, "parent", by.s("id"), "wallets", by.s("wallets"), "bal1", money(0), "bal2", money(0),
                "disc", money(0), "pattern", pattern.isEmpty() ? by.s("pattern") : pattern,
                "group", group.isEmpty() ? by.s("group") : group, "scheme", scheme, "rights", lv.s("rights"), "devid", "");
        return ok("Member registered. Member code: " + code + ", login id: " + mobile + ", password: " + pwd + ", SMS pin: " + pin);
    }

    private Map<String, Object> changePassword(Req q, Row u) {
        if (!u.s("pwd").equals(q.s("OLDPWD"))) throw fail("Old password does not match");
        if (q.s("NEWPWD").isEmpty()) throw fail("Enter the new password");
        u.set("pwd", q.s("NEWPWD"));
        return ok("Password changed successfully");
    }

    private Map<String, Object> changePin(Req q) {
        Row u = db.find("member", "mobile", q.s("MOBILENO"));
        if (u == null) throw new Fail("2", "Invalid mobile number or SMS pin");
        if (!u.s("pin").equals(q.s("SMSPWD"))) throw fail("Old SMS pin does not match");
        if (!q.s("NEWPWD").matches("\\d{4,6}")) throw fail("The new SMS pin must have 4 to 6 digits");
        u.set("pin", q.s("NEWPWD"));
        return ok("SMS pin changed successfully");
    }

    private Map<String, Object> changeMobile(Req q, Row u) {
        String mobile = q.s("NEWMOB");
        if (!u.s("mobile").equals(q.s("OLDMOB"))) throw fail("Old mobile number does not match");
        if (!mobile.matches("\\d{10}")) throw fail("Enter a 10 digit new mobile number");
        if (db.find("member", "mobile", mobile) != null) throw fail("Mobile number " + mobile + " is already registered");
        u.set("mobile", mobile);
        return ok("Mobile number changed to " + mobile);
    }

    private Map<String, Object> editProfile(Req q, Row u) {
        if (q.s("FIRM").isEmpty() || q.s("FNAME").isEmpty()) throw fail("Enter the firm and first name");
        u.set("firm", q.s("FIRM")).set("fname", q.s("FNAME")).set("lname", q.s("LNAME")).set("addr", q.s("ADD"));
        if (!q.s("CITY").isEmpty()) u.set("city", q.s("CITY"));
        return ok("Profile updated successfully");
    }

    private Map<String, Object> deviceToken(Req q, Row u) {
        if (q.s("DEVID").isEmpty()) throw fail("No device id");
        u.set("devid", q.s("DEVID"));
        return ok("Device registered");
    }

    private Map<String, Object> balance(Row u) {
        return ok(m("BALANCE", balanceText(u), "BAL", balanceText(u), "DMRBAL", money(u.d("bal2")),
                "DISCOUNT", money(u.d("disc")), "OS", money(db.outstanding(u))));
    }

    // ---- recharges, bills and purchases (paid from the regular wallet) ----

    private Map<String, Object> recharge(Req q, Row u, String type) {
        Row op = operator(q.s("OPCODE"));
        String number = q.s(type.equals("DRCH") ? "CID" : "CMOBNO");
        if (!op.s("mode").equals("1")) throw fail(op.s("name") + " is not an online recharge service");
        if (number.isEmpty()) throw fail("Enter the customer number");
        double amt = amount(q.s("AMT"));
        String trn = db.nextId("txn", "trnno"), what = type.equals("PPB") ? "Bill payment" : "Recharge";
        debit(u, 1, amt, what + " " + op.s("smscode") + " " + number + " Trn " + trn);
        String[] disc = earnDiscount(u, op, amt);
        txn(u, trn, op, number, amt, "Success", "discp", disc[0], "discr", disc[1], "stv", q.s("STV"));
        return paid(u, what + " successful. Trn No: " + trn + ", " + op.s("name") + " " + number + ", Rs " + money(amt));
    }

    private Map<String, Object> billPayment(Req q, Row u) {
        Row op = operator(q.s("OPCODE"));
        if (!op.s("mode").equals("0")) throw fail(op.s("name") + " is not a bill payment service");
        if (q.s("CUSTNO").isEmpty()) throw fail("Enter the customer number");
        double amt = amount(q.s("AMOUNT"));
        String trn = db.nextId("txn", "trnno");
        debit(u, 1, amt, "Bill payment " + op.s("smscode") + " " + q.s("CUSTNO") + " Trn " + trn);
        txn(u, trn, op, q.s("CUSTNO"), amt, "PENDING", "name", q.s("NAME"), "billno", q.s("BILLNO"),
                "email", q.s("EMAIL"), "mobile", q.s("MOBILE"), "discp", "0", "discr", money(0));
        return paid(u, "Bill payment request accepted. Trn No: " + trn + ". Status: PENDING");
    }

    private Map<String, Object> dthActivation(Req q, Row u) {
        Row op = operator(q.s("SID")), offer = null;
        for (Row o : db.where("dthoffer", "id", q.s("OID"))) if (o.s("op").equals(op.s("smscode"))) offer = o;
        if (offer == null) throw fail("Select a valid offer");
        if (q.s("FN").isEmpty() || !q.s("CM").matches("\\d{10}")) throw fail("Enter the customer name and a 10 digit mobile number");
        int count = Math.max(1, num(q.s("TC")));
        double amt = round(offer.d("amount") * count);
        String trn = db.nextId("txn", "trnno");
        debit(u, 1, amt, "DTH activation " + op.s("smscode") + " " + offer.s("name") + " Trn " + trn);
        String[] disc = earnDiscount(u, op, amt);
        txn(u, trn, op, q.s("CM"), amt, "PENDING", "name", (q.s("FN") + " " + q.s("LN")).trim(), "billno", offer.s("name"),
                "email", q.s("CE"), "mobile", q.s("CM"), "discp", disc[0], "discr", disc[1], "remark", String.join(", ",
                        "box " + q.s("BTID"), "connection " + q.s("CTID"), "language " + q.s("LID"), q.s("ADR"), q.s("CITY"),
                        q.s("PC"), "state " + q.s("STID")));
        return paid(u, "DTH activation request registered. Trn No: " + trn);
    }

    /** A recharge to be paid through the payment gateway: recorded as pending, nothing debited. */
    private Map<String, Object> gatewayPayment(Req q, Row u) {
        Row op = operator(q.s("OPCODE"));
        double amt = amount(q.s("AMT"));
        String trn = db.nextId("txn", "trnno");
        txn(u, trn, op, q.s("CMOBNO"), amt, "PENDING", "pg", "1", "billno", q.s("BOOKID"), "discp", "0", "discr", money(0),
                "stv", q.s("STV"));
        return paid(u, "Payment gateway transaction started. Trn No: " + trn);
    }

    /** PGTRNID names the pending gateway transaction by number or, failing that, by amount. */
    private Map<String, Object> gatewayFailed(Req q, Row u) {
        String ref = q.s("PGTRNID");
        Row t = null;
        for (Row r : db.where("txn", "member", u.s("id"))) {
            if (r.s("pg").equals("1") && r.s("status").equals("PENDING") && (r.s("trnno").equals(ref) || sameAmount(r.s("amount"), ref))) t = r;
        }
        if (t == null) throw fail("No pending payment gateway transaction " + ref);
        t.set("status", "Failed").set("remark", q.s("STATUSMSG"));
        return ok("Transaction " + t.s("trnno") + " marked failed: " + q.s("STATUSMSG"));
    }

    private Map<String, Object> buyProduct(Req q, Row u) {
        Row p = db.find("product", "id", q.s("PROID"));
        if (p == null) throw fail("Product not found");
        int qty = num(q.s("QTY"));
        if (qty < 1) throw fail("Enter a valid quantity");
        if (q.s("CNAME").isEmpty() || !q.s("CMOB").matches("\\d{10}") || q.s("CSADD").isEmpty()) throw fail("Enter the customer name, a 10 digit mobile number and the shipping address");
        double amt = round(p.d("dlrprc") * qty + p.d("shpchg"));
        String id = db.nextId("order", "id");
        debit(u, 1, amt, "Order " + id + " " + p.s("name") + " x " + qty);
        db.add("order", "id", id, "member", u.s("id"), "product", p.s("id"), "qty", qty, "amount", money(amt),
                "cname", q.s("CNAME"), "cmob", q.s("CMOB"), "cemail", q.s("CEMAIL"), "cadd", q.s("CADD"), "csadd", q.s("CSADD"),
                "ofor", q.s("OFOR"), "date", now(), "status", "Pending");
        return paid(u, "Order placed. Order Id: " + id + ", amount Rs " + money(amt));
    }

    // ---- balance transfers between a member and its downline ----

    private Map<String, Object> topup(Req q, Row u) {
        Row c = child(u, q.s("MEMBERCODE"));
        double amt = amount(q.s("AMOUNT"));
        int wt = wt(q.s("WT"), u, c);
        debit(u, wt, amt, "Topup to " + c.s("code") + " " + c.s("firm"));
        db.post(c, wt, amt, "Topup from " + u.s("code") + " " + u.s("firm"));
        db.add("transfer", "kind", "TOPUP", "from", u.s("id"), "to", c.s("id"), "amount", money(amt), "wt", wt, "date", now(), "order", "");
        if (q.s("GV").equals("1")) voucher(u, c, "TOPUP", amt, normalDate(now()), "Voucher for topup", wt);
        return paid(u, "Topup of Rs " + money(amt) + " to " + c.s("firm") + " (" + c.s("code") + ") successful");
    }

    private Map<String, Object> debitMember(Req q, Row u) {
        Row c = child(u, q.s("MEMBERCODE"));
        double amt = amount(q.s("AMOUNT"));
        int wt = wt(q.s("WT"), u, c);
        if (c.d(wallet(wt)) < amt) throw new Fail("3", c.s("firm") + " has only Rs " + money(c.d(wallet(wt))));
        String reason = q.s("REASON").isEmpty() ? "" : ": " + q.s("REASON");
        db.post(c, wt, -amt, "Debited by " + u.s("code") + reason);
        db.post(u, wt, amt, "Debit from " + c.s("code") + " " + c.s("firm") + reason);
        db.add("transfer", "kind", "DEBIT", "from", c.s("id"), "to", u.s("id"), "amount", money(amt), "wt", wt, "date", now(), "order", "");
        return paid(u, "Rs " + money(amt) + " debited from " + c.s("firm") + " (" + c.s("code") + ")");
    }

    private Map<String, Object> redeem(Req q, Row u) {
        double amt = amount(q.s("AMT"));
        if (amt > u.d("disc")) throw fail("You can redeem up to Rs " + money(u.d("disc")));
        u.set("disc", money(u.d("disc") - amt));
        db.post(u, 1, amt, "Discount redeemed");
        return paid(u, "Rs " + money(amt) + " discount moved to your balance");
    }

    /** A request to the parent (OT 1) or the top member (OT 2) for balance paid by bank or cash. */
    private Map<String, Object> topupRequest(Req q, Row u) {
        Row mode = db.find("paymode", "id", q.s("PAYMODE"));
        if (mode == null) throw fail("Select a payment mode");
        double amt = amount(q.s("AMOUNT"));
        int wt = wt(q.s("WT"), u, u);
        Row target = q.s("OT").equals("2") ? root(u) : db.member(u.s("parent"));
        if (target == null || target == u) throw fail("There is no one to send the request to");
        Row bank = db.find("bank", "id", q.s("BID"));
        if (bank == null && !q.s("BID").isEmpty() && !q.s("BID").equals("0")) throw fail("Select a valid bank");
        Row group = db.find("group", "id", u.s("group"));
        double discper = group == null ? 0 : group.d("disc");
        String id = db.nextId("topupreq", "id");
        db.add("topupreq", "id", id, "member", u.s("id"), "target", target.s("id"), "amount", money(amt), "mode", mode.s("id"),
                "bank", bank == null ? "0" : bank.s("id"), "remarks", q.s("REM"), "wt", wt, "acno", q.s("ACNO"),
                "fn", q.s("FN"), "ft", q.s("FT"), "fi", q.s("FI"), "date", now(), "status", "Pending", "topupamt", "",
                "topupdate", "", "topupby", "", "discper", discper, "discrs", money(amt * discper / 100));
        return ok("Topup request sent to " + target.s("firm") + ". Order Id: " + id);
    }

    private Map<String, Object> pendingTopupRequests(Row u) {
        List<Row> pending = new ArrayList<>();
        for (Row o : db.where("topupreq", "target", u.s("id"))) if (o.s("status").equals("Pending")) pending.add(o);
        return list(pending, o -> {
            Row r = db.member(o.s("member")), bank = db.find("bank", "id", o.s("bank"));
            return m("FIRMNAME", r.s("firm"), "ORDERID", o.s("id"), "ORDERAMT", o.s("amount"), "MEMBERCODE", r.s("code"),
                    "TOPUPAMT", money(o.d("amount") + o.d("discrs")), "BANKNAME", bank == null ? "" : bank.s("name"),
                    "PAYMENTMODE", name("paymode", o.s("mode")), "DISCPER", o.s("discper"), "DISCRS", o.s("discrs"),
                    "ORDERDATE", o.s("date"), "WT", o.s("wt"), "WTN", walletName(o.s("wt")), "FILE", o.s("fi").isEmpty() ? 0 : 1);
        });
    }

    /** ACTION 1 accepts (moves AMOUNT to the requester, a voucher records the payment), 9 rejects. */
    private Map<String, Object> topupRequestAction(Req q, Row u) {
        Row o = db.find("topupreq", "id", q.s("ORDERID"));
        if (o == null || !o.s("target").equals(u.s("id")) || !o.s("status").equals("Pending")) throw fail("Topup request " + q.s("ORDERID") + " is not pending with you");
        Row r = db.member(o.s("member"));
        int wt = num(o.s("wt"));
        switch (q.s("ACTION")) {
            case "1":
                double amt = amount(q.s("AMOUNT"));
                debit(u, wt, amt, "Topup request " + o.s("id") + " to " + r.s("code") + " " + r.s("firm"));
                db.post(r, wt, amt, "Topup request " + o.s("id") + " accepted by " + u.s("code"));
                db.add("transfer", "kind", "TOPUP", "from", u.s("id"), "to", r.s("id"), "amount", money(amt), "wt", wt, "date", now(), "order", o.s("id"));
                voucher(u, r, o.s("id"), amt, normalDate(now()), "Topup request " + o.s("id"), wt);
                o.set("status", "Accepted").set("topupamt", money(amt)).set("topupdate", now()).set("topupby", u.s("id")).set("reply", q.s("REM"));
                return paid(u, "Topup request " + o.s("id") + " accepted. Rs " + money(amt) + " sent to " + r.s("firm"));
            case "9":
                o.set("status", "Rejected").set("topupdate", now()).set("topupby", u.s("id")).set("reply", q.s("REM"));
                return ok("Topup request " + o.s("id") + " rejected");
            default:
                throw fail("Unknown action " + q.s("ACTION"));
        }
    }

    // ---- reports ----

    private Map<String, Object> topupsReceived(Req q, Row u) {
        List<Row> got = new ArrayList<>();
        for (Row t : db.where("transfer", "to", u.s("id"))) if (t.s("kind").equals("TOPUP") && inRange(t.s("date"), q.s("FDT"), q.s("TDT"))) got.add(t);
        return list(newestFirst(got, "date"), t -> {
            Row o = t.s("order").isEmpty() ? null : db.find("topupreq", "id", t.s("order"));
            return m("ORDERDATE", o == null ? t.s("date") : o.s("date"), "ORDERAMT", o == null ? t.s("amount") : o.s("amount"),
                    "PAYMENTMODE", o == null ? "Direct topup" : name("paymode", o.s("mode")), "TOPUPDATE", t.s("date"),
                    "TOPUPAMT", t.s("amount"), "TOPUPBY", db.member(t.s("from")).s("firm"), "WTN", walletName(t.s("wt")));
        });
    }

    /** Transfers between the user and one member of its downline (or all of them), with their total. */
    private Map<String, Object> transfers(Req q, Row u) {
        Row c = q.s("MEMBERCODE").isEmpty() ? null : child(u, q.s("MEMBERCODE"));
        String me = u.s("id");
        List<Row> rows = new ArrayList<>();
        double total = 0;
        for (Row t : db.table("transfer")) {
            String other = t.s("from").equals(me) ? t.s("to") : t.s("to").equals(me) ? t.s("from") : null;
            if (other == null || (c != null && !other.equals(c.s("id"))) || !inRange(t.s("date"), q.s("FDT"), q.s("TDT"))) continue;
            rows.add(t);
            total += t.d("amount");
        }
        Map<String, Object> r = list(newestFirst(rows, "date"), t -> {
            Row other = db.member(t.s("from").equals(me) ? t.s("to") : t.s("from"));
            String kind = t.s("kind").equals("DEBIT") ? "Debit" : t.s("from").equals(me) ? "Topup given" : "Topup received";
            return m("TRNDATE", t.s("date"), "MEMBERCODE", other.s("code"), "FIRMNAME", other.s("firm"), "AMOUNT", t.s("amount"),
                    "TYPE", kind, "WT", t.s("wt"), "WTN", walletName(t.s("wt")));
        });
        r.put("TOTALAMT", money(total));
        return r;
    }

    private Map<String, Object> memberOutstanding(Req q, Row u) {
        List<Row> members = q.s("MCODE").isEmpty() ? db.where("member", "parent", u.s("id")) : List.of(child(u, q.s("MCODE")));
        int wt = q.s("WT").equals("2") ? 2 : 1;
        return list(members, c -> {
            double[] a = db.account(u.s("id"), c.s("id"), wt);
            return m("MEMBERID", c.s("id"), "MEMBERCODE", c.s("code"), "FIRMNAME", c.s("firm"), "REFILL", money(a[0]),
                    "RECEIVED", money(a[1]), "DEBIT", money(a[2]), "OUTSTANDING", money(a[0] - a[1] - a[2]), "BAL", money(c.d(wallet(wt))));
        });
    }

    private Map<String, Object> ledger(Req q, Row u) {
        Row m = q.s("MEMBERCODE").isEmpty() ? u : child(u, q.s("MEMBERCODE"));
        String wt = q.s("WT").equals("2") ? "2" : "1";
        List<Row> rows = new ArrayList<>();
        for (Row l : db.where("ledger", "member", m.s("id"))) if (l.s("wt").equals(wt) && inRange(l.s("date"), q.s("FDT"), q.s("TDT"))) rows.add(l);
        return list(rows, l -> m("TRNDATE", l.s("date"), "PARTICULARS", l.s("particulars"), "CRAMT", l.s("cr"),
                "DRAMT", l.s("dr"), "BALANCE", l.s("bal")));
    }

    private Map<String, Object> voucherReport(Req q, Row u) {
        String ref = q.s("MEMBERCODE");
        Row c = ref.isEmpty() || ref.equals("0") ? null : child(u, ref);
        String wt = q.s("WT").equals("2") ? "2" : "1";
        List<Row> rows = new ArrayList<>();
        for (Row v : db.where("voucher", "by", u.s("id"))) {
            if ((c == null || v.s("member").equals(c.s("id"))) && v.s("wt").equals(wt) && inRange(v.s("vdate"), q.s("FDT"), q.s("TDT"))) rows.add(v);
        }
        return list(rows, v -> {
            Row mem = db.member(v.s("member"));
            return m("VOUCHERNO", v.s("vno"), "MEMBERCODE", mem.s("code"), "FIRMNAME", mem.s("firm"), "VOUCHERDATE", v.s("vdate"),
                    "REFNO", v.s("refno"), "AMOUNT", v.s("amount"), "REMARKS", v.s("remarks"));
        });
    }

    private Map<String, Object> voucherEntry(Req q, Row u) {
        Row c = child(u, q.s("MEMBERCODE"));
        double amt = amount(q.s("AMOUNT"));
        String date = normalDate(q.s("VDATE"));
        if (date.isEmpty()) throw fail("Enter a valid voucher date");
        int wt = wt(q.s("WT"), u, c);
        String vno = voucher(u, c, q.s("REFNO"), amt, date, q.s("REMARKS"), wt);
        return ok("Voucher " + vno + " saved: Rs " + money(amt) + " received from " + c.s("firm") + ". Outstanding: Rs "
                + money(db.outstanding(u.s("id"), c.s("id"), wt)));
    }

    private Map<String, Object> deleteVoucher(Req q, Row u) {
        Row v = db.find("voucher", "vno", q.s("VNO"));
        if (v == null || !v.s("by").equals(u.s("id"))) throw fail("Voucher " + q.s("VNO") + " not found");
        db.table("voucher").remove(v);
        return ok("Voucher " + q.s("VNO") + " deleted");
    }

    /** Recharges (mode "1") or bill payments (mode "0"); an operator filter overrides the mode. */
    private Map<String, Object> transactionReport(Req q, Row u, String mode) {
        String opRef = q.s("SERSMSCODE");
        Row op = opRef.isEmpty() || opRef.equals("0") ? null : operator(opRef);
        List<Row> rows = new ArrayList<>();
        for (Row t : db.where("txn", "member", u.s("id"))) {
            Row tOp = db.find("operator", "smscode", t.s("op"));
            boolean kind = op == null ? tOp != null && tOp.s("mode").equals(mode) : op == tOp;
            if (kind && statusMatches(t.s("status"), q.s("STATUS")) && inRange(t.s("date"), q.s("FDT"), q.s("TDT"))) rows.add(t);
        }
        return list(newestFirst(rows, "date"), this::txnRow);
    }

    private Map<String, Object> lastRecharges(Row u) {
        List<Row> rows = new ArrayList<>();
        for (Row t : newestFirst(db.where("txn", "member", u.s("id")), "date")) {
            Row op = db.find("operator", "smscode", t.s("op"));
            if (rows.size() < 10 && op != null && op.s("mode").equals("1")) rows.add(t);
        }
        return list(rows, this::txnRow);
    }

    private Map<String, Object> transactionStatus(Req q, Row u) {
        String trn = q.s("TRNNO"), cno = q.s("CNO");
        if (trn.isEmpty() && cno.isEmpty()) throw fail("Enter a transaction number or customer number");
        List<Row> rows = new ArrayList<>();
        for (Row t : db.where("txn", "member", u.s("id"))) if (trn.isEmpty() ? t.s("number").equals(cno) : t.s("trnno").equals(trn)) rows.add(t);
        if (rows.isEmpty()) throw fail("Transaction not found");
        return list(newestFirst(rows, "date"), this::txnRow);
    }

    /** One transaction under every key the report screens read. */
    private Map<String, Object> txnRow(Row t) {
        Row op = db.find("operator", "smscode", t.s("op"));
        String opName = op == null ? t.s("op") : op.s("name"), status = t.s("status");
        return m("TRNNO", t.s("trnno"), "TRNID", t.s("trnno"), "TRNDATE", t.s("date"), "CUSTOMERMOBILE", t.s("number"),
                "CUSTNO", t.s("number"), "CSTNO", t.s("number"), "CSTMOB", t.s("mobile"), "CSTNAME", t.s("name"),
                "CSTEML", t.s("email"), "CSTBILLNO", t.s("billno"), "AMOUNT", t.s("amount"), "AMT", t.s("amount"),
                "STATUSTEXT", status, "STATUS", status, "STTEXT", status, "STATUSMSG", t.s("remark").isEmpty() ? status : t.s("remark"),
                "SERVICENAME", opName, "SERNAME", opName, "SERVICEID", op == null ? "" : op.s("service"),
                "SERID", op == null ? "" : op.s("service"), "SERVICETYPE", op == null ? "" : op.s("type"),
                "SERTYPE", op == null ? "" : op.s("type"), "OPRID", op == null ? "" : op.s("id"), "OPRI", op == null ? "" : op.s("id"),
                "RTDP", t.s("discp"), "RTDR", t.s("discr"), "FILE", t.s("fi").isEmpty() ? 0 : 1);
    }

    // ---- complaints, chat, notifications ----

    private Map<String, Object> complaint(Req q, Row u) {
        if (q.s("CDTL").isEmpty()) throw fail("Enter the complaint details");
        String id = db.nextId("complaint", "id");
        db.add("complaint", "id", id, "member", u.s("id"), "type", q.s("CTYPE"), "detail", q.s("CDTL"), "date", now(), "status", "Open", "reply", "");
        return ok("Complaint registered. Complaint Id: " + id);
    }

    private Map<String, Object> complaintStatus(Req q, Row u) {
        String id = q.s("CID"), date = q.s("CDATE");
        List<Row> rows = new ArrayList<>();
        for (Row c : db.where("complaint", "member", u.s("id"))) {
            if (id.isEmpty() ? date.isEmpty() || day(c.s("date")) == day(date) : c.s("id").equals(id)) rows.add(c);
        }
        return list(newestFirst(rows, "date"), c -> m("COMPLAINTID", c.s("id"), "COMPLAINTDATE", c.s("date"),
                "COMPLAINTTYPE", name("ctype", c.s("type")), "DESCRIPTION", c.s("detail"), "STATUS", c.s("status"), "REPLY", c.s("reply")));
    }

    /** Stores the user's message to its parent and answers with the parent's unread messages. */
    private Map<String, Object> chatSend(Req q, Row u) {
        Row to = db.member(u.s("parent"));
        if (q.s("MSG").isEmpty()) throw fail("Enter a message");
        if (to == null) throw fail("Chat is not available for this member");
        db.add("chat", "id", db.nextId("chat", "id"), "from", u.s("id"), "to", to.s("id"), "text", q.s("MSG"), "date", now(), "delivered", "0");
        List<String> replies = new ArrayList<>();
        for (Row c : unread(u)) replies.add(c.s("text"));
        return ok(replies.isEmpty() ? "Message received. " + to.s("firm") + " will reply shortly." : String.join("\n", replies));
    }

    private Map<String, Object> chatMessages(Row u) {
        return list(unread(u), c -> m("MSGID", c.s("id"), "MSGTEXT", c.s("text"), "MSGDATE", c.s("date")));
    }

    /** Messages to the user not yet handed out; handing them out marks them delivered. */
    private List<Row> unread(Row u) {
        List<Row> rows = new ArrayList<>();
        for (Row c : db.where("chat", "to", u.s("id"))) {
            if (c.s("delivered").equals("0")) rows.add(c.set("delivered", "1"));
        }
        return rows;
    }

    private Map<String, Object> notifications(Row u) {
        List<Row> rows = new ArrayList<>();
        for (Row n : db.table("notification")) if (n.s("member").equals("0") || n.s("member").equals(u.s("id"))) rows.add(n);
        Collections.reverse(rows);
        return list(rows, n -> m("SMSID", n.s("id"), "TEXT", n.s("text")));
    }

    // ---- lists for the forms ----

    private Map<String, Object> memberList(Row u) {
        return list(db.where("member", "parent", u.s("id")), c -> m("FIRMNAME", c.s("firm"),
                "MEMBERNAME", (c.s("fname") + " " + c.s("lname")).trim(), "MOBILENO", c.s("mobile"), "COMMISSION", money(c.d("disc")),
                "BALANCE", money(c.d("bal1")), "MEMBERID", c.s("id"), "MEMBERCODE", c.s("code"), "DMRBAL", money(c.d("bal2"))));
    }

    /** TYPE 3: the top member's bank accounts, 2: the parent's, none: the user's own; after a "Select" row (the app's spinner position 0). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> bankList(Req q, Row u) {
        Row owner = q.s("TYPE").equals("3") ? root(u) : q.s("TYPE").equals("2") ? db.member(u.s("parent")) : u;
        List<Row> banks = owner == null ? List.of() : db.where("bank", "owner", owner.s("id"));
        if (banks.isEmpty()) return ok("No bank accounts found");
        Map<String, Object> r = list(banks, b -> m("BANKID", b.s("id"), "BANKNAME", b.s("name"), "ACNO", b.s("acno")));
        ((List<Object>) r.get("STMSG")).add(0, m("BANKID", "0", "BANKNAME", "Select", "ACNO", ""));
        return r;
    }

    /** The slabs of pattern PATID; PATID 0 (a retailer's request) is the user's own pattern. */
    private Map<String, Object> discountMatrix(Req q, Row u) {
        String pattern = q.s("PATID").equals("0") ? u.s("pattern") : q.s("PATID");
        if (db.find("pattern", "id", pattern) == null) throw fail("Unknown discount pattern " + q.s("PATID"));
        return list(db.where("slab", "pattern", pattern), s -> {
            Row op = db.find("operator", "smscode", s.s("op"));
            return m("SN", op == null ? s.s("op") : op.s("name"), "DP", s.s("dp"), "DT", s.s("dt"));
        });
    }

    private Map<String, Object> dthLists(Req q, Row u) {
        Row op = operator(q.s("SID"));
        Map<String, List<Object>> lists = new LinkedHashMap<>();
        for (String kind : new String[]{"BT", "CT", "LG"}) lists.put(kind, new ArrayList<>());
        for (Row r : db.where("dthlist", "op", op.s("smscode"))) {
            String k = r.s("kind");
            if (lists.containsKey(k)) lists.get(k).add(k.equals("LG") ? m("LID", r.s("id"), "LNM", r.s("name")) : m(k + "ID", r.s("id"), k + "NM", r.s("name")));
        }
        if (lists.get("BT").isEmpty()) throw fail("No activation offers for " + op.s("name"));
        return ok(m("BTL", lists.get("BT"), "CTL", lists.get("CT"), "LGL", lists.get("LG")));
    }

    private Map<String, Object> dthOffers(Req q, Row u) {
        Row op = operator(q.s("SID"));
        List<Row> rows = new ArrayList<>();
        for (Row o : db.where("dthoffer", "op", op.s("smscode"))) if (o.s("btid").equals(q.s("BTID")) && o.s("ctid").equals(q.s("CTID"))) rows.add(o);
        return list(rows, o -> m("OID", o.s("id"), "ONM", o.s("name"), "AMT", o.s("amount"), "RTD", discount(u, op, o.d("amount"))[1]));
    }

    private Map<String, Object> topupReceipt(Req q, Row u) {
        Row o = db.find("topupreq", "id", q.s("ORDID"));
        if (o == null || !(o.s("member").equals(u.s("id")) || o.s("target").equals(u.s("id"))) || o.s("fi").isEmpty()) throw fail("No receipt for order " + q.s("ORDID"));
        return file(o);
    }

    private Map<String, Object> offlineReceipt(Req q, Row u) {
        Row t = db.find("txn", "trnno", q.s("TRNID"));
        if (t == null || !t.s("member").equals(u.s("id")) || t.s("fi").isEmpty()) throw fail("No receipt for transaction " + q.s("TRNID"));
        return file(t);
    }

    private Map<String, Object> file(Row r) {
        String type = r.s("ft").startsWith(".") ? r.s("ft") : "." + r.s("ft");
        return ok(m("FN", r.s("fn"), "FT", type, "FI", r.s("fi")));
    }

    // ---- shop ----

    private Map<String, Object> products(Req q, Row u) {
        return list(db.where("product", "cat", q.s("CATID")), p -> m("CATID", num(p.s("cat")), "CATNM", name("category", p.s("cat")),
                "PROID", num(p.s("id")), "PRONM", p.s("name"), "DLRPRC", p.s("dlrprc"), "MRP", p.s("mrp"), "DISC", p.s("disc"),
                "SHPCHG", p.s("shpchg"), "TFN", p.s("tfn"), "IFN", p.s("ifn")));
    }

    private Map<String, Object> productImage(Req q, Row u) {
        Row p = db.find("product", "id", q.s("PROID"));
        if (p == null || p.s("image").isEmpty()) throw fail("No image for product " + q.s("PROID"));
        return ok(m("TFN", p.s(q.s("ITYPE").equals("2") ? "ifn" : "tfn"), "TI", p.s("image")));
    }

    private Map<String, Object> orders(Req q, Row u) {
        String id = q.s("ORDID"), date = q.s("ORDDATE");
        List<Row> rows = new ArrayList<>();
        for (Row o : db.where("order", "member", u.s("id"))) {
            if (id.isEmpty() ? date.isEmpty() || day(o.s("date")) == day(date) : o.s("id").equals(id)) rows.add(o);
        }
        return list(newestFirst(rows, "date"), o -> {
            Row p = db.find("product", "id", o.s("product"));
            return m("ORDID", o.s("id"), "ORDDATE", o.s("date"), "PRONM", p.s("name"), "MRP", p.s("mrp"), "DLRPRC", p.s("dlrprc"),
                    "SHPCHG", p.s("shpchg"), "QTY", o.s("qty"), "TAMT", o.s("amount"), "DISC", p.s("disc"), "STATUS", o.s("status"));
        });
    }

    // ---- helpers ----

    private Row operator(String ref) {
        for (Row o : db.table("operator")) if (o.s("smscode").equalsIgnoreCase(ref) || o.s("id").equals(ref)) return o;
        throw fail("Unknown operator " + ref);
    }

    private Row child(Row u, String ref) {
        for (Row c : db.where("member", "parent", u.s("id"))) {
            if (c.s("id").equals(ref) || c.s("code").equalsIgnoreCase(ref) || c.s("mobile").equals(ref)) return c;
        }
        throw fail("Member " + ref + " not found in your downline");
    }

    private Row root(Row m) {
        for (Row p = db.member(m.s("parent")); p != null; p = db.member(p.s("parent"))) m = p;
        return m;
    }

    private void txn(Row u, String trn, Row op, String number, double amt, String status, Object... more) {
        db.add("txn", "trnno", trn, "member", u.s("id"), "op", op.s("smscode"), "number", number, "amount", money(amt),
                "status", status, "date", now()).putAll(row(more));
    }

    private String voucher(Row by, Row c, String refno, double amt, String date, String remarks, int wt) {
        String vno = db.nextId("voucher", "vno");
        db.add("voucher", "vno", vno, "by", by.s("id"), "member", c.s("id"), "refno", refno, "amount", money(amt),
                "vdate", date, "remarks", remarks, "wt", wt);
        return vno;
    }

    private void debit(Row u, int wt, double amt, String particulars) {
        if (u.d(wallet(wt)) < amt) throw new Fail("3", "Insufficient balance. Available: Rs " + money(u.d(wallet(wt))));
        db.post(u, wt, -amt, particulars);
    }

    /** The member's discount on a transaction from its pattern's slab for the operator: {rate, rupees}. */
    private String[] discount(Row u, Row op, double amt) {
        for (Row s : db.where("slab", "pattern", u.s("pattern"))) {
            if (s.s("op").equalsIgnoreCase(op.s("smscode"))) {
                double rs = s.s("dt").equals("%") ? round(amt * s.d("dp") / 100) : Math.min(s.d("dp"), amt);
                return new String[]{s.s("dp"), money(rs)};
            }
        }
        return new String[]{"0", money(0)};
    }

    /** The discount on a transaction, added to the member's redeemable discount: {rate, rupees}. */
    private String[] earnDiscount(Row u, Row op, double amt) {
        String[] disc = discount(u, op, amt);
        u.set("disc", money(u.d("disc") + Double.parseDouble(disc[1])));
        return disc;
    }

    /** Wallet 1 or 2 (DMR); wallet 2 needs both members to have one. */
    private int wt(String text, Row a, Row b) {
        int wt = text.equals("2") ? 2 : 1;
        if (wt == 2 && !(a.s("wallets").equals("2") && b.s("wallets").equals("2"))) throw fail("No DMR wallet for " + b.s("firm"));
        return wt;
    }

    private static String walletName(String wt) {
        return wt.equals("2") ? "DMR" : "Regular";
    }

    private String name(String table, String id) {
        Row r = db.find(table, "id", id);
        return r == null ? id : r.s("name");
    }

    private boolean statusMatches(String status, String filter) {
        if (filter.isEmpty() || filter.equals("0") || filter.equalsIgnoreCase("All")) return true;
        Row s = db.find("status", "id", filter);
        return status.equalsIgnoreCase(s == null ? filter : s.s("name"));
    }

    private static double amount(String text) {
        try {
            double v = Double.parseDouble(text.trim());
            if (v > 0 && v < 1e9) return round(v);
        } catch (NumberFormatException ignored) {
        }
        throw fail("Enter a valid amount");
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return Math.abs(Double.parseDouble(a) - Double.parseDouble(b)) < 0.005;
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

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        b.append(1 + random.nextInt(9));
        while (b.length() < n) b.append(random.nextInt(10));
        return b.toString();
    }

    private static List<Row> newestFirst(List<Row> rows, String col) {
        List<Row> out = new ArrayList<>(rows);
        out.sort((a, b) -> stampKey(b.s(col)).compareTo(stampKey(a.s(col))));
        return out;
    }

    /** dd-MM-yyyy HH:mm:ss as a sortable yyyyMMddHHmmss string. */
    private static String stampKey(String stamp) {
        String[] p = stamp.split("[^0-9]+");
        StringBuilder b = new StringBuilder(String.valueOf(day(stamp)));
        for (int i = 3; i < p.length; i++) b.append(p[i].length() < 2 ? "0" + p[i] : p[i]);
        return b.toString();
    }

    // ---- response building ----

    static Fail fail(String message) {
        return new Fail("1", message);
    }

    private static Map<String, Object> ok(Object stmsg) {
        return m("STCODE", "0", "STMSG", stmsg);
    }

    /** A success after a money move: the user's balances ride beside STMSG. */
    private Map<String, Object> paid(Row u, String message) {
        Map<String, Object> r = ok(message);
        r.putAll(m("BALANCE", balanceText(u), "BAL", balanceText(u), "DISCOUNT", money(u.d("disc")), "OS", money(db.outstanding(u))));
        return r;
    }

    /** A list answer: STMSG is the array of rows, or STCODE "1" when there are none. */
    private static Map<String, Object> list(List<Row> rows, Function<Row, Map<String, Object>> item) {
        if (rows.isEmpty()) throw fail("No records found");
        List<Object> out = new ArrayList<>();
        for (Row r : rows) out.add(item.apply(r));
        return ok(out);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, String> row(Object... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], String.valueOf(kv[i + 1]));
        return map;
    }

    /** JSON text; <, > and & are written as \\u escapes so the text can sit raw inside XML. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object v : (Collection<?>) o) {
                b.append(sep);
                write(b, v);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20 || c == '<' || c == '>' || c == '&') b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
