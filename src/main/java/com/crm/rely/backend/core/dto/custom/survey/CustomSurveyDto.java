/*
 * Empty serializable data class; its instances carry no values.
 */
package com.crm.rely.backend.core.dto.custom.survey;

import lombok.Data;

import java.io.Serializable;

@Data
public class CustomSurveyDto implements Serializable {


}
