/*
 * Creates a ticket and its first note as rows of the ct_tkt_ticket and ct_tkt_note custom tables
 * from a JSON request. createdNoteTicket copies the optional ticket fields and resolves the
 * sub-category code to a category id through verifyCategoryCode. It then calls addTicket and
 * addNote with one user name and one timestamp, and returns both new ids. Problems are gathered in
 * two lists, missing parameters and business errors, which the finally block turns into exceptions
 * through handleMissingParameters and handleBusinessParameters. All methods share the one static
 * customTableService.
 */
package com.oc.ticket;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.custom.CustomTableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OCTicketScriptHelper {

    private static Logger log = LoggerFactory.getLogger(OCTicketScriptHelper.class);
    /**
     * Fetched once when the class initializes; every create, getCET and list call in the class
     * goes through this one instance.
     */
    private static CustomTableService customTableService =
            (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());

    private OCTicketScriptHelper() {
        super();
    }

    /**
     * Writes into the caller's map, overwriting any visibility, creation date or creation user it
     * held, then returns the id that create gives for the new ct_tkt_note row.
     */
    public static Long addNote(Map<String, Object> noteTicket, String userName, Date dateCreation) {
        noteTicket.put("cf_tktnot_visibility", true);
        noteTicket.put("cf_tktnot_date_time_creation", dateCreation);
        noteTicket.put("cf_tktnot_creation_user", userName);
        return customTableService.create("ct_tkt_note", noteTicket);
    }

    public static Long addTicket(Map<String, Object> ticket, String userName, Date dateCreation) {
        ticket.put("cf_tkt_creation_user", userName);
        ticket.put("cf_tkt_date_time_creation", dateCreation);
        return customTableService.create("ct_tkt_ticket", ticket);
    }

    /**
     * Any recorded problem makes the finally block throw, and a throw from finally overrides every
     * return here, so the empty map is never handed back: a caller gets either both ids or an
     * exception.
     */
    public static Map<String, Object> createdNoteTicket(JsonObject jsonParams, String note, CyberixUser user) {
        Map<String, Object> noteTicket = new HashMap<String, Object>();
        Map<String, Object> ticket = new HashMap<String, Object>();
        Map<String, Object> resTicket = new HashMap<String, Object>();
        List<String> missingParameters = new ArrayList<>();
        List<String> businessParameters = new ArrayList<>();
        try {
            if (jsonParams != null && !jsonParams.isJsonNull()) {
                JsonElement idCustomer = jsonParams.get("cf_tkt_client_id");
                if (idCustomer != null && !idCustomer.isJsonNull()) {
                    // getAsLong on text such as "abc" throws, and the catch below reports it as
                    // ERR_PARAMS_FORMAT.
                    ticket.put("cf_tkt_client_id", idCustomer.getAsLong());
                }

                JsonElement status = jsonParams.get("cf_tkt_status");
                if (status != null && !status.isJsonNull()) {
                    ticket.put("cf_tkt_status", status.getAsString());
                }

                JsonElement code = jsonParams.get("cf_tkt_sub_category_code");
                // The category id is put even when lookup fails (value null); the recorded error
                // then fails the call in the finally block, before the ticket and note are created.
                ticket.put("cf_tkt_category_id",
                        verifyCategoryCode(code, missingParameters, businessParameters));

                JsonElement idSubscription = jsonParams.get("cf_tkt_subscription_id");
                if (idSubscription != null && !idSubscription.isJsonNull()) {
                    ticket.put("cf_tkt_subscription_id", idSubscription.getAsLong());
                }

                JsonElement assignedTeam = jsonParams.get("cf_tkt_assigned_team");
                if (assignedTeam != null && !assignedTeam.isJsonNull()) {
                    ticket.put("cf_tkt_assigned_team", assignedTeam.getAsString());
                }

                JsonElement channel = jsonParams.get("cf_tkt_channel");
                if (channel != null && !channel.isJsonNull()) {
                    ticket.put("cf_tkt_channel", channel.getAsString());
                }

                // Only verifyCategoryCode can have filled either list by this point.
                if (!missingParameters.isEmpty() || !businessParameters.isEmpty()) {
                    return resTicket;
                }
                Date dateCreation = new Date();
                Long idTicket = addTicket(ticket, user.getFullNameOrUserName(), dateCreation);
                // The note points at the id returned for the ticket, so the ticket must be created
                // first.
                noteTicket.put("cf_tktnot_ticketid", idTicket);
                noteTicket.put("cf_tktnot_note", note);
                Long idNote = addNote(noteTicket, user.getFullNameOrUserName(), dateCreation);
                resTicket.put("cf_tktnot_ticketid", idTicket);
                resTicket.put("cf_tktnot_note", idNote);

            } else {
                missingParameters.add("ERR_NO_PARAMS");
            }
            log.info("######### created ticket {}", resTicket);
        } catch (Exception e) {
            log.error("ticket creation failed", e);
            // This makes the list non-empty, so the finally block always throws
            // MissingParameterException, carrying ERR_PARAMS_FORMAT and any code recorded earlier.
            missingParameters.add("ERR_PARAMS_FORMAT");
            return resTicket;
        } finally {
            // Missing parameters win: when both lists hold entries, only MissingParameterException
            // is thrown and handleBusinessParameters never runs.
            handleMissingParameters(missingParameters);
            handleBusinessParameters(businessParameters);
        }

        return resTicket;

    }

    /**
     * Returns the id of the first ct_tkt_categories row whose code equals the given text, or null
     * after recording why: an absent or whitespace-only code goes to missingParameters, an unknown
     * code to businessParameters.
     */
    private static Long verifyCategoryCode(JsonElement code, List<String> missingParameters, List<String> businessParameters) {

        Map<String, Object> filters = new HashMap<>();
        if (code != null) {
            // A JSON null or an object here makes getAsString throw, which the caller's catch
            // reports as ERR_PARAMS_FORMAT.
            String codeAsString = code.getAsString();
            if (codeAsString.isBlank()) {
                missingParameters.add("ERR_NO_CATEGORY_OR_SUB_CATEGORY");
            } else {
                CustomEntityTemplate table = customTableService.getCET("ct_tkt_categories");
                filters.put("code", codeAsString);
                List<Map<String, Object>> lines =
                        customTableService.list(table.getDbTablename(), new PaginationConfiguration(filters));
                if (lines.size() != 0) {
                    return Long.valueOf(String.valueOf(lines.get(0).get("id")));
                } else {
                    businessParameters.add("Category not found in the parameterization table \n");
                }
            }
        } else {
            missingParameters.add("ERR_NO_CATEGORY_OR_SUB_CATEGORY");
        }
        return null;
    }

    private static void handleMissingParameters(List<String> missingParameters) throws MissingParameterException {
        if (!missingParameters.isEmpty()) {
            throw new MissingParameterException(missingParameters);
        }
    }

    protected static void handleBusinessParameters(List<String> businessParameters) throws BusinessException {
        if (!businessParameters.isEmpty()) {
            throw new BusinessException(composeMessage(businessParameters));
        }
    }

    /**
     * Example: ["a", "b"] gives "The following parameters contain invalid values : a, b. "; an
     * empty list yields the prefix alone.
     */
    private static String composeMessage(List<String> missingFields) {
        StringBuilder sb = new StringBuilder();
        sb.append("The following parameters contain invalid values : ");
        if (!missingFields.isEmpty()) {
            if (missingFields.size() > 1) {
                sb.append(StringUtils.join(missingFields.toArray(), ", "));
            } else {
                sb.append(missingFields.get(0));
            }
            sb.append(". ");
        }
        return sb.toString();
    }

}
