package com.crm.ucard.service;

import com.crm.rely.backend.core.pojo.table.CustomFileTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * findAllByCustomId and getAllByCustomId derive the same query. findByCustomIdAndType returns
 * every matching file, not just one.
 */
@Repository
public interface CustomFileRepository extends BaseRepository<CustomFileTable> {

    /**
     * 根据客户ID查询
     *
     * @param customId customId
     * @return List
     */
    List<CustomFileTable> findAllByCustomId(Long customId);

    /**
     * 根据客户ID查询
     *
     * @param customId customId
     * @return List
     */
    List<CustomFileTable> findAllByCustomIdAndStatus(Long customId, Integer status);

    /**
     * 根据客户ID查询
     *
     * @param customId customId
     * @return List
     */
    List<CustomFileTable> getAllByCustomId(Long customId);

    /**
     * 根据客户ID和type查询
     *
     * @param customId customId
     * @param type     type
     * @return List
     */
    List<CustomFileTable> findByCustomIdAndType(Long customId, Integer type);
}
