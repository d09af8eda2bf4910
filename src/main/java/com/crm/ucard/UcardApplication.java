/*
 * Starts the Spring Boot service with scheduled tasks, async execution, Eureka registration and
 * Feign clients enabled. MyBatis mappers are scanned from the dao.mapper package, and JPA entities
 * from a shared table package outside this module.
 */
package com.crm.ucard;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@EnableAsync
@EnableEurekaClient
@EnableFeignClients
@MapperScan(basePackages = {"com.crm.ucard.dao.mapper"})
@EntityScan(basePackages = {"com.crm.rely.backend.core.pojo.table"})
public class UcardApplication {

    public static void main(String[] args) {
        SpringApplication.run(UcardApplication.class, args);
    }

}
