package com.norvalia.beans;

/**
 * A voucher report row. VoucherRequest fills it in the order of the keys VoucherReportsInput
 * passes (voucher no, member code, firm name, date, ref no, amount, remarks); VoucherAdapter reads
 * the same values under other names.
 */
public class PlanNotice {

    private String voucherNo;
    private String memberCode;
    private String firmName;
    private String voucherDate;
    private String refNo;
    private String amount;
    private String remarks;

    public void setId(String id) { this.voucherNo = id; }

    public String getStartDate() { return voucherNo; }

    public void setName(String name) { this.memberCode = name; }

    public void setAmount(String amount) { this.firmName = amount; }

    public String getTitle() { return firmName; }

    public void setDate(String date) { this.voucherDate = date; }

    public String getStatus() { return voucherDate; }

    public void setStatus(String status) { this.refNo = status; }

    public String getEndDate() { return refNo; }

    public void setCode(String code) { this.amount = code; }

    public String getSubtitle() { return amount; }

    public void setRemark(String remark) { this.remarks = remark; }

    public String getFooter() { return remarks; }
}
