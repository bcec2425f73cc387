package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.VMethods;
import com.miremex.engine.internal.jdbc.ResourceTracker;
import com.miremex.engine.presentation.Presentation;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Represents a connection to a database through a JDBC driver.
 */
public final class Database extends ConnectivityBase implements OwnerRestorer {
  private static final long serialVersionUID = 7583074421627736420L;
  
  /**
   * Class name for the jTDS JDBC driver: <code>net.sourceforge.jtds.jdbc.Driver</code>.
   */
  public static final String DRIVER_JTDS_JDBC = "net.sourceforge.jtds.jdbc.Driver";
  
  /**
   * Class name for the Microsoft SQL Server JDBC driver: <code>com.microsoft.sqlserver.jdbc.SQLServerDriver</code>
   */
  public static final String DRIVER_JDBC_MICROSOFT_SQLSERVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

  /**
   * Class name for the UCanAccess JDBC driver: <code>net.ucanaccess.jdbc.UcanaccessDriver</code>.
   */
  public static final String DRIVER_UCANACCESS = "net.ucanaccess.jdbc.UcanaccessDriver";
  
  /**
   * Class name for the SQLSheet JDBC driver: <code>com.googlecode.sqlsheet.Driver</code>.
   */
  public static final String DRIVER_EXCEL_SQLSHEET = "com.googlecode.sqlsheet.Driver";
  
  private static final String accessMdbDriverName = "Microsoft Access Driver (*.mdb)";
  private static final String accessMdbAccdbDriverName = "Microsoft Access Driver (*.mdb, *.accdb)";
  private static final String excelXlsDriverName = "Microsoft Excel Driver (*.xls)";
  private static final String excelXlsxDriverName =
    "Microsoft Excel Driver (*.xls, *.xlsx, *.xlsm, *.xlsb)";
  
  private static final String[][] driverExtensions =
    { { ".mdb", accessMdbDriverName }, { ".accdb", accessMdbAccdbDriverName },
      { ".xls", excelXlsDriverName }, { ".xlsx", excelXlsxDriverName },
      { ".xlsm", excelXlsxDriverName }, { ".xlsb", excelXlsxDriverName }, };
  
  @MireMexCustomSerialization
  transient Presentable owner;
  
  protected final String driverClassName;

  protected String url;
  protected final Properties properties;

  private transient Connection connection = null;
  private transient Object connectionLock = new Object();
  private final List<DatabaseAccessor> accessors = new ArrayList<DatabaseAccessor>();
  
  // cached description of the database used by toString
  private transient String cachedDescription = null;
  
  private final ResourceTracker statementWrapper = new ResourceTracker();
  
  protected final char identifierStart;
  protected final char identifierEnd;
  
  // database descriptor
  protected DatabaseDescriptor descriptor;
  
  /**
   * Creates a new Database object with the given name.
   * 
   * @param parent owner of the database (e.g., an agent or experiment)
   * @param name the name of the database
   * @param driverClassName class name of the JDBC driver
   * @param url a database system's JDBC URL
   * @param properties a set of arbitrary string tag/value pairs as connection arguments;
   *        normally, at least a "user" and a "password" property should be included
   */
  private Database(Presentable parent, String name, String driverClassName, String url,
          Properties properties) {
    super(name);
    if (parent == null) {
      throw new IllegalArgumentException(UiMessages.ownerIsNull);
    }
    if (url == null || url.length() == 0) {
      throw new IllegalArgumentException(UiMessages.urlIsEmpty);
    }
    owner = parent;
    
    if (owner.getPresentation() != null && owner.getPresentation().getMode() == Presentation.MODE_APPLET) {
      VMethods alm = (VMethods)owner.getEngine().getVMethods();
      if (alm == null || alm.getLevel() == 0) {
        throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.appletNotAllowed));
      }
    }
    
    try {
      Class.forName(driverClassName);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(String.format(UiMessages.driverNotFound, name, driverClassName));
    }
    
    if (url.contains("mysql") || driverClassName.contains("mysql")) {
      identifierStart = '`';
      identifierEnd = '`';
    } else {
      identifierStart = '[';
      identifierEnd = ']';
    }
    
    this.driverClassName = driverClassName;
    this.url = url;
    this.properties = properties;
  }
  
  /**
   * Creates a new Database object with the given name and connection argument strings.
   * 
   * @param parent owner of the database (e.g., an agent or experiment)
   * @param name the name of the database
   * @param driverClassName class name of the JDBC driver
   * @param url a database system's JDBC URL
   * @param user the user name to be used for the connection
   * @param password the password for the connection
   */
  public Database(Presentable parent, String name, String driverClassName, String url,
      String user, char[] password) {
    this(parent, name, driverClassName, url, buildCredentialsProperties(user, password));
  }
  
  /**
   * Creates a new Database object.
   * 
   * @param parent owner of the database (e.g., an agent or experiment)
   * @param name the name of the database
   * @param driverClassName passed on as the database file path
   */
  public Database(Presentable parent, String name, String driverClassName) {
    this(parent, name, driverClassName, (String) null, (char[]) null);
  }
  
  /**
   * Creates a new Database object for an Excel or Access file; the driver is chosen by the file
   * extension.
   */
  public Database(Presentable owner, String name, String dbURL, String user, char[] password) {
    this(
        owner,
        name,
        getDriverClassName(dbURL, name),
        buildJdbcUrl(dbURL, name),
        buildCredentialsProperties(user, password)
    );
  }
  
  /**
   * Creates a new Database object with the given name.
   * 
   * @param parent owner of the database (e.g., an agent or experiment)
   * @param name the name of the database
   * @param driverClassName class name of the JDBC driver
   * @param hostName the network host where the database resides
   * @param databaseName the name of the database on the server
   * @param user the user name to be used for the connection
   * @param password the password for the connection
   */
  public Database(Presentable parent, String name, String driverClassName, String hostName,
      String databaseName, String user, char[] password) {
    this(parent, name, driverClassName, buildUrl(driverClassName, hostName, databaseName, user, password),
        buildConnectionProperties(driverClassName, databaseName, user, password));
  }
  
  private static Properties buildCredentialsProperties(String user, char[] password) {
    final Properties properties = new Properties();
    if (user != null) {
      properties.put("user", user);
    }
    if (password != null) {
      properties.put("password", String.copyValueOf(password));
    }
    return properties;
  }
  
  private static String buildUrl(String driverClassName, String hostName, String databaseName,
          String user, char[] password) {
    if (hostName == null || hostName.length() == 0)
      throw new IllegalArgumentException(UiMessages.hostNameIsEmpty);
    if (databaseName == null || databaseName.length() == 0)
      throw new IllegalArgumentException(UiMessages.databaseNameIsEmpty);
    if (DRIVER_JTDS_JDBC.equals(driverClassName))
      return "jdbc:jtds:sqlserver://" + hostName + ":1433/" + databaseName;
    if (DRIVER_JDBC_MICROSOFT_SQLSERVER.equals(driverClassName)) {
      final StringBuilder sb = new StringBuilder("jdbc:sqlserver:");
      sb.append( hostName == null ? "" : ("//" + hostName) )
        .append( databaseName == null ? "" : (";databaseName=" + databaseName) )
        .append(
            (user != null && user.trim().length() > 0)
            ? (";userName=" + user) + (password != null ? ";password=" + String.copyValueOf(password) : "")
            : ""
        );
      return sb.toString();      
    }
    throw new IllegalArgumentException(String.format(UiMessages.driverNotSupported, driverClassName));
  }
  
  private static Properties buildConnectionProperties(String driverClassName, String databaseName,
          String user, char[] password) {
    if (DRIVER_JDBC_MICROSOFT_SQLSERVER.equals(driverClassName))
      return new Properties();
    else
      return buildCredentialsProperties(user, password);
  }

  private static boolean endsWithIgnoreCase(String s, String suffix) {
    final int idx = s.length() - suffix.length();
    if (idx >= 0 && s.substring(idx, s.length()).equalsIgnoreCase(suffix)) {
      return true;
    } else {
      return false;
    }
  }
  
  private static String resolveFilePath(String dbFilename, String name) {
    if (dbFilename == null || dbFilename.length() == 0) {
      throw new IllegalArgumentException(String.format(UiMessages.fileNameIsEmpty, name));
    }   
    final File f = new File(dbFilename);
    if (!f.exists() || f.isDirectory())
      throw new IllegalArgumentException(String.format(UiMessages.fileNotFound, name));

    dbFilename = Utilities.getCanonicalPath(f);
    return dbFilename;
  }
  
  private static String buildJdbcUrl(String dbFilename, String name) {
    String jdbcUrl = null;

    String drivername = getDriverName(dbFilename, name);

    if (drivername.equals(excelXlsDriverName) || drivername.equals(excelXlsxDriverName)) {
      jdbcUrl = "jdbc:xls:file:" + dbFilename;
    } else if (drivername.equals(accessMdbDriverName) || drivername.equals(accessMdbAccdbDriverName)) {
      jdbcUrl = "jdbc:ucanaccess://" + dbFilename
              + ";jackcessOpener=com.miremex.database.CryptCodecOpener";
    }

    return jdbcUrl;
  }
  
  private static String getDriverClassName(String dbFilename, String name) {
    String driver;
    
    String drivername = getDriverName(dbFilename, name);
    
    if (drivername.equals(excelXlsDriverName) || drivername.equals(excelXlsxDriverName)) {
      driver = DRIVER_EXCEL_SQLSHEET;
    } else if (drivername.equals(accessMdbDriverName) || drivername.equals(accessMdbAccdbDriverName)) {
      driver = DRIVER_UCANACCESS;
    } else {
      driver = null;
    }
    
    return driver;
  }
  
  private static String getDriverName(String dbFilename, String name) {
    dbFilename = resolveFilePath(dbFilename, name);
    
    String drivername = null;
    for (String entry[] : driverExtensions) {
      if (endsWithIgnoreCase(dbFilename, entry[0])) {
        drivername = entry[1];
        break;
      }
    }
    if (drivername == null) {
      throw new IllegalArgumentException(String.format(UiMessages.fileTypeNotSupported, name));
    }
    
    return drivername;
  }
  
  // hides a password embedded in the connection URL
  private static String maskPassword(String url) {
    return url.replaceAll("(?i);password=[^;]*", ";password=*");
  }
  
  @Override
  protected void onDestroy() {
    disconnect();
    for (int i = accessors.size() - 1; i >= 0; --i) {
      final DatabaseAccessor accessor = accessors.get(i);
      accessor.destroy();
    }
    if (!accessors.isEmpty()) {
      accessors.clear();
    }
    properties.remove("password");
  }
  
  /**
   * {@inheritDoc}
   * <p>
   * The description contains the connection state, the JDBC URL and the connection properties
   * (the password is hidden).
   */
  @Override
  public String toString() {
    if (cachedDescription == null) {
      final StringBuilder msg = new StringBuilder();
      msg.append(EngineUtils.lineSeparator).append(UiMessages.urlLabel);
      msg.append(maskPassword(this.url)).append(EngineUtils.lineSeparator);
      for (Map.Entry<Object, Object> entry : properties.entrySet()) {
        final Object key = entry.getKey();
        msg.append('\t').append(key).append('=')
                .append(key.equals("password") ? "*" : entry.getValue())
                .append(EngineUtils.lineSeparator);
      }
      cachedDescription = msg.toString();
    }
  
    String result;
    synchronized (connectionLock) {
      result = connection != null ? UiMessages.connectedState : UiMessages.disconnectedState;
    }
  
    return result + cachedDescription;
  }
  
  /**
   * Disconnects the Java application from the database, freeing any associated objects.
   */
  public void disconnect() {
    checkNotDestroyed();
    statementWrapper.closeAll();
    for (int i = accessors.size() - 1; i >= 0; --i) {
      accessors.get(i).onDisconnect();
    }
    if (connection != null) { 
      synchronized (connectionLock) {
        if (connection != null) {
          try {
            if (!connection.isClosed()) {
              connection.close();
            }
          } catch (SQLException ex) {
            throw new RuntimeException(UiMessages.disconnectFailed, ex);
          } finally {
            connection = null;
          }
        }
      }
    }
  }

  /**
   * Returns the connection for the DB.
   */
  public Connection getConnection() {
    return openConnection();
  }

  Connection openConnection() {
    checkNotDestroyed();
    
    if (connection == null) { 
      synchronized (connectionLock) {
        if (connection == null) {
          try {
            if (owner.getPresentation() != null && owner.getPresentation().getMode() == Presentation.MODE_APPLET) {
              VMethods alm = (VMethods)owner.getEngine().getVMethods();
              if (alm == null || alm.getLevel() == 0) {
                throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.appletNotAllowed));
              }
            }
            connection = DriverManager.getConnection(url, new Properties(properties));
          } catch (SQLException ex) {
            throw new RuntimeException(String.format(UiMessages.connectFailed, maskPassword(url), properties.getProperty("user")), ex);
          }
        }        
      }
    }
    
    return connection;
  }

  void registerAccessor(final DatabaseAccessor accessor) {
    checkNotDestroyed();
    if (!accessors.contains(accessor)) {
      accessors.add(accessor);
    }
  }
  
  void unregisterAccessor(final DatabaseAccessor accessor) {
    checkNotDestroyed();
    final int idx = accessors.size() - 1;
    if (idx >= 0 && accessors.get(idx) == accessor) {
      accessors.remove(idx);
    } else {
      accessors.remove(accessor);
    }
  }

  /**
   * Attempts to establish the database connection.
   * 
   * @return returns a boolean indicating whether the connection was established (successful
   *         connection if true, false otherwise).
   */
  public boolean connect() {
    Connection conn = openConnection();
    return conn != null;
  }

  /**
   * Creates a Statement object to control the database from a Java application.
   * 
   * @return returns the Statement object that will control the database from a Java application.
   *         The object is closed when the database is disconnected.
   * 
   * @throws RuntimeException if the statement could not be created.
   */
  public Statement getStatement() {
    try {
      java.sql.Statement stmt = openConnection().createStatement();
      return statementWrapper.wrapStatement(stmt, true);
    } catch (SQLException ex) {
      throw new RuntimeException(UiMessages.statementFailed, ex);
    }
  }

  /**
   * Returns the value of the first column of the first row of a query result set.
   * 
   * @param sqlQuery a simple query in the SELECT SQL language format.
   * @return returns the value of the first column of the first row, or null if there are no rows.
   */
  public String getValue(String sqlQuery) {
    checkNotDestroyed();
    try {
      java.sql.Statement st = openConnection().createStatement();
      try {
        java.sql.ResultSet rs = st.executeQuery(sqlQuery);
        if (!rs.next()) {
          rs.close();
          return null;
        }
        String result = rs.getString(1);
        rs.close();
        return result;
      } finally {
        st.close();
      }
    } catch (SQLException ex) {
      throw new RuntimeException(UiMessages.getValueFailed, ex);
    }
  }

  /**
   * Gets values for all columns in the first row of the resultSet (null if no rows selected).
   * <p>
   * Strings in the map are named in accordance with the column label.
   * 
   * @param sqlQuery a query string
   * @return the row as a map of String/String
   */
  public Map<String, String> getRow(String sqlQuery) {
    checkNotDestroyed();
    try {
      java.sql.Statement st = openConnection().createStatement();
      try {
        java.sql.ResultSet rs = st.executeQuery(sqlQuery);
        if (!rs.next()) {
          rs.close();
          return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++){
            String label = rs.getMetaData().getColumnLabel(col);
            result.put(label, rs.getString(label));
        }
        rs.close();
        return result;
      } finally {
        st.close();
      }
    } catch (SQLException ex) {
      throw new RuntimeException(UiMessages.getRowFailed, ex);
    }
  }

  /**
   * Gets the requested ResultSet into a matrix of the given type. A list of acceptable types is as
   * follows:
   * <p>
   * double<br>
   * float<br>
   * long<br>
   * int<br>
   * short<br>
   * byte<br>
   * boolean<br>
   * String<br>
   * <p>
   * If there are no returned matching records, the result is null.
   * 
   * @param sqlQuery a query string
   * @param type one of the listed types above (in quotes)
   * @return the matrix of the requested type
   */
  public Object getMatrix(String sqlQuery, String type) {
    checkNotDestroyed();
    if (!(type.equals("byte") || type.equals("short") || type.equals("int") || type.equals("long")
            || type.equals("float") || type.equals("double") || type.equals("boolean") || type
            .equals("String"))) {
      throw new IllegalArgumentException(String.format(UiMessages.matrixTypeNotSupported, type));
    }
    
    try {
      java.sql.Statement st = openConnection().createStatement();
      try {
        java.sql.ResultSet rs = st.executeQuery(sqlQuery);
        int colNum = rs.getMetaData().getColumnCount();
        if (colNum == 0) {
          rs.close();
          return null;
        } else {
          List<Object> arrayList = new ArrayList<Object>();
          
          while (rs.next()) {
            Object array = new Object();
            
            if (type.equals("byte"))
              array = new byte[colNum];
            if (type.equals("short"))
              array = new short[colNum];
            if (type.equals("int"))
              array = new int[colNum];
            if (type.equals("long"))
              array = new long[colNum];
            if (type.equals("float"))
              array = new float[colNum];
            if (type.equals("double"))
              array = new double[colNum];
            if (type.equals("boolean"))
              array = new boolean[colNum];
            if (type.equals("String"))
              array = new String[colNum];
            
            for (int i = 0; i < colNum; i++) {
              if (type.equals("byte"))
                ((byte[]) array)[i] = rs.getByte(i + 1);
              if (type.equals("short"))
                ((short[]) array)[i] = rs.getShort(i + 1);
              if (type.equals("int"))
                ((int[]) array)[i] = rs.getInt(i + 1);
              if (type.equals("long"))
                ((long[]) array)[i] = rs.getLong(i + 1);
              if (type.equals("float"))
                ((float[]) array)[i] = rs.getFloat(i + 1);
              if (type.equals("double"))
                ((double[]) array)[i] = rs.getDouble(i + 1);
              if (type.equals("boolean"))
                ((boolean[]) array)[i] = rs.getBoolean(i + 1);
              if (type.equals("String"))
                ((String[]) array)[i] = rs.getString(i + 1);
            }
            arrayList.add(array);
          }
          
          int rowNum = arrayList.size();
          if (rowNum == 0) {
            rs.close();
            return null;
          } else {
            Object matrix = new Object();
            
            if (type.equals("byte"))
              matrix = new byte[rowNum][colNum];
            if (type.equals("short"))
              matrix = new short[rowNum][colNum];
            if (type.equals("int"))
              matrix = new int[rowNum][colNum];
            if (type.equals("long"))
              matrix = new long[rowNum][colNum];
            if (type.equals("float"))
              matrix = new float[rowNum][colNum];
            if (type.equals("double"))
              matrix = new double[rowNum][colNum];
            if (type.equals("boolean"))
              matrix = new boolean[rowNum][colNum];
            if (type.equals("String"))
              matrix = new String[rowNum][colNum];
            
            for (int i = 0; i < rowNum; i++) {
              Object array = arrayList.get(i);
              
              if (type.equals("byte"))
                ((byte[][]) matrix)[i] = (byte[]) array;
              if (type.equals("short"))
                ((short[][]) matrix)[i] = (short[]) array;
              if (type.equals("int"))
                ((int[][]) matrix)[i] = (int[]) array;
              if (type.equals("long"))
                ((long[][]) matrix)[i] = (long[]) array;
              if (type.equals("float"))
                ((float[][]) matrix)[i] = (float[]) array;
              if (type.equals("double"))
                ((double[][]) matrix)[i] = (double[]) array;
              if (type.equals("boolean"))
                ((boolean[][]) matrix)[i] = (boolean[]) array;
              if (type.equals("String"))
                ((String[][]) matrix)[i] = (String[]) array;
            }
            
            rs.close();
            return matrix;
          }
        }
      } finally {
        st.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(UiMessages.getMatrixFailed, e);
    }
  }

  /**
   * Gets the requested ResultSet from a database table.
   * 
   * <p>
   * The ResultSet is retrieved from a specified database table and is based on a simple SQL SELECT
   * statement using the column, where column and where value.
   * 
   * <p>
   * If there are no returned matching records, the ResultSet has no first element (i.e., is not
   * "next" and there are no other accessible elements).
   * 
   * @param table a table name (can be a view name, etc., but not a user-defined query)
   * @param selectColumn the set of comma separated names of columns to be selected or "*" or
   *        "DISTINCT column".
   * @param whereColumn (optional) the name of the column on which to apply a filter.
   * @param whereValue (optional) the value of the column on which to apply a filter; it is
   *        inserted into the query as is.
   * @return the ResultSet object containing the necessary data
   */
  public ResultSet getTableResultSet(String table, String selectColumn, String whereColumn,
          String whereValue) {
    checkNotDestroyed();
    String query = "SELECT " + (selectColumn != null ? selectColumn : "*") + " FROM " + table;
    if (whereColumn != null) {
      query +=
              " WHERE " + identifierStart + whereColumn + identifierEnd + " = " + whereValue;
    }
    return getResultSet(query);
  }

  /**
   * Gets the requested ResultSet from a database query.
   * 
   * <p>
   * The ResultSet is retrieved for a specified database query (executed) and is based on a simple
   * SQL SELECT statement using the column, where column and where value.
   * 
   * <p>
   * If there are no returned matching records, the ResultSet has no first element (i.e., is not
   * "next" and there are no other accessible elements).
   * 
   * @param query a simple query in the SELECT SQL language format.
   * @param selectColumn the set of comma separated names of columns to be selected or "*" or
   *        "DISTINCT column".
   * @param whereColumn (optional) the name of the column on which to apply a filter.
   * @param whereValue (optional) the value of the column on which to apply a filter; it is
   *        inserted into the query as is.
   * @return the ResultSet object containing the necessary data
   */
  public ResultSet getQueryResultSet(String query, String selectColumn, String whereColumn,
          String whereValue) {
    checkNotDestroyed();
    String finalQuery;
    if (selectColumn != null) {
      finalQuery = "SELECT " + selectColumn + " FROM (" + query + ")";
      if (whereColumn != null) {
        finalQuery +=
                " WHERE " + identifierStart + whereColumn + identifierEnd + " = " + whereValue;
      }
    } else {
      finalQuery = query;
    }
   
    return getResultSet(finalQuery);
  }

  /**
   * Returns a wrapped result set from the database for the given query, executed as is.
   * 
   * <p>
   * If there are no returned matching records, the ResultSet has no first element (i.e., is not
   * "next" and there are no other accessible elements).
   * 
   * @param query a simple query in the SELECT SQL language format.
   * @return returns a wrapped result set from the database for the given query.
   */
  public ResultSet getResultSet(String query) {
    checkNotDestroyed();
    try {
      java.sql.Statement sqlStatement = openConnection().createStatement();
      Statement statement = statementWrapper.wrapStatement(sqlStatement, false);
      return statementWrapper.wrapResultSet(statement, sqlStatement.executeQuery(query), true);
    } catch (SQLException ex) {
      throw new RuntimeException(UiMessages.getResultSetFailed, ex);
    }
  }

  /**
   * Executes an UPDATE, INSERT or DELETE SQL statement.
   * 
   * @param sqlQuery an SQL UPDATE, INSERT or DELETE statement
   * @return true when the statement was executed
   */
  public boolean modify(String sqlQuery) {
    checkNotDestroyed();
    try {
      java.sql.Statement st = openConnection().createStatement();
      try {
        st.executeUpdate(sqlQuery);
      } finally {
        st.close();
      }
    } catch (SQLException ex) {
      String exceptionMessage = UiMessages.modifyFailed;

      // an I/O cause anywhere in the chain selects a different message
      Throwable throwable = ex;
      while (throwable != null) {
        Package pack = throwable.getClass().getPackage();
        if (pack.getName().contains("java.io") || pack.getName().contains("java.nio")) {
          exceptionMessage = UiMessages.modifyIoFailed;
        }
        throwable = throwable.getCause();
      }
      
      throw new RuntimeException(exceptionMessage, ex);
    }
    return true;
  }

  /**
   * Returns the SQL type of a field as a {@link java.sql.Types} code.
   * 
   * @param table the table in which the field is located
   * @param fieldname the field whose type should be returned
   * @return the SQL type code of the field, or null if it could not be determined
   */
  public Integer getFieldType(final String table, final String fieldname) {
    checkNotDestroyed();
    try {
      final java.sql.Statement st = openConnection().createStatement();
      try {
        final java.sql.ResultSet rs = st.executeQuery("SELECT " + identifierStart + fieldname
                + identifierEnd + " FROM " + table);
        final int type = rs.getMetaData().getColumnType(1);
        rs.close();
        return new Integer(type);
      } finally {
        st.close();
      }
    } catch (Exception ex) {
      return null;
    }
  }

  @Override
  protected String getTypeName() {
    return "Database";
  }

  @Override
  protected void finalize() {
    destroy();
  }


  /**
   * Used internally to restore the owner of the database.
   *
   * @param root the new owner
   */
  @Override
  @Deprecated
  @MireMexInternalCodegenAPI
  public void restoreOwner(Object root) {
    if (root instanceof Presentable) {
      owner = (Presentable)root;
    }
  }
  
  @SuppressWarnings("unused")
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    ois.defaultReadObject();
    connectionLock = new Object();
  }

  /**
   * Destroys the provided {@link Statement}.
   *
   * @param statement a statement
   * @deprecated in favor of {@link Statement#close()}
   */
  @Deprecated
  public void releaseStatement(final Statement statement) {
    statement.close();
  }

  /**
   * Closes the provided {@link ResultSet}.
   *
   * @param resultSet a result set
   * @deprecated in favor of {@link ResultSet#close()}
   */
  @Deprecated
  public void closeResultSet(final ResultSet resultSet) {
    resultSet.close();
  }
  
  /**
   * Returns the underlying JDBC statement of the given statement.
   */
  public static java.sql.Statement getSQLStatement(final Statement statement) {
    return statement.getSQLStatement();
  }
  
  /**
   * Returns the underlying JDBC result set of the given result set.
   */
  public static java.sql.ResultSet getSQLResultSet(final ResultSet resultSet) {
    return resultSet.getSQLResultSet();
  }
  
  /**
   * Sets one of the Excel streaming modes, to be used in future queries made by a client to an
   * Excel file. Disable streaming mode by passing {@link DatabaseExcelStreamingMode#NONE}.
   * <p>
   * <b>Note</b> this function results in reconnecting to a database. Only use when no other
   * functions are called.
   * 
   * @param excelStreamingMode a streaming mode, one of the following:
   *          <ul>
   *          <li>{@link DatabaseExcelStreamingMode#NONE}</li>
   *          <li>{@link DatabaseExcelStreamingMode#READ}</li>
   *          <li>{@link DatabaseExcelStreamingMode#WRITE}</li>
   *          </ul>
   */
  public void setExcelStreamingMode(final DatabaseExcelStreamingMode excelStreamingMode) {
    int delimiter = url.indexOf('?');
    
    if (delimiter >= 0) {
      url = url.substring(0, delimiter);
    }

    switch (excelStreamingMode) {
      case READ:
        url = url + "?readStreaming=true";
        break;
      case WRITE:
        url = url + "?writeStreaming=true";
        break;
    }
    disconnect();
    connect();
  }
  
  /**
   * Returns the database descriptor.
   * 
   * @return database descriptor
   */
  @MireMexInternalAPI
  public DatabaseDescriptor getDbDescriptor() {
      return descriptor;
  }
}
