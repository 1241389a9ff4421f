/*
 * Carries what is needed to run a named catalog query: the catalog key, query type, data source,
 * parameter map and locale are fixed by the constructor, while connection details and a Properties
 * set of configs come through setters. Each getRuntime method returns the field set on this object
 * unless it is null or empty, and in that case it reads a key from configs. So setConfigs must run
 * before those getters if the fallback is to apply. toString builds a one-line summary that masks
 * the password field and the jrs.ds_pswd config entry.
 */
package com.mirevo.api.crd;

import com.mirevo.api.objectmanager.CatalogKey;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class QueryInformation implements Serializable {
  private static final long serialVersionUID = 20056394248095452L;

  /**
   * These are the values meant for queryType, but the constructor accepts any int without checking
   * it.
   */
  public static final int QUERY_TYPE_QUEYR = 1;

  public static final int QUERY_TYPE_PARAMETER = 2;

  private CatalogKey catalogKey;

  private int queryType;

  private String queryName;

  private String dataSource;

  private Locale locale;

  /**
   * toString casts each key to String and each value to String[], so entries of any other type
   * make it throw.
   */
  private Map paramValues;

  /**
   * The connection fields start as "", but the setters also accept null. The runtime getters
   * therefore treat null and "" alike as not set.
   */
  private String jndiName = "";

  private String jdbcUrl = "";

  private String userName = "";

  private String password = "";
  
  private Properties configs;

  public QueryInformation(CatalogKey catalogKey,
                          String queryName,
                          int queryType,
                          String dataSource,
                          Map paramValues,
                          Locale locale) {
    this.catalogKey = catalogKey;
    this.queryName = queryName;
    this.queryType = queryType;
    this.dataSource = dataSource;
    this.paramValues = paramValues;
    this.locale = locale;
  }

  public CatalogKey getCatalogKey() {
    return catalogKey;
  }

  public String getName() {
    return queryName;
  }

  public int getType() {
    return queryType;
  }

  public String getDataSource() {
    return dataSource;
  }

  /**
   * These three getters pass straight through to catalogKey, so they need a non-null key.
   */
  public long getCatalogLastModified() {
    return this.catalogKey.getLastModified();
  }

  public String getCatalogPath() {
    return this.catalogKey.getPath();
  }

  public int getCatalogVersionNumber() {
    return this.catalogKey.getVersionNumber();
  }

  public Map getParamValues() {
    return paramValues;
  }
  
  public Locale getLocale() {
    return this.locale;
  }

  public Properties getConfigs() {
	  return configs;
  }
  
  public void setConfigs(Properties config) {
	  this.configs = config;
  }
  
  public String getJndiName() {
    return jndiName;
  }

  
  public String getRuntimeJndiName()
	{

		String jndiName = getJndiName();
		
		if(jndiName == null)
			jndiName = "";
		
		// configs.getProperty returns null when jrs.catalog_connection_type is absent, and that
		// null counts as no match.
		if (jndiName.equals("")  && this.configs != null && 
				"JNDI".equalsIgnoreCase(this.configs.getProperty("jrs.catalog_connection_type"))) {
			// Properties.get returns null when jrs.jndi_datasource is missing, so a JNDI-typed
			// config without that key makes this method return null, not "".
			jndiName = (String)this.configs.get("jrs.jndi_datasource");		
			return jndiName;
		}
		return jndiName;
	}
  
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getJdbcUrl() {
		return this.jdbcUrl;
	}

	public String getRuntimeJdbcUrl() {
		String jdbcUrl = getJdbcUrl();
		if (jdbcUrl == null)
			jdbcUrl = "";

		// This has the same fallback rule as getRuntimeJndiName, and it treats a missing
		// connection type property in the same way.
		if (jdbcUrl.equals("") && this.configs != null 
				&& "JDBC".equalsIgnoreCase(this.configs.getProperty("jrs.catalog_connection_type"))) {
			jdbcUrl = (String) this.configs.get("jrs.jdbc_url");
		}
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getUser() {
		return this.userName;
	}

	public String getRuntimeUser() {
		String user = getUser();
		if (user == null)
			user = "";

		// Unlike the JNDI and JDBC getters, this fallback does not check
		// jrs.catalog_connection_type: any non-null configs supplies jrs.ds_user, and the result
		// is null when that key is absent.
		if (user.equals("") && this.configs != null) {
			user = (String) this.configs.get("jrs.ds_user");
		}
		return user;
	}

	public void setUser(String user) {
		this.userName = user;
	}

	public String getPwd() {
		return this.password;
	}

	public String getRuntimePwd() {
		String pwd = getPwd();
		if (pwd == null)
			pwd = "";

		// Like getRuntimeUser, this falls back to jrs.ds_pswd whatever the connection type is, and
		// it can return null.
		if (pwd.equals("") && this.configs != null) {
			pwd = (String) this.configs.get("jrs.ds_pswd");
		}
		return pwd;
	}

	public void setPwd(String pwd) {
		this.password = pwd;
	}
	
	/**
	 * A string of only whitespace counts as blank, so such a field is left out of toString.
	 */
	private boolean isBlank(String str) {
	    return str == null || str.trim().length() == 0;
	  }

  public String toString() {
    StringBuffer sb = new StringBuffer("{");
    sb.append("queryName=" + queryName);    
    sb.append(", queryType=" + queryType);
    sb.append(", catalogPath:").append(catalogKey.getPath());
    sb.append(", catalogVersion:").append(catalogKey.getVersionNumber());
    sb.append(", catalogModified:").append(catalogKey.getLastModified());
    if (!isBlank(userName)) {
      sb.append(", userName=" + userName);
    }
    if (!isBlank(password)) {
      // the password itself is never written out
      sb.append(", password=******");
    }
    if (!isBlank(dataSource)) {
      sb.append(", dataSource=" + dataSource);
    }
    if (!isBlank(jdbcUrl)) {
      sb.append(", jdbcUrl=" + jdbcUrl);
    }
    if (!isBlank(jndiName)) {
      sb.append(", jndiName=" + jndiName);
    }
    if (locale != null) {
      sb.append(", locale=" + locale);
    }

    // A null or empty map leaves out the whole paramValues section.
    if (paramValues != null && paramValues.size() > 0) {
      sb.append(", paramValues:{");
      int i = 0;
      String key;
      String[] values;
      // i counts the entries so that a separator goes before every entry except the first. For key
      // a mapped to {"1","2"} and key b mapped to {"3"}, this gives paramValues:{a:[1, 2], b:[3]},
      // in the map's own iteration order.
      for (Iterator it = paramValues.keySet().iterator(); it.hasNext(); ++i) {
        key = (String)it.next();
        values = (String[])paramValues.get(key);
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(key).append(":[");
        int x = 0;
        for (String value : values) {
          if (x > 0) {
            sb.append(", ");
          }
          sb.append(value);
          x++;
        }
        sb.append("]");        
      }
      sb.append("}");
    }
    
    if (configs != null && configs.size() > 0) {
        sb.append(", configs:{");
        Object key;
        Object value;
        int i = 0;
        for (Iterator it=configs.keySet().iterator(); it.hasNext(); ++i) {
          key = it.next();
          value = configs.get(key);
          // Only the jrs.ds_pswd entry is masked, and every other config value is printed as it
          // is.
          if ("jrs.ds_pswd".equals(key)) {
            value = "******";
          }
          if (i > 0) {
            sb.append(", ");
          }          
          sb.append(key).append(":").append(value);          
        }
        sb.append("}");        
      }
    sb.append("}");
    return sb.toString();
  }

}
