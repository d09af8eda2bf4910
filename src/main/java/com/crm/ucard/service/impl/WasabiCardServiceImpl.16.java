package com.crm.ucard.service.impl;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiThird3dsTransactionEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.MaskUtil;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.SysReasonsRefusalRepository;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.WasabiCardService;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds and sends the card notification emails. Each method fills a map of V_..._V placeholders,
 * picks a template by the user's country (CN gets the _CN template, every other country the _EN
 * one) and sends it. A send failure is caught and printed, so it never reaches the caller.
 */
@Service
public class WasabiCardServiceImpl implements WasabiCardService {
    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;
    @Autowired
    private EmailService emailService;
    @Autowired
    private SysReasonsRefusalRepository sysReasonsRefusalRepository;

 /**
     * 开卡成功
     *
     * @param cardTable ~
     */
    private void sendOpenCardSuccessEmail(UcardCardTable cardTable) throws ServiceException {
        // The recipient, name and country come from the merchant user linked to the card by its
        // unique id, not from the card itself.
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(cardTable.getUniqueId());
        String cardNumber = MaskUtil.mask(cardTable.getCardNumber(), 6, 4);

        WasabiThird3dsTransactionEntity entity = new WasabiThird3dsTransactionEntity();
        // The activation code lookup is keyed only by card number; no customer id is set on the
        // query entity.
        entity.setCId(null);
        entity.setCardNo(cardTable.getCardNo());
        String activationCode = "";
        // A failed lookup is logged and not rethrown, so card opening carries on even when the
        // code cannot be read.
        try {
            BaseResultDto<WasabiThird3dsTransactionDto> dto = this.getActivationCode(entity);
            activationCode = dto.getData().getValues();
        } catch (Exception e) {
            log.error("开卡成功发送邮件 - 查询卡激活码失败", e);
        }
        // Only a null code from the lookup skips the email. If the lookup throws, activationCode
        // keeps its initial empty value and the email is still sent with that value.
        if (activationCode == null) {
            return;
        }
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(4);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_ACTIVATION_CODE_V", activationCode);
        map.put("V_CARD_NUMBER_V", cardNumber);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD OPEN CARD SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.OPEN_CARD_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("OPEN_CARD_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("OPEN_CARD_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开卡审批不通过
     *
     * @param userTable ~
     * @param reason    ~
     */
    private void sendOpenCardApprovalFailEmail(CardMerchantUserTable userTable, Long reason) throws ServiceException {
        // Stays empty when no reason id is given or no refusal row matches it. The template then
        // gets an empty reason rather than a missing key.
        String reasonsRefusal = "";
        if (reason != null) {
            SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
            if (rejectTable != null) {
                // The reason text follows the same country rule as the template, so a CN user gets
                // the Chinese content in the CN template.
                if(CountryUtil.isCN(userTable.getCountry())) {
                    reasonsRefusal = rejectTable.getContent();
                } else {
                    reasonsRefusal = rejectTable.getEnContent();
                }
            }
        }

        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_REASONS_REFUSAL_V", reasonsRefusal);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD OPEN CARD APPROVAL FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.OPEN_CARD_FAIL);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("OPEN_CARD_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("OPEN_CARD_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 激活卡成功
     *
     * @param cardTable ~
     */
    private void sendActivateCardSuccessEmail(UcardCardTable cardTable) throws ServiceException {
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(cardTable.getUniqueId());
        String cardNumber = MaskUtil.mask(cardTable.getCardNumber(), 6, 4);
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_CARD_NUMBER_V", cardNumber);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD ACTIVATE CARD SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.ACTIVATE_CARD_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("ACTIVATE_CARD_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("ACTIVATE_CARD_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值审核邮件
     *
     * @param userTable ~
     * @param cardNumber ~
     * @param amount ~
     * @param fee ~
     * @param applyTime ~
     */
    private void sendRechargeReviewEmail(CardMerchantUserTable userTable,String cardNumber, BigDecimal amount, BigDecimal fee, Date applyTime) throws ServiceException {
        // Recipients for the review notice come from system config, not from the user. Without
        // that config entry there is nobody to send to, so this fails with system_error before the
        // map is built. The other emails only log a failed send.
        SysConfigTable emailConfigTable = sysConfigService.getByCode("RECHARGE_CARD_REVIEW_EMAIL");
        if(emailConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        Map<String, String> map = new HashMap<>(10);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        // String.valueOf turns a null id, card number, amount or fee into the text "null" rather
        // than failing.
        map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
        map.put("V_FIRST_NAME_V", userTable.getFirstName());
        map.put("V_LAST_NAME_V", userTable.getLastName());
        map.put("V_EMAIL_V", userTable.getEmail());
        map.put("V_PHONE_V", userTable.getMobile());
        // The card number is put in exactly as passed, without the masking used in the customer
        // emails.
        map.put("V_CARD_NUMBER_V", String.valueOf(cardNumber));
        map.put("V_AMOUNT_V", String.valueOf(amount));
        map.put("V_FEE_V", String.valueOf(fee));
        // Apply time is the time passed in by the caller, while V_DATE_TIME_V is the moment the
        // email is built.
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(applyTime));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD RECHARGE REVIEW");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.RECHARGE_CARD_REVIEW);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("RECHARGE_CARD_REVIEW");
        sysEmailSendEntity.setUsers(emailConfigTable.getValue());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 卡充值成功
     *
     * @param userTable ~
     */
    private void sendCardRechargeSuccessEmail(CardMerchantUserTable userTable, CardRechargeOrderTable orderTable) throws ServiceException {
        // The card number comes from the recharge order, not from a card record.
        String number = MaskUtil.mask(orderTable.getCardNumber(), 6, 4);
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(9);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_CARD_NUMBER_V", number);
        map.put("V_AMOUNT_V", String.valueOf(orderTable.getAmount()));
        map.put("V_FEE_V", String.valueOf(orderTable.getFee()));
        map.put("V_CURRENCY_TYPE_V", orderTable.getCurrency());
        // Received amount and currency are listed next to amount, fee and currency, so the email
        // shows both what was charged and what arrived on the card.
        map.put("V_RECEIVED_AMOUNT_V", String.valueOf(orderTable.getReceivedAmount()));
        map.put("V_RECEIVED_CURRENCY_TYPE_V", orderTable.getReceivedCurrency());
        // The transaction time is put in as the order holds it. It is not passed through
        // DateUtil.formatTime like the other time fields.
        map.put("V_SUCCESS_TIME_V", orderTable.getTransactionTime());

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD RECHARGE SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_RECHARGE_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CARD_RECHARGE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CARD_RECHARGE_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 卡充值审核失败
     *
     * @param userTable ~
     * @param orderTable ~
     */
    private void sendCardRechargeReviewFailEmail(CardMerchantUserTable userTable, CardRechargeOrderTable orderTable, Long reason) throws ServiceException {
        // Same refusal-reason rule as the open-card failure email: empty when absent or unknown,
        // otherwise Chinese or English by country.
        String reasonsRefusal = "";
        if (reason != null) {
            SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
            if (rejectTable != null) {
                if(CountryUtil.isCN(userTable.getCountry())) {
                    reasonsRefusal = rejectTable.getContent();
                } else {
                    reasonsRefusal = rejectTable.getEnContent();
                }
            }
        }

        String number = MaskUtil.mask(orderTable.getCardNumber(), 6, 4);
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(8);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_CARD_NUMBER_V", number);
        map.put("V_AMOUNT_V", String.valueOf(orderTable.getAmount()));
        map.put("V_FEE_V", String.valueOf(orderTable.getFee()));
        map.put("V_CURRENCY_TYPE_V", orderTable.getCurrency());
        // Apply time here is the order's add time, formatted like the send time.
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(orderTable.getAddTime()));
        map.put("V_REASONS_REFUSAL_V", reasonsRefusal);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD RECHARGE REVIEW FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_RECHARGE_REVIEW_FAIL);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())) {
            // This template name puts FAIL before REVIEW, while the enum constant is
            // CARD_RECHARGE_REVIEW_FAIL. Keep each name as it is when templates are looked up.
            sysEmailSendEntity.setTemplateName("CARD_RECHARGE_FAIL_REVIEW_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CARD_RECHARGE_FAIL_REVIEW_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 卡密码修改成功
     *
     * @param userTable ~
     */
    private void sendCardUpdatePasswordSuccessEmail(CardMerchantUserTable userTable, String cardNumber) throws ServiceException {
        // Only the masked number reaches the template; the caller passes the full card number.
        String number = MaskUtil.mask(cardNumber, 6, 4);
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_CARD_NUMBER_V", number);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD UPDATE PASSWORD SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_PASSWORD_UPDATE_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CARD_PASSWORD_UPDATE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CARD_PASSWORD_UPDATE_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户上传证件信息通知
     *
     * @param userTable ~
     */
    private void sendUserUploadPhotoEmail(CardMerchantUserTable userTable) throws ServiceException {
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        // Only time and name are filled; this notice carries no card data.
        Map<String, String> map = new HashMap<>(2);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG USER UPLOAD PHOTO");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_UPLOAD_PHOTO);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("USER_UPLOAD_PHOTO_CN");
        } else {
            sysEmailSendEntity.setTemplateName("USER_UPLOAD_PHOTO_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
