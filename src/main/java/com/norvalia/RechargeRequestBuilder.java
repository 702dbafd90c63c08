/*
 * Assembles request messages as XML-shaped strings, each wrapped in an MRREQ element whose REQTYPE
 * child names the operation. Most builders read two values from AppConfig: getSessionKey() goes
 * into MOBILENO and getMerchantId() into SMSPWD, so both must be set before those builders run.
 * The login, forgot-password, member-enquiry, member-registration, change-PIN and transit builders
 * fill their identity fields differently. Every method is static, keeps no state and returns a new
 * string whose element order is fixed by the concatenation. Caller text is trimmed, and chosen
 * free-text fields also pass through TextUtils.htmlEncode.
 */
package com.norvalia;

import android.text.TextUtils;

import com.norvalia.beans.AppConfig;

/**
 * Has no fields and only static methods, so callers never need an instance. Any String argument
 * that gets trim() or equals() called on it throws NullPointerException when null. The same
 * happens when an AppConfig getter that gets trimmed returns null.
 */
public class RechargeRequestBuilder {
    /**
     * Sends REQTYPE GTRL with only the shared credential pair. With no arguments, its output
     * changes only when the AppConfig values change.
     */
    public static String buildTrialLimitRequest() {
        return "<MRREQ>" +
                "<REQTYPE>GTRL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds a RED request whose AMT is gv in Java's default double-to-text form. For example, 250
     * becomes 250.0, and 12000000 becomes 1.2E7 because values of 10^7 or more switch to exponent
     * notation.
     */
    public static String buildRedeemRequest(double gv) {
        return "<MRREQ>" +
                "<REQTYPE>RED</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<AMT>" + gv + "</AMT>" +
                "</MRREQ>";
    }

    /**
     * The caller chooses REQTYPE, which is trimmed, so " BAL " is sent as BAL. The output matches
     * buildCustomRequest, buildGenericRequest and buildTypedRequestWithType with sch 0.
     */
    public static String buildTypedRequest(String str) {
        return "<MRREQ>" +
                "<REQTYPE>" + str.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds a TOPUP request in the order MEMBERCODE, AMOUNT, WT, GV. The double amt is written in
     * default double form (100 gives 100.0), and the int wt is written as plain digits. The String
     * gv is only trimmed.
     */
    public static String buildTopUpRequest(String mc , double amt , int wt , String gv) {
        return "<MRREQ>" +
                "<REQTYPE>TOPUP</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<MEMBERCODE>" + mc.trim() + "</MEMBERCODE>" +
                "<AMOUNT>" + amt + "</AMOUNT>" +
                "<WT>" + wt + "</WT>" +
                "<GV>" + gv.trim() + "</GV>" +
                "</MRREQ>";
    }

    /**
     * The PPB request sends STV as the fixed literal 0. The caller's mobile number goes into
     * CMOBNO after OPCODE, and the double amount goes into AMT.
     */
    public static String buildPrepaidBillRequest(String mob, double amt, String opCode) {
        return "<MRREQ>" +
                "<REQTYPE>PPB</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<OPCODE>" + opCode.trim() + "</OPCODE>" +
                "<CMOBNO>" + mob.trim() + "</CMOBNO>" +
                "<AMT>" + amt + "</AMT>" +
                "<STV>0</STV>" +
                "</MRREQ>";
    }

    /**
     * In this DEB request, only the reason passes through htmlEncode after trimming, so "fee &
     * tax" is sent as "fee &amp; tax". The member code is trimmed, and the numbers are written in
     * Java's default text form.
     */
    public static String buildDebitRequest(String mc, double amt, String rem, int wt) {
        return "<MRREQ>" +
                "<REQTYPE>DEB</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<MEMBERCODE>" + mc.trim() + "</MEMBERCODE>" +
                "<AMOUNT>" + amt + "</AMOUNT>" +
                "<REASON>" + TextUtils.htmlEncode(rem.trim()) + "</REASON>" +
                "<WT>" + wt + "</WT>" +
                "</MRREQ>";
    }

    /**
     * Builds a PGP request with an empty STV element and a BOOKID from the caller. dth_id is
     * inserted without trim, and string concatenation writes a null reference as the four letters
     * null.
     */
    public static String buildPaymentGatewayRequest(String dth_id, double amount, String bookId, String opCode) {
        return "<MRREQ>" +
                "<REQTYPE>PGP</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<OPCODE>" + opCode.trim() + "</OPCODE>" +
                "<CMOBNO>" + dth_id + "</CMOBNO>" +
                "<AMT>" + amount + "</AMT>" +
                "<STV></STV>" +
                "<BOOKID>" + bookId.trim() + "</BOOKID>" +
                "</MRREQ>";
    }

    /**
     * The sch value decides the request shape: zero gives the plain credential-only form.
     */
    public static String buildTypedRequestWithType(String str, int sch) {
        // Only exactly 0 takes this branch. The request then has no TYPE element at all.
        if (sch == 0) {
            return "<MRREQ>" +
                    "<REQTYPE>" + str.trim() + "</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "</MRREQ>";
        } else {
            // Any other sch, including negatives, adds a TYPE element. For example, sch 2 yields
            // <TYPE>2</TYPE>, and sch -1 yields <TYPE>-1</TYPE>.
            return "<MRREQ>" +
                    "<REQTYPE>" + str.trim() + "</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<TYPE>" + sch + "</TYPE>" +
                    "</MRREQ>";
        }
    }

    /**
     * The caller names REQTYPE. Both int arguments are written as decimal digits into PROID and
     * ITYPE.
     */
    public static String buildProductRequest(String reqtype, int proid, int itype) {
        return "<MRREQ>" +
                "<REQTYPE>" + reqtype.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<PROID>" + proid + "</PROID>" +
                "<ITYPE>" + itype + "</ITYPE>" +
                "</MRREQ>";
    }

    /**
     * The caller names REQTYPE, and the trimmed booking id goes into BKID.
     */
    public static String buildBookingRequest(String reqtype, String bkid) {
        return "<MRREQ>" +
                "<REQTYPE>" + reqtype.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<BKID>" + bkid.trim() + "</BKID>" +
                "</MRREQ>";
    }

    /**
     * Builds a GTL request for one member and a date range. The trimmed dates are passed through
     * as text, and no date format is checked here.
     */
    public static String buildMemberTransactionListRequest(String mc, String s_dt, String e_dt) {
        return "<MRREQ>" +
                "<REQTYPE>GTL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<MEMBERCODE>" + mc.trim() + "</MEMBERCODE>" +
                "<FDT>" + s_dt.trim() + "</FDT>" +
                "<TDT>" + e_dt.trim() + "</TDT>" +
                "</MRREQ>";
    }

    /**
     * Builds a VREP request. The parameter order (start, end, member, wt) differs from the element
     * order, which places MEMBERCODE first. mc is inserted without trim, while both dates are
     * trimmed. The output matches buildLedgerRequest apart from REQTYPE.
     */
    public static String buildVoucherReportRequest(String s_dt, String e_dt, String mc, int wt) {
        return "<MRREQ>" +
                "<REQTYPE>VREP</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<MEMBERCODE>" + mc + "</MEMBERCODE>" +
                "<FDT>" + s_dt.trim() + "</FDT>" +
                "<TDT>" + e_dt.trim() + "</TDT>" +
                "<WT>" + wt + "</WT>" +
                "</MRREQ>";
    }

    /**
     * Each of the four text fields is trimmed and then passed through htmlEncode, so "A&B Ltd"
     * becomes "A&amp;B Ltd". CITY is always sent empty.
     */
    public static String buildEmployeeRequest(String FIRM, String FNAME, String LNAME, String Add) {
        return "<MRREQ>" +
                "<REQTYPE>EMP</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<FIRM>" + TextUtils.htmlEncode(FIRM.trim()) + "</FIRM>" +
                "<FNAME>" + TextUtils.htmlEncode(FNAME.trim()) + "</FNAME>" +
                "<LNAME>" + TextUtils.htmlEncode(LNAME.trim()) + "</LNAME>" +
                "<ADD>" + TextUtils.htmlEncode(Add.trim()) + "</ADD>" +
                "<CITY></CITY>" +
                "</MRREQ>";
    }

    /**
     * Builds a LOGIN request without reading AppConfig, so it does not depend on a stored session.
     * The user id and password are trimmed and htmlEncoded, so a password containing < is sent as
     * &lt;. The model and OS strings are only trimmed, and ver is inserted as given.
     */
    public static String buildLoginRequest(String uid, String pwd, String model, String osVer, String ver) {
        return "<MRREQ>" +
                "<REQTYPE>LOGIN</REQTYPE>" +
                "<USERID>" + TextUtils.htmlEncode(uid.trim()) + "</USERID>" +
                "<PWD>" + TextUtils.htmlEncode(pwd.trim()) + "</PWD>" +
                "<MODEL>" + model.trim() + "</MODEL>" +
                "<OS>" + osVer.trim() + "</OS>" +
                "<VER>" + ver + "</VER>" +
                "</MRREQ>";
    }

    /**
     * Every argument is a String, so the amount and wt are sent exactly as the caller typed them,
     * after trimming. The reference number and remarks are htmlEncoded.
     */
    public static String buildMemberTransferRequest(String mcode , String refno ,String amt ,String vdate ,String rem ,String wt) {
        return "<MRREQ>" +
                "<REQTYPE>MVE</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<MEMBERCODE>" + mcode.trim() + "</MEMBERCODE>" +
                "<REFNO>" + TextUtils.htmlEncode(refno.trim()) + "</REFNO>" +
                "<AMOUNT>" + amt.trim() + "</AMOUNT>" +
                "<VDATE>" + vdate.trim() + "</VDATE>" +
                "<REMARKS>" + TextUtils.htmlEncode(rem.trim()) + "</REMARKS>" +
                "<WT>" + wt.trim() + "</WT>" +
                "</MRREQ>";
    }

    /**
     * Builds an OBP request in which the customer number, bill number, name and email are trimmed
     * and htmlEncoded. The operator code, mobile and amount are only trimmed.
     */
    public static String buildBillPaymentRequest(String opCode ,String custNo ,String billNo ,String name ,String mob ,String email ,String amt) {
        return "<MRREQ>" +
                "<REQTYPE>OBP</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<OPCODE>" + opCode.trim() + "</OPCODE>" +
                "<CUSTNO>" + TextUtils.htmlEncode(custNo.trim()) + "</CUSTNO>" +
                "<BILLNO>" + TextUtils.htmlEncode(billNo.trim()) + "</BILLNO>" +
                "<NAME>" + TextUtils.htmlEncode(name.trim()) + "</NAME>" +
                "<MOBILE>" + mob.trim() + "</MOBILE>" +
                "<EMAIL>" + TextUtils.htmlEncode(email.trim()) + "</EMAIL>" +
                "<AMOUNT>" + amt.trim() + "</AMOUNT>" +
                "</MRREQ>";
    }

    /**
     * Builds a MENQ request without the MOBILENO/SMSPWD pair. The element order is MTYPE, FIRM,
     * FNAME, MNAME, LNAME, CITY, MOBILE, EMAIL, REFMOBILE, which does not follow the parameter
     * order, where fname comes before firm. MNAME is always empty.
     */
    public static String buildMemberEnquiryRequest(String fname ,String firm ,String lname ,String mob ,String email ,String refmob ,String city ,String mType) {
        return "<MRREQ>" +
                "<REQTYPE>MENQ</REQTYPE>" +
                "<MTYPE>" + mType.trim() + "</MTYPE>" +
                "<FIRM>" + TextUtils.htmlEncode(firm.trim()) + "</FIRM>" +
                "<FNAME>" + TextUtils.htmlEncode(fname.trim()) + "</FNAME>" +
                "<MNAME></MNAME>" +
                "<LNAME>" + TextUtils.htmlEncode(lname.trim()) + "</LNAME>" +
                "<CITY>" + TextUtils.htmlEncode(city.trim()) + "</CITY>" +
                "<MOBILE>" + mob.trim() + "</MOBILE>" +
                "<EMAIL>" + TextUtils.htmlEncode(email.trim()) + "</EMAIL>" +
                "<REFMOBILE>" + refmob.trim() + "</REFMOBILE>" +
                "</MRREQ>";
    }

    /**
     * Builds a TPR request from ten String arguments, all trimmed; only rem is htmlEncoded. The
     * tenth parameter goes into FI and the ninth into FT, so FI is written before FT even though
     * the parameters are declared the other way round.
     */
    public static String buildTransferPaymentRequest(String payMode ,String Amount ,String bid ,String rem ,String wt ,String otherType, String accountNo ,String accHolderName ,String banklIsoCode ,String ifscCode) {
        return "<MRREQ>" +
                "<REQTYPE>TPR</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<PAYMODE>" + payMode.trim() + "</PAYMODE>" +
                "<AMOUNT>" + Amount.trim() + "</AMOUNT>" +
                "<BID>" + bid.trim() + "</BID>" +
                "<REM>" + TextUtils.htmlEncode(rem.trim()) + "</REM>" +
                "<WT>" + wt.trim() + "</WT>" +
                "<OT>" + otherType.trim() + "</OT>" +
                "<ACNO>" + accountNo.trim() + "</ACNO>" +
                "<FN>" + accHolderName.trim() + "</FN>" +
                "<FI>" + ifscCode.trim() + "</FI>" +
                "<FT>" + banklIsoCode.trim() + "</FT>" +
                "</MRREQ>";
    }

    /**
     * Builds a DATR request from fourteen Strings, written in declaration order. sid is inserted
     * without trim. fn, ln, adr, city and ce are htmlEncoded, and the rest are only trimmed.
     */
    public static String buildDataTransferRequest(String sid ,String btid ,String ctid ,String oid ,String lid ,String tc ,String fn ,String ln ,String adr ,String pc ,String city ,String stid ,String cm ,String ce) {
        return "<MRREQ>" +
                "<REQTYPE>DATR</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<SID>" + sid + "</SID>" +
                "<BTID>" + btid.trim() + "</BTID>" +
                "<CTID>" + ctid.trim() + "</CTID>" +
                "<OID>" + oid.trim() + "</OID>" +
                "<LID>" + lid.trim() + "</LID>" +
                "<TC>" + tc.trim() + "</TC>" +
                "<FN>" + TextUtils.htmlEncode(fn.trim()) + "</FN>" +
                "<LN>" + TextUtils.htmlEncode(ln.trim()) + "</LN>" +
                "<ADR>" + TextUtils.htmlEncode(adr.trim()) + "</ADR>" +
                "<PC>" + pc.trim() + "</PC>" +
                "<CITY>" + TextUtils.htmlEncode(city.trim()) + "</CITY>" +
                "<STID>" + stid.trim() + "</STID>" +
                "<CM>" + cm.trim() + "</CM>" +
                "<CE>" + TextUtils.htmlEncode(ce.trim()) + "</CE>" +
                "</MRREQ>";
    }

    /**
     * Builds a GNL request carrying only the credential pair.
     */
    public static String buildGeneralListRequest() {
        return "<MRREQ>" +
                "<REQTYPE>GNL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Produces the same string as buildTypedRequest for the same REQTYPE.
     */
    public static String buildCustomRequest(String reqType) {
        return "<MRREQ>" +
                "<REQTYPE>" + reqType.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Shares REQTYPE PGP with buildPaymentGatewayRequest. This version fills STV with the caller's
     * trimmed value and has no BOOKID element. dth_id is inserted untrimmed.
     */
    public static String buildPaymentGatewayStvRequest(String dth_id, double amount, String stv, String opCode) {
        return "<MRREQ>" +
                "<REQTYPE>PGP</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<OPCODE>" + opCode.trim() + "</OPCODE>" +
                "<CMOBNO>" + dth_id + "</CMOBNO>" +
                "<AMT>" + amount + "</AMT>" +
                "<STV>" + stv.trim() + "</STV>" +
                "</MRREQ>";
    }

    /**
     * The caller names REQTYPE, and the int patId is written as digits into PATID.
     */
    public static String buildPatternRequest(String reqtype, int patId) {
        return "<MRREQ>" +
                "<REQTYPE>" + reqtype.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<PATID>" + patId + "</PATID>" +
                "</MRREQ>";
    }

    /**
     * Builds an HTCL request carrying the trimmed booking id in BKID and the customer id in CID.
     */
    public static String buildHistoryClearRequest(String bookId, String customerId) {
        return "<MRREQ>" +
                "<REQTYPE>HTCL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<BKID>" + bookId.trim() + "</BKID>" +
                "<CID>" + customerId.trim() + "</CID>" +
                "</MRREQ>";
    }

    /**
     * Builds a FORPAS request. It takes MOBILENO and SMSPWD from the arguments rather than
     * AppConfig, so it works with whatever the caller supplies. The email is trimmed and
     * htmlEncoded.
     */
    public static String buildForgotPasswordRequest(String mobileNo, String smsPassword, String email) {
        return "<MRREQ>" +
                "<REQTYPE>FORPAS</REQTYPE>" +
                "<MOBILENO>" + mobileNo.trim() + "</MOBILENO>" +
                "<SMSPWD>" + smsPassword.trim() + "</SMSPWD>" +
                "<EMAIL>" + TextUtils.htmlEncode(email.trim()) + "</EMAIL>" +
                "</MRREQ>";
    }

    /**
     * Builds a LEDGER request with the same layout as buildVoucherReportRequest: mc is inserted
     * untrimmed, the dates are trimmed, and the int wt comes last.
     */
    public static String buildLedgerRequest(String s_dt, String e_dt, String mc, int wt) {
        return "<MRREQ>" +
                "<REQTYPE>LEDGER</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<MEMBERCODE>" + mc + "</MEMBERCODE>" +
                "<FDT>" + s_dt.trim() + "</FDT>" +
                "<TDT>" + e_dt.trim() + "</TDT>" +
                "<WT>" + wt + "</WT>" +
                "</MRREQ>";
    }

    /**
     * Builds a TRA request. The tid parameter fills the WT element, and type fills ACTION.
     */
    public static String buildTransactionRequest(String orderId, String amount, String type, String tid, String reason) {
        // A null reason sends an empty REM element.
        if (reason == null) {
            return "<MRREQ>" +
                    "<REQTYPE>TRA</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<ORDERID>" + orderId.trim() + "</ORDERID>" +
                    "<AMOUNT>" + amount.trim() + "</AMOUNT>" +
                    "<ACTION>" + type.trim() + "</ACTION>" +
                    "<REM></REM>" +
                    "<WT>" + tid.trim() + "</WT>" +
                    "</MRREQ>";
        } else {
            // A non-null reason is trimmed and htmlEncoded. An empty or whitespace-only reason
            // therefore also ends up as <REM></REM>, the same as the null case.
            return "<MRREQ>" +
                    "<REQTYPE>TRA</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<ORDERID>" + orderId.trim() + "</ORDERID>" +
                    "<AMOUNT>" + amount.trim() + "</AMOUNT>" +
                    "<ACTION>" + type.trim() + "</ACTION>" +
                    "<REM>" + TextUtils.htmlEncode(reason.trim()) + "</REM>" +
                    "<WT>" + tid.trim() + "</WT>" +
                    "</MRREQ>";
        }
    }

    /**
     * Builds an MREG request whose only AppConfig value is getMemberId(), written to REGBY. There
     * is no MOBILENO/SMSPWD pair. MNAME, REFMOBILE and MTYPE are always empty, and scmId is
     * inserted without trim.
     */
    public static String buildMemberRegistrationRequest(String fName ,String firm ,String lname ,String mob ,String email ,String grpID ,String patternId ,String scmId) {
        return "<MRREQ>" +
                "<REQTYPE>MREG</REQTYPE>" +
                "<REGBY>" + AppConfig.getMemberId().trim() + "</REGBY>" +
                "<FIRM>" + TextUtils.htmlEncode(firm.trim()) + "</FIRM>" +
                "<FNAME>" + TextUtils.htmlEncode(fName.trim()) + "</FNAME>" +
                "<MNAME></MNAME>" +
                "<LNAME>" + TextUtils.htmlEncode(lname.trim()) + "</LNAME>" +
                "<MOBILE>" + mob.trim() + "</MOBILE>" +
                "<EMAIL>" + TextUtils.htmlEncode(email.trim()) + "</EMAIL>" +
                "<REFMOBILE></REFMOBILE>" +
                "<MTYPE></MTYPE>" +
                "<GROUPID>" + grpID.trim() + "</GROUPID>" +
                "<PATTERNID>" + patternId.trim() + "</PATTERNID>" +
                "<SCMID>" + scmId + "</SCMID>" +
                "</MRREQ>";
    }

    /**
     * Builds a GWAM request carrying only the credential pair.
     */
    public static String buildGetWalletAmountRequest() {
        return "<MRREQ>" +
                "<REQTYPE>GWAM</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds an HCBK request with a single trimmed BKID.
     */
    public static String buildHistoryCheckBookRequest(String bookId) {
        return "<MRREQ>" +
                "<REQTYPE>HCBK</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<BKID>" + bookId.trim() + "</BKID>" +
                "</MRREQ>";
    }

    /**
     * Builds a DRCH request that puts the trimmed dth_id in CID, whereas the PGP builders use
     * CMOBNO. The double amount is written in default form, so 99.5 stays 99.5.
     */
    public static String buildDirectRechargeRequest(String dth_id, double amount, String stv, String opCode) {
        return "<MRREQ>" +
                "<REQTYPE>DRCH</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<OPCODE>" + opCode.trim() + "</OPCODE>" +
                "<CID>" + dth_id.trim() + "</CID>" +
                "<AMT>" + amount + "</AMT>" +
                "<STV>" + stv.trim() + "</STV>" +
                "</MRREQ>";
    }

    /**
     * Whether s is null decides which form of the MO request is built.
     */
    public static String buildMobileOrderRequest(String s, int wt) {
        // When s is null, wt is ignored and only the credential pair is sent.
        if (s == null) {
            return "<MRREQ>" +
                    "<REQTYPE>MO</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "</MRREQ>";
        } else {
            // Otherwise s goes into MCODE untrimmed, followed by wt as digits.
            return "<MRREQ>" +
                    "<REQTYPE>MO</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<MCODE>" + s + "</MCODE>" +
                    "<WT>" + wt + "</WT>" +
                    "</MRREQ>";
        }
    }

    /**
     * Builds a PGTF request from a transaction id and status message, both only trimmed.
     */
    public static String buildPaymentStatusRequest(String pgTrnId, String statusMsg) {
        return "<MRREQ>" +
                "<REQTYPE>PGTF</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<PGTRNID>" + pgTrnId.trim() + "</PGTRNID>" +
                "<STATUSMSG>" + statusMsg.trim() + "</STATUSMSG>" +
                "</MRREQ>";
    }

    /**
     * Builds a DAGOL request. sid is inserted as given, while btid and ctid are trimmed.
     */
    public static String buildDagOnlineRequest(String sid, String btid, String ctid) {
        return "<MRREQ>" +
                "<REQTYPE>DAGOL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<SID>" + sid + "</SID>" +
                "<BTID>" + btid.trim() + "</BTID>" +
                "<CTID>" + ctid.trim() + "</CTID>" +
                "</MRREQ>";
    }

    /**
     * serCode picks both the REQTYPE and the SERSMSCODE contents.
     */
    public static String buildTransactionReportRequest(String reqType, String s_dt, String e_dt, String serCode, String status) {
        // Only the exact string "0" matches here, before any trim. " 0" with a space falls to the
        // other branch and is sent trimmed as SERSMSCODE 0.
        if (serCode.equals("0")) {
            return "<MRREQ>" +
                    "<REQTYPE>" + reqType.trim() + "</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<SERSMSCODE></SERSMSCODE>" +
                    "<FDT>" + s_dt.trim() + "</FDT>" +
                    "<TDT>" + e_dt.trim() + "</TDT>" +
                    "<STATUS>" + status.trim() + "</STATUS>" +
                    "</MRREQ>";
        } else {
            // In this branch, the reqType argument is ignored and REQTYPE is fixed to TRNREP. The
            // trimmed serCode fills SERSMSCODE.
            return "<MRREQ>" +
                    "<REQTYPE>TRNREP</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<SERSMSCODE>" + serCode.trim() + "</SERSMSCODE>" +
                    "<FDT>" + s_dt.trim() + "</FDT>" +
                    "<TDT>" + e_dt.trim() + "</TDT>" +
                    "<STATUS>" + status.trim() + "</STATUS>" +
                    "</MRREQ>";
        }
    }

    /**
     * Builds an ECPBUY request. The customer name, email and both addresses are htmlEncoded. The
     * product id, order-for value and mobile are only trimmed, and qty is inserted as given.
     */
    public static String buildEcpBuyRequest(String pid, String ofor, String Cname, String Cmob, String Cemail, String Cadd, String Csadd, String qty) {
        return "<MRREQ>" +
                "<REQTYPE>ECPBUY</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<PROID>" + pid.trim() + "</PROID>" +
                "<OFOR>" + ofor.trim() + "</OFOR>" +
                "<CNAME>" + TextUtils.htmlEncode(Cname.trim()) + "</CNAME>" +
                "<CMOB>" + Cmob.trim() + "</CMOB>" +
                "<CEMAIL>" + TextUtils.htmlEncode(Cemail.trim()) + "</CEMAIL>" +
                "<CADD>" + TextUtils.htmlEncode(Cadd.trim()) + "</CADD>" +
                "<CSADD>" + TextUtils.htmlEncode(Csadd.trim()) + "</CSADD>" +
                "<QTY>" + qty + "</QTY>" +
                "</MRREQ>";
    }

    /**
     * Builds a GPL request carrying only the credential pair.
     */
    public static String buildGetPlanRequest() {
        return "<MRREQ>" +
                "<REQTYPE>GPL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds a WAREQ request whose message text is trimmed and htmlEncoded, so "<hi>" is sent as
     * "&lt;hi&gt;".
     */
    public static String buildWalletRequest(String msg) {
        return "<MRREQ>" +
                "<REQTYPE>WAREQ</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<MSG>" + TextUtils.htmlEncode(msg.trim()) + "</MSG>" +
                "</MRREQ>";
    }

    /**
     * Produces the same layout as buildDirectRechargeRequest but with REQTYPE MRCH and the trimmed
     * dth_id in CMOBNO instead of CID.
     */
    public static String buildMerchantRequest(String dth_id, double amount, String stv, String opCode) {
        return "<MRREQ>" +
                "<REQTYPE>MRCH</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<OPCODE>" + opCode.trim() + "</OPCODE>" +
                "<CMOBNO>" + dth_id.trim() + "</CMOBNO>" +
                "<AMT>" + amount + "</AMT>" +
                "<STV>" + stv.trim() + "</STV>" +
                "</MRREQ>";
    }

    /**
     * The caller names REQTYPE, and the int catid is written into CATID.
     */
    public static String buildCategoryRequest(String reqtype, int catid) {
        return "<MRREQ>" +
                "<REQTYPE>" + reqtype.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<CATID>" + catid + "</CATID>" +
                "</MRREQ>";
    }

    /**
     * Builds an HSBTO request carrying a trimmed booking id and a trimmed type string.
     */
    public static String buildHistoryTransferRequest(String bookId, String type) {
        return "<MRREQ>" +
                "<REQTYPE>HSBTO</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<BKID>" + bookId.trim() + "</BKID>" +
                "<TYPE>" + type.trim() + "</TYPE>" +
                "</MRREQ>";
    }

    /**
     * The caller names REQTYPE. The transaction id and OTP are each trimmed, so " 1234 " is sent
     * as 1234.
     */
    public static String buildOtpRequest(String reqtype, String tid, String otp) {
        return "<MRREQ>" +
                "<REQTYPE>" + reqtype.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<TID>" + tid.trim() + "</TID>" +
                "<OTP>" + otp.trim() + "</OTP>" +
                "</MRREQ>";
    }

    /**
     * Builds a GSL request carrying only the credential pair.
     */
    public static String buildGetSlipRequest() {
        return "<MRREQ>" +
                "<REQTYPE>GSL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds a DVE request with the trimmed vehicle number in VNO.
     */
    public static String buildVehicleRequest(String vnum) {
        return "<MRREQ>" +
                "<REQTYPE>DVE</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<VNO>" + vnum.trim() + "</VNO>" +
                "</MRREQ>";
    }

    /**
     * Builds a TRNST request that puts the two AppConfig values under UID and PWD instead of
     * MOBILENO and SMSPWD.
     */
    public static String buildTransitRequest(String trn, String cn) {
        return "<MRREQ>" +
                "<REQTYPE>TRNST</REQTYPE>" +
                "<UID>" + AppConfig.getSessionKey().trim() + "</UID>" +
                "<PWD>" + AppConfig.getMerchantId().trim() + "</PWD>" +
                "<TRNNO>" + trn.trim() + "</TRNNO>" +
                "<CNO>" + cn.trim() + "</CNO>" +
                "</MRREQ>";
    }

    /**
     * The caller names REQTYPE, and the trimmed cm and rn values fill CM and RNO.
     */
    public static String buildCmRnoRequest(String reqType, String cm, String rn) {
        return "<MRREQ>" +
                "<REQTYPE>" + reqType.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<CM>" + cm.trim() + "</CM>" +
                "<RNO>" + rn.trim() + "</RNO>" +
                "</MRREQ>";
    }

    /**
     * Builds a LASTRECH request carrying only the credential pair.
     */
    public static String buildLastRechargeRequest() {
        return "<MRREQ>" +
                "<REQTYPE>LASTRECH</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Produces the same output as buildCustomRequest and buildTypedRequest.
     */
    public static String buildGenericRequest(String reqtype) {
        return "<MRREQ>" +
                "<REQTYPE>" + reqtype.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds a TRL request with MEMBERCODE always empty and the trimmed start and end dates in FDT
     * and TDT.
     */
    public static String buildTrialListRequest(String s_dt, String e_dt) {
        return "<MRREQ>" +
                "<REQTYPE>TRL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<MEMBERCODE></MEMBERCODE>" +
                "<FDT>" + s_dt.trim() + "</FDT>" +
                "<TDT>" + e_dt.trim() + "</TDT>" +
                "</MRREQ>";
    }

    /**
     * Adds a third AppConfig value, getLoginLogId(), as LOGINLOGID. Its trim call throws if that
     * getter returns null.
     */
    public static String buildLogoutRequest() {
        return "<MRREQ>" +
                "<REQTYPE>LOGOUT</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<LOGINLOGID>" + AppConfig.getLoginLogId().trim() + "</LOGINLOGID>" +
                "</MRREQ>";
    }

    /**
     * Builds a DAGBCL request with sid inserted as given.
     */
    public static String buildDagBookCloseRequest(String sid) {
        return "<MRREQ>" +
                "<REQTYPE>DAGBCL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<SID>" + sid + "</SID>" +
                "</MRREQ>";
    }

    /**
     * Builds a CHPIN request that puts the caller's old PIN in SMSPWD instead of getMerchantId(),
     * and the new PIN in NEWPWD. Both are trimmed.
     */
    public static String buildChangePinRequest(String oldPin, String newPin) {
        return "<MRREQ>" +
                "<REQTYPE>CHPIN</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + oldPin.trim() + "</SMSPWD>" +
                "<NEWPWD>" + newPin.trim() + "</NEWPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds a GGL request carrying only the credential pair.
     */
    public static String buildGetGiftListRequest() {
        return "<MRREQ>" +
                "<REQTYPE>GGL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds a CHPAS request that still sends getMerchantId() as SMSPWD. The old and new passwords
     * go into separate trimmed, htmlEncoded elements, so "a&b" is sent as "a&amp;b".
     */
    public static String buildChangePasswordRequest(String oldPass, String newPass) {
        return "<MRREQ>" +
                "<REQTYPE>CHPAS</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<OLDPWD>" + TextUtils.htmlEncode(oldPass.trim()) + "</OLDPWD>" +
                "<NEWPWD>" + TextUtils.htmlEncode(newPass.trim()) + "</NEWPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds a GMSL request with SCMFOR fixed to the literal 3.
     */
    public static String buildGetMessageListRequest() {
        return "<MRREQ>" +
                "<REQTYPE>GMSL</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<SCMFOR>3</SCMFOR>" +
                "</MRREQ>";
    }

    /**
     * Builds a CMP request. The complaint type is only trimmed, and the details text is trimmed
     * and htmlEncoded.
     */
    public static String buildComplaintRequest(String ctype, String cdtl) {
        return "<MRREQ>" +
                "<REQTYPE>CMP</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<CTYPE>" + ctype.trim() + "</CTYPE>" +
                "<CDTL>" + TextUtils.htmlEncode(cdtl.trim()) + "</CDTL>" +
                "</MRREQ>";
    }

    /**
     * Builds a GML request carrying only the credential pair.
     */
    public static String buildGetMemberListRequest() {
        return "<MRREQ>" +
                "<REQTYPE>GML</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "</MRREQ>";
    }

    /**
     * Builds a CHMOB request with the old and new numbers, each trimmed.
     */
    public static String buildChangeMobileRequest(String oldMob, String newMob) {
        return "<MRREQ>" +
                "<REQTYPE>CHMOB</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<OLDMOB>" + oldMob.trim() + "</OLDMOB>" +
                "<NEWMOB>" + newMob.trim() + "</NEWMOB>" +
                "</MRREQ>";
    }

    /**
     * Sends either the card id or the date, never both.
     */
    public static String buildCardStatementRequest(String cid, String cdate) {
        // Only an exactly empty cid takes this branch, which sends cdate. A cid of "  " goes to
        // the else branch, where trim empties it, so both CID and CDATE end up empty. cdate is
        // read only in this branch, so a null cdate is harmless when cid is non-empty.
        if (cid.equals(""))
            return "<MRREQ>" +
                    "<REQTYPE>CMS</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<CID></CID>" +
                    "<CDATE>" + cdate.trim() + "</CDATE>" +
                    "</MRREQ>";
        else
            return "<MRREQ>" +
                    "<REQTYPE>CMS</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<CID>" + cid.trim() + "</CID>" +
                    "<CDATE></CDATE>" +
                    "</MRREQ>";
    }

    /**
     * The caller names REQTYPE, and the trimmed tid fills TID.
     */
    public static String buildTidRequest(String reqtype, String tid) {
        return "<MRREQ>" +
                "<REQTYPE>" + reqtype.trim() + "</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<TID>" + tid.trim() + "</TID>" +
                "</MRREQ>";
    }

    /**
     * reqType decides whether the id is sent as TRNID or ORDID.
     */
    public static String buildOrderStatusRequest(String reqType, String orderId) {
        // The comparison uses the untrimmed reqType. " OFFTRNREC" therefore takes the ORDID
        // branch, yet its REQTYPE is still sent trimmed as OFFTRNREC.
        if (reqType.equals("OFFTRNREC"))
            return "<MRREQ>" +
                    "<REQTYPE>" + reqType.trim() + "</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<TRNID>" + orderId.trim() + "</TRNID>" +
                    "</MRREQ>";
        else
            return "<MRREQ>" +
                    "<REQTYPE>" + reqType.trim() + "</REQTYPE>" +
                    "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                    "<ORDID>" + orderId.trim() + "</ORDID>" +
                    "</MRREQ>";
    }

    /**
     * Builds an ECOS request. Both arguments are inserted without trim, and string concatenation
     * writes a null reference as the text null.
     */
    public static String buildOrderConfirmRequest(String orderid, String orderDate) {
        return "<MRREQ>" +
                "<REQTYPE>ECOS</REQTYPE>" +
                "<MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO>" +
                "<SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD>" +
                "<ORDID>" + orderid + "</ORDID>" +
                "<ORDDATE>" + orderDate + "</ORDDATE>" +
                "</MRREQ>";
    }
}
