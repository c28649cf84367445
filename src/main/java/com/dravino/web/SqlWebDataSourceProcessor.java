/*
 * Runs a configured SQL template over a JDBC connection and publishes the outcome into the
 * request's parameter map and ModelAndView. execute first turns each ${name} placeholder into a
 * JDBC "?" through parseSql, which also refills paramNames in placeholder order, then binds each
 * value looked up by resolveParam. With datatype "void" it stores the update count; otherwise it
 * copies the query rows into an EfficientTable, maps them to objects with settings expanded by
 * buildMappings and matchSettings, and stores either the whole or paged list ("list") or the first
 * object ("object"). The flag named by resultVar records success or failure, and resultMsgVar
 * receives the exception message on failure.
 */
package com.dravino.web;

import com.common.utils.LogUtils;
import com.common.utils.SpringUtils;
import com.common.utils.StarMatchUtils;
import com.supermapping.jdbcfactories.JdbcFactory;
import com.supermapping.objectmapping.EfficientTable;
import com.supermapping.objectmapping.ObjectMapping;
import com.supermapping.objectmapping.PropertyMappingSetting;
import com.dravino.ProcessorBase;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathNotFoundException;

public class SqlWebDataSourceProcessor extends ProcessorBase<WebStatemachineContext> {

    /**
     * Name under which the mapped result is put into both the parameter map and the model.
     */
    String key;
    /**
     * Template text; each ${name} marks a value to bind, where name is an expression resolved
     * against the parameter map.
     */
    String sql;
    /**
     * Selects the outcome: "void" runs an update, "list" publishes all mapped rows, "object" only
     * the first; any other value runs the query and maps rows but publishes nothing under key.
     */
    String datatype;
    /**
     * Column-to-property settings whose field names are matched against result column labels; when
     * empty, execute fills it with one setting per column.
     */
    List<PropertyMappingSetting> objMap = new ArrayList<>();
    /**
     * Placeholder names in the order they occur, which is also the order of the "?" positions they
     * bind to.
     */
    List<String> paramNames = new ArrayList<>();
    /**
     * Keys in the parameter map: resultVar and resultMsgVar receive the flag and error message,
     * totalRowsVar the unpaged row count, pageVar and pageSizeVar are read for paging, and
     * affectedRowsVar receives the update count.
     */
    String resultVar;
    String resultMsgVar;
    String totalRowsVar;
    String pageVar;
    String pageSizeVar;
    String affectedRowsVar;
    /**
     * Optional; when null, execute uses the JdbcFactory bean from Spring.
     */
    JdbcFactory jdbcFactory;
    /**
     * Value last published under key; execute only overwrites it, so it keeps an earlier value
     * when a call publishes nothing.
     */
    Object result;
    @Override
    public void execute(WebStatemachineContext context) {
        Date startTime = new Date();
        Connection connection = null;
        try {
            // The flag is set true up front; the outer catch flips it to false, stores the message
            // and rolls back and closes the connection, so an exception anywhere from parsing to
            // mapping reports failure.
            context.getParameterMap().put(resultVar, true);
            LogUtils.logSqlDataSource(sql);
            String parseSql = parseSql(sql);
            LogUtils.logSqlDataSource(parseSql);
            // The bean is looked up on every call but used only when jdbcFactory is null.
            JdbcFactory beanJdbcFactory = SpringUtils.getBean(JdbcFactory.class);
            if(jdbcFactory==null) {
                connection = beanJdbcFactory.createConnection();
            }else{
                connection = jdbcFactory.createConnection();
            }
            // With auto-commit off, the work is committed explicitly below and rolled back in the
            // catch block when anything throws.
            connection.setAutoCommit(false);

            PreparedStatement statement = connection.prepareStatement(parseSql);
            int paramIndex = 1;
            // Example: "select * from t where id=${id} and n=${user/name}" gives paramNames [id,
            // user/name], bound to positions 1 and 2.
            for (String paramName : paramNames) {

                // A missing name does not stop the call: resolveParam returns null, and that null
                // is what gets bound.
                Object value = resolveParam(context,paramName);
                LogUtils.logSqlDataSource(String.format("%s=%s",paramName,value));
                statement.setObject(paramIndex++, value); // 按顺序填充绑定参数
            }
            if(Objects.equals(datatype,"void")) {
                int affectedRows = statement.executeUpdate();
                context.getParameterMap().put(affectedRowsVar,affectedRows);
                connection.commit();
                connection.close();
                return;
            }
            ResultSet rs = statement.executeQuery();
            connection.commit();
            
            ResultSetMetaData rsmd = rs.getMetaData(); // metadata curName列名;type列数据type
            List<String> metas = new ArrayList<String>(); // 列名集合
            // Column labels are used, so SQL aliases become the names matched by objMap.
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                metas.add(rsmd.getColumnLabel(i));
            }
            List<List<Object>> rows = new ArrayList<>(); // 行数据集合
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    Object object = rs.getObject(i);

                    // A Clob is read into a String while the connection is still open, since it is
                    // closed right after the rows are read; getSubString counts from position 1.
                    if (object instanceof Clob) {
                        Clob clob = (Clob) object;
                        object = clob.getSubString(1, (int) clob.length());
                    }
                    row.add(object);
                }
                rows.add(row);
            }
            connection.close();
            // Prints the elapsed milliseconds since startTime; the same figure is printed again at
            // the end of execute.
            System.out.println(new Date().getTime() - startTime.getTime());

            LogUtils.logSqlDataSource("MapTableToObject Begin");

            
            EfficientTable table = new EfficientTable(metas,rows);

            
            // Default mapping: each column maps to a property named like it without underscores,
            // e.g. column USER_NAME to property USERNAME. The list is stored in objMap, so later
            // calls on this instance keep these settings instead of deriving them from their own
            // columns.
            if(this.getObjMap()==null || this.getObjMap().size()==0){
                List<PropertyMappingSetting> map = new ArrayList<>();
                for(String meta:metas){
                    PropertyMappingSetting mapping = new PropertyMappingSetting(meta.replace("_", ""),meta);
                    map.add(mapping);
                }
                this.setObjMap(map);
            }
            ObjectMapping objectMapping = new ObjectMapping();
            // Mappings are resolved against the actual column labels of this result on each call.
            List results = objectMapping.MapTable(table, buildMappings(metas));

            LogUtils.logSqlDataSource("MapTableToObject Finish");

            if(Objects.equals(datatype,"list")) {
                if(pageVar!=null && !"".equals(pageVar)
                        && pageSizeVar!=null && !"".equals(pageSizeVar)){
                    try {
                        // Example: pageSize 10 and page 3 take indices 20 through 29, stopping
                        // early at the end of results. A missing or non-numeric page value throws,
                        // and the catch publishes the whole list instead.
                        int pageSize = Integer.parseInt(context.getParameterMap().get(pageSizeVar).toString());
                        int page = Integer.parseInt(context.getParameterMap().get(pageVar).toString());
                        List subResults = new ArrayList();
                        for(int i = (page-1) * pageSize;i<results.size()&&i<page*pageSize;i++){
                            subResults.add(results.get(i));
                        }
                        context.getParameterMap().put(key, subResults);
                        context.getModelAndView().addObject(key, subResults);
                        result = subResults;
                    }catch(Exception e){
                        context.getParameterMap().put(key, results);
                        context.getModelAndView().addObject(key, results);
                        result = results;
                    }
                }else{
                    context.getParameterMap().put(key, results);
                    result = results;
                    context.getModelAndView().addObject(key, results);
                }

                // Always the size of the full mapped list, even when only a page was published.
                context.getParameterMap().put(totalRowsVar,results.size());
            }
            if(Objects.equals(datatype,"object")) {
                // With no rows nothing is put under key, and result is left as it was.
                if(results.size()>0) {
                    context.getParameterMap().put(key, results.get(0));
                    context.getModelAndView().addObject(key, results.get(0));
                    result = results.get(0);
                }
            }
        }catch(Exception e){
            // Reached from any step, including placeholder parsing and mapping; the earlier true
            // flag is replaced with false.
            context.getParameterMap().put(resultVar, false);
            context.getParameterMap().put(resultMsgVar,e.getMessage());
            e.printStackTrace();
            if(connection!=null) {
                // try-with-resources closes the connection after the rollback; the isClosed check
                // skips rollback when the exception came after the connection was already closed.
                try (Connection opened = connection) {
                    if(!opened.isClosed()) opened.rollback();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        System.out.println(new Date().getTime() - startTime.getTime());
    }

    /**
     * Expands objMap against the column labels of one result. A setting with sub-properties
     * becomes a new setting with the same property name and type whose sub-properties are its
     * matched leaves; a leaf setting becomes one setting per matching column. copyMetas is shared
     * by every setting in turn, so a column matched once is removed and never matches a later
     * setting, and the order of objMap decides which setting takes it.
     */
    private List<PropertyMappingSetting> buildMappings(List<String> metas) {
        
        List<PropertyMappingSetting> resultMaps = new ArrayList<>();
        
        List<PropertyMappingSetting> settings = this.getObjMap();
        
        // A copy, so removing matched columns leaves the caller's metas intact.
        List<String> copyMetas = new ArrayList<>(metas);
        
        for(PropertyMappingSetting s : settings){
            if(s.getSubProperties().size()>0){
                PropertyMappingSetting res = new PropertyMappingSetting();
                res.setPropertyName(s.getPropertyName());
                res.setType(s.getType());
                List<PropertyMappingSetting> subresults = matchSettings(copyMetas,s);
                res.setSubProperties(subresults);
                resultMaps.add(res);
            }else{
                List<PropertyMappingSetting> results = matchSettings(copyMetas,s);
                resultMaps.addAll(results);
            }
        }
        
        return resultMaps;
    }

    /**
     * Returns the flat list of concrete settings for s. Sub-properties are visited recursively and
     * their matches concatenated, so settings nested more than one level end up in one flat list.
     * For a leaf, each remaining column that StarMatchUtils.starMatch accepts for its field name
     * yields a setting named by the configured property name or, when that is null or empty, by
     * the column label without underscores.
     */
    private List<PropertyMappingSetting> matchSettings(List<String> copyMetas,
                                                       PropertyMappingSetting s){
        
        List<PropertyMappingSetting> resultMaps = new ArrayList<>();

        
        if(s.getSubProperties().size()>0)
        {
                for(PropertyMappingSetting sub:s.getSubProperties()){

                    List<PropertyMappingSetting> subResults = matchSettings(copyMetas,sub);
                    resultMaps.addAll(subResults);
                }
        }else {
            List<String> removes = new ArrayList<>();
            for (String meta : copyMetas) {
                if (StarMatchUtils.starMatch(s.getFieldName(), meta)) {
                    removes.add(meta);
                    if (s.getPropertyName() != null && !s.getPropertyName().equals("")) {
                        PropertyMappingSetting newSetting = new PropertyMappingSetting(s.getPropertyName(), meta);
                        resultMaps.add(newSetting);
                    } else {
                        PropertyMappingSetting newSetting = new PropertyMappingSetting(meta.replace("_", ""), meta);
                        resultMaps.add(newSetting);
                    }
                }
            }
            // Matches are removed only after the loop, because removing from copyMetas while
            // iterating it would throw ConcurrentModificationException.
            for (String remove : removes) {
                copyMetas.remove(remove);
            }
        }
        return resultMaps;
    }

    /**
     * Example: "select * from t where a=${x} and b=${y}" returns "select * from t where a=? and
     * b=?" and leaves paramNames [x, y]. paramNames is cleared first so repeated calls don't
     * accumulate names. A "${" with no later "}" makes substring throw, which execute reports as
     * failure.
     */
    private String parseSql(String sqlTemplate) {
        paramNames.clear();
        StringBuilder sb = new StringBuilder();
        int start = 0;
        while (sqlTemplate.indexOf("${", start) >= 0) {
            int indexStart = sqlTemplate.indexOf("${", start);
            int indexEnd = sqlTemplate.indexOf("}", indexStart + 2);
            sb.append(sqlTemplate.substring(start, indexStart));
            sb.append("?");
            String paramName = sqlTemplate.substring(indexStart + 2, indexEnd);
            paramNames.add(paramName);
            start = indexEnd + 1;
        }
        sb.append(sqlTemplate.substring(start));
        return sb.toString(); // 拼接剩余的 SQL
    }

    /**
     * The name is a JXPath expression evaluated against the parameter map, so it can be a plain
     * key or a path into nested values; JXPathNotFoundException becomes null.
     */
    private Object resolveParam(WebStatemachineContext context, String name) {
        
        Map<String, Object> map = context.getParameterMap();
        try{
            return JXPathContext.newContext(map).getValue(name);
        }catch(JXPathNotFoundException e){
            return null;
        }
    }
    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public List<PropertyMappingSetting> getObjMap() {
        return objMap;
    }

    public void setObjMap(List<PropertyMappingSetting> objMap) {
        this.objMap = objMap;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setResultvar(String resultVar) {
        this.resultVar = resultVar;
    }
    public void setResultmsgvar(String resultMsgVar) {
        this.resultMsgVar = resultMsgVar;
    }

    public void setTotalrowsvar(String totalRowsVar) {
        this.totalRowsVar = totalRowsVar;
    }

    public void setPagevar(String pageVar) {
        this.pageVar = pageVar;
    }

    public void setPagesizevar(String pageSizeVar) {
        this.pageSizeVar = pageSizeVar;
    }
    /**
     * Takes precedence over the Spring bean when set.
     */
    public void setJdbcFactory(JdbcFactory jdbcFactory) {
        this.jdbcFactory = jdbcFactory;
    }

    public void setAffectedRowsVar(String affectedRowsVar) {
        this.affectedRowsVar = affectedRowsVar;
    }

    /**
     * Null until a call publishes a value under key.
     */
    public Object getResult(){
        return result;
    }
}
