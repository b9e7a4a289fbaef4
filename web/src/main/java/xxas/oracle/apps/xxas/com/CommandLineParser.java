package xxas.oracle.apps.xxas.com;

import java.util.Hashtable;

/*******************************************************************
** Parses the Commandline parameters
*******************************************************************/
public class CommandLineParser
{

  /*****************************************************************************
   * @member Hashtable containing the parsed command line arguments
   ****************************************************************************/
  private Hashtable cmdArgs = null;
  
  
  /**
   * CommandLineParser Default Constructor
   * @param pCmdArgs an string array containing the command line arguments
   */
  public CommandLineParser(String[] pCmdArgs)
  {
    super();
    
    cmdArgs = new Hashtable();
    
    // Parse the command line
    for (int i=0; i<pCmdArgs.length; i++)
    {
      // Check to see if the current argument is a "parameter"
      if (pCmdArgs[i].startsWith("-"))
      {
        // Store the parameter in the hashtable, converting the name to upper-case
        String argValue = null;
        // Names are stored upper-cased without the "-". Lookups through isArgumentSet and
        // getArgument must pass the upper-case name.
        String parameter = pCmdArgs[i].substring(1).toUpperCase();
        
        // If the parameter is the last item on the command-line
        if (i == pCmdArgs.length - 1)
        {
          // A parameter with no value maps to "", not null. Only an absent parameter gives null
          // from getArgument.
          argValue = "";
        }
        else if (pCmdArgs[i + 1].startsWith("-"))
        {
          // A value that itself begins with "-" is read as the next parameter, not as a value.
          argValue = "";
        }
        else
        {
          argValue = pCmdArgs[i+1];
          // Skips the consumed value. Tokens not following a parameter are ignored, and a repeated
          // parameter keeps its last value.
          i++;
        }
        
        // Add the parameter to the hashtable
        cmdArgs.put(parameter, argValue);
       
      }
    }
  }

  /**
   * Function isArgumentSet
   * - Check to see if the argument was present on the command line
   */
  public boolean isArgumentSet(String pArgument)
  {
    return (cmdArgs.containsKey(pArgument));  
  }
  
  /**
   * Function getArgument
   * -- Retrieves the value for the specified argument
   */
  public String getArgument(String pArgument)
  {
    return ((String) cmdArgs.get(pArgument));
  }

}
