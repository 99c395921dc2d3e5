// Stands in for the host platform: the types of a custom field.
package org.cyberix.model.crm.custom;

public enum CustomFieldTypeEnum {
    DATE, STRING, BOOLEAN, DOUBLE, MULTI_VALUE, LIST, LONG
}
