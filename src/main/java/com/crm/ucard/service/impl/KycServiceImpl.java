/*
 * Handles card-holder identity checks (KYC): issuing a face-verification link through a remote KYC
 * service, building one review record with its document images, applying an operator's manual
 * approve or reject decision, and paging review records. The link path and the manual review path
 * share state on the merchant user (card) row: a rejection clears its stored link and applicant id
 * so that the next link request fetches a fresh one. Both write paths run in one database
 * transaction and append a card operation record. A manual pass also opens a zero-balance wallet
 * when none exists, and a pass or reject sends an email.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.file.CustomFileDto;
import com.crm.rely.backend.core.dto.ucard.CardKycSingleStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.entity.custom.kyc.WebsdkLinkAliEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.core.enums.CardOperateTypeEnum;
import com.crm.rely.backend.core.pojo.table.CustomFileTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomKycApproveTable;
import com.crm.rely.backend.core.pojo.table.CustomKycImageTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardKycStatusTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.ucard.dao.mapper.CardKycStatusMapper;
import com.crm.ucard.dao.repository.CardKycStatusRepository;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CustomInfoRepository;
import com.crm.ucard.dao.repository.CustomKycApproveRepository;
import com.crm.ucard.dao.repository.CustomKycImageRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.service.CustomFileRepository;
import com.crm.ucard.service.KycFeignService;
import com.crm.ucard.service.KycService;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.SysKycConfigService;
import com.crm.ucard.service.UcardEmailService;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class KycServiceImpl implements KycService {

    private static final Logger log = LoggerFactory.getLogger(KycServiceImpl.class);

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private CardMerchantUserRepository merchantUserRepository;

    @Autowired
    private CardKycStatusRepository kycStatusRepository;

    @Autowired
    private CardOperateRepository cardOperateRepository;

    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Autowired
    private CustomKycApproveRepository customKycApproveRepository;

    @Autowired
    private UcardWalletRepository ucardWalletRepository;

    @Autowired
    private CardKycStatusMapper kycStatusMapper;

    @Autowired
    private CustomKycImageRepository customKycImageRepository;

    @Autowired
    private CustomFileRepository customFileRepository;

    @Autowired
    private UcardEmailService ucardEmailService;

    @Autowired
    private EmailService emailService;

    @Autowired
    private KycFeignService kycFeignService;

    @Autowired
    private SysKycConfigService sysKycConfigService;

    /**
     * Runs as one transaction, so a failure after the remote call rolls back the rows saved here,
     * though the request already sent to the KYC service is not undone. Checks run in a fixed
     * order before any remote call: the customer exists, the card belongs to that customer, the
     * card is not yet authenticated, it has not been manually approved (status 2), no approval is
     * pending (status 1), and a KYC config is enabled for the customer's country.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public BaseResultDto getWebsdkLink(WebsdkLinkAliEntity entity, Long id) throws ServiceException {
        CustomInfoTable table = customInfoRepository.findFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }

        CardMerchantUserTable merchantUserTable = merchantUserRepository.findFirstById(entity.getCardId());
        // The card is looked up by the request's card id and must belong to the customer id passed
        // in; another customer's card gets the same not-found error as a missing one.
        if (merchantUserTable == null || !Objects.equals(merchantUserTable.getCustomId(), table.getId())) {
            throw ServiceException.exception("info_not_found");
        }

        // An already authenticated card ends here with code 201 rather than an error, so callers
        // can tell this case apart from failures.
        if (1 == merchantUserTable.getAuthStatus()) {
            return BaseResultDto.result(201, "已认证");
        }

        // 已手动审核成功则不再获取链接
        CardKycStatusTable kycStatusTable = kycStatusRepository.findFirstByUniqueId(merchantUserTable.getUniqueId());
        if (2 == kycStatusTable.getStatus().intValue()) {
            throw ServiceException.exception("已手动审核成功");
        }

        // 返回正在审核中状态
        CustomKycApproveTable approveTable = customKycApproveRepository.findFirstByCustomIdAndStatus(table.getId(), 1);
        if (null != approveTable) {
            throw ServiceException.exception("正在审核中");
        }

        //获取选择key
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_VERIFY_KYC_PROPERTY");
        if (sysConfigTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        // 获取配置
        SysKycConfigTable kycConfig = sysKycConfigService.getByCodeAndCountryAndEnable(sysConfigTable.getValue(), table.getCountry(), 1);
        if (kycConfig == null) {
            throw ServiceException.exception("info_not_found");
        }

        // kycType为2并且获取过链接 则返回
        if (2 == kycConfig.getKycType().intValue() && !Strings.isNullOrEmpty(merchantUserTable.getKycVerifyUrl())) {
            return BaseResultDto.success("success", merchantUserTable.getKycVerifyUrl());
        }

        // 确定证件类型
        String cardType = table.getCardType();
        // Chinese cards whose id type is passport send PASSPORT; all others send the customer's
        // own card type.
        if ("CN".equals(merchantUserTable.getCountry()) && "PASSPORT".equals(merchantUserTable.getIdType())) {
            cardType = "PASSPORT";
        }

        CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity = new CustomKycVerifyRecodeEntity();
        customKycVerifyRecodeEntity.setCountry(merchantUserTable.getCountry());//国家或地区
        customKycVerifyRecodeEntity.setConfig("CUSTOM_VERIFY_KYC_PROPERTY");// 取的配置项入参
        customKycVerifyRecodeEntity.setCardType(cardType);// 证件类型入参
        customKycVerifyRecodeEntity.setVerifyId(merchantUserTable.getId());//商户用户表id入参
        customKycVerifyRecodeEntity.setVerifyType(6);//ucard入参
        customKycVerifyRecodeEntity.setCustomAuth(table.getAuthStatus());//用户认证状态
        // A customer without an end user id gets a fresh random UUID for this request; the id the
        // remote service returns is written back below only while the customer still has none.
        customKycVerifyRecodeEntity.setEndUserId(Strings.isNullOrEmpty(table.getEndUserId()) ? UUID.randomUUID().toString() : table.getEndUserId());
        customKycVerifyRecodeEntity.setCustomId(table.getId());// customId入参
        // The card's external user id is replaced on each call, by the customer's value when one
        // is set, else by a new UUID, and the same value is sent to the remote service.
        merchantUserTable.setExternalUserId(Strings.isNullOrEmpty(table.getExternalUserId()) ? UUID.randomUUID().toString() : table.getExternalUserId());
        customKycVerifyRecodeEntity.setExternalUserId(merchantUserTable.getExternalUserId());
        customKycVerifyRecodeEntity.setMetaInfo(entity.getMetaInfo());

        log.info(String.format("customKycVerifyRecodeEntity is :%s", JSON.toJSONString(customKycVerifyRecodeEntity)));
        BaseResultDto<CustomKycVerifyRecodeEntity> dto = kycFeignService.getWebsdkLink(customKycVerifyRecodeEntity);
        // A null response, or one without data, is logged and becomes a link failure, which also
        // rolls back the external id change made above.
        if (dto == null || dto.getData() == null) {
            log.error(String.format("getWebsdkLink remote result is :%s", JSON.toJSONString(dto)));
            throw ServiceException.exception("获取链接失败");
        }

        CustomKycVerifyRecodeEntity recodeEntity = dto.getData();
        // Only kyc type 2 stores the returned link and applicant id, and only when none is stored
        // yet; the card row is saved in every case so the external user id set above persists.
        if (2 == kycConfig.getKycType().intValue() && Strings.isNullOrEmpty(merchantUserTable.getKycVerifyUrl())) {
            merchantUserTable.setKycVerifyUrl(recodeEntity.getWebUrl());
            merchantUserTable.setApplicantId(recodeEntity.getApplicantId());
        }
        merchantUserRepository.save(merchantUserTable);

        // Ids already on the customer are kept; the remote values only fill empty fields.
        if (Strings.isNullOrEmpty(table.getEndUserId())) {
            table.setEndUserId(recodeEntity.getEndUserId());
        }

        if (Strings.isNullOrEmpty(table.getExternalUserId())) {
            table.setExternalUserId(recodeEntity.getExternalUserId());
        }

        customInfoRepository.save(table);

        // The review status row takes the customer's external user id once; a value already
        // present is left as is.
        if (Strings.isNullOrEmpty(kycStatusTable.getExternalUserId())) {
            kycStatusTable.setExternalUserId(table.getExternalUserId());
            kycStatusRepository.save(kycStatusTable);
        }

        // Each issued link is logged as a successful face-auth link operation, keyed by the card's
        // unique id and attributed to the customer's cId.
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(table.getCId());
        operateTable.setOperateType(CardOperateTypeEnum.GET_FACE_AUTH_LINK.getCode());
        operateTable.setStatus("success");
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(merchantUserTable.getUniqueId());
        cardOperateRepository.save(operateTable);

        return BaseResultDto.success("success", recodeEntity.getWebUrl());
    }

    /**
     * Builds one review record from the mapper's joined row and adds display names and three file
     * lists: id document images, KYC images and the customer's uploaded files.
     */
    @Override
    public BaseResultDto kycStatusSingle(SingleLongEntity entity) throws ServiceException {

        CardKycSingleStatusDto dto = kycStatusMapper.getKycApproveById(entity.getId());
        if (dto == null) {
            throw ServiceException.exception("info_not_found");
        }
        String infoName = CustomInfoUtil.getNameByCountry(dto.getInfoFirstName(),dto.getInfoLastName(),dto.getMiddle(),dto.getCountry());
        dto.setInfoName(infoName);

        List<CustomFileDto> cardFiles = new ArrayList<>();
        // Id images are added in the order back, front, hold, skipping any with an empty URL, so
        // the list holds zero to three entries.
        if (StringUtils.isNotEmpty(dto.getIdBackUrl())) {
            CustomFileDto backDto = new CustomFileDto();
            backDto.setPath(dto.getIdBackUrl());
            cardFiles.add(backDto);
        }

        if (StringUtils.isNotEmpty(dto.getIdFrontUrl())) {
            CustomFileDto frontDto = new CustomFileDto();
            frontDto.setPath(dto.getIdFrontUrl());
            cardFiles.add(frontDto);
        }

        if (StringUtils.isNotEmpty(dto.getIdHoldUrl())) {
            CustomFileDto holdDto = new CustomFileDto();
            holdDto.setPath(dto.getIdHoldUrl());
            cardFiles.add(holdDto);
        }
        dto.setCardFiles(cardFiles);

        String cardName = CustomInfoUtil.getNameByCountry(dto.getFirstName(), null,dto.getLastName(),dto.getCountry());
        dto.setCardName(cardName);

        List<CustomFileDto> kycFiles = new ArrayList<>();
        // KYC images are looked up only when the row's KYC auth status is 1; otherwise kycFiles is
        // not set here.
        if (dto.getKycAuthStatus() != null && dto.getKycAuthStatus().equals(1)) {
            List<CustomKycImageTable> imagefiles = null;
            // For Chinese merchants the images come from the newest approved (status 2) approval
            // record of the cId that has images. For example, with records R3 (no images) and then
            // R2 (two images), newest first, R2 is chosen; its status, name, numbers and id
            // overwrite the KYC fields, so kycAuthStatus becomes 2.
            if ("CN".equals(dto.getMerchantCountry())) {
                List<CustomKycApproveTable> approveTables = customKycApproveRepository.findByCIdAndStatusOrderByAddTimeDesc(dto.getCId(), 2);
                if (CollectionUtils.isNotEmpty(approveTables)) {
                    // Null external ids are dropped before the single batch image query; a record
                    // whose id is null then finds no group and is passed over.
                    List<String> externalUserIds = approveTables.stream().map(CustomKycApproveTable::getExternalUserId).filter(Objects::nonNull).collect(Collectors.toList());
                    List<CustomKycImageTable> allImages = customKycImageRepository.findAllByExternalUserIdIn(externalUserIds);
                    Map<String, List<CustomKycImageTable>> imagesByExternalUserId = allImages.stream().collect(Collectors.groupingBy(CustomKycImageTable::getExternalUserId));
                    for (CustomKycApproveTable approveTable : approveTables) {
                        List<CustomKycImageTable> images = imagesByExternalUserId.get(approveTable.getExternalUserId());
                        if (CollectionUtils.isNotEmpty(images)) {
                            dto.setKycStatus(approveTable.getStatus());
                            dto.setKycIdNumber(approveTable.getKycIdNumber());
                            dto.setKycNumber(approveTable.getKycNumber());
                            dto.setKycName(approveTable.getKycName());
                            dto.setKycApproveId(approveTable.getId());
                            dto.setKycAuthStatus(approveTable.getStatus());
                            imagefiles = images;
                            break;
                        }
                    }

                }
            } else {
                // Other merchants read images directly by the row's own external user id.
                imagefiles = customKycImageRepository.findAllByExternalUserId(dto.getExternalUserId());
            }

            // kycFiles is set only when images were found; with none, the field is left untouched.
            if (CollectionUtils.isNotEmpty(imagefiles)) {
                for (CustomKycImageTable fileTable : imagefiles) {
                    CustomFileDto fileDto = new CustomFileDto();
                    fileDto.setPath(fileTable.getFileUrl());
                    fileDto.setType(fileTable.getType());
                    kycFiles.add(fileDto);
                }
                dto.setKycFiles(kycFiles);
            }
        }

        List<CustomFileDto> infoFiles = new ArrayList<>();
        // Each customer file row is copied into a file DTO through its same-named properties.
        List<CustomFileTable> fileTables = customFileRepository.getAllByCustomId(dto.getCustomId());
        for (CustomFileTable fileTable : fileTables) {
            CustomFileDto fileDto = new CustomFileDto();
            BeanUtils.copyProperties(fileTable, fileDto);
            infoFiles.add(fileDto);
        }
        dto.setInfoFiles(infoFiles);
        return BaseResultDto.success(dto);
    }

    /**
     * Applies an operator's decision to a KYC status row inside one transaction, so a failure in
     * any later step, including the email, undoes the status change.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public BaseResultDto manualSubmitKyc(CardKycApproveEntity entity) throws ServiceException {
        CardKycStatusTable table = kycStatusRepository.findFirstById(entity.getId());
        if (table == null) {
            throw new ServiceException("认证信息不存在");
        }
        // A request repeating the current status succeeds with no change; otherwise only rows
        // still in status 1 may be changed, and any other current status is refused.
        if (table.getStatus().equals(entity.getStatus())) {
            return BaseResultDto.success();
        }
        if (1 != table.getStatus()) {
            throw new ServiceException("用户已认证");
        }

        // Copying overwrites the row's same-named properties with the request's values, including
        // status, so the checks below see the new status.
        BeanUtils.copyProperties(entity, table);
        table.setModifyTime(new Date());
        kycStatusRepository.save(table);

        String status = null;

        CardMerchantUserTable merchantUserTable = merchantUserRepository.findByUniqueId(table.getUniqueId());
        // A rejection clears the stored link and applicant id so getWebsdkLink fetches a new link
        // next time; a pass creates a zero-balance wallet for the cId if it has none.
        if (Constants.REJECTED_STATUS.equals(table.getStatus())) {
            merchantUserTable.setKycVerifyUrl(null);
            merchantUserTable.setApplicantId(null);
            merchantUserRepository.save(merchantUserTable);
            status = "fail";
        } else if (Constants.PASSED_STATUS.equals(table.getStatus())) {
            UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(merchantUserTable.getCId());
            if (walletTable == null) {
                walletTable = new UcardWalletTable();
                walletTable.setCustomId(merchantUserTable.getCustomId());
                walletTable.setCId(merchantUserTable.getCId());
                walletTable.setUniqueId(merchantUserTable.getUniqueId());
                walletTable.setBalance(BigDecimal.ZERO);
                walletTable.setAddTime(new Date());
                ucardWalletRepository.save(walletTable);
            }
            status = "success";
        }

        // For a status that is neither rejected nor passed, the operation record is saved with a
        // null status and no email is sent.
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(entity.getCId());
        operateTable.setOperateType(CardOperateTypeEnum.KYC_MANUAL_REVIEW.getCode());
        operateTable.setStatus(status);
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(merchantUserTable.getUniqueId());
        cardOperateRepository.save(operateTable);

        //审核失败/成功发送邮件
        if (Constants.REJECTED_STATUS.equals(table.getStatus())) {
            // The approve description is parsed as a number for the fail email; a non-numeric
            // description throws and rolls back the whole decision.
            ucardEmailService.sendUserInfoReviewFailEmail(merchantUserTable, Long.valueOf(entity.getApproveDesc()));
        } else if (Constants.PASSED_STATUS.equals(table.getStatus())) {
            ucardEmailService.sendUserInfoReviewSuccessEmail(merchantUserTable);
        }
        return BaseResultDto.success();
    }

    /**
     * Counts matching rows first and builds the pager from that count; when the count is null or
     * zero, the page query is skipped and an empty page is returned.
     */
    @Override
    public ResultWithPagerDto<CardKycStatusDto> getKycPageList(CardKycStatusPageEntity entity) throws ServiceException {
        try {
            Integer count = kycStatusMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);

            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardKycStatusDto> dtos = kycStatusMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取卡片类型分页列表失败", e);
            throw new ServiceException("获取卡片类型分页列表失败");
        }
    }

}
