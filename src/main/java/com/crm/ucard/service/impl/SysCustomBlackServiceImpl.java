/*
 * Checks an email or identity value against the customer blacklist. Null or empty input counts as
 * not blacklisted, with no query. With the exception flag set, a match throws
 * custom_blacklist_error instead of returning true; the one-argument forms only return the result.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.repository.SysCustomBlackRepository;
import com.crm.ucard.service.SysCustomBlackService;
import com.google.common.base.Strings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 黑名单服务
 */
@Service
public class SysCustomBlackServiceImpl implements SysCustomBlackService {

    @Autowired
    SysCustomBlackRepository repository;

    @Override
    public boolean validateEmail(String email) throws ServiceException {
        return validateEmail(email, false);
    }

    @Override
    public boolean validateIdentity(String identity) throws ServiceException {
        return validateIdentity(identity, false);
    }

    @Override
    public boolean validateEmail(String email, boolean isException) throws ServiceException {
        if (Strings.isNullOrEmpty(email)) {
            return false;
        }

        // The query matches only non-null stored emails equal to the input.
        boolean exists = repository.existsByEmailIsNotNullAndEmail(email);
        if (isException) {
            validate(exists);
        }
        return exists;
    }

    @Override
    public boolean validateIdentity(String identity, boolean isException) throws ServiceException {
        if (Strings.isNullOrEmpty(identity)) {
            return false;
        }
        boolean exists = repository.existsByIdentityIsNotNullAndIdentity(identity);

        if (isException) {
            validate(exists);
        }
        return exists;
    }

    private void validate(boolean exists) throws ServiceException {
        if (exists) {
            throw ServiceException.exception("custom_blacklist_error");
        }
    }
}
