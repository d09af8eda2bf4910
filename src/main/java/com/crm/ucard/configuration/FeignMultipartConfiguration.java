/*
 * Registers the Feign Encoder bean. It wraps Spring's message-converter encoder in a form encoder,
 * so multipart and form bodies are written as forms and any other body falls through to the HTTP
 * message converters.
 */
package com.crm.ucard.configuration;

import feign.codec.Encoder;
import feign.form.spring.SpringFormEncoder;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.web.HttpMessageConverters;
import org.springframework.cloud.netflix.feign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Feign encoder: multipart forms (the file sent by FIleFeignService) as forms, every other
 * body as Spring MVC would write it.
 */
@Configuration
public class FeignMultipartConfiguration {

    @Bean
    public Encoder feignFormEncoder(ObjectFactory<HttpMessageConverters> messageConverters) {
        return new SpringFormEncoder(new SpringEncoder(messageConverters));
    }
}
