package com.norvalia.beans;

/**
 * A voucher report row. VoucherRequest fills it in the order of the keys VoucherReportsInput
 * passes (voucher no, member code, firm name, date, ref no, amount, remarks); VoucherAdapter shows
 * all but the member code.
 */
public class VoucherReportRow {

    private String voucherNo;
    private String memberCode;
    private String firmName;
    private String voucherDate;
    private String refNo;
    private String amount;
    private String remarks;

    public void setVoucherNo(String voucherNo) { this.voucherNo = voucherNo; }

    public String getVoucherNo() { return voucherNo; }

    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }

    public void setFirmName(String firmName) { this.firmName = firmName; }

    public String getFirmName() { return firmName; }

    public void setVoucherDate(String voucherDate) { this.voucherDate = voucherDate; }

    public String getVoucherDate() { return voucherDate; }

    public void setRefNo(String refNo) { this.refNo = refNo; }

    public String getRefNo() { return refNo; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getAmount() { return amount; }

    public void setRemarks(String remarks) { this.remarks = remarks; }

    public String getRemarks() { return remarks; }
}
