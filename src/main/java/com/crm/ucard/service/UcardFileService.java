package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardFileDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardFileAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardFilePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardWebSocketEntity;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.web.multipart.MultipartFile;

/**
 * Manages card file records (add, update, delete, paged search), code scanning and a general
 * upload. commonUpload declares Exception rather than ServiceException, so its callers must handle
 * any checked exception.
 */
public interface UcardFileService {

    /**
     * 扫描code
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto scanCode(CardWebSocketEntity entity) throws ServiceException;

    /**
     * 上传文件添加
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto cardFileAdd(CardFileAddEntity entity) throws ServiceException;

    /**
     * 上传文件更新
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto cardFileUpdate(CardFileUpdateEntity entity) throws ServiceException;

    /**
     * 上传文件删除
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto cardFileDelete(BaseDeleteEntities entity) throws ServiceException;

    /**
     * 上传文件分页查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    ResultWithPagerDto<CardFileDto> cardFileSearchList(CardFilePageEntity entity) throws ServiceException;

    /**
     * 通用上传文件
     * @param requestFile
     * @param fileType
     * @return
     * @throws Exception
     */
     String commonUpload(MultipartFile requestFile, String fileType) throws Exception;

}
