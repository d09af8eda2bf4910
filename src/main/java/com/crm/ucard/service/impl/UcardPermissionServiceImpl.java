/*
 * Manages card permission rules and decides whether a customer passes them. Each rule holds up to
 * three regular expressions (customer id, email, phone) and three comma-separated lists (country
 * codes, state and city English names). Adding a rule needs at least one of these six fields, and
 * any regex that fails to compile is rejected. Verification loads every rule with enable status 1
 * and passes as soon as one rule matches. A rule matches only when the customer satisfies each of
 * its non-empty fields, so an empty field sets no limit. Paged reads go through the mapper and
 * writes go through the repository.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardPermissionDto;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionDeleteEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionUpdateEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardPermissionTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.mapper.CardPermissionMapper;
import com.crm.ucard.dao.repository.CardPermissionRepository;
import com.crm.ucard.service.UcardPermissionService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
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
public class UcardPermissionServiceImpl implements  UcardPermissionService {

    private static final Logger log = LoggerFactory.getLogger(UcardPermissionServiceImpl.class);

    @Autowired
    private CardPermissionRepository permissionRepository;

    @Autowired
    private CardPermissionMapper permissionMapper;



    /**
     * 检查正则表达式格式是否正确
     */
    private static boolean isValidRegexpFormat(String regexp) {
        // Only checks that the pattern compiles; matchData compiles the stored pattern again on
        // every match.
        try {
            // 尝试编译正则表达式
            Pattern.compile(regexp);
            return true;
        } catch (PatternSyntaxException e) {
            // 捕获正则表达式语法异常，说明格式不正确
            return false;
        }
    }

    @Override
    public BaseResultDto addPermission(CardPermissionAddEntity entity) throws ServiceException {

        // A field counts as set only when it is neither null nor empty. A rule with all six fields
        // unset is refused, because matchData would accept every customer for it.
        if (StringUtils.isEmpty(entity.getCIdRegexp()) &&StringUtils.isEmpty(entity.getEmailRegexp()) &&  StringUtils.isEmpty(entity.getPhoneRegexp()) && StringUtils.isEmpty(entity.getCountryCodes()) && StringUtils.isEmpty(entity.getStateEnNames()) && StringUtils.isEmpty(entity.getCityEnNames())) {
            throw new ServiceException("权限规则不能全部为空");
        }

        // 验证 CID 正则
        if (StringUtils.isNotEmpty(entity.getCIdRegexp()) && !isValidRegexpFormat(entity.getCIdRegexp())) {
            throw new ServiceException("CID正则表达式格式不正确");
        }

        // 验证邮箱 正则
        if (StringUtils.isNotEmpty(entity.getEmailRegexp()) && !isValidRegexpFormat(entity.getEmailRegexp())) {
            throw new ServiceException("邮箱正则表达式格式不正确");
        }

        // 验证手机号码正则
        if (StringUtils.isNotEmpty(entity.getPhoneRegexp()) && !isValidRegexpFormat(entity.getPhoneRegexp())) {
            throw new ServiceException("手机号码正则表达式格式不正确");
        }

        // Properties are copied by matching name, so the saved row gets only the entity values
        // whose names also exist on the table.
        CardPermissionTable table = new CardPermissionTable();
        BeanUtils.copyProperties(entity,table);
        permissionRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public  BaseResultDto updatePermission(CardPermissionUpdateEntity entity) throws ServiceException {

        // An unknown id ends the update with an exception before anything is copied.
        CardPermissionTable table = permissionRepository.getFirstById(entity.getId());
        if(table == null) {
            throw ServiceException.exception("info_not_found");
        }

        // When the stored enable status already equals the requested one, success is returned
        // without copying or saving. Other fields sent in the entity are then not applied.
        if (table.getEnableStatus().equals(entity.getEnableStatus())) {
            return BaseResultDto.success();
        }

        // Otherwise every property with a matching name, nulls included, is copied over the loaded
        // row and saved inside the transaction.
        BeanUtils.copyProperties(entity,table);
        permissionRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    public  BaseResultDto deletePermission(CardPermissionDeleteEntity entity) throws ServiceException {
        permissionRepository.delete(entity.getId());
        return BaseResultDto.success();
    }

    @Override
    public ResultWithPagerDto<CardPermissionDto> queryPermissionPageList(CardPermissionPageEntity entity) throws ServiceException {
        try {

            // The count runs first, so a zero or null count skips the page query and returns only
            // the page info built from the request and the count.
            Integer count = permissionMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if(count == null || count <= 0){
                return ResultWithPagerDto.success(pageDto);
            }

            List<CardPermissionDto> dtos = permissionMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            // Any failure, a mapper error included, is logged with its cause and replaced by a
            // permission_list_error exception, so callers never see the original exception type.
            log.error("卡权限分页查询失败", e);
            throw ServiceException.exception("permission_list_error");
        }
    }

    @Override
    public BaseResultDto permissionVerify( CustomInfoEntity entity) throws ServiceException {
        // Only rules with enable status 1 take part; with none enabled every customer fails
        // verification.
        List<CardPermissionTable> tables = permissionRepository.findByEnableStatus(1);

        if (CollectionUtils.isEmpty(tables)) {
            return BaseResultDto.success(false);
        }


        // 任一启用的权限规则匹配即通过
        for (CardPermissionTable table : tables) {
            // Rules are tried in the order the repository returns them, and the first match ends
            // the loop, so later rules are not evaluated.
            if (matchData(table,entity)) {
                return BaseResultDto.success(true);
            }
        }
        return BaseResultDto.success(false);
    }

    public boolean matchData(CardPermissionTable table, CustomInfoEntity customInfo) {
        // Starts true, and each later check runs only while all earlier ones passed. The result
        // can turn from true to false but never back to true.
        boolean match = true;

        // 检查cid
        if (StringUtils.isNotEmpty(table.getCIdRegexp())) {
            // A null cid, email or phone on the customer counts as a mismatch.
            match = customInfo.getCId() != null && Pattern.matches(table.getCIdRegexp(), customInfo.getCId().toString());
        }

        // 检查邮件
        if (match && StringUtils.isNotEmpty(table.getEmailRegexp())) {
            // Pattern.matches needs the whole value to match, so the regex "abc" rejects "xabc"
            // while ".*abc" accepts it. The same rule applies to the cid and phone checks.
            match = customInfo.getEmail() != null && Pattern.matches(table.getEmailRegexp(), customInfo.getEmail());
        }

        // 检查手机号
        if (match && StringUtils.isNotEmpty(table.getPhoneRegexp())) {
            match = customInfo.getPhone() != null && Pattern.matches(table.getPhoneRegexp(), customInfo.getPhone());
        }

        // 检查国家代码
        if (match && StringUtils.isNotEmpty(table.getCountryCodes())) {
            // A null country, state or city stays null after trimming and counts as a mismatch.
            match = matchListField(StringUtils.trim(customInfo.getCountry()), table.getCountryCodes());
        }

        // 检查州/省英文名
        if (match && StringUtils.isNotEmpty(table.getStateEnNames())) {
            // Only the customer's value is trimmed here, and the list comparison is
            // case-sensitive, so "texas" does not match a list holding "Texas".
            match = matchListField(StringUtils.trim(customInfo.getState()), table.getStateEnNames());
        }

        // 检查城市英文名
        if (match && StringUtils.isNotEmpty(table.getCityEnNames())) {
            match = matchListField(StringUtils.trim(customInfo.getCity()), table.getCityEnNames());
        }


        return match;
    }


    /**
     * Splits the rule's list on commas, trims each item, drops empty ones, then tests exact
     * equality with the value. For example " US, CA ,,MX" becomes [US, CA, MX], so "CA" matches
     * and "C" does not.
     */
    private boolean matchListField(String value, String listStr) {
        if (value == null || listStr == null) {
            return false;
        }

        List<String> items;
        if (listStr.contains(",")) {
            items = Arrays.stream(listStr.split(","))
                    .map(String::trim)
                    .filter(StringUtils::isNotEmpty)
                    .collect(Collectors.toList());
        } else {
            // Without a comma the whole trimmed string is the single item, so " US " matches only
            // "US".
            items = Collections.singletonList(listStr.trim());
        }

        return items.contains(value);
    }
}
