// Stand-in for the column-to-property setting of an outside mapping library that no registry
// serves.
package com.supermapping.objectmapping;

import java.util.ArrayList;
import java.util.List;

public class PropertyMappingSetting {
    private String propertyName = "";
    private String fieldName = "";
    private String type = "";
    private List<PropertyMappingSetting> subProperties = new ArrayList<>();

    public PropertyMappingSetting() {
    }

    public PropertyMappingSetting(String propertyName, String fieldName) {
        setPropertyName(propertyName);
        setFieldName(fieldName);
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName == null ? "" : propertyName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName == null ? "" : fieldName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public List<PropertyMappingSetting> getSubProperties() {
        return subProperties;
    }

    public void setSubProperties(List<PropertyMappingSetting> subProperties) {
        this.subProperties = subProperties == null ? new ArrayList<>() : subProperties;
    }
}
