/*
 * Command-line check that an Oracle thin JDBC connection can be opened with the given credentials.
 * testConnection parses flags through CommandLineParser, builds a jdbc:oracle:thin URL with
 * createConnectString and attempts getConnection. It ends the JVM with exit status 0 on success,
 * or 1 on missing arguments or failure, printing a message either way. Flag names are
 * case-insensitive because the parser uppercases them.
 */
package xxas.oracle.apps.xxas.com;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/*******************************************************************
** JDBC Connection Tester 
*******************************************************************/
public class JDBCConnectionTester
{
  /*****************************************************************************
   * @member boolean value to indicate whether JDBC connection details work
   ****************************************************************************/
  private boolean connectionValid = false;

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args)
  {
    testConnection(args);
  }

  public static void testConnection(String[] args)
  {
    CommandLineParser cmdLine = new CommandLineParser(args);
    // Keys are uppercase because CommandLineParser uppercases each flag name, so -appsUser and
    // -APPSUSER both land here; a flag with no following value yields an empty string, not null.
    String appsUser = cmdLine.getArgument("APPSUSER");
    String appsPassword = cmdLine.getArgument("APPSPWD");
    String jdbcConnectString = cmdLine.getArgument("CONNECTSTRING");

    // Only absent flags are caught here; empty values pass on to the connection attempt.
    if (appsUser == null || appsPassword == null || jdbcConnectString == null)
    {
      printHelp();
      // Exits at once, so the code below always has all three values.
      System.exit(1);
    }

    // Initialise the connection obj
    Connection con = null;
    
    // Create JDBC Connection String
    String connectionString = JDBCConnectionTester.createConnectString(appsUser, appsPassword, jdbcConnectString);
    
    // A null result stands for either an SQLException or a missing driver class; the cause is
    // discarded, so the message below cannot say which.
    con = JDBCConnectionTester.getConnection(connectionString);

    if (con == null)
    {
      // unable to create a JDBC connection
      System.out.println("\nDatabase Connection failed.\n");
      System.exit(1);
    }
    else
    { 
      System.out.println("\nDatabase Connection succeeded.\n");
      // The exit status, 0 here and 1 on failure, lets calling scripts test the result.
      System.exit(0);
      
    }
    
  }
  
  private static void printHelp()
  {
    System.out.println("\nJDBC Connection Test Utility.");
    System.out.println("Copyright(c) Example Vendor 2010. All rights reserved.");
    System.out.println("\nPlease ensure that all required arguments are specified.");
    System.out.println("\nUsage:");
    System.out.println("JDBCConnectionTester");
    System.out.println("  -appsUser \"APPS Username\"");
    System.out.println("  -appsPwd \"APPS Password\"");
    System.out.println("  -connectString \"JDBC Connection String\"");
    System.out.println("\nExample:");
    System.out.println("\njava xxas.oracle.apps.xxas.com.JDBCConnectionTester -appsUser APPS -appsPwd APPS -connectString \"(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=vprod.dbhost.example)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=PROD)))\"");
    System.out.println("\n");
  }
  
  /**
   * Creates a JDBC Connect String
   * 
   * E.g. "jdbc:oracle:thin:<appsUser>/<appsPwd>@<connectString>"
   */
  public static String createConnectString(String pAppsUser,
                                           String pAppsPassword, String pConnectString)
  {
    StringBuffer connectString = new StringBuffer();

    // Produces user/password@target after the thin prefix, e.g. user U, password P and target
    // db:1521/SVC give jdbc:oracle:thin:U/P@db:1521/SVC; the values are appended exactly as given.
    connectString.append("jdbc:oracle:thin:");
    connectString.append(pAppsUser);
    connectString.append("/");
    connectString.append(pAppsPassword);
    connectString.append("@");
    connectString.append(pConnectString);

    return (connectString.toString());
  }
  
  /** 
   * Function getConnection
   * -- Creates a JDBC Connection, or returns null if it fails
   */
  public static Connection getConnection(String pConnectString) {
    Connection conn = null;
    // Loading the driver class registers it with DriverManager, which then resolves the
    // jdbc:oracle:thin URL; if the class is not on the classpath, ClassNotFoundException is caught
    // below.
    try
    {
      // Use the Oracle JDBC driver
      Class.forName("oracle.jdbc.OracleDriver"); 
     
      // Connect to the database
      conn = DriverManager.getConnection(pConnectString);
    }
    catch(SQLException e)
    {
      // Both failure kinds collapse to null, which testConnection treats as a failed connection.
      return null;
    }
    
    catch( ClassNotFoundException e) 
    {
      return null;
    }
    
    
    return conn;
  }
  
}
