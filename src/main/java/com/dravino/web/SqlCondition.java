/*
 * Decides a transition by running a query whose ${path} placeholders become JDBC parameters.
 * convertPlaceholders rewrites the SQL and records the paths in paramNames; isTrue then resolves
 * each path against the context's parameter map with JXPath and binds the values in order.
 * paramNames is instance state rebuilt on every call.
 */
package com.dravino.web;

import com.common.utils.LogUtils;
import com.common.utils.SpringUtils;
import com.supermapping.jdbcfactories.JdbcFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathNotFoundException;

/**
 * True when the query returns at least one row, or no rows when isReverse() is set; false when
 * the query fails.
 */
public class SqlCondition extends WebConditionBase {

    String sql;
    List<String> paramNames = new ArrayList<>();
    JdbcFactory jdbcFactory;

    public boolean isTrue(){
        try{
            LogUtils.logSqlDataSource(this.sql);
            String sql = convertPlaceholders(this.sql);
            LogUtils.logSqlDataSource(sql);
            Object value = null;
            JdbcFactory factory;
            // Without an injected factory, the Spring bean of type JdbcFactory is used.
            if(this.jdbcFactory == null) {
                factory = SpringUtils.getBean(JdbcFactory.class);
            } else {
                factory = this.jdbcFactory;
            }
            // try-with-resources closes the connection on both return and exception.
            try (Connection conn = factory.createConnection()) {
                PreparedStatement ps = conn.prepareStatement(sql);

                int i = 1;
                for(String paramName:paramNames) {
                    // A path not found in the map binds SQL NULL.
                    value = resolveParameter(context,paramName);
                    LogUtils.logSqlDataSource(String.format("%s=%s",paramName,value));
                    // JDBC parameter indexes start at 1 and follow the order of the placeholders
                    // in the SQL.
                    ps.setObject(i,value);
                    i += 1;
                }
                ResultSet rs = ps.executeQuery();
                if(this.isReverse()){
                    return !rs.next();
                }

                return rs.next();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * "select 1 from t where id=${user/id}" becomes "select 1 from t where id=?" with paramNames
     * holding "user/id".
     */
    private String convertPlaceholders(String sql){
        paramNames.clear();
        int lastIndex = 0,curIndex = 0;
        StringBuilder sb = new StringBuilder();
        while((curIndex = sql.indexOf("${",lastIndex)) >= 0){
            // A "${" with no closing brace makes substring throw, which isTrue turns into false.
            int endIndex = sql.indexOf("}",curIndex+2);
            sb.append(sql.substring(lastIndex,curIndex));
            sb.append("?");
            String paramName = sql.substring(curIndex+2,endIndex);
            this.paramNames.add(paramName);
            lastIndex = endIndex + 1;
        }
        sb.append(sql.substring(lastIndex));
        return sb.toString();
    }

    private Object resolveParameter(WebStatemachineContext context,String paramName){
        Map parameters = context.getParameterMap();
        JXPathContext xpathContext = JXPathContext.newContext(parameters);
        Object ret = null;
        try{
            // JXPath walks nested maps, so "user/id" reads key "id" of the map stored under
            // "user".
            ret = xpathContext.getValue(paramName);
        }catch (JXPathNotFoundException ex){
            ret = null;
        }
        return ret;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setJdbcFactory(JdbcFactory jdbcFactory) {
        this.jdbcFactory = jdbcFactory;
    }
}
