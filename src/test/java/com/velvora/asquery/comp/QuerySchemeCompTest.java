/*
 * Tests the stored query schemes: which ones a user sees, whether a name exists, and renaming and
 * deleting by number. save and numberOf are shared with ASQuerySchemeTest and ASQueryTest. Tests
 * that set the current user rely on signOut to clear it.
 */
package com.velvora.asquery.comp;

import static com.velvora.asquery.ASQuerySchemeTest.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.json.Json;
import com.velvora.asquery.ASQueryScheme;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class QuerySchemeCompTest {

	/** Saves a scheme of jbo.test.CUSTOMER and gives its number. */
	public static String save(String name, String userID, String isPrivate) throws Exception {
		// Only the class, name, privacy flag and user are given, so the scheme has no conditions.
		new ASQueryScheme(Json.createObject().putElement("queryClass", "jbo.test.CUSTOMER").putElement("QuerySchemeName", name)
				.putElement("IsPrivate", isPrivate).putElement("CurUserID", userID)).saveScheme();
		return numberOf(name, userID);
	}

	/** The number of a scheme that the user sees. */
	public static String numberOf(String name, String userID) throws Exception {
		// Throws AssertionError rather than returning null when no scheme of that name is found.
		for (BizObject bo : QuerySchemeComp.getQuerySchemes(userID)) {
			if (name.equals(bo.getAttribute("QUERYSCHEMENAME").getString())) return bo.getAttribute("QUERYSCHEMENO").getString();
		}
		throw new AssertionError("scheme " + name + " was not saved");
	}

	@AfterEach
	public void signOut() {
		OperationContext.setCurrentContext(null);
	}

	@Test
	public void schemesOfAUserAreHisOwnAndThePublicOnesUpToTheLimit() throws Exception {
		// IsPrivate "1" keeps a scheme to its owner and "2" shares it, as the next assertions
		// show.
		save("a-own", "sc-a", "1");
		save("b-public", "sc-b", "2");
		save("b-private", "sc-b", "1");
		List<String> visible = values(QuerySchemeComp.getQuerySchemes("jbo.test.CUSTOMER", "sc-a", 50), "QUERYSCHEMENAME");
		assertTrue(visible.containsAll(List.of("a-own", "b-public")));
		assertFalse(visible.contains("b-private"));
		// The last argument limits the number of rows: with 1 only one comes back.
		assertEquals(1, QuerySchemeComp.getQuerySchemes("jbo.test.CUSTOMER", "sc-a", 1).size());
		assertEquals("jbo.test.CUSTOMER", QuerySchemeComp.getQuerySchemes("sc-a").get(0).getAttribute("BIZOBJCLASS").getString());
	}

	@Test
	public void aNameExistsOnlyAmongTheCurrentUsersSchemes() throws Exception {
		save("c-own", "sc-c", "1");
		save("d-own", "sc-d", "2");
		assertTrue(QuerySchemeComp.isExist("c-own"));
		// Once sc-c is signed in, its own name is found and sc-d's name is not, though sc-d's
		// scheme has IsPrivate "2".
		OperationContext.setCurrentContext(new OperationContext("sc-c", "0101"));
		assertTrue(QuerySchemeComp.isExist("c-own"));
		assertFalse(QuerySchemeComp.isExist("d-own"));
	}

	@Test
	public void renameAndDeleteSucceedOnASchemeAndFailOnAnUnknownNumber() throws Exception {
		String no = save("e-old", "sc-e", "1");
		// Both calls answer with the strings "succeed" or "failed". An unknown number, or one
		// already deleted, gives "failed".
		assertEquals("succeed", QuerySchemeComp.renameScheme(no, "e-new"));
		assertEquals("e-new", QuerySchemeComp.getQueryScheme(no).getAttribute("QUERYSCHEMENAME").getString());
		assertEquals("failed", QuerySchemeComp.renameScheme("no-such-scheme", "x"));
		assertEquals("succeed", QuerySchemeComp.deleteScheme(no));
		assertNull(QuerySchemeComp.getQueryScheme(no));
		assertEquals("failed", QuerySchemeComp.deleteScheme(no));
	}
}
