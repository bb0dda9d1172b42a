/*
 * Serializable pair of a name and a category string, both stored as passed.
 */
package scm.transport;

import java.io.Serializable;

public class ScmCategoryAdmin_d implements Serializable
{
    public String cName = null;
    public String cCategory = null;
    
    public ScmCategoryAdmin_d(String name, String cat)
    {
        cName = name;
        cCategory = cat;
    }

}
