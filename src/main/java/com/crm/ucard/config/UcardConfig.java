/*
 * Plain string settings for a merchant's card-service integration: a base address, merchant
 * identity, key material and one setting per remote operation. Nothing here validates or combines
 * the values.
 */
package com.crm.ucard.config;

import lombok.Data;

@Data
public class UcardConfig {
    private String apiUrl;
    
    private String merchantId;
    
    private String privateKey;
    
    private String publicKey;
    
    private String payouCardPublicKey;
    
    private String cardApplyUrl;
    
    private String cardStatusUrl;
    
    private String activateCardUrl;
    
    private String rechargeEstimateUrl;
    
    private String rechargeUrl;
    
    private String cardOrderUrl;
    
    private String rechargeOrderUrl;
    
    private String balanceUrl;
    
    private String transactionsUrl;
    
    private String cardTypesUrl;
    
    private String merchantAccountUrl;
    
    private String merchantUserRegisterUrl;
    
    private String merchantUserUpdateUrl;
    
    private String kycAttachmentUrl;
    
    private String kycSubmitUrl;
    
    private String kycStatusUrl;
    
    private String passwordResetUrl;
    
    private String freezeCardUrl;
    
    private String unfreezeCardUrl;

    private String bankListUrl;

    private String exchangeRateUrl;

    private String validateTransferUrl;

    private String validatePayerUrl;

    private String validatePayeeUrl;

    private String transferUrl;

    private String orderListUrl;

    private String disputeUrl;

    private String orderResultUrl;
    
    /**
     * The generated accessors keep this spelling, getUplaodFileUrl and setUplaodFileUrl, so
     * callers must use it.
     */
    private String uplaodFileUrl;
    
}
