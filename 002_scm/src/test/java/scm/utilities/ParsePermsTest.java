/*
 * Checks ParsePerms.combine, which puts a 1 wherever either string has one, and the permission
 * queries on the combined string.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The 18-bit permission strings of users and projects.
 */
public class ParsePermsTest {

	@Test
	public void userAndProjectPermissionsAreCombined() {
		String combined = ParsePerms.combine("100000000000000000", "000010000000000001");
		assertEquals("100010000000000001", combined);
		ParsePerms perms = new ParsePerms(combined);
		assertTrue(perms.IsCreateNewCRsSet());
		assertTrue(perms.IsCheckOutFilesSet());
		assertTrue(perms.IsShutdownServerSet());
		assertFalse(perms.IsDeleteFilesSet());
	}

	@Test
	public void shorterStringsCombineToTheLongerOne() {
		// The shorter string is lined up from the left, and positions beyond it come from the
		// longer one, in either argument order.
		assertEquals("1001", ParsePerms.combine("1", "0001"));
		assertEquals("1001", ParsePerms.combine("0001", "1"));
	}

	@Test
	public void oldStringsWithoutTheSelfAssignBitTakeItFromTheAssignBit() {
		// "111" and "110" differ only in their third character, and the self-assign answer follows
		// that character.
		ParsePerms assigner = new ParsePerms("111");
		assertTrue(assigner.IsSelfAssignCRsSet());
		assertFalse(assigner.isSourceHidden());

		assertFalse(new ParsePerms("110").IsSelfAssignCRsSet());
	}

}
