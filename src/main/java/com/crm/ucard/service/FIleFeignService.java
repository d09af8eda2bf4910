package com.crm.ucard.service;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * 前端上传接口
 */
@FeignClient(name = "FILE-SERVICE", path = "/common")
public interface FIleFeignService {

    /**
     * 前端上传接口
     *
     * @param file       文件
     * @param middlePath 路径类型
     * @return String
     */
    @PostMapping(value = "/base/upload/{middlePath}", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    String commonUpload(@RequestPart(value = "file") MultipartFile file, @PathVariable(value = "middlePath") String middlePath) throws Exception;

}
