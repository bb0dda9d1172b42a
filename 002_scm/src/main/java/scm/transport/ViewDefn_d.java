/*
 * Serializable view definition: a named filter holding a list of selected object names, one active
 * object among them, and an optional map from generic name to a directory vector that narrows that
 * generic. removeObj and renameObject keep the active object and the map in step with the list.
 */
package scm.transport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class ViewDefn_d implements Serializable
{
    public ViewDefn_d cMe = null;
	public String cFilterName = "";
	public Vector cFilterObject = new Vector();
  	public HashMap genDirs = null;   //HashMap of <Generic, path_vector>
    public String cActiveObject = "";
    
    
    /**
     * Constructor
     */
    public ViewDefn_d(String name, String activeObj, Vector objs)
    {
        cFilterName = name;
        cActiveObject = activeObj;
        if (objs != null)
        {
            // The list is cloned, so later changes to the caller's vector do not reach this view.
            cFilterObject = (Vector)objs.clone();
        }
        
        cMe = this;
       
    }

	/**
	 * Constructor
	 */
	public ViewDefn_d( String name, String activeObj, Vector objs, HashMap pGenDirs)
	{
		cFilterName = name;
		cActiveObject = activeObj;
		if ( objs != null )
			cFilterObject = (Vector)objs.clone();
		// The map is stored by reference, unlike the object list, so changes to the caller's map
		// show up here.
		genDirs = pGenDirs;

		cMe = this;

	}
    
    /**
     * Copy Constructor 
     */
    public ViewDefn_d( String name, ViewDefn_d vDef)
    {
        
        cFilterName = name;
        cActiveObject = vDef.getActiveObj();
        if (vDef.cFilterObject != null)
            cFilterObject = (Vector) vDef.getFilterObjs().clone();
		// This clone is shallow, so the directory vectors stay shared with vDef.
		if (vDef.genDirs != null)
			genDirs = (HashMap) vDef.getGenDirs().clone();
        cMe = this;
    }

	public String getFilterName()
	{
		return cFilterName;
	}


	public Vector getFilterObjs()
	{
		return cFilterObject;
	}


    public void addObj( String obj)
    {
        cFilterObject.add( obj);
    }
    

    public void removeObj( String obj)
    {
        // Only a successful removal can change the active object. Removing the active one promotes
        // the first remaining entry: [a, b, c] with b active becomes [a, c] with a active, and an
        // emptied list leaves the empty string.
        if( cFilterObject.remove( obj ))
		{
			//	Active Object removed: pick another one
			if( obj.equals( cActiveObject ))
			{
				if( cFilterObject.size() > 0 )
				{
					cActiveObject = (String)cFilterObject.get( 0 );
				}
				else
				{
					cActiveObject = "";
				}
			}
		}

    }

    public String getActiveObj()
    {
        return cActiveObject;
    }
    



    public void setActiveObj( String name )
    {
        cActiveObject = name;
    }
    
    
        
    public void renameFilter( String name)
    {
        cFilterName = name;
    }
    
    
    public boolean containsObj( String name)
    {
        return cFilterObject.contains( name);
    }


	public boolean dirsFiltered()
	{
		
		// True when any generic has an entry, even one with an empty vector; genericIsFiltered is
		// stricter.
		if (( genDirs == null ) || ( genDirs.isEmpty()))
		{	
			return false;
		}
		else
		{
			return true;
		}
	}


	public Vector getDirs(String genName)
	{
		Vector dirVector = null;

		if ( genDirs != null )
		{
			dirVector = (Vector)genDirs.get(genName);
		}

		return dirVector;
	}

	public boolean genericIsFiltered( String genName)
	{
		// A generic is filtered only when its entry exists and holds a non-empty vector.
		if (( genDirs == null ) || ( genDirs.isEmpty())||( genDirs.containsKey(genName) == false)||
			( getDirs(genName) == null) || (getDirs(genName).size() <= 0))
		{
			return false;
		}
		else
		{
			return true;
		}

	}		


	public ViewDefn_d renameObject( String oldName, String newName )
	{
		// newName is appended at the end, so the object's position changes, and it is added even
		// if oldName was absent.
		cFilterObject.removeElement( oldName );
		cFilterObject.addElement( newName );
		if(( genDirs != null ) && ( genDirs.get( oldName ) != null ))
		{
			Vector tempVector = (Vector)((Vector)genDirs.get( oldName )).clone();
			genDirs.remove( oldName );
			genDirs.put( newName, tempVector );
		}
		if( cActiveObject.equals( oldName ))
		{
			cActiveObject = newName;
		}

		return cMe;
	}

	public HashMap getGenDirs()
	{
		return genDirs;
	}


    public void printViewDef()
    {
        System.out.println( "View Name = "+cFilterName );
        System.out.println( "View Active Generic = "+cActiveObject );
		int i = 0;
		for( i = 0; i < cFilterObject.size(); i++ )
		{
        	System.out.println( "Generic "+cFilterObject.get( i ).toString());
		}
		if( genDirs != null )
		{
			System.out.println( "generic dir filters = "+genDirs.toString());
		}
    }
}
