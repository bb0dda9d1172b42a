package scm.transport;

import java.io.Serializable;

// This class describes a module.
public class ModDescriptor_d implements Serializable {

    // Module
    public String   cModule = null;

    // Generic for this module
    public String   cGeneric = null;
	
	// Constructor
    public ModDescriptor_d(String aModule, String aGeneric){
		// Stores both arguments as given, including null.
		cModule = aModule;
		cGeneric = aGeneric;
    }
}
