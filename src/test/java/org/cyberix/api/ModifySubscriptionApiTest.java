/*
 * Tests the order modification API over REST and by calling the ModifySubscriptionApi bean
 * directly. A single fixture statement, run once for the class, inserts a seller, the customer and
 * account chain, two offers, products with versions, offer components, subscriptions in four
 * statuses and service instances, all codes ending in a random suffix. Each test starts from the
 * ORDER JSON, edits fields through JSON pointers in call, and checks stored rows with native SQL
 * through sql, order and code. Status checks always read the most recent commercial order of the
 * suffixed user account.
 */
package org.cyberix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.Query;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.cyberix.VeModifyOrderDto;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.host.TestHost;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.service.PointOfDeliveryService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModifySubscriptionApiTest {

    /**
     * An underscore plus eight characters of a random UUID, appended to every code so runs on a
     * shared database do not collide.
     */
    private static final String S = "_" + UUID.randomUUID().toString().substring(0, 8);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Counts the orders of one user account code, to prove a failed call stored nothing.
     */
    private static final String COUNT = "select count(*) from cpq_commercial_order where user_account_id = (select id from billing_user_account where code = ?1)";
    /** 2024-01-01 as JSON dates come, in epoch milliseconds. */
    private static final String D = "1704067200000";
    /** Two offers with three products; ~ is the suffix of the codes. */
    private static final String ORDER = ("{'userAccountCode':'UA~','billingAccountCode':'BA~','salesPersonName':'Marie','sellerCode':'ANY','deliveryDate':#,"
            + "'orderOffers':[{'offerTemplateCode':'ELEC~','subscriptionCode':'SE~','orderLineType':'AMEND','deliveryDate':#,"
            + "'customFields':{'customField':[{'code':'ve_orderoffer_POD','stringValue':'POD~'},{'code':'KVA~','doubleValue':9},{'code':'NOCFT~','stringValue':'x'}]},"
            + "'orderProducts':[{'productCode':'CONSO~','quantity':1,'deliveryDate':#,'actionType':'ACTIVATE','orderAttributes':[{'orderAttributeCode':'ATT~','stringValue':'22h-6h'}]},"
            + "{'productCode':'OPT~','quantity':2,'deliveryDate':#,'actionType':'SUSPEND'}]},"
            + "{'offerTemplateCode':'GAZ~','subscriptionCode':'SG~','orderLineType':'AMEND','deliveryDate':#,"
            + "'orderProducts':[{'productCode':'GAZP~','quantity':1,'deliveryDate':#,'actionType':'ACTIVATE'}]}]}")
            .replace('\'', '"').replace("~", S).replace("#", D);

    /** The catalog, accounts and subscriptions as rows, in one statement; ?1 is the suffix of the codes. */
    private static final String FIXTURE = """
            with se as (insert into crm_seller (id, code) values (nextval('crm_seller_seq'), 'SEL' || ?1) returning id),
            cu as (insert into crm_customer (id, seller_id) select nextval('crm_customer_seq'), id from se returning id),
            ca as (insert into ar_customer_account (id, customer_id) select nextval('ar_customer_account_seq'), id from cu returning id),
            ba as (insert into billing_billing_account (id, code, customer_account_id) select nextval('billing_billing_account_seq'), 'BA' || ?1, id from ca returning id),
            ua as (insert into billing_user_account (id, code, billing_account_id) select nextval('billing_user_account_seq'), 'UA' || ?1, id from ba),
            o as (insert into cat_offer_template (id, code) select nextval('cat_offer_template_seq'), c || ?1 from unnest(array['ELEC', 'GAZ']) c returning id, code),
            p as (insert into cpq_product (id, code) select nextval('cpq_product_seq'), c || ?1 from unnest(array['CONSO', 'OPT', 'GAZP', 'NOVER']) c returning id, code),
            pv as (insert into cpq_product_version (id, product_id, current_version) select nextval('cpq_product_version_seq'), id, v from p, (values (2), (1)) x(v) where code <> 'NOVER' || ?1),
            oc as (insert into cpq_offer_component (offer_template_id, product_id, mandatory) select o.id, p.id, m
                from (values ('ELEC', 'CONSO', 1), ('ELEC', 'OPT', 0), ('GAZ', 'GAZP', 1), ('GAZ', 'NOVER', 0)) x(xo, xp, m) join o on o.code = xo || ?1 join p on p.code = xp || ?1),
            s as (insert into billing_subscription (id, version, code, status, offer_id) select nextval('billing_subscription_seq'), 0, xs || ?1, st, o.id
                from (values ('SE', 'ACTIVE', 'ELEC'), ('SG', 'ACTIVE', 'GAZ'), ('SR', 'RESILIATED', 'ELEC'), ('SS', 'SUSPENDED', 'ELEC')) x(xs, st, xo) join o on o.code = xo || ?1 returning id, code),
            si as (insert into billing_service_instance (id, code, subscription_id) select nextval('billing_service_instance_seq'), xp || ?1, s.id
                from (values ('CONSO', 'SE'), ('OPT', 'SE'), ('GAZP', 'SG')) x(xp, xs) join s on s.code = xs || ?1),
            a as (insert into cpq_attribute (id, code) values (nextval('cpq_attribute_seq'), 'ATT' || ?1))
            insert into crm_custom_field_template (id, code, applies_to, field_type, versionable) select nextval('crm_custom_field_template_seq'), c, 'OrderOffer', t, false
                from (values ('KVA' || ?1, 'DOUBLE'), ('ve_orderoffer_POD', 'STRING')) x(c, t) where not exists (select 1 from crm_custom_field_template where code = c and applies_to = 'OrderOffer')
            """;

    @BeforeAll
    static void catalogAccountsAndSubscriptions() throws Exception {
        // The statement begins with "with", so sql runs it as an update; ?1 is bound once and
        // reused. The last insert skips custom field templates already present, which lets the
        // unsuffixed ve_orderoffer_POD template survive repeated runs.
        sql(FIXTURE, S);
    }

    @Test
    void newOrderOverRestStoresOffersProductsAttributesAndIsValidated() throws Exception {
        // Sent as real JSON over HTTP, so this path also covers request parsing, unlike call,
        // which hands a DTO to the bean.
        String body = TestHost.post("/ve/order/modifyOrder", ORDER).body();

        assertTrue(body.contains("\"SUCCESS\""), body);
        // Validated, type MAJ, order number equal to the code, seller SEL plus suffix; no
        // description field appears because concat_ws skips nulls.
        assertTrue(order().endsWith("|VALIDATED|MAJ|t|SEL" + S), order());
        String id = "(select id from cpq_commercial_order where code = ?1)";
        // Per offer: line type, POD string, whether the NOCFT custom field (which has no template)
        // is absent, and the subscription code; the GAZ offer has no POD, so its value collapses
        // to three fields.
        assertEquals(List.of("AMEND|POD" + S + "|t|SE" + S, "AMEND|t|SG" + S), sql("select concat_ws('|', order_line_type, cf_values->'ve_orderoffer_POD'->0->>'string', "
                + "cf_values->'NOCFT" + S + "' is null, (select code from billing_subscription s where s.id = subscription_id)) from cpq_order_offer where order_id = " + id + " order by id", code()));
        // The offer is found through its POD at the current date, and its KVA custom field comes
        // back as the double 9.0.
        OrderOffer found = TestHost.bean(PointOfDeliveryService.class).findOrderOfferByPodEvent("POD" + S, new Date());
        assertEquals(List.of(code(), 9.0), List.of(found.getOrder().getCode(), found.getCfValue("KVA" + S)));
        // The fixture gives each product versions 2 and 1, and version 2 is the one stored; OPT
        // has no attributes, so the null from string_agg drops out of concat_ws.
        assertEquals(List.of("2|CONSO" + S + "|ACTIVATE|SE" + S + "|22h-6h", "2|OPT" + S + "|SUSPEND|SE" + S, "2|GAZP" + S + "|ACTIVATE|SG" + S),
                sql("select concat_ws('|', v.current_version, p.code, op.product_action_type, s.code, (select string_agg(string_value, ',') from cpq_order_attribute a where a.order_product_id = op.id))"
                        + " from cpq_order_product op join cpq_product_version v on v.id = op.product_version_id join cpq_product p on p.id = v.product_id join billing_service_instance si"
                        + " on si.id = op.service_instance_id join billing_subscription s on s.id = si.subscription_id where op.order_id = " + id + " order by op.id", code()));
    }

    @Test
    void caseNumbersHoldTheOrderUntilTheGridOperatorAnswers() throws Exception {
        // Case numbers on both offers put the order in FINALIZED with a waiting description, which
        // is also copied to both subscriptions.
        String[] cases = { "/orderOffers/0/caseNumber", "C1" + S, "/orderOffers/1/caseNumber", "C2" + S };
        assertEquals("SUCCESS", call(cases).getStatus().name());
        String code = code();
        assertTrue(order().endsWith("|FINALIZED|MAJ|t|ATTENTE RETOUR FOURNISSEUR|SEL" + S), order());
        assertEquals(List.of("ATTENTE RETOUR FOURNISSEUR"), sql("select distinct description from billing_subscription where code in (?1, ?2)", "SE" + S, "SG" + S));

        // One offer answered, the other null: the order stays FINALIZED.
        answer(code, "C1" + S, null);
        assertEquals("SUCCESS", call("/commercialOrderCode", code).getStatus().name());
        assertTrue(order().contains("|FINALIZED|"), order());
        // Both offers answered with the numbers sent: the order turns VALIDATED, and a further
        // call is refused with a message.
        answer(code, "C1" + S, "C2" + S);
        assertEquals("SUCCESS", call("/commercialOrderCode", code).getStatus().name());
        assertTrue(order().contains("|VALIDATED|"), order());
        assertEquals("Commercial order with code : " + code + " is already validated", call("/commercialOrderCode", code).getMessage());
        assertEquals("No commercial order with code : NONE", call("/commercialOrderCode", "NONE").getMessage());

        // Builds a second order, which code() now returns; an answer that differs from its case
        // number cancels it with Retour GRD KO.
        call(cases);
        answer(code(), "C1" + S, "OTHER");
        assertEquals("SUCCESS", call("/commercialOrderCode", code()).getStatus().name());
        assertTrue(order().endsWith("|CANCELED|MAJ|t|Retour GRD KO|SEL" + S), order());
    }

    @Test
    void badParametersFailTogetherAndStoreNothing() throws Exception {
        Object before = sql(COUNT, "UA" + S);
        // All missing fields come back in one message; null, a single space and an empty string
        // all count as missing, and offers are numbered from 1, so orderOffers/1 is number 2.
        assertEquals("Missed mandatory parameter : billingAccountCode\nMissed mandatory parameter : salesPersonName \nMissed mandatory parameter : sellerCode \n"
                + "Missed mandatory parameter : subscriptionCode on orderOffer number : 2\nMissed mandatory parameter : orderLineType on orderOffer number : 2\n",
                call("/billingAccountCode", null, "/salesPersonName", " ", "/sellerCode", "", "/orderOffers/1/subscriptionCode", "", "/orderOffers/1/orderLineType", null).getMessage());
        // Each delivery date is nulled in its own call, at order, offer and product level.
        for (String date : List.of("/deliveryDate", "/orderOffers/1/deliveryDate", "/orderOffers/0/orderProducts/1/deliveryDate")) {
            assertEquals("Delivery dates shouldn't be null", call(date, null).getMessage());
        }
        assertEquals("No userAccount with code NONE", call("/userAccountCode", "NONE").getMessage());
        assertEquals("No billingAccount with code NONE", call("/billingAccountCode", "NONE").getMessage());
        assertEquals("The subscription with code NONE does not exist.", call("/orderOffers/1/subscriptionCode", "NONE").getMessage());
        assertEquals("Contract terminated, please submit a subscription request.", call("/orderOffers/1/subscriptionCode", "SR" + S).getMessage());
        assertEquals("Contract suspended, manual action required.", call("/orderOffers/1/subscriptionCode", "SS" + S).getMessage());
        assertEquals("The product with code NONE does not exist.", call("/orderOffers/1/orderProducts/0/productCode", "NONE").getMessage());
        assertEquals("The product with code CONSO" + S + " is not linked to : OfferTemplate GAZ" + S,
                call("/orderOffers/1/orderProducts/0/productCode", "CONSO" + S).getMessage());
        // Suspending the mandatory CONSO product of ELEC is refused.
        assertEquals("Cannot cancel a mandatory product CONSO" + S, call("/orderOffers/0/orderProducts/0/actionType", "SUSPEND").getMessage());
        // a product without version fails once the order and its first offer are stored
        assertTrue(call("/orderOffers/1/orderProducts/0/productCode", "NOVER" + S).getMessage().startsWith("Error : failed to create commercial order"));
        // The count matches the one taken before, including after the NOVER failure, so the partly
        // stored order is not left behind.
        assertEquals(before, sql(COUNT, "UA" + S));
    }

    /** Posts the order to the API with the fields at these JSON pointers replaced. */
    private static ActionStatus call(String... edits) throws Exception {
        // Reparsed on every call, so edits never leak into the next call.
        ObjectNode order = (ObjectNode) MAPPER.readTree(ORDER);
        for (int i = 0; i < edits.length; i += 2) {
            // Edits come in pointer and value pairs; for a top-level field the parent pointer is
            // "", and at("") returns the root node, so new fields such as commercialOrderCode are
            // added there. A null value is stored as JSON null.
            int slash = edits[i].lastIndexOf('/');
            ((ObjectNode) order.at(edits[i].substring(0, slash))).put(edits[i].substring(slash + 1), edits[i + 1]);
        }
        return TestHost.bean(ModifySubscriptionApi.class).modifyOrder(MAPPER.treeToValue(order, VeModifyOrderDto.class));
    }

    /** The grid operator's case numbers on the two offers of the order, as the POD event job records them. */
    private static void answer(String orderCode, String first, String second) throws Exception {
        // The offers are loaded and changed inside the transaction, so JPA writes the new custom
        // field values when it commits.
        TestHost.inTransaction(() -> {
            List<OrderOffer> offers = TestHost.em().createQuery("from OrderOffer where order.code = :code order by id", OrderOffer.class)
                    .setParameter("code", orderCode).getResultList();
            offers.get(0).setCfValue("ve_orderoffer_podevent_case_number", first);
            offers.get(1).setCfValue("ve_orderoffer_podevent_case_number", second);
            return null;
        });
    }

    /** The last order of the user account: code|status|type|number = code|description|seller. */
    private static String order() throws Exception {
        // Latest order by id; get(0) throws when the user account has no order.
        return (String) ((List<?>) sql("select concat_ws('|', o.code, o.status, o.order_type, o.order_number = o.code, o.description, s.code) from cpq_commercial_order o"
                + " join crm_seller s on s.id = o.seller_id where o.user_account_id = (select id from billing_user_account where code = ?1) order by o.id desc limit 1", "UA" + S)).get(0);
    }

    /**
     * The code is the first field of order(), and it cannot contain the | separator.
     */
    private static String code() throws Exception {
        return order().split("\\|")[0];
    }

    /**
     * Parameters are bound 1-based in order; a statement starting with "select" returns its result
     * list, any other returns the update count.
     */
    private static Object sql(String statement, Object... parameters) throws Exception {
        return TestHost.inTransaction(() -> {
            Query query = TestHost.em().createNativeQuery(statement);
            for (int i = 0; i < parameters.length; i++) {
                query.setParameter(i + 1, parameters[i]);
            }
            return statement.startsWith("select") ? query.getResultList() : query.executeUpdate();
        });
    }
}
