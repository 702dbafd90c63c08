/*
 * Holds the signed-in user's profile, the reply status and app settings as private static fields
 * behind public static getters and setters, so every screen sees the same values without passing
 * objects around. Nothing here contacts the server: callers store each reply value with its
 * setter, and later screens read it back. Every string field starts as "" and menuRights as an
 * empty array, so reads before login return empty values rather than null unless a setter was
 * given null. Setters overwrite without checks, and the values live only in memory while the
 * process runs.
 */
package com.norvalia.beans;

/**
 * The app's static store of the login answer and of the last server reply (empty until set).
 * Each field is noted with the reply key it holds (see LoginPage.sendLogin); where the screens read a
 * value under another name than the one it is stored under, both names use the same field.
 */
public class AppConfig {

    /**
     * Shared by getLoginId, setLoginId and getResponseMessage, so whichever setter ran last
     * decides what all three return.
     */
    private static String responseMessage = "";          // last STMSG
    /**
     * Read through both getStatusCode and getResponseStatus.
     */
    private static String statusCode = "";       // last STCODE
    private static String userId = "";     // user id typed at login
    private static String password = "";      // password typed at login
    /**
     * Kept apart from notificationBalance, so setBalance does not change what
     * getNotificationBalance returns.
     */
    private static String balance = "";      // BAL
    private static String memberCode = "";       // MEMBERCODE
    private static String firstName = "";     // FNAME
    private static String lastName = "";       // LNAME
    private static String birthDate = "";      // BDATE
    private static String discount = "";      // COMM / DISCOUNT
    private static String city = "";      // CITY
    private static String email = "";     // EMAIL
    private static String pattern = "";        // PATTERN
    private static String firmName = "";         // FIRM
    private static String address = "";       // ADD
    /**
     * Read through both getMobileNo and getSessionKey.
     */
    private static String mobileNo = "";       // MOBNO
    /**
     * Read through both getSmsPin and getMerchantId.
     */
    private static String smsPin = "";       // SMSPWD
    private static String smsNumber = "";     // SMSTO
    private static String memberLevel = "";      // MEMBERTYPE
    private static String memberId = "";     // MEMBERID
    private static String loginLogId = "";    // LOGINLOGID
    /**
     * Read through both getSmsPinRequired and getCommissionRate.
     */
    private static String smsPinRequired = "";   // SMSPINREQ
    private static String contactMobile = "";       // CUNO
    private static String contactEmail = "";         // CUEMAIL
    private static String contactSite = "";       // CUSITE
    /**
     * Read through getAddressLine1; contactAddress2 and contactAddress3 pair the same way with
     * getAddressLine2 and getAddressLine3.
     */
    private static String contactAddress1 = "";        // CUADD1
    private static String contactAddress2 = "";     // CUADD2
    private static String contactAddress3 = "";     // CUADD3
    private static String contactCity = "";        // CUCITY
    private static String contactState = "";      // CUSTATE
    private static String parentId = "";     // PARENTID
    private static String parentFirm = "";      // PARENTFIRM
    private static String retailerLevel = "";         // RTLEVEL
    private static String chatLabel = "";         // CWT
    private static String agentId = "";
    /**
     * Stored as the text received; a caller that uses it as a delay has to parse it into a number
     * itself.
     */
    private static String chatRefreshDelay = "";         // CTI
    /**
     * Stored as text, like minVersion; any comparison between the two versions is left to the
     * caller.
     */
    private static String currentVersion = "";         // VER
    private static String minVersion = "";         // MVER
    private static String path = "";      // PATH
    private static String paymentGateway = "";          // PGS
    private static String outstanding = "";       // OS
    /**
     * A primitive int, so it reads 0 until setWalletCount runs.
     */
    private static int walletCount;          // WT
    /**
     * Starts as a zero-length array, so callers can loop over getMenuNames before login without a
     * null check.
     */
    private static String[] menuRights = new String[0];      // MRIGHTS
    private static String deviceToken = "";         // DEVID
    private static String rechargeAmount = "";   // amount of a payment-gateway recharge
    /**
     * Written only through updateBalanceText, since it has no setter of its own name.
     */
    private static String notificationBalance = "";

    /**
     * Returns responseMessage, the same value getResponseMessage gives.
     */
    public static String getLoginId() { return responseMessage; }

    /**
     * Writes responseMessage, so it replaces the last stored STMSG, and a later STMSG replaces
     * this value.
     */
    public static void setLoginId(String responseMessage) { AppConfig.responseMessage = responseMessage; }

    public static String getResponseMessage() { return responseMessage; }

    public static String getStatusCode() { return statusCode; }

    public static void setStatusCode(String statusCode) { AppConfig.statusCode = statusCode; }

    /**
     * Same field as getStatusCode.
     */
    public static String getResponseStatus() { return statusCode; }

    public static void setUserId(String userId) { AppConfig.userId = userId; }

    public static String getUserId() { return userId; }

    public static void setPassword(String password) { AppConfig.password = password; }

    public static String getPassword() { return password; }

    public static void setBalance(String balance) { AppConfig.balance = balance; }

    public static String getBalance() { return balance; }

    public static String getMemberCode() { return memberCode; }

    public static void setMemberCode(String memberCode) { AppConfig.memberCode = memberCode; }

    public static String getFirstName() { return firstName; }

    public static void setFirstName(String firstName) { AppConfig.firstName = firstName; }

    public static String getLastName() { return lastName; }

    public static void setLastName(String lastName) { AppConfig.lastName = lastName; }

    public static String getBirthDate() { return birthDate; }

    public static void setBirthDate(String birthDate) { AppConfig.birthDate = birthDate; }

    public static String getDiscount() { return discount; }

    public static void setDiscount(String discount) { AppConfig.discount = discount; }

    public static String getCity() { return city; }

    public static void setCity(String city) { AppConfig.city = city; }

    public static String getEmail() { return email; }

    public static void setEmail(String email) { AppConfig.email = email; }

    public static String getPattern() { return pattern; }

    public static void setPattern(String pattern) { AppConfig.pattern = pattern; }

    public static String getFirmName() { return firmName; }

    public static void setFirmName(String firmName) { AppConfig.firmName = firmName; }

    public static String getAddress() { return address; }

    public static void setAddress(String address) { AppConfig.address = address; }

    /**
     * Returns mobileNo, the same value as getMobileNo.
     */
    public static String getSessionKey() { return mobileNo; }

    public static String getMobileNo() { return mobileNo; }

    public static void setMobileNo(String mobileNo) { AppConfig.mobileNo = mobileNo; }

    /**
     * Returns smsPin, the same value as getSmsPin.
     */
    public static String getMerchantId() { return smsPin; }

    public static String getSmsPin() { return smsPin; }

    public static void setSmsPin(String smsPin) { AppConfig.smsPin = smsPin; }

    public static void setSmsNumber(String smsNumber) { AppConfig.smsNumber = smsNumber; }

    public static void setMemberLevel(String memberLevel) { AppConfig.memberLevel = memberLevel; }

    public static String getMemberLevel() { return memberLevel; }

    public static String getMemberId() { return memberId; }

    public static void setMemberId(String memberId) { AppConfig.memberId = memberId; }

    public static String getLoginLogId() { return loginLogId; }

    public static void setLoginLogId(String loginLogId) { AppConfig.loginLogId = loginLogId; }

    /**
     * Returns smsPinRequired, the same value as getSmsPinRequired.
     */
    public static String getCommissionRate() { return smsPinRequired; }

    public static void setSmsPinRequired(String smsPinRequired) { AppConfig.smsPinRequired = smsPinRequired; }

    public static String getSmsPinRequired() { return smsPinRequired; }

    public static void setContactMobile(String contactMobile) { AppConfig.contactMobile = contactMobile; }

    public static String getContactMobile() { return contactMobile; }

    public static void setContactEmail(String contactEmail) { AppConfig.contactEmail = contactEmail; }

    public static String getContactEmail() { return contactEmail; }

    public static void setContactSite(String contactSite) { AppConfig.contactSite = contactSite; }

    public static String getContactSite() { return contactSite; }

    public static void setContactAddress1(String contactAddress1) { AppConfig.contactAddress1 = contactAddress1; }

    /**
     * Reads the value stored by setContactAddress1.
     */
    public static String getAddressLine1() { return contactAddress1; }

    public static void setContactAddress2(String contactAddress2) { AppConfig.contactAddress2 = contactAddress2; }

    public static String getAddressLine2() { return contactAddress2; }

    public static void setContactAddress3(String contactAddress3) { AppConfig.contactAddress3 = contactAddress3; }

    public static String getAddressLine3() { return contactAddress3; }

    public static void setContactCity(String contactCity) { AppConfig.contactCity = contactCity; }

    public static String getContactCity() { return contactCity; }

    public static void setContactState(String contactState) { AppConfig.contactState = contactState; }

    public static String getContactState() { return contactState; }

    public static void setParentId(String parentId) { AppConfig.parentId = parentId; }

    public static String getParentFirm() { return parentFirm; }

    public static void setParentFirm(String parentFirm) { AppConfig.parentFirm = parentFirm; }

    public static void setRetailerLevel(String retailerLevel) { AppConfig.retailerLevel = retailerLevel; }

    public static String getRetailerLevel() { return retailerLevel; }

    public static void setChatLabel(String chatLabel) { AppConfig.chatLabel = chatLabel; }

    public static String getChatLabel() { return chatLabel; }

    public static String getAgentId() { return agentId; }

    public static void setAgentId(String agentId) { AppConfig.agentId = agentId; }

    public static String getChatRefreshDelay() { return chatRefreshDelay; }

    public static void setChatRefreshDelay(String chatRefreshDelay) { AppConfig.chatRefreshDelay = chatRefreshDelay; }

    public static String getCurrentVersion() { return currentVersion; }

    public static void setCurrentVersion(String currentVersion) { AppConfig.currentVersion = currentVersion; }

    public static String getMinVersion() { return minVersion; }

    public static void setMinVersion(String minVersion) { AppConfig.minVersion = minVersion; }

    public static void setPath(String path) { AppConfig.path = path; }

    public static String getPaymentGateway() { return paymentGateway; }

    public static void setPaymentGateway(String paymentGateway) { AppConfig.paymentGateway = paymentGateway; }

    public static void setOutstanding(String outstanding) { AppConfig.outstanding = outstanding; }

    public static void setWalletCount(int walletCount) { AppConfig.walletCount = walletCount; }

    public static int getWalletCount() { return walletCount; }

    /**
     * Returns the stored array itself, not a copy, so element changes made by one caller are seen
     * by every later reader.
     */
    public static String[] getMenuNames() { return menuRights; }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show
     * through getMenuNames. Passing null makes getMenuNames return null.
     */
    public static void setMenuNames(String[] menuRights) { AppConfig.menuRights = menuRights; }

    public static String getDeviceToken() { return deviceToken; }

    public static void setDeviceToken(String deviceToken) { AppConfig.deviceToken = deviceToken; }

    public static String getRechargeAmount() { return rechargeAmount; }

    public static void setRechargeAmount(String rechargeAmount) { AppConfig.rechargeAmount = rechargeAmount; }

    public static String getNotificationBalance() { return notificationBalance; }

    /**
     * Sets notificationBalance, the value getNotificationBalance returns, and leaves balance
     * unchanged.
     */
    public static void updateBalanceText(String balance) { AppConfig.notificationBalance = balance; }
}
