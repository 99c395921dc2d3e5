/*
 * Tests OCTicketScriptHelper.createdNoteTicket, which writes a ticket row to ct_tkt_ticket
 * together with its first note in ct_tkt_note. A nested script runs the helper inside the host's
 * script runner and puts the returned id map into the context. The first test then looks up both
 * rows by those ids. The second checks the parameter errors, and that an unknown sub category
 * fails without writing a ticket row.
 */
package com.oc.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.host.Host;
import org.cyberix.host.TestHost;
import org.cyberix.model.billing.Subscription;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.junit.jupiter.api.Test;

class OCTicketScriptHelperTest {

	/** A script opening a ticket on its subscription, as the README shows. */
	public static class TicketScript extends Script {

		@Override
		public void execute(Map<String, Object> context) {
			// The subscription is the script entity; the category comes from the context and
			// defaults to RECLAMATION_FACTURE.
			Subscription subscription = (Subscription) context.get(CONTEXT_ENTITY);
			JsonObject json = new JsonObject();
			json.addProperty("cf_tkt_sub_category_code", (String) context.getOrDefault("CATEGORY", "RECLAMATION_FACTURE"));
			json.addProperty("cf_tkt_status", "OPEN");
			json.addProperty("cf_tkt_subscription_id", subscription.getId());
			// The returned map holds the new ticket id under cf_tktnot_ticketid and the note id
			// under cf_tktnot_note.
			context.put("TICKET", OCTicketScriptHelper.createdNoteTicket(json, "Facture contestée par le client",
					new CyberixUser("jdupont", "Jean Dupont")));
		}
	}

	static List<Map<String, Object>> rows(String table, String column, Object value) {
		// Lists the rows of a custom table filtered on one column equal to the given value.
		return TestHost.bean(CustomTableService.class).list(table, new PaginationConfiguration(Map.of(column, value)));
	}

	@Test
	void scriptCreatesTicketWithFirstNote() throws Exception {
		// A random category code so the lookup can only match the row created here.
		String category = "CAT_" + UUID.randomUUID();
		// The script sends only cf_tkt_sub_category_code, yet the ticket is expected to carry this
		// row's id, so the helper resolves the code to its category row.
		Long categoryId = TestHost.bean(CustomTableService.class).create("ct_tkt_categories", Map.of("code", category));
		Subscription subscription = TestHost.persist(new Subscription());

		Map<String, Object> context = Host.runScript(TicketScript.class.getName(),
				new HashMap<>(Map.of(Script.CONTEXT_ENTITY, subscription, "CATEGORY", category)));

		@SuppressWarnings("unchecked")
		Map<String, Object> ids = (Map<String, Object>) context.get("TICKET");
		Map<String, Object> ticket = rows("ct_tkt_ticket", "id", ids.get("cf_tktnot_ticketid")).get(0);
		assertEquals(categoryId, ticket.get("cf_tkt_category_id"));
		// The creation user stored on the ticket is the display name, the second constructor
		// argument.
		assertEquals(List.of(subscription.getId(), "Jean Dupont"),
				List.of(ticket.get("cf_tkt_subscription_id"), ticket.get("cf_tkt_creation_user")));
		Map<String, Object> note = rows("ct_tkt_note", "id", ids.get("cf_tktnot_note")).get(0);
		assertEquals(ids.get("cf_tktnot_ticketid"), note.get("cf_tktnot_ticketid"));
		assertEquals("Facture contestée par le client", note.get("cf_tktnot_note"));
		// Ticket and note are expected to share one creation timestamp.
		assertEquals(ticket.get("cf_tkt_date_time_creation"), note.get("cf_tktnot_date_time_creation"));
	}

	@Test
	void missingParametersAndUnknownCategory() {
		CyberixUser user = new CyberixUser("jdupont", null);
		// A null JSON object fails first, with ERR_NO_PARAMS in the message.
		assertTrue(assertThrows(MissingParameterException.class, () -> OCTicketScriptHelper.createdNoteTicket(null, "n", user))
				.getMessage().contains("ERR_NO_PARAMS"));
		// Status alone, with neither category nor sub category, fails with
		// ERR_NO_CATEGORY_OR_SUB_CATEGORY.
		JsonObject noCategory = new JsonObject();
		noCategory.addProperty("cf_tkt_status", "OPEN");
		assertTrue(assertThrows(MissingParameterException.class,
				() -> OCTicketScriptHelper.createdNoteTicket(noCategory, "n", user)).getMessage()
				.contains("ERR_NO_CATEGORY_OR_SUB_CATEGORY"));

		JsonObject unknown = new JsonObject();
		String marker = "UNKNOWN_" + UUID.randomUUID();
		unknown.addProperty("cf_tkt_sub_category_code", marker);
		// The marker is also written as the channel, so any ticket row saved before the failure
		// could be found by it.
		unknown.addProperty("cf_tkt_channel", marker);
		assertEquals(BusinessException.class, assertThrows(BusinessException.class,
				() -> OCTicketScriptHelper.createdNoteTicket(unknown, "n", user)).getClass());
		// No row carries the marker, so the unknown sub category stops the helper before a ticket
		// is stored.
		assertTrue(rows("ct_tkt_ticket", "cf_tkt_channel", marker).isEmpty());
	}
}
