package scm.persistent;

/**
 * A change request: its id, its header line and whether it is in the testing state.
 */
public class ChangeRequest_p
{
	private String cCRId;
	private String cHeader;
	private boolean cInTestingState = false;

	public ChangeRequest_p(String crId, String header)
	{
		cCRId = crId;
		cHeader = header;
	}

	public String getCRId()
	{
		return cCRId;
	}

	public String getHeader()
	{
		return cHeader;
	}

	public boolean isInTestingState()
	{
		return cInTestingState;
	}

	public void setInTestingState(boolean inTesting)
	{
		cInTestingState = inTesting;
	}
}
