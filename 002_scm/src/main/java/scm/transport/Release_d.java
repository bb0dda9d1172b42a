package scm.transport;

import java.io.Serializable;

/**
 * The Release_d items carry the release, generic and locked
 * state of a release.
 *
 */
public class Release_d implements Serializable {
    public String  cRelease = null;
    public String  cGeneric = null;
    public boolean cLocked = false;

    /**
     * Release_d constructor.
     */
    public Release_d(String pRelease, String pGeneric, boolean pLocked) {
        super();

        // The values are stored as given; nothing here checks that the release or generic is
        // non-null.
        cRelease = pRelease;
        cGeneric = pGeneric;
        cLocked = pLocked;
    }
}
