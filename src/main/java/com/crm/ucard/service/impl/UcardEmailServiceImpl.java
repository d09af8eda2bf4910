/*
 * Builds and sends the card platform's emails: notices to users, review requests to staff, and
 * one-time codes for CVV lookups and wallet withdrawals. Each notice method follows the same path.
 * It gathers placeholder values into a string map and picks a CN or EN template from the user's
 * country. Then it names one recipient in a SysEmailSendEntity and hands that entity to
 * EmailService, printing and swallowing any send error. Staff review mails are sent to an address
 * read from SysUcardConfigService, and they fail with "system_error" when that config row is
 * missing. The code flows call existByEmail first, then either send a code built by a create
 * method or check a code before returning a card's CVV.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryCvvVerifyEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardVerifyGoogleCodeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiThird3dsTransactionEntity;
import com.crm.rely.backend.core.enums.GlobalPayoutMethodEnum;
import com.crm.rely.backend.core.enums.GlobalTransferTypeEnum;
import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.SysUcardConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletDepositTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletWithdrawTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.GoogleAuthenticatorUtil;
import com.crm.rely.backend.util.MaskUtil;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.SysReasonsRefusalRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.service.SysUcardConfigService;
import com.crm.ucard.service.UcardCardService;
import com.crm.ucard.service.UcardEmailService;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Stateless Spring bean whose only fields are injected collaborators, so concurrent calls share
 * nothing but those services. Every template placeholder is a key of the form V_NAME_V, and the
 * keys put in each map must match the template named next to them.
 */
@Service
public class UcardEmailServiceImpl implements UcardEmailService {
	/**
	 * Used only by sendOpenCardSuccessEmail to record activation-code failures; every other method
	 * reports send errors through printStackTrace.
	 */
	private static final Logger log = LoggerFactory.getLogger(UcardEmailServiceImpl.class);

	/**
	 * Resolves a uniqueId to its user for methods handed a card, order or wallet row, and backs
	 * the existsByEmail gate. Results of getByUniqueId are dereferenced without a null check, so
	 * callers must pass ids that have a user row.
	 */
	@Autowired
	private CardMerchantUserRepository merchantUserRepository;

	@Autowired
	private EmailService emailService;

	/**
	 * Turns a numeric refusal reason id into Chinese or English text for the rejection mails.
	 */
	@Autowired
	private SysReasonsRefusalRepository sysReasonsRefusalRepository;

	/**
	 * Source of the CVV returned by cardQueryCvv (lookup by id) and queryCvvVerifyCode (lookup by
	 * card number).
	 */
	@Autowired
	private UcardCardRepository cardRepository;

	/**
	 * Consulted only for its active profiles, which decide whether validateGoogleAuthenticatorCode
	 * enforces anything.
	 */
	@Autowired
	private Environment env;

	/**
	 * Called only to fetch a card's activation code for the open-card success mail.
	 */
	@Autowired
	private UcardCardService ucardCardService;

	/**
	 * Maps a config code such as "APPLY_CARD_REVIEW_EMAIL" to the row whose value is used as the
	 * recipient of a staff review mail.
	 */
	@Autowired
	private SysUcardConfigService sysUcardConfigService;

	/**
	 * Builds, but does not send, the CVV-query code mail; queryCvvSendCode sends it and reads the
	 * generated code back from the map. No subject is set here, unlike the notice methods.
	 */
	@Override
	public SysEmailSendEntity createQueryCvvSendEmailCodeSysEmailEntity(CardSendEmailCodeEntity entity) {
		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		Map<String, String> map = new HashMap<>(4);
		// The code exists only in this map; queryCvvSendCode fetches it by the key "V_CODE_V", so
		// renaming the key breaks the send.
		String code = GetRandom.getRandom(6);
		map.put("V_CODE_V", code);
		// The expiry shown to the user is the current time plus 20 minutes, for example a request
		// at 10:00 shows 10:20. The 1200000L passed to sendCode is also 20 minutes (1,200,000 ms /
		// 60,000), so the two values must change together.
		Date time = DateUtil.operationMinute(new Date(), 20);
		map.put("V_EXPIRE_TIME_V", DateUtil.formatTime(time));
		map.put("V_DATE_TIME_V", DateUtil.formatTime());
		// Requester IP and time are copied from the request onto the outgoing record unchanged.
		sysEmailSendEntity.setAddIp(entity.getIp());
		sysEmailSendEntity.setAddTime(entity.getTime());
		sysEmailSendEntity.setUsers(entity.getEmail());
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.QUERY_CVV_CODE);
		// Any country for which CountryUtil.isCN is false, including an unset one, gets the
		// English template.
		if (CountryUtil.isCN(entity.getCountry())) {
			sysEmailSendEntity.setTemplateName("CARD_QUERY_CVV_SEND_EMAIL_CODE_CN");
		} else {
			sysEmailSendEntity.setTemplateName("CARD_QUERY_CVV_SEND_EMAIL_CODE_EN");
		}
		sysEmailSendEntity.setMap(map);
		return sysEmailSendEntity;
	}

	/**
	 * Sends the user a review-approved notice carrying only the send time and the user's display
	 * name, addressed to the user's own email.
	 */
	@Override
	public void sendUserInfoReviewSuccessEmail(CardMerchantUserTable userTable) throws ServiceException {
		// The middle name slot is always passed as null, so the display name is built from first
		// and last name only.
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(2);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG USER INFO REVIEW SUCCESS");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_INFO_REVIEW_SUCCESS);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_SUCCESS_CN");
		} else {
			sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_SUCCESS_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		// Any exception from sendEmail is printed and dropped, so the method returns normally and
		// the caller's approval flow is not rolled back by a mail failure.
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the user a review-rejected notice. The refusal reason is optional and resolved to text
	 * in the user's language.
	 */
	@Override
	public void sendUserInfoReviewFailEmail(CardMerchantUserTable userTable, Long reason) throws ServiceException {
		// 驳回原因
		String reasonsRefusal = "";
		// With a null id, or an id that has no row, the reason text stays empty and the mail still
		// goes out.
		if (reason != null) {
			SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
			if (rejectTable != null) {
				// The same isCN test that picks the template also picks Chinese or English reason
				// text, so the reason's language matches the template.
				if (CountryUtil.isCN(userTable.getCountry())) {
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
		// StringUtils.isEmpty is true for null as well, so a reason row whose text for that
		// language is null still yields "" rather than a null map value.
		map.put("V_REASONS_REFUSAL_V", StringUtils.isEmpty(reasonsRefusal) ? "" : reasonsRefusal);

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG USER INFO REVIEW FAILURE");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_INFO_REVIEW_FAIL);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_CN");
		} else {
			sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Notifies staff of a new card application. The recipient is the value of config
	 * "APPLY_CARD_REVIEW_EMAIL", not the applicant, and there is one template with no language
	 * choice.
	 */
	@Override
	public void sendApplyCardReviewEmail(CardApplyTable applyTable) throws Exception {
		// Applicant details for the mail body come from this row; the user is read before the
		// config check, so a missing config still costs one query.
		CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(applyTable.getUniqueId());

		SysUcardConfigTable sysUcardConfigTable = sysUcardConfigService.getByCode("APPLY_CARD_REVIEW_EMAIL");
		if (sysUcardConfigTable == null) {
			// A missing config row is the one failure that reaches the caller. It is thrown before
			// any mail is built, whereas send errors below are swallowed.
			throw ServiceException.exception("system_error");
		}

		Map<String, String> map = new HashMap<>(7);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_EMAIL_V", userTable.getEmail());
		map.put("V_FIRST_NAME_V", userTable.getFirstName());
		map.put("V_LAST_NAME_V", userTable.getLastName());
		// String.valueOf turns a null id into the text "null" instead of failing.
		map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
		map.put("V_PHONE_V", userTable.getMobile());
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(applyTable.getAddTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG CARD APPLY CARD REVIEW");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.APPLY_CARD_REVIEW);
		sysEmailSendEntity.setMap(map);
		sysEmailSendEntity.setTemplateName("APPLY_CARD_REVIEW");
		sysEmailSendEntity.setUsers(sysUcardConfigTable.getValue());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the card-opened notice, which carries the card's activation code. When no code can be
	 * obtained, the method logs and returns without sending anything.
	 */
	@Override
	public void sendOpenCardSuccessEmail(UcardCardTable cardTable) throws Exception {
		CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(cardTable.getUniqueId());

		// 卡号脱敏处理
		String cardNumber = MaskUtil.mask(cardTable.getCardNumber(), 6, 4);

		// 卡激活码
		WasabiThird3dsTransactionEntity entity = new WasabiThird3dsTransactionEntity();
		// The lookup is keyed only by cardNo with cId left null; cardNo differs from the
		// getCardNumber value masked above for display.
		entity.setCId(null);
		entity.setCardNo(cardTable.getCardNo());
		String activationCode = null;
		try {
			// A missing dto or data object throws a NullPointerException here, which the catch
			// logs, leaving activationCode null and leading to the early return below.
			BaseResultDto<WasabiThird3dsTransactionDto> dto = ucardCardService.getActivationCode(entity);
			activationCode = dto.getData().getValues();
		} catch (Exception e) {
			log.error("开卡成功发送邮件 - 查询卡激活码失败", e);
		}

		// Returning here means the user gets no open-card mail at all rather than one with an
		// empty code.
		if (activationCode == null) {
			log.error("开卡成功发送邮件 - 卡激活码为空");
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
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the open-card rejection notice; its reason lookup and language choice work as in
	 * sendUserInfoReviewFailEmail, with a different subject, enum and templates.
	 */
	@Override
	public void sendOpenCardApprovalFailEmail(CardMerchantUserTable userTable, Long reason) throws ServiceException {
		// 驳回原因
		String reasonsRefusal = "";
		// A null or unknown reason id leaves the text empty without blocking the mail.
		if (reason != null) {
			SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
			if (rejectTable != null) {
				if (CountryUtil.isCN(userTable.getCountry())) {
					reasonsRefusal = rejectTable.getContent();
				} else {
					reasonsRefusal = rejectTable.getEnContent();
				}
			}
		}

		// Display name is built from first and last name with no middle part.
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
		Map<String, String> map = new HashMap<>(3);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_REASONS_REFUSAL_V", StringUtils.isEmpty(reasonsRefusal) ? "" : reasonsRefusal);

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
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the card-activated notice to the card owner, found through the card's uniqueId; the
	 * body holds only the time, name and masked card number.
	 */
	@Override
	public void sendActivateCardSuccessEmail(UcardCardTable cardTable) throws ServiceException {
		CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(cardTable.getUniqueId());
		// 卡号脱敏处理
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
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Asks staff to review a card top-up; recipient comes from config
	 * "RECHARGE_CARD_REVIEW_EMAIL", and a missing row throws "system_error" before anything is
	 * sent.
	 */
	@Override
	public void sendRechargeReviewEmail(CardMerchantUserTable userTable, String cardNumber, BigDecimal amount,
										BigDecimal fee, Date applyTime) throws Exception {
		SysUcardConfigTable sysUcardConfigTable = sysUcardConfigService.getByCode("RECHARGE_CARD_REVIEW_EMAIL");
		if (sysUcardConfigTable == null) {
			throw ServiceException.exception("system_error");
		}

		Map<String, String> map = new HashMap<>(10);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
		map.put("V_FIRST_NAME_V", userTable.getFirstName());
		map.put("V_LAST_NAME_V", userTable.getLastName());
		map.put("V_EMAIL_V", userTable.getEmail());
		map.put("V_PHONE_V", userTable.getMobile());
		// Unlike the user-facing mails, the card number goes in exactly as passed, with no
		// masking; a null becomes "null".
		map.put("V_CARD_NUMBER_V", String.valueOf(cardNumber));
		// BigDecimal.toString keeps the scale, so 100.50 renders as "100.50", and a value with a
		// large negative scale may appear in exponent form such as "1E+3".
		map.put("V_AMOUNT_V", String.valueOf(amount));
		map.put("V_FEE_V", String.valueOf(fee));
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(applyTime));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG CARD RECHARGE REVIEW");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.RECHARGE_CARD_REVIEW);
		sysEmailSendEntity.setMap(map);
		sysEmailSendEntity.setTemplateName("RECHARGE_CARD_REVIEW");
		sysEmailSendEntity.setUsers(sysUcardConfigTable.getValue());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * 充值成功
	 */
	@Override
	public void sendCardRechargeSuccessEmail(CardMerchantUserTable userTable, CardRechargeOrderTable orderTable)
			throws ServiceException {
		// 卡号脱敏处理
		String number = MaskUtil.mask(orderTable.getCardNumber(), 6, 4);
		// Display name for the top-up success notice; the body also carries the order's amount,
		// fee, currency and received amount and currency.
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(9);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_CARD_NUMBER_V", number);
		map.put("V_AMOUNT_V", String.valueOf(orderTable.getAmount()));
		map.put("V_FEE_V", String.valueOf(orderTable.getFee()));
		map.put("V_CURRENCY_TYPE_V", orderTable.getCurrency());
		// Two amount pairs are shown: what was charged (amount, currency) and what arrived
		// (received amount, received currency), each as stored on the order.
		map.put("V_RECEIVED_AMOUNT_V", String.valueOf(orderTable.getReceivedAmount()));
		map.put("V_RECEIVED_CURRENCY_TYPE_V", orderTable.getReceivedCurrency());
		// Transaction time is already a string and is inserted as stored, not through
		// DateUtil.formatTime, so its format is whatever the order holds.
		map.put("V_SUCCESS_TIME_V", orderTable.getTransactionTime());

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG CARD RECHARGE SUCCESS");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_RECHARGE_SUCCESS);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("CARD_RECHARGE_SUCCESS_CN");
		} else {
			sysEmailSendEntity.setTemplateName("CARD_RECHARGE_SUCCESS_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * 充值审批拒绝
	 */
	@Override
	public void sendCardRechargeReviewFailEmail(CardMerchantUserTable userTable, CardRechargeOrderTable orderTable,
												Long reason) throws ServiceException {
		// 驳回原因
		String reasonsRefusal = "";
		// Reason lookup for a rejected top-up; a null or unknown id gives an empty reason.
		if (reason != null) {
			SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
			if (rejectTable != null) {
				if (CountryUtil.isCN(userTable.getCountry())) {
					reasonsRefusal = rejectTable.getContent();
				} else {
					reasonsRefusal = rejectTable.getEnContent();
				}
			}
		}

		// 卡号脱敏处理
		String number = MaskUtil.mask(orderTable.getCardNumber(), 6, 4);
		// The masked number above comes from the order's card number, not from a card row.
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(8);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_CARD_NUMBER_V", number);
		map.put("V_AMOUNT_V", String.valueOf(orderTable.getAmount()));
		map.put("V_FEE_V", String.valueOf(orderTable.getFee()));
		map.put("V_CURRENCY_TYPE_V", orderTable.getCurrency());
		// The order's creation time is shown as the application time.
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(orderTable.getAddTime()));
		map.put("V_REASONS_REFUSAL_V", StringUtils.isEmpty(reasonsRefusal) ? "" : reasonsRefusal);

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG CARD RECHARGE REVIEW FAIL");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_RECHARGE_REVIEW_FAIL);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("CARD_RECHARGE_FAIL_REVIEW_CN");
		} else {
			sysEmailSendEntity.setTemplateName("CARD_RECHARGE_FAIL_REVIEW_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * 更新交易密码成功
	 */
	@Override
	public void sendCardUpdatePasswordSuccessEmail(CardMerchantUserTable userTable, String cardNumber)
			throws ServiceException {
		// 卡号脱敏处理
		String number = MaskUtil.mask(cardNumber, 6, 4);
		// The card number passed in is masked before use; the mail holds only time, name and that
		// masked number.
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(3);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_CARD_NUMBER_V", number);

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG CARD UPDATE PASSWORD SUCCESS");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_PASSWORD_UPDATE_SUCCESS);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("CARD_PASSWORD_UPDATE_SUCCESS_CN");
		} else {
			sysEmailSendEntity.setTemplateName("CARD_PASSWORD_UPDATE_SUCCESS_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the photo-upload notice with only the time and display name as placeholders.
	 */
	@Override
	public void sendUserUploadPhotoEmail(CardMerchantUserTable userTable) throws ServiceException {
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(2);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG USER UPLOAD PHOTO");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_UPLOAD_PHOTO);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("USER_UPLOAD_PHOTO_CN");
		} else {
			sysEmailSendEntity.setTemplateName("USER_UPLOAD_PHOTO_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends an activation code supplied by the caller. Unlike sendOpenCardSuccessEmail, no lookup
	 * is done here and a null code is put into the map as is.
	 */
	@Override
	public void sendUserActivationCodeEmail(CardMerchantUserTable userTable, String cardNumber, String activationCode)
			throws ServiceException {
		// 卡号脱敏处理
		String number = MaskUtil.mask(cardNumber, 6, 4);
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(4);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_ACTIVATION_CODE_V", activationCode);
		map.put("V_CARD_NUMBER_V", number);

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG CARD ACTIVATION CODE");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.ACTIVATION_CODE);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("ACTIVATION_CODE_CN");
		} else {
			sysEmailSendEntity.setTemplateName("ACTIVATION_CODE_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends a 3DS notice. dto must not be null, as its merchant name and expiration time are read
	 * directly, and the code argument fills V_ACTIVATION_CODE_V.
	 */
	@Override
	public void sendUser3dsEmail(CardMerchantUserTable userTable, String cardNumber, String activationCode,
								 WasabiThird3dsTransactionDto dto) throws ServiceException {
		// 卡号脱敏处理
		String number = MaskUtil.mask(cardNumber, 6, 4);
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(6);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_ACTIVATION_CODE_V", activationCode);
		map.put("V_CARD_NUMBER_V", number);
		map.put("V_MERCHANT_NAME_V", dto.getMerchantName());
		// The expiration is formatted with formatTimestamp rather than formatTime, as the dto
		// carries it in a different form from the Date fields used elsewhere.
		map.put("V_EXPIRE_TIME_V", DateUtil.formatTimestamp(dto.getExpirationTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG CARD 3DS NOTICE");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_THIRD_3DS_OTP);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("CARD_THIRD_3DS_OTP_CN");
		} else {
			sysEmailSendEntity.setTemplateName("CARD_THIRD_3DS_OTP_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same six placeholders as sendUser3dsEmail; only the subject, enum and templates
	 * differ, so template changes must keep both maps in step.
	 */
	@Override
	public void sendUserAuthUrlEmail(CardMerchantUserTable userTable, String cardNumber, String activationCode,
									 WasabiThird3dsTransactionDto dto) throws ServiceException {
		// 卡号脱敏处理
		String number = MaskUtil.mask(cardNumber, 6, 4);
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(6);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_ACTIVATION_CODE_V", activationCode);
		map.put("V_CARD_NUMBER_V", number);
		map.put("V_MERCHANT_NAME_V", dto.getMerchantName());
		map.put("V_EXPIRE_TIME_V", DateUtil.formatTimestamp(dto.getExpirationTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG CARD AUTH URL");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_AUTH_URL);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("CARD_AUTH_URL_CN");
		} else {
			sysEmailSendEntity.setTemplateName("CARD_AUTH_URL_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Asks staff to review a global remittance order; recipient is config
	 * "GLOBAL_ORDER_REVIEW_EMAIL", and a missing row throws "system_error".
	 */
	@Override
	public void sendGlobalOrderReviewEmail(CardMerchantUserTable userTable, CardGlobalOrderTable orderTable)
			throws Exception {
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		SysUcardConfigTable sysUcardConfigTable = sysUcardConfigService.getByCode("GLOBAL_ORDER_REVIEW_EMAIL");
		if (sysUcardConfigTable == null) {
			throw ServiceException.exception("system_error");
		}

		Map<String, String> map = new HashMap<>(9);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_EMAIL_V", userTable.getEmail());
		map.put("V_PHONE_V", userTable.getMobile());
		// The amount and fee shown are the order's deduction values, not payout amounts.
		map.put("V_AMOUNT_V", String.valueOf(orderTable.getDeductionAmount()));
		map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
		map.put("V_FEE_V", String.valueOf(orderTable.getDeductionFee()));
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(orderTable.getAddTime()));
		// The merchant order number is the identifier staff and users see in every global-order
		// mail.
		map.put("V_ORDER_NUMBER_V", orderTable.getMerchantOrderNo());

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("GLOBAL FAST REMITTANCE ORDER REVIEW");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.GLOBAL_ORDER_REVIEW);
		sysEmailSendEntity.setMap(map);
		sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_REVIEW");
		sysEmailSendEntity.setUsers(sysUcardConfigTable.getValue());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the global-order rejection notice. The reason text comes from the refusal table in the
	 * user's language, and the order details are rendered for the user.
	 */
	@Override
	public void sendGlobalOrderReviewFailEmail(CardMerchantUserTable userTable, Long reason, CardGlobalOrderTable orderTable)
			throws ServiceException {
		// 驳回原因
		String reasonsRefusal = "";
		// A null or unknown reason id leaves the text empty.
		if (reason != null) {
			SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
			if (rejectTable != null) {
				if (CountryUtil.isCN(userTable.getCountry())) {
					reasonsRefusal = rejectTable.getContent();
				} else {
					reasonsRefusal = rejectTable.getEnContent();
				}
			}
		}

		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(10);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_REASONS_REFUSAL_V", StringUtils.isEmpty(reasonsRefusal) ? "" : reasonsRefusal);
		map.put("V_ORDER_NUMBER_V", orderTable.getMerchantOrderNo());
		map.put("V_PAYOUT_CURRENCY_V", orderTable.getPayoutCurrency());
		// Transfer type and payout method are shown as text from their enums instead of raw codes.
		// The payout method text also depends on the user's country, so CN and EN users may see
		// different labels.
		map.put("V_TRANSFER_TYPE_V", GlobalTransferTypeEnum.matchType(orderTable.getTransferType()));
		map.put("V_PAYOUT_METHOD_V", GlobalPayoutMethodEnum.matchCountry(orderTable.getPayoutMethod(), userTable.getCountry()));
		map.put("V_AMOUNT_V", String.valueOf(orderTable.getDeductionAmount()));
		map.put("V_FEE_V", String.valueOf(orderTable.getDeductionFee()));
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(orderTable.getAddTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("GLOBAL FAST REMITTANCE ORDER REVIEW FAIL");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.GLOBAL_ORDER_REVIEW_FAIL);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_REVIEW_FAIL_CN");
		} else {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_REVIEW_FAIL_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Asks the user to supply more data for an order, carrying only time, name and order number.
	 */
	@Override
	public void sendGlobalOrderSupplementaryDataEmail(CardMerchantUserTable userTable, CardGlobalOrderTable orderTable)
			throws ServiceException {
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(3);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_ORDER_NUMBER_V", orderTable.getMerchantOrderNo());

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("GLOBAL FAST REMITTANCE ORDER SUPPLEMENTARY DATA");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.GLOBAL_ORDER_SUPPLEMENTARY_DATA);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_SUPPLEMENTARY_DATA_CN");
		} else {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_SUPPLEMENTARY_DATA_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Tells the user an order was cancelled; placeholders are the same three as the
	 * supplementary-data mail.
	 */
	@Override
	public void sendGlobalOrderCancelEmail(CardMerchantUserTable userTable, CardGlobalOrderTable orderTable)
			throws ServiceException {
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(3);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_ORDER_NUMBER_V", orderTable.getMerchantOrderNo());

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("GLOBAL FAST REMITTANCE ORDER CANCEL");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.GLOBAL_ORDER_CANCEL);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_CANCEL_CN");
		} else {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_CANCEL_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the global-order transaction-failure notice, with the same order fields as the
	 * rejection mail.
	 */
	@Override
	public void sendGlobalOrderTransactionFailEmail(CardMerchantUserTable userTable,
													CardGlobalOrderTable orderTable) throws ServiceException {
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(10);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		// The failure text is the order's own error field, not a refusal-table entry; a null or
		// empty error gives "".
		map.put("V_REASONS_REFUSAL_V", StringUtils.isEmpty(orderTable.getError()) ? "" : orderTable.getError());
		map.put("V_ORDER_NUMBER_V", orderTable.getMerchantOrderNo());
		map.put("V_PAYOUT_CURRENCY_V", orderTable.getPayoutCurrency());
		map.put("V_TRANSFER_TYPE_V", GlobalTransferTypeEnum.matchType(orderTable.getTransferType()));
		map.put("V_PAYOUT_METHOD_V", GlobalPayoutMethodEnum.matchCountry(orderTable.getPayoutMethod(), userTable.getCountry()));
		map.put("V_AMOUNT_V", String.valueOf(orderTable.getDeductionAmount()));
		map.put("V_FEE_V", String.valueOf(orderTable.getDeductionFee()));
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(orderTable.getAddTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("GLOBAL FAST REMITTANCE ORDER TRANSACTION FAIL");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.GLOBAL_ORDER_TRANSACTION_FAIL);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_TRANSACTION_FAIL_CN");
		} else {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_TRANSACTION_FAIL_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the global-order success notice with the same placeholder set as the failure notice,
	 * differing in subject, enum and templates.
	 */
	@Override
	public void sendGlobalOrderTransactionSuccessEmail(CardMerchantUserTable userTable,
													   CardGlobalOrderTable orderTable) throws ServiceException {
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(10);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_REASONS_REFUSAL_V", orderTable.getError());
		map.put("V_ORDER_NUMBER_V", orderTable.getMerchantOrderNo());
		map.put("V_PAYOUT_CURRENCY_V", orderTable.getPayoutCurrency());
		map.put("V_TRANSFER_TYPE_V", GlobalTransferTypeEnum.matchType(orderTable.getTransferType()));
		map.put("V_PAYOUT_METHOD_V", GlobalPayoutMethodEnum.matchCountry(orderTable.getPayoutMethod(), userTable.getCountry()));
		map.put("V_AMOUNT_V", String.valueOf(orderTable.getDeductionAmount()));
		map.put("V_FEE_V", String.valueOf(orderTable.getDeductionFee()));
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(orderTable.getAddTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("GLOBAL FAST REMITTANCE ORDER TRANSACTION SUCCESS");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.GLOBAL_ORDER_TRANSACTION_SUCCESS);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_TRANSACTION_SUCCESS_CN");
		} else {
			sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_TRANSACTION_SUCCESS_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the crypto deposit success notice to the wallet owner, found through the deposit row's
	 * uniqueId.
	 */
	@Override
	public void sendWalletDepositSuccessEmail(UcardWalletDepositTable table) throws ServiceException {
		CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(table.getUniqueId());

		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(8);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		// The deposit address is inserted in full, whereas the withdrawal mails mask it.
		map.put("V_WALLET_ADDRESS_V", table.getAddress());
		// V_AMOUNT_V shows what was received, in the received currency. V_TRANSFORM_AMOUNT_V shows
		// the row's amount, always labelled "USD" by the fixed value on the next line but one.
		map.put("V_AMOUNT_V", String.valueOf(table.getReceivedAmount()));
		map.put("V_CURRENCY_TYPE_V", table.getReceivedCurrency());
		map.put("V_DEPOSIT_TRANSFORM_CURRENCY_V", "USD");
		map.put("V_TRANSFORM_AMOUNT_V", String.valueOf(table.getAmount()));
		map.put("V_SUCCESS_TIME_V", DateUtil.formatTime(table.getAddTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("ENCRYPTED WALLET TRANSACTION SUCCESS");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.ENCRYPTED_WALLET_TRANSACTION_SUCCESS);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("ENCRYPTED_WALLET_TRANSACTION_SUCCESS_CN");
		} else {
			sysEmailSendEntity.setTemplateName("ENCRYPTED_WALLET_TRANSACTION_SUCCESS_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Returns a card's CVV after the authenticator check. The check runs first, so a failure
	 * throws before any card is read.
	 */
	@Override
	public BaseResultDto cardQueryCvv(CardVerifyGoogleCodeEntity entity) throws ServiceException {
		// 验证谷歌验证码
		validateGoogleAuthenticatorCode(entity);

		// A card that is not found gives the "info_not_found" result rather than an exception.
		UcardCardTable table = cardRepository.findOne(entity.getId());
		if (table == null) {
			return BaseResultDto.error("info_not_found");
		}

		// 卡CVV
		return BaseResultDto.success("success", table.getCvv());
	}

	/**
	 * Enforces the authenticator checks only when one of the active profiles is exactly "prod";
	 * with no such profile the loop ends and the method returns without checking anything.
	 */
	@Override
	public void validateGoogleAuthenticatorCode(CardVerifyGoogleCodeEntity entity) throws ServiceException {
		// Example: profiles ["dev", "prod"] skip "dev", run all checks on "prod", then break, so
		// the checks run at most once however many profiles are set.
		for (int i = 0; i < env.getActiveProfiles().length; i++) {
			if (!"prod".equals(env.getActiveProfiles()[i])) {
				continue;
			}
			// Checks run in this order: binding flag must equal 1, secret present, code present,
			// code valid. Each failure throws its own message key, and the first failure stops the
			// rest.
			if (entity.getVerified() == null || !entity.getVerified().equals(1)) {
				throw ServiceException.exception("google_secret_not_bind_error");
			}
			if (Strings.isNullOrEmpty(entity.getSecretKey())) {
				throw ServiceException.exception("google_secret_not_exist_error");
			}
			if (entity.getGaCode() == null) {
				throw ServiceException.exception("google_captcha_error");
			}
			if (!GoogleAuthenticatorUtil.verifyCode(entity.getSecretKey(), entity.getGaCode())) {
				throw ServiceException.exception("google_captcha_error");
			}
			break;
		}
	}

	/**
	 * Sends a CVV-query code. The address must belong to an existing user, and errors from
	 * sendCode propagate to the caller, unlike the notice sends.
	 */
	@Override
	public void queryCvvSendCode(CardSendEmailCodeEntity entity) throws ServiceException {
		existByEmail(entity.getEmail());

		SysEmailSendEntity sysEmailSendEntity = createQueryCvvSendEmailCodeSysEmailEntity(entity);
		// The code is read back from the map built above and sent with 1200000 ms (20 minutes),
		// matching the expiry time shown in the mail.
		emailService.sendCode(sysEmailSendEntity, sysEmailSendEntity.getMap().get("V_CODE_V"),
				1200000L);
	}

	/**
	 * Returns a card's CVV after an email code check. The CVV is given only when the card's owner
	 * has the same email as the request.
	 */
	@Override
	public BaseResultDto queryCvvVerifyCode(CardQueryCvvVerifyEmailCodeEntity entity) throws ServiceException {
		existByEmail(entity.getEmail());

		// The code is checked before any card lookup, so a wrong or expired code never reaches the
		// repository.
		emailService.validateCode(entity.getEmail(), entity.getEmailCode());

		UcardCardTable table = cardRepository.getByCardNumber(entity.getCardNumber());
		if (table == null) {
			return BaseResultDto.error("info_not_found");
		}
		// A missing card, a missing owner and an email mismatch all return the same
		// "info_not_found", so the reply does not reveal which one happened.
		CardMerchantUserTable owner = merchantUserRepository.getByUniqueId(table.getUniqueId());
		// The comparison ignores case, so addresses differing only in letter case count as the
		// same owner.
		if (owner == null || !StringUtils.equalsIgnoreCase(owner.getEmail(), entity.getEmail())) {
			return BaseResultDto.error("info_not_found");
		}
		// 卡CVV
		return BaseResultDto.success("success", table.getCvv());
	}

	/**
	 * Passes when a user with this email exists and throws a ServiceException with key
	 * "email_is_exist_error" when none does. The code senders and the verifier call it before
	 * doing anything else.
	 */
	@Override
	public void existByEmail(String email) throws ServiceException {
		boolean existByEmail = merchantUserRepository.existsByEmail(email);
		if (!existByEmail) {
			throw new ServiceException("email_is_exist_error");
		}
	}

	/**
	 * Sends a wallet-withdrawal code; it follows the same steps and 20-minute value as
	 * queryCvvSendCode, but uses the withdrawal template.
	 */
	@Override
	public void sendEmailCode(CardSendEmailCodeEntity entity) throws ServiceException {
		existByEmail(entity.getEmail());

		SysEmailSendEntity sysEmailSendEntity = cardWalletWithdrawSendEmailCodeSysEmailEntity(entity);
		emailService.sendCode(sysEmailSendEntity, sysEmailSendEntity.getMap().get("V_CODE_V"),
				1200000L);
	}

	/**
	 * Same as createQueryCvvSendEmailCodeSysEmailEntity apart from the enum and template names, so
	 * a change to code length, expiry or placeholder keys must be made in both.
	 */
	public SysEmailSendEntity cardWalletWithdrawSendEmailCodeSysEmailEntity(CardSendEmailCodeEntity entity) {
		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		Map<String, String> map = new HashMap<>(4);
		String code = GetRandom.getRandom(6);
		map.put("V_CODE_V", code);
		// Expiry is now plus 20 minutes, for example 14:05 becomes 14:25, matching the 1200000 ms
		// that sendEmailCode passes to sendCode.
		Date time = DateUtil.operationMinute(new Date(), 20);
		map.put("V_EXPIRE_TIME_V", DateUtil.formatTime(time));
		map.put("V_DATE_TIME_V", DateUtil.formatTime());
		sysEmailSendEntity.setAddIp(entity.getIp());
		sysEmailSendEntity.setAddTime(entity.getTime());
		sysEmailSendEntity.setUsers(entity.getEmail());
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_WALLET_WITHDRAW_CODE);
		if (CountryUtil.isCN(entity.getCountry())) {
			sysEmailSendEntity.setTemplateName("CARD_WALLET_WITHDRAW_SEND_EMAIL_CODE_CN");
		} else {
			sysEmailSendEntity.setTemplateName("CARD_WALLET_WITHDRAW_SEND_EMAIL_CODE_EN");
		}
		sysEmailSendEntity.setMap(map);
		return sysEmailSendEntity;
	}

	/**
	 * Sends the wallet top-up success notice. The caller supplies the user row, so no lookup is
	 * done, and the record's creation time is shown as the success time.
	 */
	@Override
	public void sendWalletRechargeSuccessEmail(UcardWalletRecordTable recordTable,
											   CardMerchantUserTable userTable) throws ServiceException {
		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(8);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_AMOUNT_V", String.valueOf(recordTable.getAmount()));
		map.put("V_FEE_V", String.valueOf(recordTable.getFee()));
		map.put("V_SUCCESS_TIME_V", DateUtil.formatTime(recordTable.getAddTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG WALLET RECHARGE SUCCESS");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.UCARD_WALLET_RECHARGE_SUCCESS);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("UCARD_WALLET_RECHARGE_SUCCESS_CN");
		} else {
			sysEmailSendEntity.setTemplateName("UCARD_WALLET_RECHARGE_SUCCESS_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the withdrawal success notice from values passed in directly; the user is looked up by
	 * uniqueId and must exist.
	 */
	@Override
	public void sendWalletWithdrawalSuccessEmail(BigDecimal amount, BigDecimal fee, Date addTime, String uniqueId)
			throws ServiceException {
		CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(uniqueId);

		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(8);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_AMOUNT_V", String.valueOf(amount));
		map.put("V_FEE_V", String.valueOf(fee));
		map.put("V_SUCCESS_TIME_V", DateUtil.formatTime(addTime));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG WALLET WITHDRAWAL SUCCESS");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.UCARD_WALLET_WITHDRAWAL_SUCCESS);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("UCARD_WALLET_WITHDRAWAL_SUCCESS_CN");
		} else {
			sysEmailSendEntity.setTemplateName("UCARD_WALLET_WITHDRAWAL_SUCCESS_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the withdrawal-failed notice. The address is masked before use and the user is found
	 * through the row's uniqueId.
	 */
	@Override
	public void sendWalletWithdrawalFailedEmail(UcardWalletWithdrawTable table) throws ServiceException {
		// 提现地址脱敏
		String address = MaskUtil.mask(table.getAddress(), 6, 4);

		CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(table.getUniqueId());

		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

		Map<String, String> map = new HashMap<>(8);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_WALLET_ADDRESS_V", address);
		map.put("V_CURRENCY_TYPE_V", table.getReceivedCurrency());
		map.put("V_AMOUNT_V", String.valueOf(table.getAmount()));
		// The fee is always shown as zero, and String.valueOf(BigDecimal.ZERO) renders "0".
		map.put("V_FEE_V", String.valueOf(BigDecimal.ZERO));
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(table.getAddTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG WALLET WITHDRAWAL FAILED");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.UCARD_WALLET_WITHDRAWAL_FAILED);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("UCARD_WALLET_WITHDRAWAL_FAILED_CN");
		} else {
			sysEmailSendEntity.setTemplateName("UCARD_WALLET_WITHDRAWAL_FAILED_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Asks staff to review a wallet withdrawal. The recipient is config
	 * "WALLET_WITHDRAWAL_REVIEW_EMAIL", and the full, unmasked withdrawal address is included.
	 */
	@Override
	public void sendWalletWithdrawalReviewEmail(UcardWalletWithdrawTable table) throws Exception {
		CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(table.getUniqueId());

		SysUcardConfigTable sysUcardConfigTable = sysUcardConfigService.getByCode("WALLET_WITHDRAWAL_REVIEW_EMAIL");
		if (sysUcardConfigTable == null) {
			// A missing config row throws "system_error" after the user has already been read and
			// before the mail is built.
			throw ServiceException.exception("system_error");
		}

		Map<String, String> map = new HashMap<>(10);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
		map.put("V_FIRST_NAME_V", userTable.getFirstName());
		map.put("V_LAST_NAME_V", userTable.getLastName());
		map.put("V_EMAIL_V", userTable.getEmail());
		map.put("V_PHONE_V", userTable.getMobile());
		map.put("V_WALLET_ADDRESS_V", table.getAddress());
		map.put("V_AMOUNT_V", String.valueOf(table.getAmount()));
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(table.getAddTime()));

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG WALLET WITHDRAWAL REVIEW");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.WALLET_WITHDRAWAL_REVIEW);
		sysEmailSendEntity.setMap(map);
		sysEmailSendEntity.setTemplateName("WALLET_WITHDRAWAL_REVIEW");
		sysEmailSendEntity.setUsers(sysUcardConfigTable.getValue());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}

	/**
	 * Sends the withdrawal rejection notice. The user is read first because the user's country
	 * picks the language of the reason text.
	 */
	@Override
	public void sendWalletWithdrawalReviewFailEmail(UcardWalletWithdrawTable table, Long reason)
			throws ServiceException {
		CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(table.getUniqueId());

		// 驳回原因
		String reasonsRefusal = "";
		// A null or unknown reason id leaves the reason empty without stopping the mail.
		if (reason != null) {
			SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
			if (rejectTable != null) {
				if (CountryUtil.isCN(userTable.getCountry())) {
					reasonsRefusal = rejectTable.getContent();
				} else {
					reasonsRefusal = rejectTable.getEnContent();
				}
			}
		}

		// 提现地址脱敏
		String address = MaskUtil.mask(table.getAddress(), 6, 4);

		String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
		Map<String, String> map = new HashMap<>(8);
		map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
		map.put("V_NAME_V", name);
		map.put("V_WALLET_ADDRESS_V", address);
		map.put("V_AMOUNT_V", String.valueOf(table.getAmount()));
		// The fee is always shown as "0", as in the withdrawal-failed mail.
		map.put("V_FEE_V", String.valueOf(BigDecimal.ZERO));
		// Received currency and amount reuse the V_DEPOSIT_TRANSFORM_CURRENCY_V and
		// V_TRANSFORM_AMOUNT_V keys that the deposit mail also uses, so these templates must use
		// those same names.
		map.put("V_DEPOSIT_TRANSFORM_CURRENCY_V", table.getReceivedCurrency());
		map.put("V_TRANSFORM_AMOUNT_V", String.valueOf(table.getReceivedAmount()));
		map.put("V_APPLY_TIME_V", DateUtil.formatTime(table.getAddTime()));
		map.put("V_REASONS_REFUSAL_V", StringUtils.isEmpty(reasonsRefusal) ? "" : reasonsRefusal);

		SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
		sysEmailSendEntity.setSubject("CWG WALLET WITHDRAWAL REVIEW FAIL");
		sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.WALLET_WITHDRAWAL_REVIEW_FAIL);
		sysEmailSendEntity.setMap(map);
		if (CountryUtil.isCN(userTable.getCountry())) {
			sysEmailSendEntity.setTemplateName("WALLET_WITHDRAWAL_FAIL_REVIEW_CN");
		} else {
			sysEmailSendEntity.setTemplateName("WALLET_WITHDRAWAL_FAIL_REVIEW_EN");
		}
		sysEmailSendEntity.setUsers(userTable.getEmail());
		try {
			emailService.sendEmail(sysEmailSendEntity);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
	}
}
