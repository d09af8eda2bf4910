package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * Only findFirstById takes a write lock; getFirstById reads the same row unlocked. The
 * single-result getters return null when nothing matches, and the exists methods return false.
 * countByPid matches its argument against pid, whatever the parameter is named.
 */
@Repository
public interface UserInfoRepository extends BaseRepository<UserInfoTable> {

    /**
     * 根据用户名和密码获取
     */
    UserInfoTable findFirstByUsernameAndPassword(String userName, String passWord);

    /**
     * 根据用户名获取
     */
    UserInfoTable getFirstByUsername(String userName);

    /**
     * 根据邮箱获取
     */
    UserInfoTable getFirstByEmailNotNullAndEmail(String email);

    /**
     * 根据 主键 查询
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UserInfoTable findFirstById(Long id);

    /**
     * 根据 username 是否存在
     *
     * @param username username
     * @return boolean
     */
    boolean existsByUsername(String username);

    /**
     * 根据 email 是否存在
     *
     * @param email email
     * @return boolean
     */
    boolean existsByEmail(String email);

    /**
     * 根据 cId 查询
     *
     * @param cId cId
     * @return UserInfoTable
     */
    UserInfoTable getFirstByCId(Long cId);

    /**
     * 根据 id 查询
     *
     * @param id id
     * @return UserInfoTable
     */
    UserInfoTable getFirstById(Long id);

    /**
     * 根据 pid 获取子账号
     *
     * @param pId pId
     * @return List<UserInfoTable>
     */
    List<UserInfoTable> findAllByPid(Long pId);

    /**
     * 根据 pid 获取子账号数量
     *
     * @param cId cId
     * @return Integer
     */
    Integer countByPid(Long cId);

}
