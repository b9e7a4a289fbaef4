package xxas.oracle.apps.xxas.com;

/*******************************************************************
** Auth class to validate user password 
**
** This is an optional custom auth class that is a replacement for
** standard Oracle auth standard
*******************************************************************/
public interface CustomAuth 
{
  /**
   * Returns whether the given credentials are accepted for the given database schema.
   */
  public boolean validate(String dbSchema, String username, String password);
  
  
  public boolean supressStandardAuth();
}
