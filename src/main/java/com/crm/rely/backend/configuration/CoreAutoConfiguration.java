package com.crm.rely.backend.configuration;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Joins the shared core to the program that has it on its classpath (see spring.factories).
 */
@Configuration
@ComponentScan({"com.crm.rely.backend.configuration", "com.crm.rely.backend.service", "com.crm.login.rely.backend"})
public class CoreAutoConfiguration {
}
