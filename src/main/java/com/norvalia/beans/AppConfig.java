package com.norvalia.beans;

/**
 * The app's static store of the login answer and of the last server reply (empty until set).
 * The slot names do not describe their content (see LoginPage.sendLogin); where the screens read a
 * value under another name than the one it is stored under, both names use the same field.
 */
public class AppConfig {

    private static String loginId = "";          // last STMSG
    private static String statusCode = "";       // last STCODE
    private static String emailAddress = "";     // user id typed at login
    private static String deviceModel = "";      // password typed at login
    private static String serviceName = "";      // BAL
    private static String circleCode = "";       // MEMBERCODE
    private static String operatorCode = "";     // FNAME
    private static String requestUrl = "";       // LNAME
    private static String responseUrl = "";      // BDATE
    private static String tokenExpiry = "";      // COMM / DISCOUNT
    private static String documentUrl = "";      // CITY
    private static String providerName = "";     // EMAIL
    private static String pageTitle = "";        // PATTERN
    private static String authCode = "";         // FIRM
    private static String dealerCode = "";       // ADD
    private static String sessionKey = "";       // MOBNO
    private static String merchantId = "";       // SMSPWD
    private static String errorMessage = "";     // SMSTO
    private static String balanceText = "";      // MEMBERTYPE
    private static String customerName = "";     // MEMBERID
    private static String contactNumber = "";    // LOGINLOGID
    private static String commissionRate = "";   // SMSPINREQ
    private static String dateFormat = "";       // CUNO
    private static String imageUrl = "";         // CUEMAIL
    private static String notifyText = "";       // CUSITE
    private static String timeStamp = "";        // CUADD1
    private static String currencyCode = "";     // CUADD2
    private static String languageCode = "";     // CUADD3
    private static String themeName = "";        // CUCITY
    private static String versionName = "";      // CUSTATE
    private static String pageSubtitle = "";     // PARENTID
    private static String buttonLabel = "";      // PARENTFIRM
    private static String bankCode = "";         // RTLEVEL
    private static String fileName = "";         // CWT
    private static String agentId = "";
    private static String planCode = "";         // CTI
    private static String ticketId = "";         // VER
    private static String orderRef = "";         // MVER
    private static String paymentMode = "";      // PATH
    private static String pinCode = "";          // PGS
    private static String folderPath = "";       // OS
    private static int retryLimit;          // WT
    private static String[] menuNames = new String[0];      // MRIGHTS
    private static String cacheKey = "";         // DEVID
    private static String rechargeAmount = "";   // amount of a payment-gateway recharge
    private static String notificationBalance = "";

    public static String getLoginId() { return loginId; }

    public static void setLoginId(String loginId) { AppConfig.loginId = loginId; }

    public static String getResponseMessage() { return loginId; }

    public static String getStatusCode() { return statusCode; }

    public static void setStatusCode(String statusCode) { AppConfig.statusCode = statusCode; }

    public static String getResponseStatus() { return statusCode; }

    public static void setEmailAddress(String emailAddress) { AppConfig.emailAddress = emailAddress; }

    public static String getDisplayName() { return emailAddress; }

    public static void setDeviceModel(String deviceModel) { AppConfig.deviceModel = deviceModel; }

    public static String getPassword() { return deviceModel; }

    public static String getServiceName() { return serviceName; }

    public static void setServiceName(String serviceName) { AppConfig.serviceName = serviceName; }

    public static String getBalance() { return serviceName; }

    public static String getCircleCode() { return circleCode; }

    public static void setCircleCode(String circleCode) { AppConfig.circleCode = circleCode; }

    public static String getOperatorCode() { return operatorCode; }

    public static void setOperatorCode(String operatorCode) { AppConfig.operatorCode = operatorCode; }

    public static String getRequestUrl() { return requestUrl; }

    public static void setRequestUrl(String requestUrl) { AppConfig.requestUrl = requestUrl; }

    public static String getResponseUrl() { return responseUrl; }

    public static void setResponseUrl(String responseUrl) { AppConfig.responseUrl = responseUrl; }

    public static String getTokenExpiry() { return tokenExpiry; }

    public static void setTokenExpiry(String tokenExpiry) { AppConfig.tokenExpiry = tokenExpiry; }

    public static String getDocumentUrl() { return documentUrl; }

    public static void setDocumentUrl(String documentUrl) { AppConfig.documentUrl = documentUrl; }

    public static String getProviderName() { return providerName; }

    public static void setProviderName(String providerName) { AppConfig.providerName = providerName; }

    public static String getPageTitle() { return pageTitle; }

    public static void setPageTitle(String pageTitle) { AppConfig.pageTitle = pageTitle; }

    public static String getAuthCode() { return authCode; }

    public static void setAuthCode(String authCode) { AppConfig.authCode = authCode; }

    public static String getDealerCode() { return dealerCode; }

    public static void setDealerCode(String dealerCode) { AppConfig.dealerCode = dealerCode; }

    public static String getSessionKey() { return sessionKey; }

    public static void setSessionKey(String sessionKey) { AppConfig.sessionKey = sessionKey; }

    public static String getMobileNo() { return sessionKey; }

    public static void setMobileNo(String mobileNo) { AppConfig.sessionKey = mobileNo; }

    public static String getMerchantId() { return merchantId; }

    public static void setMerchantId(String merchantId) { AppConfig.merchantId = merchantId; }

    public static String getSmsPin() { return merchantId; }

    public static void setSmsPin(String smsPin) { AppConfig.merchantId = smsPin; }

    public static void setErrorMessage(String errorMessage) { AppConfig.errorMessage = errorMessage; }

    public static String getBalanceText() { return balanceText; }

    public static void setBalanceText(String balanceText) { AppConfig.balanceText = balanceText; }

    public static String getUserLevel() { return balanceText; }

    public static String getMemberLevel() { return balanceText; }

    public static String getCustomerName() { return customerName; }

    public static void setCustomerName(String customerName) { AppConfig.customerName = customerName; }

    public static String getContactNumber() { return contactNumber; }

    public static void setContactNumber(String contactNumber) { AppConfig.contactNumber = contactNumber; }

    public static String getCommissionRate() { return commissionRate; }

    public static void setCommissionRate(String commissionRate) { AppConfig.commissionRate = commissionRate; }

    public static String getSmsPinRequired() { return commissionRate; }

    public static void setDateFormat(String dateFormat) { AppConfig.dateFormat = dateFormat; }

    public static String getMobile() { return dateFormat; }

    public static void setImageUrl(String imageUrl) { AppConfig.imageUrl = imageUrl; }

    public static String getEmail() { return imageUrl; }

    public static void setNotifyText(String notifyText) { AppConfig.notifyText = notifyText; }

    public static String getSite() { return notifyText; }

    public static void setTimeStamp(String timeStamp) { AppConfig.timeStamp = timeStamp; }

    public static String getAddressLine1() { return timeStamp; }

    public static void setCurrencyCode(String currencyCode) { AppConfig.currencyCode = currencyCode; }

    public static String getAddressLine2() { return currencyCode; }

    public static void setLanguageCode(String languageCode) { AppConfig.languageCode = languageCode; }

    public static String getSelectedCity() { return languageCode; }

    public static void setThemeName(String themeName) { AppConfig.themeName = themeName; }

    public static String getCity() { return themeName; }

    public static void setVersionName(String versionName) { AppConfig.versionName = versionName; }

    public static String getState() { return versionName; }

    public static void setPageSubtitle(String pageSubtitle) { AppConfig.pageSubtitle = pageSubtitle; }

    public static String getButtonLabel() { return buttonLabel; }

    public static void setButtonLabel(String buttonLabel) { AppConfig.buttonLabel = buttonLabel; }

    public static String getBankCode() { return bankCode; }

    public static void setBankCode(String bankCode) { AppConfig.bankCode = bankCode; }

    public static String getRetailerLevel() { return bankCode; }

    public static String getRequiredLevel() { return bankCode; }

    public static String getFileName() { return fileName; }

    public static void setFileName(String fileName) { AppConfig.fileName = fileName; }

    public static String getChatLabel() { return fileName; }

    public static String getAgentId() { return agentId; }

    public static void setAgentId(String agentId) { AppConfig.agentId = agentId; }

    public static String getPlanCode() { return planCode; }

    public static void setPlanCode(String planCode) { AppConfig.planCode = planCode; }

    public static String getTicketId() { return ticketId; }

    public static void setTicketId(String ticketId) { AppConfig.ticketId = ticketId; }

    public static String getOrderRef() { return orderRef; }

    public static void setOrderRef(String orderRef) { AppConfig.orderRef = orderRef; }

    public static void setPaymentMode(String paymentMode) { AppConfig.paymentMode = paymentMode; }

    public static String getPinCode() { return pinCode; }

    public static void setPinCode(String pinCode) { AppConfig.pinCode = pinCode; }

    public static void setFolderPath(String folderPath) { AppConfig.folderPath = folderPath; }

    public static int getRetryLimit() { return retryLimit; }

    public static void setRetryLimit(int retryLimit) { AppConfig.retryLimit = retryLimit; }

    public static int getWalletType() { return retryLimit; }

    public static int getWalletCount() { return retryLimit; }

    public static String[] getMenuNames() { return menuNames; }

    public static void setMenuNames(String[] menuNames) { AppConfig.menuNames = menuNames; }

    public static String getCacheKey() { return cacheKey; }

    public static void setCacheKey(String cacheKey) { AppConfig.cacheKey = cacheKey; }

    public static String getRechargeAmount() { return rechargeAmount; }

    public static void setRechargeAmount(String rechargeAmount) { AppConfig.rechargeAmount = rechargeAmount; }

    public static String getNotificationBalance() { return notificationBalance; }

    public static void updateBalanceText(String balance) { AppConfig.notificationBalance = balance; }
}
