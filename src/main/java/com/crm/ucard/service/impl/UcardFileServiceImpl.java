/*
 * Backs the card file and upload endpoints: scanCode takes the result of a phone scan and writes
 * the submitted RFI data onto stored global order rows, or the submitted ID image URLs onto the
 * merchant user. It then pushes the scan's data to the customer over the websocket push service.
 * The cardFile methods add, update, delete and page through CardFileTable rows. They use the
 * mapper for inserts, counts and paging, and the repository for lookups, saves and batch deletes.
 * commonUpload normalises a folder path and forwards the file to the file service.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardFileDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardFileAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardFilePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardWebSocketEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiInfosEntity;
import com.crm.rely.backend.core.entity.websocket.WebsocketPushMessageByCustomIdEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardFileTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.Base64Util;
import com.crm.rely.backend.util.BeanUtilPlus;
import com.crm.ucard.dao.mapper.CardFileMapper;
import com.crm.ucard.dao.repository.CardFileRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataRepository;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.service.FIleFeignService;
import com.crm.ucard.service.PushMessageFeignService;
import com.crm.ucard.service.UcardFileService;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件接口实现类
 *
 */
@Service
public class UcardFileServiceImpl implements UcardFileService {

    private static final Logger log = LoggerFactory.getLogger(UcardFileServiceImpl.class);

    @Autowired
    private CardMerchantUserRepository merchantUserRepository;

    @Autowired
    private CardFileRepository cardFileRepository;

    /**
     * Remote push service; only pushMessage calls it, after scanCode's database writes.
     */
    @Autowired
    private PushMessageFeignService pushMessageFeignService;

    @Autowired
    private CardGlobalOrderDataRepository globalOrderDataRepository;

    @Autowired
    private CardFileMapper cardFileMapper;

    /**
     * Remote file service used only by commonUpload, which always hands it the middle path
     * Base64-encoded.
     */
    @Autowired
    private FIleFeignService fIleFeignService;

    /**
     * 从手机保存到服务器
     *
     * @param entity 保存参数
     * @return 返回保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto scanCode(CardWebSocketEntity entity) throws ServiceException {
        // The type selects the target: "global" updates order rows per RFI entry, "card" updates
        // ID image URLs on the merchant user, and any other value writes nothing but still reaches
        // the push below.
        if ("global".equals(entity.getType())) {
            if (CollectionUtils.isNotEmpty(entity.getRfiInfos())) {
                String orderNo = entity.getOrderNo();
                for (WasabiTransactionSubmitRfiInfosEntity rfiInfo : entity.getRfiInfos()) {
                    // Each RFI entry is matched by the order number plus its own RFI id; only
                    // non-null fields of the entry overwrite the stored row, so fields the phone
                    // left null keep their saved values.
                    CardGlobalOrderDataTable orderDataTable = globalOrderDataRepository.findByOrderNoAndRfiId(orderNo, rfiInfo.getRfiId());
                    BeanUtilPlus.copyPropertiesIgnoreNull(rfiInfo, orderDataTable);
                    globalOrderDataRepository.save(orderDataTable);
                }
            }
        } else if ("card".equals(entity.getType())) {
            //实体卡
            CardMerchantUserTable userTable = merchantUserRepository.findFirstByCustomId(entity.getCustomId());
            // Each URL is copied only when non-empty, so a scan that sends just the front image
            // leaves the back and hold images as they were.
            if (StringUtils.isNotEmpty(entity.getIdBackUrl())) {
                userTable.setIdBackUrl(entity.getIdBackUrl());
            }
            if (StringUtils.isNotEmpty(entity.getIdFrontUrl())) {
                userTable.setIdFrontUrl(entity.getIdFrontUrl());
            }
            if (StringUtils.isNotEmpty(entity.getIdHoldUrl())) {
                userTable.setIdHoldUrl(entity.getIdHoldUrl());
            }
            merchantUserRepository.save(userTable);
        }
        // Runs after the saves inside the same transaction; a failing push call is caught inside
        // pushMessage, so it does not roll back the saved data.
        pushMessage(entity);
        return BaseResultDto.success();
    }

    /**
     * 手机文件添加
     *
     * @param entity 添加参数
     * @return 返回添加结果
     */
    @Override
    public BaseResultDto cardFileAdd(CardFileAddEntity entity) {
        CardFileTable table = new CardFileTable();
        // Copies same-named properties from the request entity, then inserts through the mapper
        // rather than the repository.
        BeanUtils.copyProperties(entity,table);
        cardFileMapper.insert(table);
        return BaseResultDto.success();
    }


    /**
     * 手机文件更新
     *
     * @param entity 更新参数
     * @return 返回更新结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardFileUpdate(CardFileUpdateEntity entity) {
        CardFileTable table = cardFileRepository.findFirstById(entity.getId());
        // An unknown id returns the info_not_found error and nothing is saved.
        if (table == null) {
            return BaseResultDto.error("info_not_found");
        }
        // Spring's BeanUtils.copyProperties copies every matching property including nulls, so a
        // null field in the update entity clears the stored value.
        BeanUtils.copyProperties(entity,table);
        cardFileRepository.save(table);
        return BaseResultDto.success();
    }

    /**
     * 手机文件删除
     *
     * @param entity 删除参数
     * @return 返回删除结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardFileDelete(BaseDeleteEntities entity) {
        // Placeholder rows carry only the id, which is all deleteInBatch needs to remove them in
        // one batched delete.
        List<CardFileTable> fileTables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            CardFileTable fileTable = new CardFileTable();
            fileTable.setId(id);
            fileTables.add(fileTable);
        }
        cardFileRepository.deleteInBatch(fileTables);
        return BaseResultDto.success();
    }


    /**
     * 手机文件列表
     *
     * @param entity 列表参数
     * @return 返回列表结果
     */
    @Override
    public ResultWithPagerDto<CardFileDto> cardFileSearchList(CardFilePageEntity entity) throws ServiceException {
        try {
            Integer count = cardFileMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // The count comes first so the pager can be built even when nothing matches; a null or
            // zero count returns the empty page without running the list query.
            if (null == count || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardFileDto> dtos = cardFileMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取文件分页列表失败", e);
            // Any mapper failure is logged with its cause and surfaced as a file_list_error
            // ServiceException.
            throw ServiceException.exception("file_list_error");
        }
    }

    @Override
    public String commonUpload(MultipartFile file, String middlePath) throws Exception {
        // Ensures a non-empty path starts with a slash, e.g. "docs/a" becomes "/docs/a"; null or
        // empty paths pass through unchanged before Base64 encoding.
        if (!Strings.isNullOrEmpty(middlePath) && !middlePath.startsWith("/")) {
            middlePath = "/" + middlePath;
        }
        try {
            return fIleFeignService.commonUpload(file, Base64Util.toBase64String(middlePath));
        } catch (Exception e) {
            // Any failure from the remote upload, checked or not, is rethrown wrapped in an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Pushes the scan's data to the customer's websocket, keyed by customId. The Access-Token
     * header of the current request is only checked, not forwarded; with no request bound to the
     * thread, or no header, nothing is pushed.
     */
    private void pushMessage(CardWebSocketEntity socketEntity) {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String token = null;
        if (null != attributes) {
            HttpServletRequest request = attributes.getRequest();
            token = request.getHeader("Access-Token");
        }
        // Prints the token only when it is empty; a real token is logged as asterisks.
        log.info("推送websocket token：{}", StringUtils.isEmpty(token) ? token : "******");
        if (StringUtils.isEmpty(token)) {
            return;
        }
        WebsocketPushMessageByCustomIdEntity entity = new WebsocketPushMessageByCustomIdEntity();
        entity.setCustomId(socketEntity.getCustomId());
        entity.setData(socketEntity.getData());
        try {
            log.info("推送websocket entity：{}", JSON.toJSONString(entity));
            pushMessageFeignService.pushMessageUcardCustomIdNotice(entity);
        } catch (Exception e) {
            // Push failures are printed and swallowed, so scanCode still returns success.
            e.printStackTrace();
        }
    }
}
