// Stand-in for the result table of an outside mapping library that no registry serves.
package com.supermapping.objectmapping;

import java.util.List;

public class EfficientTable {
    private final List<String> columns;
    private final List<List<Object>> rows;

    public EfficientTable(List<String> columns, List<List<Object>> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<List<Object>> getRows() {
        return rows;
    }
}
