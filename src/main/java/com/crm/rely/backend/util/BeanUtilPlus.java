/*
 * Copies bean properties between objects through Spring's BeanWrapper and BeanUtils, so a partial
 * update object can be laid over an existing one.
 */
package com.crm.rely.backend.util;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class BeanUtilPlus {

    /**
     * Copies the properties of source onto target, leaving out those that are null in source.
     */
    public static void copyPropertiesIgnoreNull(Object source, Object target) {
        BeanWrapper wrapper = new BeanWrapperImpl(source);
        List<String> nulls = new ArrayList<>();
        for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
            // Write-only properties are skipped because they cannot be read to test for null.
            if (wrapper.isReadableProperty(pd.getName()) && wrapper.getPropertyValue(pd.getName()) == null) {
                nulls.add(pd.getName());
            }
        }
        // Copying is shallow and covers only names that have a setter on target. For example,
        // source {name=null, age=3} onto target {name="a", age=1} leaves name "a" and sets age to
        // 3.
        BeanUtils.copyProperties(source, target, nulls.toArray(new String[0]));
    }
}
