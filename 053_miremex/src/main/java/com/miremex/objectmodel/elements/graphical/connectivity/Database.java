package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A connection to an external database: an Excel or Access file (a resource of the model), or a
 * database server reached through its JDBC driver and connection URL.
 */
public class Database extends AbstractGraphicalElement implements OMDatabase {

    @Property("Type")
    private DatabaseTypeEnum databaseType = DatabaseTypeEnum.EXCEL_ACCESS;
    private Resource resource;
    @Property("JDBC driver")
    private String jdbcDriverClassName;
    @Property("File")
    private String fileName;
    @Property("Password")
    private String password;
    @Property("Host")
    private String host;
    @Property("Database")
    private String databaseName;
    @Property("Login")
    private String login;
    @Property("Connection URL")
    private String connectionURL;
    /** the model whose folder the file resource is found in (the element may be in another one) */
    private Model sourceModel;

    @Override public DatabaseTypeEnum getDatabaseType() { return databaseType; }
    public void setDatabaseType(DatabaseTypeEnum databaseType) { this.databaseType = databaseType; }

    public Resource getResource() { return resource; }

    /**
     * Sets the Excel or Access file; listeners are told as "DB_RESOURCE_PROP".
     */
    public void setResource(Resource resource) {
        Resource old = this.resource;
        this.resource = resource;
        firePropertyChange("DB_RESOURCE_PROP", old, resource); //$NON-NLS-1$
    }

    @Override public String getJdbcDriverClassName() { return jdbcDriverClassName; }
    public void setJdbcDriverClassName(String jdbcDriverClassName) { this.jdbcDriverClassName = jdbcDriverClassName; }
    /**
     * @return the path of the Excel or Access file: the resource's (as the model names it) when one
     *         is set
     */
    @Override public String getFileName() { return resource != null ? resource.getPath() : fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    @Override public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    @Override public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    @Override public String getDatabaseName() { return databaseName; }
    public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }
    @Override public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    @Override public String getConnectionURL() { return connectionURL; }
    public void setConnectionURL(String connectionURL) { this.connectionURL = connectionURL; }

    public Model getSourceModel() { return sourceModel; }
    public void setSourceModel(Model sourceModel) { this.sourceModel = sourceModel; }
    private boolean connectOnStartup = true;
    public boolean isConnectOnStartup() { return connectOnStartup; }
    public void setConnectOnStartup(boolean connectOnStartup) { this.connectOnStartup = connectOnStartup; }
}
