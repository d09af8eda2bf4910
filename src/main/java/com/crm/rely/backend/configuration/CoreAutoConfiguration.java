/*
 * Turns the shared core on for a host application. The scan registers the configuration and
 * service beans and the login package, which brings in InfoEntityArgumentResolver and both
 * advices; one locale resolver is also defined.
 */
package com.crm.rely.backend.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.CookieLocaleResolver;

/**
 * Joins the shared core to the program that has it on its classpath (see spring.factories).
 */
@Configuration
@ComponentScan({"com.crm.rely.backend.configuration", "com.crm.rely.backend.service", "com.crm.login.rely.backend"})
public class CoreAutoConfiguration {

    /**
     * The language a user signs in with is kept in a cookie; until then the request's own.
     */
    @Bean
    public LocaleResolver localeResolver() {
        // The bean must be named localeResolver for DispatcherServlet to use it; the locale it
        // picks is what LocaleContextHolder gives LocaleMessage.
        return new CookieLocaleResolver();
    }
}
