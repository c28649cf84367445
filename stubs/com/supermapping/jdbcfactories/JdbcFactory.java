// Stand-in for the connection factory of an outside mapping library that no registry serves; it
// hands on to JDBC's DriverManager.
package com.supermapping.jdbcfactories;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class JdbcFactory {
    private String url;

    public Connection createConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
