// Stand-in for the table-to-object mapper of an outside mapping library that no registry serves:
// each row becomes a map.
package com.supermapping.objectmapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectMapping {

    public List<Map<String, Object>> MapTable(EfficientTable table, List<PropertyMappingSetting> settings) {
        List<Map<String, Object>> results = new ArrayList<>();
        for(List<Object> row: table.getRows()){
            results.add(mapRow(table.getColumns(), row, settings));
        }
        return results;
    }

    private Map<String, Object> mapRow(List<String> columns, List<Object> row, List<PropertyMappingSetting> settings) {
        Map<String, Object> result = new HashMap<>();
        for(PropertyMappingSetting setting: settings){
            if(setting.getSubProperties().size() > 0){
                result.put(setting.getPropertyName(), mapRow(columns, row, setting.getSubProperties()));
            }else{
                int index = columns.indexOf(setting.getFieldName());
                result.put(setting.getPropertyName(), index < 0 ? null : row.get(index));
            }
        }
        return result;
    }
}
